/*
 * Calling sync takes and releases this object's monitor, waiting while another thread holds it.
 */
package com.amap.api.col.offline;

public final class LockHolder {
    public final synchronized void sync() {

    }
}
