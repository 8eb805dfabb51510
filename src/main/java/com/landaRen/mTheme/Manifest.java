/*
 * Declares a compile-time constant permission string, grouped under the nested permission class.
 */
package com.landaRen.mTheme;

public final class Manifest
{

    public Manifest()
    {
    }

    public static final class permission
    {

        public static final String JPUSH_MESSAGE = "com.landaRen.bh3rdJP.permission.JPUSH_MESSAGE";
    }
}
