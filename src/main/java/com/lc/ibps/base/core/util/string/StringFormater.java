/*
 * Fills {name} placeholders in a template from a map.
 */
package com.lc.ibps.base.core.util.string;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串模板格式化
 */
public class StringFormater {

	/**
	 * 模板中的占位符 {name}
	 */
	public static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

	/**
	 * 用map中的值替换模板中的{name}，map中没有的占位符保留原样
	 */
	public static String replaceByMap(String template, Map<String, ?> values) {
		// Names may hold word characters only, so "{a-b}" stays as plain text.
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = values.get(m.group(1));
			// Example: "{dept}-{id}" with dept=HR and id=100 gives "HR-100"; quoteReplacement
			// keeps any $ or backslash in a value literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(null == value ? m.group() : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
