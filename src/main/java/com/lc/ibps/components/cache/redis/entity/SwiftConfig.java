/*
 * Serial-number rule: it checks template placeholders, derives the Redis counter key and its
 * lifetime from the renumbering period, and carries the values that fill the template.
 */
package com.lc.ibps.components.cache.redis.entity;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 自定义流水号规则
 * <pre>
 * tpl：模板，占位符为{name}，流水号本身为{id}
 * changeType：重新编号的周期 day、month、year，其他值不重新编号
 * params：模板占位符的值
 * </pre>
 */
public class SwiftConfig {

	public static final String ID = "id";
	public static final String CHANGE_DAY = "day";
	public static final String CHANGE_MONTH = "month";
	public static final String CHANGE_YEAR = "year";

	private final String tpl;
	private final String alias;
	private final long initNumber;
	private final int step;
	private final String changeType;
	private final Map<String, Object> params;

	public SwiftConfig(String tpl, String alias, long initNumber, int step, String changeType, Map<String, ?> params) {
		this.tpl = tpl;
		this.alias = alias;
		this.initNumber = initNumber;
		this.step = step;
		this.changeType = changeType;
		// Copied so that setIdToParams can add id even when the caller passed an immutable map
		// such as Collections.singletonMap; a null params throws NullPointerException.
		this.params = new HashMap<String, Object>(params);
	}

	/**
	 * 模板中除{id}外的占位符是否都有值
	 */
	public boolean isDataPass() {
		Matcher m = StringFormater.PLACEHOLDER.matcher(tpl);
		while (m.find()) {
			// BeanUtils.isEmpty also treats an empty string as missing; with "{dept}-{id}" and no
			// dept, this returns false.
			if (!ID.equals(m.group(1)) && BeanUtils.isEmpty(params.get(m.group(1)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 计数器key前缀，含当前周期的日期
	 */
	public String getCacheKey() {
		// The date part changes with each period, so a new period starts a new counter key: day
		// gives "swift:yyyyMMdd:", and any other type gives "swift::".
		String period = CHANGE_DAY.equals(changeType) ? DateFormatUtil.getNowYMD()
				: CHANGE_MONTH.equals(changeType) ? DateFormatUtil.getNowYM()
				: CHANGE_YEAR.equals(changeType) ? DateFormatUtil.getNowY() : "";
		return "swift:" + period + ":";
	}

	/**
	 * 计数器存活天数，0为永不过期
	 */
	public int getCacheDays() {
		// Each lifetime outlasts its period (2 days for a day key), so a counter lives through its
		// whole period; 0 makes makeId skip the expiry.
		return CHANGE_DAY.equals(changeType) ? 2 : CHANGE_MONTH.equals(changeType) ? 32 : CHANGE_YEAR.equals(changeType) ? 367 : 0;
	}

	public void setIdToParams(String id) {
		params.put(ID, id);
	}

	public String getTpl() {
		return tpl;
	}

	public String getAlias() {
		return alias;
	}

	public long getInitNumber() {
		return initNumber;
	}

	public int getStep() {
		return step;
	}

	public String getChangeType() {
		return changeType;
	}

	public Map<String, Object> getAllParams() {
		// Returns the live map, not a copy, so changes show up in later calls.
		return params;
	}
}
