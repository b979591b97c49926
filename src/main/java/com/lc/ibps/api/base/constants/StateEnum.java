/*
 * Status codes, each paired with a message text.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码
 */
public enum StateEnum {

	/**
	 * StoreTest expects this code when a serial-number template placeholder lacks a value.
	 */
	ERROR_SQL_PLACEHOLDER(60001, "占位符缺少数据");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
