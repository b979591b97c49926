/*
 * Holds the cache key that key generators return.
 */
package com.lc.ibps.components.cache;

import com.lc.ibps.api.base.cache.CacheKey;

/**
 * 缓存Key：namespace、realKey及完整key（namespace:realKey）
 */
public class CacheKeyVo implements CacheKey {

	private String namespace;
	private String realKey;
	/**
	 * Set separately from namespace and realKey; nothing here joins them, so callers must set the
	 * full form.
	 */
	private String key;

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setRealKey(String realKey) {
		this.realKey = realKey;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getDefNamespace() {
		return namespace;
	}

	@Override
	public String getDefKey() {
		// realKey has no getter; only namespace and key leave this object.
		return key;
	}
}
