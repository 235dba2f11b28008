/*
 * On a 200 reply, parses the body as SRT into the controller's parser, which the updater then
 * reads, and tells the player subtitles are available. Other statuses are ignored.
 */
package com.selvoro.player;

import com.selvoro.subtitleparser.SRTParser;
import com.selvoro.player.util.HttpHelper;

final class SubtitleLoadCallback extends HttpHelper.HttpCallback {
    final SubtitleController owner;
    SubtitleLoadCallback(SubtitleController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String subtitle) {
        if (statusCode == 200) {
            owner.parser = new SRTParser(subtitle);
            owner.player.handleSubtitlesAvailable();
        }
    }
}
