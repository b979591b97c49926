/*
 * Wraps matched public methods with cache handling. Before each matched domain method it deletes
 * cached entries matching a namespace, and after the method it deletes them again when
 * @IBPSCacheEvict asks for it. Matched repository and service methods are read through the cache:
 * a non-empty cached value is returned without running the method, otherwise the result is stored.
 * Keys and namespaces come from @IBPSCacheable attributes, optionally MD5-hashed, or else from the
 * injected ICacheKeyGenerator. The CacheUtil switches isOpen, isAnnotationOpen and isHash are read
 * on every call.
 */
package com.lc.ibps.components.cache;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.cache.annotation.IBPSCacheEvict;
import com.lc.ibps.components.cache.annotation.IBPSCacheable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.annotation.Resource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

/**
 * 缓存切面管理类
 *
 */
@Aspect
@Lazy(false)
public class CacheManager {
	private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);
	
	/**
	 * Store used for lookups, for additions with cacheExpire and for pattern deletes by namespace.
	 */
	@Resource
	private ICache<Object> cache;
	
	@Resource
	private ICacheKeyGenerator cacheKeyGenerator;
	
	/**
	 * Read once when the aspect is constructed, so later changes to the configured expiry do not
	 * reach this instance.
	 */
	private int cacheExpire = CacheUtil.getExpire();
	
	public CacheManager() {
		if(logger.isDebugEnabled())
			logger.debug("CacheManager init...");
	}

	/**
	 * Shared by doBefore and doAfter, so each matched domain call can clear its namespace both
	 * before it runs and after it.
	 */
	@Pointcut("execution(public * com.lc.ibps..*.domain..*.*.*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.domain.*.getId*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.domain.*.getData*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.domain.*.setData*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.domain.*.getIdGenerator*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.domain.*.isNewFlag*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.domain.*.setNewFlag*(..)) ")
	public void beforeCut() {}
	
	/**
	 * Repository and service calls are cached read-through; repository export, parse, count,
	 * newInstance and getQueryDao calls are excluded.
	 */
	@Pointcut("(execution(public * com.lc.ibps..*.repository.impl..*.*.*(..)) " +
			  "|| execution(public * com.lc.ibps..*.service.impl..*.*.*(..))) " +
			  "&& !execution(public * com.lc.ibps..*.repository.impl..*.*.export*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.repository.impl..*.*.parse*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.repository.impl..*.*.count*(..)) " +
			  "&& !execution(public * com.lc.ibps..*.repository.impl..*.*.newInstance(..)) " +
			  "&& !execution(public * com.lc.ibps..*.repository.impl..*.*.getQueryDao()) ")
	public void aroundCut() {}
	
	/**
	 * <pre> 
	 * 功能描述：删除相关缓存数据
	 * 
	 * 在标注了注解@IBPSCacheable的情况下，使用注解产生的namespace。
	 * 在标注了注解@IBPSCacheable的情况下，且namespace的值为空时，使用缓存key生成规则产生的namespace。
	 * 在没有注解@IBPSCacheable但处于开启缓存的情况下，使用缓存key生成规则产生的namespace。
	 * </pre>
	 * @param joinPoint
	 */
	@Before("beforeCut()")
    public void doBefore(JoinPoint joinPoint) {
		// The global open switch alone triggers the clear, so with caching on, every matched
		// domain method drops its namespace before running, annotated or not.
		boolean openCache = CacheUtil.isOpen();
		boolean cacheable = cacheable(joinPoint);
		if(cacheable || openCache){//开启缓存后，方法上没有配置@IBPSCacheable注解也删除其原来的缓存
			String cacheNamespace = getCacheNamespace(joinPoint);
			if(logger.isDebugEnabled()){
				logger.debug("delete cached data,namespace={}",cacheNamespace);
			}
			cache.delKeysLike(cacheNamespace);
		}
    }
	
	/**
	 * <pre> 
	 * 功能描述：获取缓存中的数据
	 * 
	 * 在标注了注解@IBPSCacheable的情况下，使用注解产生的key。
	 * 如果注解未产生key，则使用缓存key生成规则产生的key作为key。
	 * </pre>
	 * @param joinPoint
	 * @return
	 * @throws Throwable
	 */
	@Around("aroundCut()")
	public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
		// Both flags are read once into locals so the lookup block and the store block agree. This
		// guarantees cacheKey is set whenever the store is reached.
		Object retVal = null;
		boolean openCache = CacheUtil.isOpen();
		boolean cacheable = cacheable(joinPoint);
		String cacheKey = null;
		if(cacheable || openCache) {//开启缓存后，方法上没有配置@IBPSCacheable注解也获取其原来已经存在的缓存（如果存在的话）
			cacheKey = this.getCacheKey(joinPoint);
			if(logger.isDebugEnabled()){
				logger.debug("query cached data,key={}",cacheKey);
			}
			retVal = cache.getByKey(cacheKey);
			// Only non-empty values count as hits. A cached empty value falls through and the
			// method runs again.
			if(BeanUtils.isNotEmpty(retVal)) {
				return retVal;
			}
		}
		// An exception from the target propagates from here, and nothing is stored for that call.
		retVal = joinPoint.proceed();
		if(cacheable || openCache){
			if(logger.isDebugEnabled()){
				logger.debug("put cache data,key={}",cacheKey);
			}
			// Empty results are never stored, so methods that return them run on every call.
			if(BeanUtils.isNotEmpty(retVal)) {
				cache.add(cacheKey, retVal, cacheExpire);
			}
		}
		return retVal;
	}
	
	/**
	 * <pre> 
	 * 功能描述：删除相关缓存数据
	 * 
	 * 在标注了注解@IBPSCacheable的情况下，使用注解产生的namespace。
	 * 在标注了注解@IBPSCacheable的情况下，且namespace的值为空时，使用缓存key生成规则产生的namespace。
	 * 在没有注解@IBPSCacheable但处于开启缓存的情况下，使用缓存key生成规则产生的namespace。
	 * </pre>
	 * @param joinPoint
	 */
    @After("beforeCut()")
    public void doAfter(JoinPoint joinPoint) {
    	// @After advice runs whether the method returned or threw, so a requested clear happens in
    	// both cases.
    	boolean openCache = CacheUtil.isOpen();
		boolean cacheEvictable = cacheEvictable(joinPoint);
		boolean cacheEvict = cacheEvict(joinPoint); // 是否需要删除该namespace下的缓存数据
		// Clearing needs @IBPSCacheEvict with evict=true. When the annotation switch is off,
		// cacheEvictable is true and only that flag decides. The whole namespace is cleared by
		// pattern, as in doBefore.
		if ((cacheEvictable || openCache) && cacheEvict) {
			String cacheNamespace = getCacheNamespace(joinPoint);
			if(logger.isDebugEnabled()){
				logger.debug("delete cached data,namespace={}",cacheNamespace);
			}
			cache.delKeysLike(cacheNamespace);
		}
    }

    /**
     * Logging only; the return value is not seen or changed here.
     */
    @AfterReturning("aroundCut()")
    public void doReturn(JoinPoint joinPoint) {
    	if(logger.isDebugEnabled()){
	    	logger.debug("-----return cached invoke-----"); 
	        logger.debug("此处可以对返回值做进一步处理");
    	}
    }

    /**
     * Logging only; the exception still propagates to the caller after this advice.
     */
    @AfterThrowing(pointcut = "aroundCut()", throwing = "ex")
    public void doThrowing(JoinPoint joinPoint, Throwable ex) {
    	if(logger.isDebugEnabled()){
	        logger.debug("-----throwing cached invoke-----"); 
	        logger.debug("错误信息：{}",ex.getMessage());
	        logger.debug("此处意在执行核心业务逻辑出错时，捕获异常，并可做一些日志记录操作等等");
    	}
    }
    
    /**
     * 获取缓存命名空间
     * <pre>
     * 1.如果配置了@IBPSCacheable注解并且namespace不为空，以namespace为准
     * 2.如果配置了@IBPSCacheable注解并且namespace为空，拼装默认规则
     * 3.如果没有配置@IBPSCacheable注解但是缓存开启了，拼装默认规则
     * </pre>
     * @param joinPoint
     * @return
     */
    private String getCacheNamespace(JoinPoint joinPoint){
    	// The default namespace is built through the generator even when the annotation supplies
    	// one and the default is then discarded.
    	String defaultCacheNamespace = getDefaultCacheNamespace(joinPoint);
    	String cacheNamespace = getIBPSCacheNamespace(joinPoint);
    	return StringUtil.isEmpty(cacheNamespace) ? defaultCacheNamespace : cacheNamespace;
    }
    
    /**
     * Same choice as getCacheNamespace: an annotation-derived key wins and the generator's default
     * key is the fallback.
     */
    private String getCacheKey(JoinPoint joinPoint){
    	String defaultCacheKey = getDefaultCacheKey(joinPoint);
    	String cacheKey = getIBPSCacheKey(joinPoint);
    	return StringUtil.isEmpty(cacheKey) ? defaultCacheKey : cacheKey;
    }
    
    /**
     * 获取@IBPSCacheable注解中的命名空间的值，不为空时，使用注解中的命名空间值，若注解命名空间为空时，使用默认的命名空间规则
     * @param joinPoint
     * @return
     */
    private String getIBPSCacheNamespace(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        IBPSCacheable ibpsCache = method.getAnnotation(IBPSCacheable.class);
        if (BeanUtils.isEmpty(ibpsCache)) {
            return "";
        }
        // 注解中的namespace
        if (StringUtil.isNotEmpty(ibpsCache.namespace())) {
            // When hashing is on, the MD5 of the annotation namespace is used. If encryptMd5
            // throws, the exception is ignored and the raw namespace is returned below.
            boolean isHash = CacheUtil.isHash();
            if (isHash) {
                try {
                    return EncryptUtil.encryptMd5(ibpsCache.namespace());
                } catch (Exception e) {
                }
            }
            return ibpsCache.namespace();
        }
        return "";
    }
    
    private String getDefaultCacheNamespace(JoinPoint joinPoint){
    	Object target = joinPoint.getTarget();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        Object[] args = joinPoint.getArgs();
		return cacheKeyGenerator.generate(target, method, args).getDefNamespace();
    }
    
    /**
     * 获取@IBPSCacheable注解中的命名空间和key的值，不为空时，使用注解中的命名空间和key的值，若注解命名空间和key的值为空时，使用默认的命名空间和key的值规则
     * @param joinPoint
     * @return
     */
    private String getIBPSCacheKey(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        IBPSCacheable ibpsCache = method.getAnnotation(IBPSCacheable.class);
        if (BeanUtils.isEmpty(ibpsCache)) {
            return "";
        }
        String namespace = "";
        // 注解中的namespace
        if (StringUtil.isNotEmpty(ibpsCache.namespace())) {
        	boolean isHash = CacheUtil.isHash();
            if (isHash) {
                try {
                	namespace = EncryptUtil.encryptMd5(ibpsCache.namespace());
                } catch (Exception e) { 
                	
                }
            }
            // Still empty when hashing is off or MD5 failed, so the raw annotation value is used.
            if (StringUtil.isEmpty(namespace)) {
            	namespace = ibpsCache.namespace();
            }
        }
        String key = "";
        // 注解中的key
        if (StringUtil.isNotEmpty(ibpsCache.key())) {
            boolean isHash = CacheUtil.isHash();
            if (isHash) {
                try {
                	key = EncryptUtil.encryptMd5(ibpsCache.key());
                } catch (Exception e) {
                	
                }
            }
            if (StringUtil.isEmpty(key)) {
            	key = ibpsCache.key();
            }
        }
        // An annotation with neither namespace nor key gives an empty string, and getCacheKey then
        // falls back to the default key.
        if(StringUtil.isEmpty(namespace) && StringUtil.isEmpty(key)) {
        	return "";
        }
        // The namespace and the annotation key are hashed each on its own. If only the namespace is
        // set, the default key built from the method and its arguments follows it.
        if (StringUtil.isEmpty(key)) {
        	// Example: namespace user with no key gives user followed by a colon and the
        	// generator's default key. A key k with no namespace gives :k, with a leading colon.
        	key = getDefaultCacheKey(joinPoint);
        }
        return namespace + ":" + key;
    }
    
    private String getDefaultCacheKey(JoinPoint joinPoint){
    	Object target = joinPoint.getTarget();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        Object[] args = joinPoint.getArgs();
		return cacheKeyGenerator.generate(target, method, args).getDefKey();
    }

	/**
	 * 是否存在缓存键值
	 * 
	 * 判断条件1：缓存注解是否开启
	 * 判断条件2：方法上配置了@IBPSCacheable注解
	 * 两个条件都满足，才通过该校验 
	 * @param joinPoint
	 * @return
	 */
	private boolean cacheable(JoinPoint joinPoint) {
		// With the annotation switch off this is false for every method, so only CacheUtil.isOpen
		// can turn caching on.
		boolean cacheAnnotationOpen = CacheUtil.isAnnotationOpen();
		if (!cacheAnnotationOpen) {
			return false;
		}
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		Method method = methodSignature.getMethod();
		Annotation annotation = method.getAnnotation(IBPSCacheable.class);
		return null != annotation;
	}
	
	/**
     * 是否可清除缓存：缓存注解未开启时为true，否则判断方法上是否配置了@IBPSCacheEvict注解
     * @param joinPoint
     * @return
     */
    private boolean cacheEvictable(JoinPoint joinPoint) {
        // Inverted default compared with cacheable: with the annotation switch off this is true
        // without checking for @IBPSCacheEvict.
        boolean cacheAnnotationOpen = CacheUtil.isAnnotationOpen();
        if (!cacheAnnotationOpen) {
            return true;
        }
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        Annotation annotation = method.getAnnotation(IBPSCacheEvict.class);
        return null != annotation;
    }
    
    /**
     * 是否删除该namespace下的缓存数据
     * @param joinPoint
     * @return
     */
	private boolean cacheEvict(JoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		Method method = methodSignature.getMethod();
		// Without @IBPSCacheEvict this is false, so doAfter never clears for an unannotated
		// method, even with the global switch open.
		IBPSCacheEvict annotation = method.getAnnotation(IBPSCacheEvict.class);
		if (BeanUtils.isEmpty(annotation)) {
			return false;
		}
		return annotation.evict();
	}
}
