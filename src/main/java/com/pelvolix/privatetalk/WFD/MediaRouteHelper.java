/*
 * Gets the system MediaRouter and stores it in a static field, so every instance shares it and the
 * latest constructor call decides its value. It also sets the owning presentation manager as the
 * route listener, and its callback passes route events on to that listener.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.Context;
import android.media.MediaRouter;

final class MediaRouteHelper {
    final MediaRouter.SimpleCallback callback = new MediaRouteCallback(this);
    final private PresentationManager owner;
    static MediaRouter mediaRouter;
    MediaRouteEventListener listener;

    public MediaRouteHelper(Context context, PresentationManager owner) {
        this.owner = owner;
        mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);

        try {
            this.listener = this.owner;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.owner.toString() + "must implement OnMediaRouteEventListener");
        }
    }
}
