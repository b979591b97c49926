/*
 * Picks a Disruptor wait strategy from a configuration name, trading CPU use against latency.
 */
package com.lc.ibps.base.core.helper;

import java.util.concurrent.TimeUnit;

import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

/**
 * Disruptor工具
 */
public class DisruptorHelper {

	/**
	 * 按名称创建等待策略：blocking（带超时的阻塞）、sleeping、yielding、busySpin，其他名称按blocking处理
	 */
	public static WaitStrategy createWaitStrategy(String name, long timeout, TimeUnit unit) {
		// Names are compared without regard to case; a null or unknown name matches none of these
		// checks.
		if ("sleeping".equalsIgnoreCase(name)) {
			return new SleepingWaitStrategy();
		}
		if ("yielding".equalsIgnoreCase(name)) {
			return new YieldingWaitStrategy();
		}
		if ("busySpin".equalsIgnoreCase(name)) {
			return new BusySpinWaitStrategy();
		}
		// Only this default path uses timeout and unit; the other strategies ignore them.
		return new TimeoutBlockingWaitStrategy(timeout, unit);
	}
}
