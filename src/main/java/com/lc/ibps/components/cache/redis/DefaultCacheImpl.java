/*
 * Implements the cache on Redis through the RedisUtil singleton. Every operation is scoped to the
 * database index in db, which defaults to RedisConstants.DB.DEFAULT_DB.
 */
package com.lc.ibps.components.cache.redis;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.components.cache.redis.constants.RedisConstants;

/**
 * 
 * <pre>
 * 描述：缓存使用redis
 * </pre>
 */
public class DefaultCacheImpl implements ICache<Object> {
	private Integer db = RedisConstants.DB.DEFAULT_DB;
	
	public void setDb(Integer db) {
		this.db = db;
	}
	
	/**
	 * 在缓存中添加对象
	 * @param key
	 * @param obj
	 * @param timeout
	 */
	@Override
	public void add(String key, Object obj,int timeout) {
		// The value is stored and its expiry is set in two separate calls. Between them the key
		// exists without a timeout.
		RedisUtil.Singleton.getInstance().setObject(key, obj,db);
		RedisUtil.Singleton.getInstance().expire(key, timeout, db);
	}
	
	public void add(String key, Object obj) {
		RedisUtil.Singleton.getInstance().setObject(key, obj, db);
	}

	/**
	 * 从缓存中根据key删除对象
	 * @param key
	 */
	@Override
	public void delByKey(String key) {
		RedisUtil.Singleton.getInstance().delByKey(key,db);
	}
	
	@Override
	public void delKeysLike(String key) {
		// intValue unboxes db, so a null set through setDb throws NullPointerException here.
		RedisUtil.Singleton.getInstance().delKeysLike(key, db.intValue());
	}

	/**
	 * 清空缓存
	 */
	public void clearAll() {
		// flushDB empties the whole Redis database index, including keys this class did not write.
		RedisUtil.Singleton.getInstance().flushDB(db);
	}

	/**
	 * 从缓存中根据key获取对象
	 * @param key
	 * @return
	 */
	@Override
	public Object getByKey(String key) {
		return RedisUtil.Singleton.getInstance().getObject(key,db);
	}
	
	/**
	 * 缓存中是否存在key
	 * @param key
	 * @return
	 */
	public boolean containKey(String key) {
		Object obj=RedisUtil.Singleton.getInstance().getObject(key,db);
		// containKey loads the whole value. A key whose value BeanUtils counts as empty is
		// reported as absent.
		return !BeanUtils.isEmpty(obj);
	}

}
