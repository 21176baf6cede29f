/*
 * Maps the integer codes 0 to 3 to the four task states, each carrying a short text and a longer
 * desc. getType resolves a code by scanning the constants and returns NO_START for an unknown code
 * such as 5.
 */
package com.alrozo.housekeeper.enums;

/**
 * 任务的四个状态
 */
public enum TaskStatus {
    //未开始
    NO_START(0, "开始","未开始"),
    //进行中
    HAS_START(1, "进行中","开始"),
    //待完成
    WAIT_FOR_COMPLETE(2, "完成","待完成（未点完成按钮）"),
    //已完成
    COMPLETED(3, "已完成","完成");

    private int value;
    private String text;
    private String desc;
    private int resId;

    TaskStatus(int value, String text, String desc) {
        this.value = value;
        this.text = text;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public static TaskStatus getType(int value) {
        for (TaskStatus type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return NO_START;
    }
}
