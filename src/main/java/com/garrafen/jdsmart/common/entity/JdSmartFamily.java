package com.garrafen.jdsmart.common.entity;

/**
 * 家庭
 */
public class JdSmartFamily {
}
