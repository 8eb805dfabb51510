/*
 * Exposes the shared JPUSH_MESSAGE permission string as a constant in a nested static class.
 */
package com.landaRen.bh3.jpushmihoyo;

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
