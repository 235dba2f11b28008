/*
 * Mutable playback and size values shared as player.status; other classes read and write the
 * fields directly.
 */
package com.selvoro.player;

final class PlayerStatus {
    int remainingMs;
    int currentPosition;
    int progress;
    boolean isFinished;
    boolean playing;
    boolean isLooping;
    boolean isPrepared;
    boolean isSeeking;
    int seekPosition;
    int videoWidth;
    int videoHeight;
    int width;
    int height;
}
