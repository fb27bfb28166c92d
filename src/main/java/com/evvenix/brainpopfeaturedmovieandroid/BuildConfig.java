package com.evvenix.brainpopfeaturedmovieandroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
