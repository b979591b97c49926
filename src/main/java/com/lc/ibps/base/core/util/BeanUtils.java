/*
 * Emptiness checks used, for example, by SwiftConfig's placeholder validation.
 */
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

/**
 * 对象判空：null、空字符串、空集合、空Map、空数组
 */
public class BeanUtils {

	public static boolean isEmpty(Object o) {
		// A string of spaces is not empty here; only zero length counts.
		return ObjectUtils.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
