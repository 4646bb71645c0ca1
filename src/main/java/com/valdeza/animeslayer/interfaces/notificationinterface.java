package com.valdeza.animeslayer.interfaces;

/**
 * Callback that reports a count on success, or a failure.
 */
public interface notificationinterface {
    void onResponseCont(int count);
    void onFailure();

}
