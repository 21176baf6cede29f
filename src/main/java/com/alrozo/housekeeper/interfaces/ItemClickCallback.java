/*
 * Generic callback passing one value of type T to its listener.
 */
package com.alrozo.housekeeper.interfaces;

public interface ItemClickCallback<T> {
    void callback(T t);
}
