/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.zalvalio.putaotang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalvalio.putaotang.permission.JPUSH_MESSAGE";
    }
}
