package com.norvirel.taxi.brighton;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
