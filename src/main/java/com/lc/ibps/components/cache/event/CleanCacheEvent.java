/*
 * Spring application event whose source is the clean request.
 */
package com.lc.ibps.components.cache.event;

import org.springframework.context.ApplicationEvent;

/**
 * 清除缓存事件，由{@link CleanCacheListener}处理
 */
public class CleanCacheEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public CleanCacheEvent(CleanCacheModel source) {
		// Only a CleanCacheModel can be the source, so listeners can cast getSource() to it.
		super(source);
	}
}
