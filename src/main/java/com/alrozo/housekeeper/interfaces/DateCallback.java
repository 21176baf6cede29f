/*
 * Callback delivering a string value together with an integer type code.
 */
package com.alrozo.housekeeper.interfaces;

public interface DateCallback {
    void callback(String data, int type);
}
