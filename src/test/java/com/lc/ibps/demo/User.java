package com.lc.ibps.demo;

/**
 * 宿主应用的实体（示例）
 */
public class User {
}
