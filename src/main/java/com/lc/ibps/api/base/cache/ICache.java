/*
 * Stores objects by string key with an expiry in seconds, and removes them one at a time or by key
 * prefix.
 */
package com.lc.ibps.api.base.cache;

/**
 * 缓存接口
 *
 * @param <T>
 */
public interface ICache<T> {

	/**
	 * 在缓存中添加对象，timeout为过期秒数
	 */
	void add(String key, T obj, int timeout);

	void delByKey(String key);

	/**
	 * 删除以key开头的所有缓存
	 */
	void delKeysLike(String key);

	T getByKey(String key);
}
