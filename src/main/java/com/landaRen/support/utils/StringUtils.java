package com.landaRen.support.utils;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * A colour such as "#333333", "0xFF333333" or "80333333" as ARGB; six digits are opaque.
     */
    public static long str2Hex(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        long value = Long.parseLong(hex, 16);
        return hex.length() <= 6 ? value | 0xFF000000L : value;
    }
}
