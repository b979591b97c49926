/*
 * Wraps a Jedis pool behind one instance for the whole process; every operation borrows a
 * connection, selects the requested database and gives the connection back. Objects are stored
 * Java-serialized under binary keys, and two counters back the serial numbers.
 */
package com.lc.ibps.components.cache.redis;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.cache.redis.constants.RedisConstants;

import java.util.Set;
import java.util.function.Function;

import org.springframework.util.SerializationUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.util.SafeEncoder;

/**
 * Redis访问，连接配置：redis.host、redis.port、redis.password
 */
public class RedisUtil {

	public static class Singleton {
		/**
		 * Created the first time Singleton is used; it reads properties through AppUtil, so the
		 * Spring context must be set by then.
		 */
		private static RedisUtil instance = new RedisUtil();

		public static RedisUtil getInstance() {
			return instance;
		}
	}

	private final JedisPool pool;

	private RedisUtil() {
		String host = AppUtil.getProperty("redis.host", "127.0.0.1");
		int port = Integer.parseInt(AppUtil.getProperty("redis.port", "6379"));
		String password = AppUtil.getProperty("redis.password", "");
		// An empty password becomes null, so the pool connects without authenticating.
		pool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT, StringUtil.isEmpty(password) ? null : password);
	}

	private <R> R call(int db, Function<Jedis, R> action) {
		try (Jedis jedis = pool.getResource()) {
			// Pooled connections keep the last selected database, so every call selects again.
			jedis.select(db);
			return action.apply(jedis);
		}
	}

	/**
	 * 以Java序列化保存对象
	 */
	public void setObject(String key, Object obj, int db) {
		call(db, jedis -> jedis.set(SafeEncoder.encode(key), SerializationUtils.serialize(obj)));
	}

	public Object getObject(String key, int db) {
		// A missing key gives null bytes, which deserialize to null.
		return SerializationUtils.deserialize(call(db, jedis -> jedis.get(SafeEncoder.encode(key))));
	}

	public void expire(String key, int seconds, int db) {
		call(db, jedis -> jedis.expire(key, seconds));
	}

	public void delByKey(String key, int db) {
		call(db, jedis -> jedis.del(key));
	}

	/**
	 * 删除以key开头的所有key
	 */
	public void delKeysLike(String key, int db) {
		call(db, jedis -> {
			// KEYS scans the whole database; glob characters in key, such as * or ?, also act as
			// wildcards.
			Set<String> keys = jedis.keys(key + "*");
			// DEL rejects an empty key list, so when nothing matches it returns 0 without calling
			// DEL.
			return keys.isEmpty() ? 0L : jedis.del(keys.toArray(new String[0]));
		});
	}

	public void flushDB(int db) {
		call(db, Jedis::flushDB);
	}

	/**
	 * 计数器增加step，新建的计数器在expireSeconds秒后过期
	 */
	public long makeId(String key, int step, int expireSeconds) {
		return call(RedisConstants.DB.DEFAULT_DB, jedis -> {
			long id = jedis.incrBy(key, step);
			// INCRBY on a missing key starts from 0, so the result equals step only when the
			// counter is new: with step 1, the first call returns 1 and sets the expiry.
			if (id == step) {
				jedis.expire(key, expireSeconds);
			}
			return id;
		});
	}

	/**
	 * 计数器首次为initNumber，之后每次增加step；cacheDays大于0时新建的计数器在cacheDays天后过期。
	 * changeType（重新编号的周期）已体现在key的日期和cacheDays中。
	 */
	public long makeId(String key, long initNumber, int step, int cacheDays, String changeType) {
		return call(RedisConstants.DB.DEFAULT_DB, jedis -> {
			// SETNX stores initNumber only if the key is absent; otherwise the counter advances,
			// so init 100 with step 5 gives 100, 105, 110.
			if (jedis.setnx(key, String.valueOf(initNumber)) == 0) {
				return jedis.incrBy(key, step);
			}
			if (cacheDays > 0) {
				// Days times 86400 seconds; 367 days is 31708800, well within the int range.
				jedis.expire(key, cacheDays * 24 * 60 * 60);
			}
			return initNumber;
		});
	}
}
