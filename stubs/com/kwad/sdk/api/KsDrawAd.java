// Stand-in for the ks ad SDK, which cannot run here: a draw ad whose view is the SDK's own. The
// listener handed to it is kept in a public field, so a run delivers the SDK's callbacks.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsDrawAd {
    public AdInteractionListener adInteractionListener;

    /**
     * A new view for the given context on each call.
     */
    public View getDrawView(Context context) {
        return new View(context);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.adInteractionListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayEnd();

        void onVideoPlayError();

        void onVideoPlayResume();
    }
}
