package com.ixsafen.GoogleCloudMessaging;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package-qualified permission name; the other generated Manifest carries the same value.
         */
        public static final String C2D_MESSAGE="gl.fx.galaxycontrol.permission.C2D_MESSAGE";
    }
}
