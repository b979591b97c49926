/*
 * Marks a method after which the cached entries of its namespace are deleted.
 */
package com.lc.ibps.components.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法执行后是否删除该namespace下的缓存数据
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IBPSCacheEvict {

	/**
	 * In annotationsCacheAndEvict, remove() carries this annotation and clears a key in the User
	 * namespace, while save() does not.
	 */
	boolean evict() default true;
}
