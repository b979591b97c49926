/*
 * Supplies the empty events that Disruptor preallocates into every slot of its ring buffer.
 */
package com.lc.ibps.components.cache.disruptor.factory;

import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lmax.disruptor.EventFactory;

public class CleanCacheEventFactory implements EventFactory<CleanCacheEvent> {

	@Override
	public CleanCacheEvent newInstance() {
		return new CleanCacheEvent();
	}
}
