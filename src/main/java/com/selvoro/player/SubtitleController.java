/*
 * Shows SRT subtitles over the video in a bold TextView. A self-reposting SubtitleUpdater runs on
 * the handler every 100 ms while running is set. Each run looks up the text for the media player's
 * current position in the parser that SubtitleLoadCallback installs and writes it through
 * setSubtitle. The view sizes its text and padding from the player's status width and height.
 */
package com.selvoro.player;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.selvoro.player.util.Factory;
import com.selvoro.subtitleparser.SRTParser;

final class SubtitleController {
    TextView subtitleView;
    Player player;
    SRTParser parser;

    Handler handler;
    SubtitleUpdater updater;

    /**
     * run() reposts itself only while this is true; the first run after it turns false clears the
     * text and ends the loop.
     */
    boolean running = false;
    private String currentText;

    final class SubtitleUpdater implements Runnable {
        private int intervalMs = 100;

        @Override
        public final void run() {
            // With no parser or media player yet, the text is cleared instead.
            if (running && parser != null && player.mediaPlayer != null) {
                SubtitleController.this.setSubtitle(parser.getByTime(player.mediaPlayer.getCurrentPosition()));
            } else {
                SubtitleController.this.setSubtitle(null);
            }

            if (running) {
                SubtitleController.this.handler.postDelayed(this, this.intervalMs);
            }
        }
    }

    final void setSubtitle(String text) {
        // Compares references, not contents: null after null, or the same String object again,
        // skips setText.
        if (text != this.currentText) {
            this.currentText = text;
            this.subtitleView.setText(text);
        }
    }

    SubtitleController(Player player) {
        this.player = player;
        this.handler = Factory.newHandler();
        this.updater = new SubtitleUpdater();
        this.subtitleView = new SubtitleTextView();
        this.subtitleView.setTypeface(Typeface.DEFAULT_BOLD);
        Resources res = player.getContext().getResources();
        if (res != null) {
            this.subtitleView.setTextColor(PlayerDefaults.highlightColor);
            this.subtitleView.setShadowLayer(2.0f, 2.0f, 2.0f, PlayerDefaults.blackColor);
        }
    }

    private final class SubtitleTextView extends TextView {
        public SubtitleTextView() {
            super(SubtitleController.this.player.getContext());

            this.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        }

        @Override
        protected final void onMeasure(int widthHint, int heightHint) {
            super.onMeasure(widthHint, heightHint);

            int width = SubtitleController.this.player.status.width;
            int height = SubtitleController.this.player.status.height;
            DisplayMetrics displayMetrics = SubtitleController.this.subtitleView.getResources().getDisplayMetrics();
            // Text is one eighteenth of the height in pixels, converted to dip. Example: height
            // 1080 at density 3 gives 60 / 3 = 20 dip, padding 20 / 6 = 3, bottom padding 24 and
            // measured height 1077.
            float textSize = (height / 18) / displayMetrics.density;

            int padding = ((int) textSize) / 6;
            this.setPadding(0, 0, 0, padding*8);
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // The measured size ignores the hints and follows the player's status size.
            this.setMeasuredDimension(width, height - padding);
        }
    }
}
