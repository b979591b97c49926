/*
 * Starts the cache component's Spring context for demos and tests with a chosen profile and
 * settings, and shows read-through caching followed by clearing of a namespace.
 */
package com.lc.ibps.demo;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.components.cache.CacheUtil;
import com.lc.ibps.demo.domain.user.UserDomain;
import com.lc.ibps.demo.repository.impl.user.UserRepositoryImpl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * 示例：宿主应用加载缓存组件配置（Redis缓存，cache.open开启），两次查询仓库，再调用领域方法清除缓存
 */
public class CacheDemo {

	public static void main(String[] args) {
		try (GenericXmlApplicationContext ctx = start("redis", "cache.open=true")) {
			UserRepositoryImpl repository = ctx.getBean(UserRepositoryImpl.class);
			// The first get runs the repository, so count is 1; the second line still shows 1, and
			// after save it is 2.
			System.out.println("get(1) = " + repository.get("1") + ", repository ran " + repository.count() + " time(s)");
			System.out.println("get(1) = " + repository.get("1") + ", repository ran " + repository.count() + " time(s): from the cache");
			ctx.getBean(UserDomain.class).save("1");
			System.out.println("UserDomain.save(1) cleared the namespace");
			System.out.println("get(1) = " + repository.get("1") + ", repository ran " + repository.count() + " time(s)");
		}
	}

	/**
	 * 以给定的Spring profile（null为默认）和配置（key=value，cache.prefix默认为demo）启动上下文，
	 * 注册示例仓库和领域对象，并删除该前缀下已有的缓存
	 */
	public static GenericXmlApplicationContext start(String profile, String... settings) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Put in first so that a "cache.prefix=..." setting can override it.
		map.put("cache.prefix", "demo");
		for (String setting : settings) {
			// Splits on the first "=" only, so values may contain "="; a setting without "="
			// throws ArrayIndexOutOfBoundsException.
			String[] kv = setting.split("=", 2);
			map.put(kv[0], kv[1]);
		}
		GenericXmlApplicationContext ctx = new GenericXmlApplicationContext();
		// addFirst gives these settings priority over every other property source.
		ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("demo", map));
		// The profile must be active before load, so that the XML's profile-specific beans are
		// chosen.
		if (null != profile) {
			ctx.getEnvironment().setActiveProfiles(profile);
		}
		ctx.load("classpath:cache-context.xml");
		ctx.registerBean(UserRepositoryImpl.class);
		ctx.registerBean(UserDomain.class);
		// After refresh, the next line deletes every key that starts with the prefix, so values
		// cached by earlier runs cannot affect results.
		ctx.refresh();
		((ICache<?>) ctx.getBean("cache")).delKeysLike(CacheUtil.getFullPrefix());
		return ctx;
	}
}
