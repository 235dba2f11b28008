/*
 * A mutable width and height pair with public fields and no behaviour.
 */
package com.selvoro.player.util;

public final class Holder {
    public int width;
    public int height;
}
