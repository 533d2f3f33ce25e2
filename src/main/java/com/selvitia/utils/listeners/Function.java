package com.selvitia.utils.listeners;

/**
 * Maps a T to an R; the result type comes first.
 */
public interface Function<R, T> {
    R apply(T value);
}
