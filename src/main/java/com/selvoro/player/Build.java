/*
 * Holds the version string Player sends when requesting stream hashes.
 */
package com.selvoro.player;

public class Build {
    /**
    Library version.
    */
    public static String VERSION = "1.1.1-1a8d2ae";
}
