package com.dalmeza.guanker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
