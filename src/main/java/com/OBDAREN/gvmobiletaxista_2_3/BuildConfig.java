package com.OBDAREN.gvmobiletaxista_2_3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
