/*
 * Carries a parser's output: the payload, its "sign" string and result code.
 */
package com.melnodex.video.data.parser;

public class ParseResult<T> {
    public T data;
    public String sign;
    public int code;
}
