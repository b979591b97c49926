/*
 * Spring-event form of a clean request, holding the same data as CleanCacheVo.
 */
package com.lc.ibps.components.cache.event;

import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;

/**
 * {@link CleanCacheEvent}的事件源：key及是否按key前缀模糊删除
 */
public class CleanCacheModel extends CleanCacheVo {

	public CleanCacheModel(String key, boolean like) {
		super(key, like);
	}
}
