package com.lantarix.weiwan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
