/*
 * Checks cache cleaning through Spring events and through the Disruptor engine, including when the
 * engine threads start and stop, which it counts by thread-name prefix.
 */
package com.lc.ibps.components.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.components.cache.disruptor.engine.CleanCacheEngine;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lc.ibps.components.cache.event.CleanCacheEvent;
import com.lc.ibps.components.cache.event.CleanCacheModel;
import com.lc.ibps.demo.CacheDemo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class CleanCacheTest {

	@SuppressWarnings("unchecked")
	private static ICache<Object> cache(GenericXmlApplicationContext ctx) {
		return (ICache<Object>) ctx.getBean("cache");
	}

	private static long threads(String prefix) throws InterruptedException {
		// Gives threads 200 ms to start or end before counting the live ones by name.
		Thread.sleep(200);
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(prefix)).count();
	}

	@Test
	public void eventCleansKeyOrPattern() {
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis")) {
			ICache<Object> cache = cache(ctx);
			cache.add("demo:k", "v", 60);
			cache.add("demo:kk", "v", 60);
			cache.add("demo:p:1", "v", 60);
			cache.add("demo:p:2", "v", 60);
			// Key "k" is relative; cleaning turns it into "demo:k" and removes only that key, not
			// "demo:kk".
			ctx.publishEvent(new CleanCacheEvent(new CleanCacheModel("k", false)));
			// Checked right after publishing, so this path deletes before publishEvent returns.
			assertNull(cache.getByKey("demo:k"));
			assertEquals("v", cache.getByKey("demo:kk"));
			// like=true deletes every key that begins with "demo:p:".
			ctx.publishEvent(new CleanCacheEvent(new CleanCacheModel("p:", true)));
			assertNull(cache.getByKey("demo:p:1"));
			assertNull(cache.getByKey("demo:p:2"));
			assertEquals("v", cache.getByKey("demo:kk"));
		}
	}

	@Test
	public void queueStartedAtStartCleansPattern() throws Exception {
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis", "cache.clean.util=disruptor",
				"disruptor.threadSize=2", "disruptor.bufferSize=8")) {
			// With cache.clean.util=disruptor, the engine starts during context startup, before
			// any publish.
			assertTrue("engine started by CacheCleanInitialzation", threads("disruptor-thread-") > 0);
			ICache<Object> cache = cache(ctx);
			cache.add("demo:q:1", "v", 60);
			cache.add("demo:q:2", "v", 60);
			ctx.getBean(CleanCacheEngine.class).publishEvent(new CleanCacheVo("q:", true));
			// Deletion is asynchronous here, so the test polls up to 100 times at 50 ms, five
			// seconds in all.
			for (int i = 0; i < 100 && null != cache.getByKey("demo:q:2"); i++) {
				Thread.sleep(50);
			}
			assertNull(cache.getByKey("demo:q:1"));
			assertNull(cache.getByKey("demo:q:2"));
		}
		// Closing the context must stop the executor threads whose names start with "log-".
		assertEquals("executor threads end on close", 0, threads("log-"));
	}

	@Test
	public void concurrentFirstPublishesStartOneQueue() throws Exception {
		// Guards against engine threads left over from earlier tests.
		assertEquals(0, threads("disruptor-thread-"));
		// No cache.clean.util is set here, so the engine starts on the first publish.
		try (GenericXmlApplicationContext ctx = CacheDemo.start("redis", "disruptor.threadSize=2", "disruptor.bufferSize=65536")) {
			CleanCacheEngine engine = ctx.getBean(CleanCacheEngine.class);
			CyclicBarrier barrier = new CyclicBarrier(4);
			ExecutorService publishers = Executors.newFixedThreadPool(4);
			List<Future<Object>> published = new ArrayList<Future<Object>>();
			for (int i = 0; i < 4; i++) {
				published.add(publishers.submit(() -> {
					// The barrier releases all four publishers together, so their first publishes
					// race.
					barrier.await();
					engine.publishEvent(new CleanCacheVo("r", false));
					return null;
				}));
			}
			for (Future<Object> future : published) {
				future.get(10, TimeUnit.SECONDS);
			}
			publishers.shutdown();
			// With threadSize=2, exactly two threads prove that one queue started despite four
			// racing publishes.
			assertEquals("one queue of two threads", 2, threads("disruptor-thread-"));
		}
	}
}
