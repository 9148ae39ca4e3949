package com.raldenex.photo;

/**
 * The same settings store as com.raldenex.uitils.SharedPreferencesUtils.
 */
public class SharedPreferencesUtils extends com.raldenex.uitils.SharedPreferencesUtils {
}
