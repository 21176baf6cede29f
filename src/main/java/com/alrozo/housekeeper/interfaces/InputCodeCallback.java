/*
 * Receives item clicks as an index and key, plus a separate backspace event.
 */
package com.alrozo.housekeeper.interfaces;

public interface InputCodeCallback {
    void itemClick(int index, String key);
    void backspace();

}
