/*
 * Marks a method whose return value is cached.
 */
package com.lc.ibps.components.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法结果缓存：namespace、key为空时使用缓存key生成规则
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IBPSCacheable {

	/**
	 * With cache.hash on, the tests store namespace "user" and key "all" as md5(user):md5(all),
	 * without the prefix.
	 */
	String namespace() default "";

	String key() default "";
}
