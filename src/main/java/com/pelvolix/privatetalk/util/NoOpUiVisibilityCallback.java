package com.pelvolix.privatetalk.util;

/**
 * Default implementation of UiVisibilityCallback which is set initially if no
 * other listener is set by client code.
 */
final class NoOpUiVisibilityCallback implements UiVisibilityCallback {
    /**
     * Shared default, so subclasses can call listener without a null check.
     */
    @Override
    public final void onVisibilityChanged(final boolean visible) {
        // does absolutely nothing
    }
}
