/*
 * Static creation points for player helpers, so callers obtain new instances through one class
 * instead of calling the constructors directly.
 */
package com.selvoro.player.util;

import android.os.Handler;

import com.selvoro.player.FirstHitReporter;
import com.selvoro.player.PlayerPlaceholder;
import com.selvoro.player.token.TokenSigner;

public final class Factory {
    public static Factory instance = new Factory();

    public static Holder newHolder() {
        return new Holder();
    }

    public static Handler newHandler() {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one.
        return new Handler();
    }

    public static PlayerPlaceholder newPlaybackSession() {
        return new PlayerPlaceholder();
    }

    public static FirstHitReporter newFirstHitReporter() {
        return new FirstHitReporter();
    }

    public static TokenSigner newTokenSigner() {
        return new TokenSigner();
    }
}
