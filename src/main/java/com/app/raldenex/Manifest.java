/*
 * Holds the name of one custom app permission as a string constant.
 */
package com.app.raldenex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.app.raldenex.permission.JPUSH_MESSAGE";
  }
}
