/*
 * Names a cache entry by its namespace and its full key.
 */
package com.lc.ibps.api.base.cache;

/**
 * 缓存Key（命名空间:缓存key）
 */
public interface CacheKey {

	String getDefNamespace();

	String getDefKey();
}
