/*
 * Single-method callback receiving one boolean flag, named isSure.
 */
package com.alrozo.housekeeper.interfaces;

public interface DlgCallback {
    void callback(boolean isSure);
}
