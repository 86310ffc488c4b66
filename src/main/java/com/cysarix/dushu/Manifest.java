/*
 * Holds the custom permission name string used for push messages.
 */
package com.cysarix.dushu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cysarix.dushu.permission.JPUSH_MESSAGE";
  }
}
