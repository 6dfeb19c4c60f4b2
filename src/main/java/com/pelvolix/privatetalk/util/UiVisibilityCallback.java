package com.pelvolix.privatetalk.util;

/** This listener gets notified upon system UI changes. */
public interface UiVisibilityCallback {
    /**
    * Invoked when SystemUI elements get shown or hidden.
    * @param visible visibility of system UI
    */
    void onVisibilityChanged(boolean visible);
}
