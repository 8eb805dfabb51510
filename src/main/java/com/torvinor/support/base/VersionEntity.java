/*
 * Holds one integer version, set in the constructor and only read afterwards.
 */
package com.torvinor.support.base;

public class VersionEntity {

    private int version;

    public VersionEntity(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
