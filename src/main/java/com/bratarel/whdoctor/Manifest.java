/*
 * Holds the app's custom push-message permission name as a compile-time string constant.
 */
package com.bratarel.whdoctor;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.bratarel.whdoctor.permission.JPUSH_MESSAGE";
  }
}
