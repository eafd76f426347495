package com.ai.bundesliga;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
