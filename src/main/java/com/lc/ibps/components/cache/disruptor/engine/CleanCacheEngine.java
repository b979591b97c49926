/*
 * Runs a multi-producer LMAX Disruptor ring buffer whose events describe cache entries to delete.
 * Callers use publishEvent, which copies a CleanCacheVo into a preallocated CleanCacheEvent slot.
 * A worker pool of CleanCacheEventHandler consumers then takes each event exactly once. Every
 * handler shares one executor plus the injected cache and key generator. start sets the disruptor
 * and executor fields, and destroy shuts both down when the Spring container closes.
 */
package com.lc.ibps.components.cache.disruptor.engine;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lc.ibps.components.cache.disruptor.factory.CleanCacheEventFactory;
import com.lc.ibps.components.cache.disruptor.handler.CleanCacheEventHandler;
import com.lc.ibps.components.cache.disruptor.translator.CleanCacheEventTranslator;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.springframework.beans.factory.DisposableBean;

public class CleanCacheEngine implements DisposableBean {

	@Resource
	private ICache<Object> cache;

	@Resource
	private ICacheKeyGenerator cacheKeyGenerator;

	private Disruptor<CleanCacheEvent> disruptor;

	private ExecutorService executor;

	public void start() {
		start(false);
	}

	/**
	 * Reads sizing and wait strategy from properties. The defaults give 1024 ring slots, 1024
	 * consumers and a "blocking" strategy with a 3-second timeout. A non-numeric property makes
	 * Integer.valueOf or Long.valueOf throw NumberFormatException.
	 */
	public void start(boolean queueEnabled) {
		int bufferSize = Integer.valueOf(AppUtil.getProperty("disruptor.bufferSize", "1024"));
		int threadSize = Integer.valueOf(AppUtil.getProperty("disruptor.threadSize", "1024"));
		String waitStrategyStr = AppUtil.getProperty("disruptor.waitStrategy.strategy", "blocking");
		long waitStrategyTimeout = Long.valueOf(AppUtil.getProperty("disruptor.waitStrategy.timeout", "3"));
		TimeUnit waitStrategyTimeUnit = TimeUnit.SECONDS;
		WaitStrategy waitStrategy = DisruptorHelper.createWaitStrategy(waitStrategyStr, waitStrategyTimeout, waitStrategyTimeUnit);
		start(queueEnabled, bufferSize, threadSize, waitStrategy);
	}

	/**
	 * Each call builds a fresh Disruptor and executor and overwrites both fields. The Disruptor
	 * constructor rejects a bufferSize that is not a power of two.
	 */
	public synchronized void start(boolean queueEnabled, int bufferSize, int threadSize, WaitStrategy waitStrategy) {
		// Consumer threads are numbered disruptor-thread-1, disruptor-thread-2 and so on, one per
		// worker handler.
		disruptor = new Disruptor<CleanCacheEvent>(new CleanCacheEventFactory(), bufferSize, new ThreadFactory() {
			private final AtomicInteger index = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(null, r, "disruptor-thread-" + index.getAndIncrement());
			}
		}, ProducerType.MULTI, waitStrategy);

		// A worker pool hands each event to exactly one handler rather than to all of them, so a
		// delete runs once.
		disruptor.handleEventsWithWorkerPool(getDefaultConsumers(threadSize));
		// IgnoreExceptionHandler logs and skips a handler exception, so one bad event does not
		// halt its consumer thread.
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		disruptor.start();
	}

	private CleanCacheEventHandler[] getDefaultConsumers(int threadSize) {
		// The executor is stored as a side effect here so that destroy can shut it down later.
		executor = getExecutor(threadSize);
		CleanCacheEventHandler[] consumers = new CleanCacheEventHandler[threadSize];
		for (int i = 0; i < threadSize; i++) {
			consumers[i] = new CleanCacheEventHandler(executor, cache, cacheKeyGenerator);
		}
		return consumers;
	}

	private ExecutorService getExecutor(int threadSize) {
		// The pool is fixed at threadSize threads and its queue is unbounded. AbortPolicy
		// therefore rejects tasks only once the executor has been shut down.
		return new ThreadPoolExecutor(threadSize, threadSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), // 无界队列
				new ThreadFactory() {
					private final AtomicLong threadNumber = new AtomicLong(1);

					@Override
					public Thread newThread(Runnable runnable) {
						// Every thread gets its own group named "log", so threads are called
						// log-1, log-2 and so on. They are daemons, so they do not keep the JVM
						// alive.
						ThreadGroup gr = new ThreadGroup("log");
						Thread thread = new Thread(gr, runnable, gr.getName() + "-" + threadNumber.getAndIncrement());
						thread.setDaemon(true);
						if (thread.getPriority() != Thread.NORM_PRIORITY) {
							thread.setPriority(Thread.NORM_PRIORITY);
						}
						return thread;
					}
				}, new ThreadPoolExecutor.AbortPolicy());
	}

	public void publishEvent(CleanCacheVo vo) {
		// This starts with property defaults when the initializer has not started the engine. The
		// lock lets only the first of concurrent publishers start it.
		synchronized (this) {
			if (null == disruptor) { // 尚未启动时，首次发布事件前先启动
				start();
			}
		}

		RingBuffer<CleanCacheEvent> ringBuffer = disruptor.getRingBuffer();
		// The translator fills the claimed slot from vo. When all slots are taken, publishEvent
		// waits until a consumer frees one.
		ringBuffer.publishEvent(new CleanCacheEventTranslator(), vo);
	}

	@Override
	public void destroy() throws Exception {
		// Disruptor.shutdown() waits until already published events are processed before halting;
		// the executor then finishes the deletes it holds and its threads end.
		if (null != disruptor) {
			disruptor.shutdown();
		}
		if (null != executor) {
			executor.shutdown();
		}
	}

}
