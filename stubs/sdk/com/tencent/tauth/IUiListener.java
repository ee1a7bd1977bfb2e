package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's result listener (com.tencent.tauth.IUiListener): the
 * sign-in and share calls of lk_mobile_sdk report through it.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
