/*
 * Demo domain object whose methods trigger cache clearing.
 */
package com.lc.ibps.demo.domain.user;

import com.lc.ibps.components.cache.annotation.IBPSCacheEvict;
import com.lc.ibps.demo.DemoBase;
import com.lc.ibps.demo.User;

/**
 * 宿主应用的领域对象（示例）：调用前后CacheManager清除User命名空间的缓存
 */
public class UserDomain extends DemoBase<String, User> {

	public void save(String id) {
	}

	/**
	 * Only this method carries the eviction annotation, so only it clears the cache in annotation
	 * mode.
	 */
	@IBPSCacheEvict
	public void remove(String id) {
	}
}
