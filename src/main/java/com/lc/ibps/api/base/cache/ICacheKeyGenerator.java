/*
 * Builds cache keys either from a method call or from a plain key.
 */
package com.lc.ibps.api.base.cache;

import java.lang.reflect.Method;

/**
 * 缓存Key生成器接口
 */
public interface ICacheKeyGenerator {

	CacheKey generate(Object target, Method method, Object... objects);

	CacheKey generate(String originKey);
}
