package com.selvoro.player.util;

public final class Holder {
}
