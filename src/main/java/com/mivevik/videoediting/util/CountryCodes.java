/*
 * Holds the language codes as one static array for other classes to read.
 */
package com.mivevik.videoediting.util;

/**
 * The languages the app ships strings for (res/values: English).
 */
public class CountryCodes {

    public static final String[] LANGUAGE_CODES = {"en"};
}
