/*
 * Null-safe emptiness checks on strings.
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

/**
 * 字符串判空
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return !StringUtils.hasLength(str);
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		// Unlike isEmpty, text made only of whitespace counts here: "  " is not empty but is
		// blank.
		return !StringUtils.hasText(str);
	}
}
