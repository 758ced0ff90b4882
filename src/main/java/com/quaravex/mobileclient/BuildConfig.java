package com.quaravex.mobileclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
