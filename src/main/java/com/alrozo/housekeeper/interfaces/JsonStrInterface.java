/*
 * Callback handing raw string data and an integer code to implementers.
 */
package com.alrozo.housekeeper.interfaces;

public interface JsonStrInterface {
    void parse(String data, int code);
}
