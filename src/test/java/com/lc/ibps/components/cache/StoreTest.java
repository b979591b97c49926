/*
 * Tests the stores directly: Redis with expiry, prefix deletion and database isolation; Redis
 * serial numbers; and MapdbCache in memory and in a file shared between processes.
 */
package com.lc.ibps.components.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.components.cache.impl.MapdbCache;
import com.lc.ibps.components.cache.redis.DefaultCacheImpl;
import com.lc.ibps.components.cache.redis.RedisSwiftUtil;
import com.lc.ibps.components.cache.redis.RedisUtil;
import com.lc.ibps.components.cache.redis.entity.SwiftConfig;
import com.lc.ibps.demo.CacheDemo;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericXmlApplicationContext;

public class StoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void redisStore() throws Exception {
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis")) {
			DefaultCacheImpl cache = ctx.getBean(DefaultCacheImpl.class);
			// Database 15 keeps these keys apart from database 0, which is checked below.
			cache.setDb(15);
			cache.add("demo:s:a", "A", 1);
			cache.add("demo:s:b", "B", 60);
			cache.add("demo:t:c", "C", 60);
			assertEquals("A", cache.getByKey("demo:s:a"));
			// Waits past the one-second timeout of demo:s:a.
			Thread.sleep(1500);
			assertFalse(cache.containKey("demo:s:a"));
			cache.delKeysLike("demo:s:");
			assertNull(cache.getByKey("demo:s:b"));
			assertTrue(cache.containKey("demo:t:c"));
			// The same key is absent in database 0, so each database holds its own keys.
			cache.setDb(0);
			assertFalse(cache.containKey("demo:t:c"));
			cache.setDb(15);
			cache.delByKey("demo:t:c");
			assertFalse(cache.containKey("demo:t:c"));
			cache.add("demo:t:d", "D", 60);
			cache.clearAll();
			assertFalse(cache.containKey("demo:t:d"));
		}
	}

	@Test
	public void redisSerialNumbers() {
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis")) {
			String day = DateFormatUtil.getNowYMD();
			// Deletes today's day counter so that numbering restarts at 1.
			RedisUtil.Singleton.getInstance().delByKey("DEMO" + day, 0);
			RedisSwiftUtil swift = RedisSwiftUtil.Singleton.getInstance();
			// makeDay appends the date and a counter padded with zeros to 4 digits, so 1 becomes
			// 0001.
			assertEquals("DEMO" + day + "0001", swift.makeDay("DEMO", 4));
			assertEquals("DEMO" + day + "0002", swift.makeDay("DEMO", 4));

			// changeType "never" gives the key "swift::" plus the alias, that is "swift::demo";
			// the counter starts at 100 with step 5.
			SwiftConfig config = new SwiftConfig("{dept}-{id}", "demo", 100, 5, "never", Collections.singletonMap("dept", "HR"));
			RedisUtil.Singleton.getInstance().delByKey(config.getCacheKey() + "demo", 0);
			// The first call creates the counter at initNumber, giving HR-100; the next call adds
			// step 5, giving HR-105.
			assertEquals("HR-100", swift.make(config));
			assertEquals("HR-105", swift.make(config));
			try {
				// No dept value is given, so make throws BaseException carrying the placeholder
				// code.
				swift.make(new SwiftConfig("{dept}-{id}", "demo", 1, 1, "day", Collections.<String, Object>emptyMap()));
				fail();
			} catch (BaseException e) {
				assertEquals(StateEnum.ERROR_SQL_PLACEHOLDER.getCode(), e.getCode());
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapdbStore() throws Exception {
		try (GenericXmlApplicationContext ctx = CacheDemo.start(null)) {
			MapdbCache<Object> cache = ctx.getBean(MapdbCache.class);
			cache.add("demo:a", "A", 60);
			assertEquals("A", cache.getByKey("demo:a"));
			cache.delByKey("demo:a");
			assertFalse(cache.containKey("demo:a"));
		}
		// 文件缓存：写入的进程退出（关闭文件）后，重新打开同一文件仍可读取
		File file = new File(folder.getRoot(), "cache.db");
		// Starts a new JVM with this class's main and the same classpath, so the write happens in
		// another process that exits before the read.
		Process writer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), StoreTest.class.getName(), file.getPath()).inheritIO().start();
		// Exit code 0 means the writer's main finished without an exception.
		assertEquals(0, writer.waitFor());
		assertEquals("kept", fileCache(file.getPath()).getByKey("k"));
	}

	/**
	 * Entry point for the writer process; args[0] is the file path.
	 */
	public static void main(String[] args) {
		fileCache(args[0]).add("k", "kept", 60);
	}

	private static MapdbCache<String> fileCache(String file) {
		MapdbCache<String> cache = new MapdbCache<String>();
		cache.setType("file");
		cache.setFile(file);
		// type and file are set before init, the order both the writer and the reader use.
		cache.init();
		return cache;
	}
}
