/*
 * Callback reporting a single integer position to its listener.
 */
package com.alrozo.housekeeper.interfaces;

public interface ItemSelectCallback {
    void callback(int position);
}
