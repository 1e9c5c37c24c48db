package com.dorneria.videogetter.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
