/*
 * Holds the Spring context in a static field so that static helpers can read properties and fetch
 * beans.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文，读取配置和获取bean
 */
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * 从Spring Environment（系统属性、环境变量等）读取配置
	 */
	public static String getProperty(String key, String defaultValue) {
		// Throws NullPointerException if called before Spring has set the context; defaultValue is
		// returned when no property source has the key.
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getBean(Class<T> cls) {
		// Throws when the context holds no bean, or several beans, of that type.
		return context.getBean(cls);
	}
}
