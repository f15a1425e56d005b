package com.zallelin;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
