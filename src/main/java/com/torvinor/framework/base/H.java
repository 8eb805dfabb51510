/*
 * Static bridge over com.torvinor.support.base.H.INSTANCE: copies its base and env strings into
 * fields and forwards the isOS, isDev and header queries to it.
 */
package com.torvinor.framework.base;

import java.util.Map;

public class H {
	/**
	 * Read once at class initialization; both keep those values until setEnv reloads them from the
	 * support object.
	 */
	public static String base = com.torvinor.support.base.H.INSTANCE.getBase();
	public static String env = com.torvinor.support.base.H.INSTANCE.getEnv();

	public static void setEnv(String env) {
		base = com.torvinor.support.base.H.INSTANCE.getBase();
		H.env = com.torvinor.support.base.H.INSTANCE.getEnv();
	}

	public static boolean isOS() {
		return com.torvinor.support.base.H.INSTANCE.isOS();
	}
	public static boolean isDev() {
		return com.torvinor.support.base.H.INSTANCE.isDev();
	}
	public static Map<String, String> getHeader() {
		return com.torvinor.support.base.H.INSTANCE.getHeader();
	}
}
