/*
 * Checks the shapes of the cache keys the generator produces under prefix demo.
 */
package com.lc.ibps.components.cache;

import static org.junit.Assert.assertEquals;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.demo.CacheDemo;
import com.lc.ibps.demo.repository.impl.user.UserRepositoryImpl;

import java.lang.reflect.Method;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class CacheKeyGeneratorTest {

	@Test
	public void keysFollowTheRules() throws Exception {
		try (GenericXmlApplicationContext ctx = CacheDemo.start(null)) {
			CacheKeyGenerator generator = ctx.getBean(CacheKeyGenerator.class);
			UserRepositoryImpl repository = new UserRepositoryImpl();
			Method get = UserRepositoryImpl.class.getMethod("get", String.class);
			String repositoryName = UserRepositoryImpl.class.getName();

			// The namespace is the prefix plus the entity type from DemoBase's second type
			// argument; the key adds the class name, the method and each argument, with null
			// written as "null".
			CacheKey key = generator.generate(repository, get, "1", null);
			assertEquals("demo:com.lc.ibps.demo.User", key.getDefNamespace());
			assertEquals("demo:com.lc.ibps.demo.User:" + repositoryName + ":get:1:null", key.getDefKey());

			key = generator.generate(repository, UserRepositoryImpl.class.getMethod("count"));
			assertEquals("demo:com.lc.ibps.demo.User:" + repositoryName + ":count", key.getDefKey());

			// A target without generic type arguments falls back to "class java.lang.Object" and
			// uses its own class name.
			key = generator.generate("not generic", get, "1");
			assertEquals("demo:class java.lang.Object", key.getDefNamespace());
			assertEquals("demo:class java.lang.Object:java.lang.String:get:1", key.getDefKey());

			// methodSignature uses the declaring class, Object here, as the namespace.
			key = generator.methodSignature(UserRepositoryImpl.class.getMethod("hashCode"));
			assertEquals("demo:java.lang.Object", key.getDefNamespace());
			assertEquals("demo:java.lang.Object:hashCode", key.getDefKey());

			// A plain key only gets the prefix.
			key = generator.generate("origin");
			assertEquals("demo", key.getDefNamespace());
			assertEquals("demo:origin", key.getDefKey());
		}
	}
}
