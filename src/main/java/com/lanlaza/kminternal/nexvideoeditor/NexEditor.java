package com.lanlaza.kminternal.nexvideoeditor;

import com.lanlaza.app.common.task.Task;

/**
 * The editor engine (smallest version: its error codes, which the SDK's task listeners read).
 */
public class NexEditor {
    public enum ErrorCode implements Task.TaskError {
        NONE(0),
        GENERAL(1),
        GETCLIPINFO_USER_CANCEL(43);

        private final int mValue;

        ErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ErrorCode fromValue(int value) {
            for (ErrorCode code : values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return GENERAL;
        }

        @Override
        public String getMessage() {
            return name();
        }
    }
}
