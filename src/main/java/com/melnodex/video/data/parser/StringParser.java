/*
 * Turns response bytes into text and back through one shared instance from getInstance, using the
 * platform default charset. parseWithResult also runs the text through CodecUtils.convert and
 * wraps it with an empty sign and code 200, while parse returns the decoded text unchanged.
 */
package com.melnodex.video.data.parser;

import base.lib.app.codec.CodecUtils;
import lib.common.core.text.StringUtils;

/**
 * A parser which operates over raw strings.
 */
public class StringParser implements ResponseParser<String> {
    private static StringParser instance = new StringParser();

    public static StringParser getInstance() {
        return instance;
    }

    private StringParser() {
    }

    @Override
    public ParseResult<String> parseWithResult(byte[] data) {
        ParseResult<String> result = new ParseResult<String>();
        String str = new String(data);
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        try {
            // If the conversion throws, the unconverted text is kept.
            str = CodecUtils.convert(str);
        } catch (Exception e) {
        }
        result.data = str;
        result.sign = "";
        result.code = 200;
        return result;
    }

    @Override
    public String parse(byte[] data) {
        String str = new String(data);
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        return str;
    }

    @Override
    public byte[] serialize(String source) {
        if (source == null) {
            return null;
        }

        byte[] bResult = null;
        try {
            bResult = source.getBytes();
        } catch (OutOfMemoryError e) {
            // Running out of memory while encoding yields null, as a null source does.
            return null;
        }
        return bResult;
    }

}
