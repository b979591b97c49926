/*
 * Demo repository whose methods count each real execution, letting tests tell cache hits from
 * calls that actually ran.
 */
package com.lc.ibps.demo.repository.impl.user;

import com.lc.ibps.components.cache.annotation.IBPSCacheable;
import com.lc.ibps.demo.DemoBase;
import com.lc.ibps.demo.User;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 宿主应用的仓库（示例）：CacheManager缓存其查询结果
 */
public class UserRepositoryImpl extends DemoBase<String, User> {

	/**
	 * Shared by all methods, so count() reports the total executions across them.
	 */
	private final AtomicInteger calls = new AtomicInteger();

	public String get(String id) {
		calls.incrementAndGet();
		return "user-" + id;
	}

	public String findEmpty() {
		calls.incrementAndGet();
		return "";
	}

	public String fail(String id) {
		calls.incrementAndGet();
		throw new IllegalStateException("no user " + id);
	}

	/**
	 * Cached under namespace "user" with the fixed key "all", so every call shares one entry.
	 */
	@IBPSCacheable(namespace = "user", key = "all")
	public String all() {
		calls.incrementAndGet();
		return "all users";
	}

	/**
	 * No key is given, so entries are told apart by the argument: "a" and "b" are cached
	 * separately.
	 */
	@IBPSCacheable(namespace = "user")
	public String byName(String name) {
		calls.incrementAndGet();
		return "user " + name;
	}

	/**
	 * 查询执行次数（count*不缓存）
	 */
	public int count() {
		return calls.get();
	}
}
