/*
 * Callback receiving whether an update exists, plus its CheckedModel.
 */
package com.alrozo.housekeeper.interfaces;

import com.alrozo.housekeeper.models.CheckedModel;

public interface CheckCallBack {
    void callback(boolean hasUpdate, CheckedModel model);
}
