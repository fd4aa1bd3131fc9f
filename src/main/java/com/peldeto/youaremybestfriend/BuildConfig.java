package com.peldeto.youaremybestfriend;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
