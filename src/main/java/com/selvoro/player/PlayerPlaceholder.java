/*
 * Public final class with no members or behavior.
 */
package com.selvoro.player;

public final class PlayerPlaceholder {
}
