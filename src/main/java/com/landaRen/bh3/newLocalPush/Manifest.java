/*
 * Gives this package its own copy of the JPUSH_MESSAGE permission string constant.
 */
package com.landaRen.bh3.newLocalPush;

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
