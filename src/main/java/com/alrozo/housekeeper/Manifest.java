/*
 * Holds three permission name strings as constants in a nested class, so other code can refer to
 * them without repeating the literals.
 */
package com.alrozo.housekeeper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alrozo.housekeeper.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.alrozo.housekeeper.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.alrozo.housekeeper.permission.MIPUSH_RECEIVE";
    }
}
