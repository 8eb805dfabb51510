/*
 * Repeats the same JPUSH_MESSAGE permission string value for use within this jpush package.
 */
package com.landaRen.resources.jpush;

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
