/*
 * Delivers second counts through onTick and a separate completion signal through onFinished.
 */
package com.alrozo.housekeeper.interfaces;

public interface TimeCallback {
    void onTick(int second);

    void onFinished();
}
