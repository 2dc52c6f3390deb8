package com.obvofen.customer;

/** Build constants; this build is a debug build. */
public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean DEBUG = true;
}
