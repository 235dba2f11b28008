/*
 * Base class for player event callbacks in which every hook is an empty method, so a subclass
 * overrides only the events it cares about and inherits no-ops for the rest.
 */
package com.selvoro.player.listeners;

public class EventListener {

    public void onPlay() {}

    public void onPlayReady() {}

    public void onPause() {}

    public void onStop() {}

    public void onCompletion() {}

    public void onSecondaryAudioTrackAvailable() {}

    public void onSubtitlesAvailable() {};

    /**
     * Gets the player's own error value together with the underlying throwable that caused it.
     */
    public void onError(com.selvoro.player.Error error, Throwable rootCause) {};

    public void onAvailableQualitiesUpdate() {};

    public void onStreamingPauseTooLong(int position) {};

    public void onVideoQualitySelected(int height) {};


}
