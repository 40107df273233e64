package com.prilalix.laviewpano;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
