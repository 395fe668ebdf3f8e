package com.fenrevio.xiaoshiqy;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
