/*
 * A load reports through onSuccess with a T or through onError with an E. Both types are chosen by
 * each subclass.
 */
package com.selvoro.player.util;

/**
 * Receives the outcome of an asynchronous load: a result or an error.
 */
public abstract class BasicCallbacksHandler<T, E> {

    public abstract void onSuccess(T result);

    public abstract void onError(E error);
}
