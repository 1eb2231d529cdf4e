package com.jalberen.com;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Each string must match a permission name declared in the app manifest.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalberen.com.permission.C2D_MESSAGE";
    /**
     * The field takes its name from the text after the last dot in its value, hence com.
     */
    public static final String com="getui.permission.GetuiService.com.jalberen.com";
    public static final String MESSAGE="com.jalberen.com.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.jalberen.com.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.jalberen.com.permission.PROCESS_PUSH_MSG";
  }
}
