/*
 * Forwards route selection, unselection and presentation display changes to the helper's listener
 * as one plain onRouteChanged call, dropping the router, type and route details.
 */
package com.pelvolix.privatetalk.WFD;

import android.media.MediaRouter;

final class MediaRouteCallback extends MediaRouter.SimpleCallback {
    final MediaRouteHelper owner;

    MediaRouteCallback(MediaRouteHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        // Reads owner.listener when the event arrives, so the listener must be set before then.
        owner.listener.onRouteChanged();
    }

    @Override
    public final void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        owner.listener.onRouteChanged();
    }

    @Override
    public final void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        owner.listener.onRouteChanged();
    }
}
