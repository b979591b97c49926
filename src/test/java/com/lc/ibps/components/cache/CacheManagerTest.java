/*
 * Exercises caching through the demo beans against Redis, in the read-through mode switched on by
 * cache.open and in the annotation mode switched on by cache.annotation.open. The repository's
 * call counter tells real executions apart from cache hits.
 */
package com.lc.ibps.components.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.demo.CacheDemo;
import com.lc.ibps.demo.domain.user.UserDomain;
import com.lc.ibps.demo.repository.impl.user.UserRepositoryImpl;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import redis.clients.jedis.Jedis;

public class CacheManagerTest {

	@SuppressWarnings("unchecked")
	private static ICache<Object> cache(GenericXmlApplicationContext ctx) {
		return (ICache<Object>) ctx.getBean("cache");
	}

	@Test
	public void readThroughAndDomainClear() throws Exception {
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis", "cache.open=true", "cache.expire=120")) {
			UserRepositoryImpl repository = ctx.getBean(UserRepositoryImpl.class);
			assertEquals("user-1", repository.get("1"));
			// The second call is served from the cache, so count stays 1.
			assertEquals("user-1", repository.get("1"));
			assertEquals(1, repository.count());

			String key = ctx.getBean(ICacheKeyGenerator.class).generate(new UserRepositoryImpl(),
					UserRepositoryImpl.class.getMethod("get", String.class), "1").getDefKey();
			try (Jedis jedis = new Jedis(AppUtil.getProperty("redis.host", "127.0.0.1"),
					Integer.parseInt(AppUtil.getProperty("redis.port", "6379")))) {
				long ttl = jedis.ttl(key);
				// The expiry follows cache.expire=120; the lower bound of 100 leaves room for test
				// delays.
				assertTrue("ttl " + ttl, ttl > 100 && ttl <= 120);
			}

			// save has no annotation, yet in this mode it clears the User namespace, so the next
			// get runs again.
			ctx.getBean(UserDomain.class).save("1");
			assertNull(cache(ctx).getByKey(key));
			repository.get("1");
			assertEquals(2, repository.count());

			// 空结果和异常不缓存
			repository.findEmpty();
			repository.findEmpty();
			for (int i = 0; i < 2; i++) {
				try {
					repository.fail("2");
					fail();
				} catch (IllegalStateException expected) {
				}
			}
			// The counter stands at 2; two findEmpty calls make 4, and two fail calls make 6.
			assertEquals(6, repository.count());
		}
	}

	@Test
	public void annotationsCacheAndEvict() {
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis", "cache.annotation.open=true", "cache.hash=true")) {
			UserRepositoryImpl repository = ctx.getBean(UserRepositoryImpl.class);
			// Hashed keys do not start with demo, so the prefix cleanup in CacheDemo.start misses
			// them; they are deleted here before counting.
			cache(ctx).delByKey(EncryptUtil.encryptMd5("user") + ":" + EncryptUtil.encryptMd5("all"));
			repository.all();
			assertEquals("all users", repository.all());
			assertEquals(1, repository.count());
			assertEquals("all users", cache(ctx).getByKey(EncryptUtil.encryptMd5("user") + ":" + EncryptUtil.encryptMd5("all")));
			// 未标注注解的方法不缓存
			repository.get("1");
			repository.get("1");
			// cache.open is off here, so the unannotated get runs twice: 1 plus 2 makes 3.
			assertEquals(3, repository.count());
			// 仅有namespace时key由参数区分
			assertEquals("user a", repository.byName("a"));
			// Different arguments give different values, so the generated key includes the
			// argument.
			assertEquals("user b", repository.byName("b"));

			cache(ctx).add("demo:com.lc.ibps.demo.User:x", "v", 60);
			// In annotation mode, save lacks @IBPSCacheEvict and leaves the namespace intact;
			// remove below clears it.
			ctx.getBean(UserDomain.class).save("1");
			assertEquals("v", cache(ctx).getByKey("demo:com.lc.ibps.demo.User:x"));
			ctx.getBean(UserDomain.class).remove("1");
			assertNull(cache(ctx).getByKey("demo:com.lc.ibps.demo.User:x"));
		}
	}
}
