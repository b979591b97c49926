/*
 * Builds serial numbers from Redis counters. The day, month and year methods each form a key from
 * the prefix plus the current date part. They bump that key's counter through RedisUtil.makeId
 * with an expiry slightly longer than the period, then append the counter zero-padded to numLen.
 * make takes its key, start, step and template from a SwiftConfig instead. One shared instance
 * comes from the nested Singleton.
 */
package com.lc.ibps.components.cache.redis;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.components.cache.redis.entity.SwiftConfig;

/**
 * Redis流水号
 * 
 */
public class RedisSwiftUtil {
	
	public static class Singleton {
		private static RedisSwiftUtil instance = new RedisSwiftUtil(200);

		public static RedisSwiftUtil getInstance() {
			return instance;
		}
	}

	@SuppressWarnings("unused")
	private RedisSwiftUtil(int level) {
	
	}

	/**
	 * 生成流水(按天生成流水号)<br>
	 * key为前缀+年月日
	 * 
	 * @param prefix
	 * @param numLen
	 * @return
	 */
	public String makeDay(String prefix, int numLen) {
		StringBuilder result = new StringBuilder(prefix);
		String ymd = DateFormatUtil.getNowYMD();
		result.append(ymd);
		// Two days is 172800 seconds, so the key outlives its day. The next day builds a different
		// key, and its counter starts afresh.
		int Day2 = 48 * 60 * 60;// 指定过期时间，两天
		long id = RedisUtil.Singleton.getInstance().makeId(result.toString(), 1, Day2);
		int size = String.valueOf(id).length();
		// For example, numLen 4 and id 7 give a size of 1, so three zeros are added and the number
		// ends in "0007". An id longer than numLen is appended without padding.
		if (size < numLen) {// 如果流水号小于按配置的规则生成的流水号长度规则,前缀用0补齐
			for (int i = 0; i < numLen - size; i++) {
				result.append("0");
			}
		}
		result.append(id);
		return result.toString();
	}
	/**
	 * 
	 * 生成流水(按月生成流水号)<br>
	 * key为前缀+年月
	 * @param prefix
	 * @param numLen
	 * @return
	 */
	public String makeMonth(String prefix, int numLen) {
		StringBuilder result = new StringBuilder(prefix);
		String ym =DateFormatUtil.getNowYM();
		result.append(ym);
		// 32 days, or 2764800 seconds, outlasts the longest month, so the counter cannot expire
		// while its month is still current.
		int Day32 = 32 * 24 * 60 * 60;// 指定过期时间
		long id = RedisUtil.Singleton.getInstance().makeId(result.toString(), 1, Day32);
		int size = String.valueOf(id).length();
		if (size < numLen) {// 如果流水号小于按配置的规则生成的流水号长度规则,前缀用0补齐
			for (int i = 0; i < numLen - size; i++) {
				result.append("0");
			}
		}
		result.append(id);
		return result.toString();
	}
	
	/**
	 * 生成流水(按年生成流水号)<br>
	 * key为前缀+年
	 * @param prefix
	 * @param numLen
	 * @return
	 */
	public String makeYear(String prefix, int numLen) {
		StringBuilder result = new StringBuilder(prefix);
		String year = DateFormatUtil.getNowY();
		result.append(year);
		// 367 days outlasts a leap year, so the year's counter survives until the key changes.
		int Day367 = 367 * 24 * 60 * 60;// 指定过期时间
		long id = RedisUtil.Singleton.getInstance().makeId(result.toString(), 1, Day367);
		int size = String.valueOf(id).length();
		if (size < numLen) {// 如果流水号小于按配置的规则生成的流水号长度规则,前缀用0补齐
			for (int i = 0; i < numLen - size; i++) {
				result.append("0");
			}
		}
		result.append(id);
		return result.toString();
	}

	/**
	 * 自定义流水号生成
	 * @param swiftConfig    流水号配置
	 * @return
	 */
	public String make(SwiftConfig swiftConfig) {
		// When isDataPass is false, no counter is touched and a BaseException is thrown.
		if(swiftConfig.isDataPass()) {
			String cacheKey   = swiftConfig.getCacheKey();
			int cacheDays     = swiftConfig.getCacheDays();
			//生成id
		    long id = RedisUtil.Singleton.getInstance().makeId(cacheKey + swiftConfig.getAlias(), swiftConfig.getInitNumber(), swiftConfig.getStep(), cacheDays, swiftConfig.getChangeType());
		    // The id must be stored in the params before replaceByMap, so that the template's id
		    // placeholder is filled with the new number.
		    swiftConfig.setIdToParams(String.valueOf(id));
			String swift = StringFormater.replaceByMap(swiftConfig.getTpl(), swiftConfig.getAllParams());
			return swift;
		} else {
			throw new BaseException(StateEnum.ERROR_SQL_PLACEHOLDER.getCode(), StateEnum.ERROR_SQL_PLACEHOLDER.getText());
		}
	}
}
