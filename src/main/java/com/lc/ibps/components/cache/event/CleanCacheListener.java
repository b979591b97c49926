/*
 * Deletes cache entries when a CleanCacheEvent is published. The event's source is a
 * CleanCacheModel whose key is turned into a CacheKey. Its default key is then removed either as a
 * like-pattern or as an exact key.
 */
package com.lc.ibps.components.cache.event;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;

import javax.annotation.Resource;

import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;

/**
 * 监听{@link CleanCacheEvent}事件<br>
 * 执行清除功能
 *
 */
public class CleanCacheListener implements ApplicationListener<CleanCacheEvent>, Ordered {

	@Resource
	private ICache<Object> cache;

	@Resource
	private ICacheKeyGenerator cacheKeyGenerator;

	@Override
	public int getOrder() {
		// Lower values run earlier among ordered listeners, so this one runs before listeners with
		// an order above 5.
		return 5;
	}

	@Override
	public void onApplicationEvent(CleanCacheEvent event) {
		// A source that is not a CleanCacheModel throws ClassCastException here.
		CleanCacheModel model = (CleanCacheModel) event.getSource();
		CacheKey cacheKeyVo = cacheKeyGenerator.generate(model.getKey());
		if (model.isLike()) {
			cache.delKeysLike(cacheKeyVo.getDefKey());
		} else {
			cache.delByKey(cacheKeyVo.getDefKey());
		}
	}
}
