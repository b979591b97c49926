/*
 * Unchecked exception that carries a numeric status code next to its message, so callers can
 * compare it with codes such as StateEnum values.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的业务异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public BaseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
