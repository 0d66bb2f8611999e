package com.prisario.adv.base;

/**
 * The ad unit ids are handed through here. No decoding is done: the string is handed on
 * unchanged, so callers pass ids as they are.
 */
public class Decoder {

    public static String decodeString(String text) {
        return text;
    }
}
