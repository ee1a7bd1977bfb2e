package com.hyphenate.exceptions;

/**
 * 替身：环信 SDK 的受检异常（注册失败、取不到的扩展属性、群操作失败）。
 */
public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
