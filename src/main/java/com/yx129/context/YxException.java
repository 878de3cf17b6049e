package com.yx129.context;

/**
 * App运行时异常
 */

public class YxException extends Exception {
    /**
     * Checked exception that carries only a message; YxApplication catches it around config setup.
     */
    public YxException(String detailMessage) {
        super(detailMessage);
    }
}
