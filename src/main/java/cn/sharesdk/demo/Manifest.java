/*
 * Holds one constant permission string, reachable through the nested static permission class.
 */
package cn.sharesdk.demo;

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
