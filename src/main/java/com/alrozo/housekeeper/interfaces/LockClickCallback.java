/*
 * Generic callback passing one item of type T with its position.
 */
package com.alrozo.housekeeper.interfaces;

public interface LockClickCallback<T> {
    void callback(T info, int position);
}
