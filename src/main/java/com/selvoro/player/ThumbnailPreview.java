/*
 * Shows a video thumbnail in an ImageView added to the player's errorLayout. refresh builds the
 * image URL from the environment's base, the video id and a resolution that fits the view height.
 * If that URL was already requested it reports play-ready at once; otherwise it starts a
 * ThumbnailLoader, which shows the image and reports ready itself. clear empties the view and
 * forgets the URL.
 */
package com.selvoro.player;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

final class ThumbnailPreview {
    String thumbUrl;
    ImageView thumbView;

    Player player;

    static final int[] resolutions = { 216, 240, 360, 720 };

    /**
     * Picks the smallest listed resolution that is at least availableSpace, else the largest.
     * Example: 300 gives 360 and 1000 gives 720.
     */
    private static int pickResolution(int availableSpace) {
        for (int resolution : resolutions) {
            if (resolution >= availableSpace) {
                return resolution;
            }
        }
        return resolutions[resolutions.length-1];
    }

    ThumbnailPreview(Player player) {
        this.player = player;

        this.thumbView = new ImageView(player.context);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        this.thumbView.setLayoutParams(layoutParams);
        this.thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.thumbView.setAdjustViewBounds(true);

        this.player.errorLayout.addView(this.thumbView);

        Log.d("WMPlayer", "parent: " + this.player.errorLayout.getWidth() + "x" + this.player.errorLayout.getHeight());
    }

    public final boolean isVisible() {
        return this.player.errorLayout.getVisibility() == View.VISIBLE;
    }

    public final void refresh() {
        // The view's current laid-out height; before layout this is 0, which picks 216.
        int height = this.thumbView.getHeight();
        String url = this.player.environment.getThumbBaseUrl();
        if (this.player.environment == Configuration.Environment.PRODUCTION) {
            // Production fills the base URL format with videoId % 4 + 1; videoId 10 gives 3.
            url = String.format(url, this.player.videoId % 4 + 1);
        }
        // Example: height 300 and videoId 10 append "/x360/10.jpg".
        url += "/x" + pickResolution(height) + "/" + this.player.videoId + ".jpg";

        // Same URL as the last one requested: no new download, and ready is reported directly.
        if (url.equals(this.thumbUrl)) {
            this.player.handlePlayReady();
        } else {
            this.thumbUrl = url;
            new ThumbnailLoader(this).execute();
        }
    }

    public final void clear() {
        this.thumbView.setImageDrawable(null);
        // With the URL forgotten, the next refresh downloads again even for the same address.
        this.thumbUrl = null;
    }
}
