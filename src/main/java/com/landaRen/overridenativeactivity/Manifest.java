/*
 * Exposes the JPUSH_MESSAGE permission string, which is named under the bh3rdJP package prefix.
 */
package com.landaRen.overridenativeactivity;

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
