/*
 * Plain mutable holder for a check's outcome, message, info and optional value.
 */
package com.alrozo.housekeeper.models;

public class CheckedModel {
    public boolean isChecked;
    public String msg;
    public String info;
    public Object valueObj;
    public boolean hasResult;
}
