/*
 * Starts playback through the preview's player when the thumbnail is clicked; ThumbnailLoader
 * attaches it after loading.
 */
package com.selvoro.player;

import android.view.View;

final class ThumbnailClickListener implements View.OnClickListener {
    final ThumbnailLoader task;
    ThumbnailClickListener(ThumbnailLoader task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        this.task.owner.player.play();
    }
}
