/*
 * Event payload posted on an EventBus: a type tag plus at most one argument, either a position, a
 * result flag or any object, picked by the constructor used.
 */
package com.alrozo.housekeeper.models;

import com.alrozo.housekeeper.enums.UpdateType;

public class UpdateTypeModel {
    /**
     * Every constructor overwrites this default, so it is never kept.
     */
    public UpdateType updateType = UpdateType.UN_KNOW;
    public int position;
    public boolean result;
    public Object data;

    public UpdateTypeModel(UpdateType updateType) {
        this.updateType = updateType;
    }

    public UpdateTypeModel(UpdateType updateType, int position) {
        this.position = position;
        this.updateType = updateType;
    }

    public UpdateTypeModel(UpdateType updateType, boolean result) {
        this.updateType = updateType;
        this.result = result;
    }

    /**
     * A String argument selects this overload, which is how jumpAppCollect sends a title as data.
     */
    public UpdateTypeModel(UpdateType updateType, Object data) {
        this.updateType = updateType;
        this.data = data;
    }
}
