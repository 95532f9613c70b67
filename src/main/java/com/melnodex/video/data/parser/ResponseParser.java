package com.melnodex.video.data.parser;

/**
 * Parses raw bytes into a typed result, and serializes a typed
 * result back to bytes.
 */
public interface ResponseParser<T> {
    T parse(byte[] data);

    /**
     * Implementations return null for empty input instead of an empty result.
     */
    ParseResult<T> parseWithResult(byte[] data);

    byte[] serialize(T source);
}
