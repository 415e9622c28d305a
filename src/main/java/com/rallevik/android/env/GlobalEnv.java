/*
 * Holds the app version and debug constants, plus one mutable flag shared across the app.
 */
package com.rallevik.android.env;

public class GlobalEnv {
    public static final String VERSION = "1.4.2";
    public static final boolean DEBUG = false;

    public static boolean SETTING_CHANGE = false;
}
