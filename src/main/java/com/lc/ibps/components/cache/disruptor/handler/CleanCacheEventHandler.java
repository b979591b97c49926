/*
 * Worker that takes clean requests off the Disruptor ring and deletes the cache entries on a
 * separate executor, so the consumer thread goes back to the ring without waiting on the cache. As
 * a WorkHandler, it gets each event on only one of the pool's workers.
 */
package com.lc.ibps.components.cache.disruptor.handler;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lmax.disruptor.WorkHandler;

import java.util.concurrent.Executor;

/**
 * 消费清除缓存事件：取出请求后交由线程池按key或key前缀删除缓存
 */
public class CleanCacheEventHandler implements WorkHandler<CleanCacheEvent> {

	private final Executor executor;
	private final ICache<Object> cache;
	private final ICacheKeyGenerator cacheKeyGenerator;

	public CleanCacheEventHandler(Executor executor, ICache<Object> cache, ICacheKeyGenerator cacheKeyGenerator) {
		this.executor = executor;
		this.cache = cache;
		this.cacheKeyGenerator = cacheKeyGenerator;
	}

	@Override
	public void onEvent(CleanCacheEvent event) {
		// 槽位会被重复使用，先取出请求再异步处理
		final CleanCacheVo vo = event.getVo();
		event.setVo(null);
		executor.execute(() -> {
			// The stored key is relative; the generator adds the prefix, so "q:" becomes "demo:q:"
			// when the prefix is demo.
			String key = cacheKeyGenerator.generate(vo.getKey()).getDefKey();
			// A like request removes every key that starts with this key.
			if (vo.isLike()) {
				cache.delKeysLike(key);
			} else {
				cache.delByKey(key);
			}
		});
	}
}
