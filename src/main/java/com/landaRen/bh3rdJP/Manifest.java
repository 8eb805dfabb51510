/*
 * Defines the JPUSH_MESSAGE permission string, whose prefix matches this package's own name.
 */
package com.landaRen.bh3rdJP;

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
