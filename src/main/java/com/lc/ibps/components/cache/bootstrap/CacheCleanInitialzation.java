/*
 * Starts the disruptor-backed cache-clean queue during application bootstrap, but only when the
 * "cache.clean.util" property selects "disruptor". With the default "direct" it starts nothing. It
 * reports its order, type and delay to the bootstrap framework, and it logs and swallows any
 * failure in initialize.
 */
package com.lc.ibps.components.cache.bootstrap;

import com.lc.ibps.base.core.bootstrap.AbstractInitializable;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.cache.disruptor.engine.CleanCacheEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

@Deprecated
@Lazy(false)
public class CacheCleanInitialzation extends AbstractInitializable {

	private static final Logger logger = LoggerFactory.getLogger(CacheCleanInitialzation.class);

	public CacheCleanInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug("CacheCleanInitialzation init...");
		}
	}

	public int getOrder() {
		return 10;
	}

	public String getType() {
		return "cacheClean";
	}

	public long getDelay() {
		return -1;
	}

	public void initialize() {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("开始初始化缓存清除内部队列disruptor------------------>");
			}

			// 清除缓存的方式，默认为direct，仅disruptor方式需要启动队列
			String cacheCleanUtil = AppUtil.getProperty("cache.clean.util", "direct");
			// The match ignores case, so "Disruptor" also starts the engine. Any other value
			// leaves it stopped, and CleanCacheEngine.publishEvent then starts it on the first
			// publish.
			if ("disruptor".equalsIgnoreCase(cacheCleanUtil)) {
				CleanCacheEngine cleanCacheEngine = AppUtil.getBean(CleanCacheEngine.class);
				cleanCacheEngine.start();
			}

		} catch (Exception e) {
			// Because every Exception is caught here, a failed engine start only logs and does not
			// stop the rest of the bootstrap.
			logger.error("初始化缓存清除内部队列disruptor失败，详细请查看:", e);
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("结束初始化缓存清除内部队列disruptor<------------------");
			}
		}
	}
}
