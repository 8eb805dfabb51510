/*
 * Supplies the JPUSH_MESSAGE permission string as a static constant for this resources package.
 */
package com.landaRen.resources;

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
