package com.selvoro.player;

/**
 * Defines constants used throughout com.selvoro.player.
 */
public class Constants {
    /**
     * Configuration setting for the Environment to run with.
     *
     * See {@link Configuration.Environment}.
     */
    public static final String ENVIRONMENT = "environment";

    /**
     * Player configuration setting that indicates if video should be played upon load.
     *
     * See {@link Player#load} and {@link Player#play}.
     */
    public static final String AUTO_PLAY = "autoPlay";

    /**
     * Player configuration setting that indicates if player controls should be visible.
     *
     * See {@link Player#showMediaControls(boolean)}.
     */
    public static final String DISPLAY_CONTROLS = "displayControls";
}
