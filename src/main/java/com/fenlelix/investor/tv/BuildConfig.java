package com.fenlelix.investor.tv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
