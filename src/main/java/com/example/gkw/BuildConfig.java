package com.example.gkw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
