/*
 * Copies a clean request into a reused ring slot while publishing; the sequence number is not
 * needed.
 */
package com.lc.ibps.components.cache.disruptor.translator;

import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lmax.disruptor.EventTranslatorOneArg;

public class CleanCacheEventTranslator implements EventTranslatorOneArg<CleanCacheEvent, CleanCacheVo> {

	@Override
	public void translateTo(CleanCacheEvent event, long sequence, CleanCacheVo vo) {
		event.setVo(vo);
	}
}
