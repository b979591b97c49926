/*
 * Constants for the Redis access, such as the default database index.
 */
package com.lc.ibps.components.cache.redis.constants;

/**
 * Redis常量
 */
public interface RedisConstants {

	interface DB {
		/**
		 * 默认库
		 */
		int DEFAULT_DB = 0;
	}
}
