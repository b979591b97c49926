/*
 * Reads the cache switches from the Spring Environment on every call, so values come from the
 * property sources of AppUtil's context.
 */
package com.lc.ibps.components.cache;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 缓存配置：cache.open、cache.annotation.open、cache.hash、cache.expire（秒）、cache.prefix
 */
public class CacheUtil {

	/**
	 * 是否开启全局缓存
	 */
	public static boolean isOpen() {
		// parseBoolean gives true only for "true", in any case; any other text turns the switch
		// off.
		return Boolean.parseBoolean(AppUtil.getProperty("cache.open", "false"));
	}

	/**
	 * 是否开启注解缓存（@IBPSCacheable、@IBPSCacheEvict）
	 */
	public static boolean isAnnotationOpen() {
		return Boolean.parseBoolean(AppUtil.getProperty("cache.annotation.open", "false"));
	}

	/**
	 * 注解中的namespace和key是否取MD5值
	 */
	public static boolean isHash() {
		return Boolean.parseBoolean(AppUtil.getProperty("cache.hash", "false"));
	}

	/**
	 * 缓存过期时间（秒）
	 */
	public static int getExpire() {
		// A non-numeric value throws NumberFormatException; the default of 1800 seconds is thirty
		// minutes.
		return Integer.parseInt(AppUtil.getProperty("cache.expire", "1800"));
	}

	/**
	 * 缓存key前缀
	 */
	public static String getFullPrefix() {
		return AppUtil.getProperty("cache.prefix", "ibps");
	}
}
