/*
 * Holds the JPUSH_MESSAGE permission string, which keeps the landaRen prefix despite this package.
 */
package com.valteRo.Benchmark;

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
