/*
 * Base for startup work that the Spring refresh event triggers; subclasses supply initialize() and
 * getOrder().
 */
package com.lc.ibps.base.core.bootstrap;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;

/**
 * Spring上下文启动完成后执行initialize()，多个初始化类按getOrder()排序执行
 */
public abstract class AbstractInitializable implements ApplicationListener<ContextRefreshedEvent>, Ordered {

	public abstract void initialize();

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Runs again for every ContextRefreshedEvent this listener receives, so a context
		// refreshed twice initializes twice.
		initialize();
	}
}
