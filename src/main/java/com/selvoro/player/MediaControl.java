/*
 * Base for the player's media back ends, implementing the MediaController control interface. Two
 * static factories pick the Adobe DRM adapter or the surface video controller, and subclasses
 * supply the view, the data source and release. The base tracks a current state and a target state
 * and answers readiness checks from the current one. The optional audio-track features default to
 * empty, false or 0.
 */
package com.selvoro.player;

import android.view.View;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

abstract class MediaControl implements MediaController.MediaPlayerControl {

    public static MediaControl createAdobeDrm(Player player) {
        return new AdobeDrmMediaPlayerAdapter(player);
    }

    public static MediaControl createSurface(Player player) {
        return new SurfaceVideoController(player);
    }

    protected enum PlaybackState { ERROR, IDLE, PAUSED, PLAYBACK_COMPLETED, PLAYING, PREPARED, PREPARING }

    protected PlaybackState targetState;
    protected PlaybackState state;
    protected Player player;

    MediaControl(Player player) {
        this.player = player;
        this.targetState = PlaybackState.IDLE;
        // Both states start IDLE, so isIdleOrPreparing is true and isActive is false until a
        // subclass moves state on.
        this.state = this.targetState;
    }

    public abstract View getView();

    public abstract void release();

    public abstract void setDataSource(String fileName) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException;

    /**
     * Defaults for the optional features are no track names, no track selectable and no secondary audio.
     */
    public List<String> getTrackNames() {
        return Collections.emptyList();
    }

    public boolean selectAudioTrack(String trackName) {
        return false;
    }

    public boolean hasSecondaryAudio() {
        return false;
    }

    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Writes -1 into the player's shared status progress; subclasses also reset their player.
     */
    public void reset() {
        player.status.progress = -1;
    }

    public final boolean isIdleOrPreparing() {
        return state == PlaybackState.IDLE || state == PlaybackState.PREPARING;
    }

    public final boolean isActive() {
        // Active means PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED; ERROR, IDLE and PREPARING
        // count as inactive.
        return !(state == PlaybackState.ERROR || state == PlaybackState.IDLE || state == PlaybackState.PREPARING);
    }
}
