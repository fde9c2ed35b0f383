/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.lantarix.weiwan;

/**
 * 权限验证
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lantarix.weiwan.permission.JPUSH_MESSAGE";
    }
}
