package com.selvoro.player;

/**
 * Plain field holder. Numbers start at 0 and flags at false.
 */
final class PlayerStatus {
    int remainingMs;
    int playHead;
    int progress;
    boolean isFinished;
    boolean isLooping;
    boolean isPrepared;
    boolean isSeeking;
    int seekPosition;
    int videoWidthHint;
    int width;
    int height;
}
