package com.albeza.box.app;

/**
 * Holds the custom permission string used for push service messages.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission for cloud push SERVICE message.
     */
    public static final java.lang.String JPUSH_MESSAGE="com.albeza.box.app.permission.JPUSH_MESSAGE";
  }
}
