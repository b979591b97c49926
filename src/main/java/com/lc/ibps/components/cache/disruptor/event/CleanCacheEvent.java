/*
 * A preallocated slot in the Disruptor ring that holds one clean request.
 */
package com.lc.ibps.components.cache.disruptor.event;

import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;

/**
 * 环形队列中的清除缓存事件（槽位会被重复使用）
 */
public class CleanCacheEvent {

	/**
	 * Null between uses, because the handler clears it when it consumes the slot.
	 */
	private CleanCacheVo vo;

	public CleanCacheVo getVo() {
		return vo;
	}

	public void setVo(CleanCacheVo vo) {
		this.vo = vo;
	}
}
