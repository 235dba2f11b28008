/*
 * Downloads the preview's thumbUrl image on a background thread into thumbnail. Then, on the main
 * thread, it shows the image if one loaded, tells the player it is ready to play, and makes the
 * thumbnail clickable to start playback.
 */
package com.selvoro.player;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

final class ThumbnailLoader extends AsyncTask {
    final ThumbnailPreview owner;
    Drawable thumbnail;

    ThumbnailLoader(ThumbnailPreview owner) {
        this.owner = owner;
    }

    private Void loadThumbnail() {
        try {
            URL url = new URL(this.owner.thumbUrl);
            Log.d("WMPlayer", "Requesting thumb image from " + url);
            // Any failure is logged and leaves thumbnail null, so afterwards only the image step
            // is skipped.
            thumbnail = Drawable.createFromStream((InputStream) url.getContent(), null);
        } catch (Exception e) {
            Log.e("WMPlayer", e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] param) {
        return loadThumbnail();
    }

    @Override
    protected void onPostExecute(Object arg) {
        if (this.thumbnail != null) {
            Log.d("WMPlayer", "Thumb image acquired, rendering it");
            this.owner.thumbView.setImageDrawable(this.thumbnail);
        }
        // Runs even when the download failed, so a missing image never blocks play readiness.
        this.owner.player.handlePlayReady();
        this.owner.thumbView.setOnClickListener(new ThumbnailClickListener(this));
    }
}
