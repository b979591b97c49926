/*
 * Immutable clean request: a key relative to the cache prefix, and whether to match it as a
 * prefix.
 */
package com.lc.ibps.components.cache.disruptor.vo;

/**
 * 清除缓存请求：key及是否按key前缀模糊删除
 */
public class CleanCacheVo {

	private final String key;
	private final boolean like;

	public CleanCacheVo(String key, boolean like) {
		this.key = key;
		this.like = like;
	}

	public String getKey() {
		return key;
	}

	public boolean isLike() {
		return like;
	}
}
