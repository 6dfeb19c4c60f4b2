/*
 * Single callback that is notified whenever the media route changes in any way.
 */
package com.pelvolix.privatetalk.WFD;

public interface MediaRouteEventListener {
    void onRouteChanged();
}
