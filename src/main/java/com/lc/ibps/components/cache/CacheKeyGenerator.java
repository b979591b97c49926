/*
 * Builds cache keys of the form namespace:realKey and returns them in a CacheKeyVo that holds the
 * namespace, the real key and the joined key. generate(target, method, args) builds the namespace
 * from the configured prefix plus the second generic type argument of the target's superclass. Its
 * real key comes from the runtime class name, the method name and each argument's toString.
 * methodSignature puts the method's declaring class into the namespace instead, and
 * generate(String) uses the bare prefix with the given string as the real key.
 */
package com.lc.ibps.components.cache;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存Key生成器
 * <pre>
 * 结构 namespace:realKey
 * </pre>
 *
 */
public class CacheKeyGenerator implements ICacheKeyGenerator {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * <pre>
	 * 生成缓存key（约定为 命名空间:缓存key）
	 * 1. 命名空间规则为 {缓存前缀}:{调用类父类的第二个泛型参数的类名}
	 * 2. 缓存key的规则为 {method的调用类名}:{method的方法名}:{method的参数1}:{method的参数2}
	 * </pre>
	 */
	@Override
	public CacheKey generate(Object target,Method method,Object ... objects){
		CacheKeyVo vo = new CacheKeyVo();
		vo.setNamespace(namespace(target));
		vo.setRealKey(realKey(target, method, objects));
		// key() calls namespace and realKey again instead of reusing the values set above, so each
		// generate builds both parts twice and logs them twice at trace level.
		vo.setKey(key(target,method,objects));
		return vo;
	}
	
	/**
	 * 生成命名空间
	 * <pre> 
	 * namespace 缓存前缀:类泛型的类名（父类有两个以上泛型参数时取第二个）
	 * </pre> 
	 * @param target
	 * @return
	 */
	private String namespace(Object target){
		StringBuilder namespace = new StringBuilder();
		namespace.append(CacheUtil.getFullPrefix()).append(":");
		Type genericSuper = target.getClass().getGenericSuperclass();
		// 非泛型类、接口和基本数据类型，直接返回缓存前缀:Object.class.toString()。
		if(!(genericSuper instanceof ParameterizedType)){
			return namespace.append(Object.class.toString()).toString();
		}
		ParameterizedType pType = (ParameterizedType) genericSuper;
		Type[] actTypeArgs = pType.getActualTypeArguments();
		// With exactly one type argument nothing is appended, and the trailing colon cut below
		// leaves just the prefix. A superclass Base<Foo, com.x.User> gives prefix:com.x.User. The
		// cast requires the second argument to be a plain Class.
		if(actTypeArgs.length > 1){
			Class<?> actTypeClass = (Class<?>)actTypeArgs[1];
			namespace.append(actTypeClass.getName()).append(":");
		}
		namespace.setLength(namespace.length()-1);
		if(logger.isTraceEnabled()){
			logger.trace("cache namespace [{}].",namespace.toString());
		}
		return namespace.toString();
	}

	/** 
	 * <pre>
	 * 生成缓存key
	 * </pre> 
	 * @param target
	 * @param method
	 * @param objects pjp.getArgs()返回的参数列表
	 * @return method的调用类名:method的方法:method的参数1:method的参数2
	 */
	private String realKey(Object target,Method method,Object ... objects){
		StringBuilder key = new StringBuilder();
		key.append(target.getClass().getName()).append(":");
		key.append(method.getName()).append(":");
		// A null argument becomes the literal text null, so it yields the same key as an argument
		// whose toString is "null". Example: class com.x.Svc, method get and args ("a", null) give
		// com.x.Svc:get:a:null.
		for(Object obj :  objects){
			if(null == obj){
				key.append("null").append(":");
			}else{
				key.append(obj.toString()).append(":");
			}
		}
		// Drops the last colon. With no arguments that is the colon after the method name, giving
		// com.x.Svc:get.
		key.setLength(key.length()-1);
		if(logger.isTraceEnabled()){
			logger.trace("cache realkey [{}].",key.toString());
		}
		return key.toString();
	}
	
	/** 
	 * <pre>
	 * 生成缓存key（约定为 命名空间:缓存key）
	 * 缓存key ：method的调用类名:method的方法:method的参数1:method的参数2
	 * </pre> 
	 * @param target
	 * @param method
	 * @param objects pjp.getArgs()返回的参数列表
	 * @return
	 */
	private String key(Object target,Method method,Object ... objects){
		StringBuilder key = new StringBuilder();
		String namespace=namespace(target);
		String realKey=realKey(target,method,objects);
		key.append(namespace).append(":").append(realKey);
		if(logger.isTraceEnabled()){
			logger.trace("cache key [{}].",key.toString());
		}
		return key.toString();
	}
	
	public CacheKey methodSignature(Method method,Object ... objects){
		CacheKeyVo vo = new CacheKeyVo();
		// Uses the declaring class rather than the runtime class of an instance, so calls reaching
		// the same method through different subclasses share one namespace.
		Class<?> target = method.getDeclaringClass();
		vo.setNamespace(signatureNamespace(target));
		vo.setRealKey(signatureRealKey(method, objects));
		vo.setKey(signatureKey(target,method,objects));
		return vo;
	}
	private String signatureNamespace(Class<?> target){
		StringBuilder namespace = new StringBuilder();
		namespace.append(CacheUtil.getFullPrefix()).append(":");
		namespace.append(target.getName());
		if(logger.isTraceEnabled()){
			logger.trace("signature namespace [{}].",namespace.toString());
		}
		return namespace.toString();
	}
	private String signatureRealKey(Method method,Object ... objects){
		StringBuilder key = new StringBuilder();
		key.append(method.getName()).append(":");
		for(Object obj :  objects){
			if(null == obj){
				key.append("null").append(":");
			}else{
				key.append(obj.toString()).append(":");
			}
		}
		key.setLength(key.length()-1);
		if(logger.isTraceEnabled()){
			logger.trace("signature realkey [{}].",key.toString());
		}
		return key.toString();
	}
	/**
	 * The class name lives only in the namespace here, so Svc.get("a") yields
	 * prefix:com.x.Svc:get:a.
	 */
	private String signatureKey(Class<?> target,Method method,Object ... objects){
		StringBuilder key = new StringBuilder();
		String namespace = signatureNamespace(target);
		String realKey = signatureRealKey(method,objects);
		key.append(namespace).append(":").append(realKey);
		if(logger.isTraceEnabled()){
			logger.trace("signature key [{}].",key.toString());
		}
		return key.toString();
	}
	
	@Override
	public CacheKey generate(String originKey) {
		// The namespace is just the prefix with no class part; originKey user:1 gives the key
		// prefix:user:1.
		CacheKeyVo vo = new CacheKeyVo();
		vo.setNamespace(CacheUtil.getFullPrefix());
		vo.setRealKey(originKey);
		vo.setKey(key(originKey));
		return vo;
	}
	
	private String key(String originKey){
		StringBuilder key = new StringBuilder();
		String namespace=CacheUtil.getFullPrefix();
		key.append(namespace).append(":").append(originKey);
		if(logger.isTraceEnabled()){
			logger.trace("cache key [{}].",key.toString());
		}
		return key.toString();
	}
	
}
