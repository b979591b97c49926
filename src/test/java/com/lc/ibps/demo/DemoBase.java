package com.lc.ibps.demo;

/**
 * 宿主应用的泛型基类（示例）：第二个类型参数即缓存命名空间
 */
public abstract class DemoBase<K, T> {
}
