/*
 * Lazily builds one shared Gson with HTML escaping turned off. The config parsers use it to turn
 * JSON arrays into typed lists.
 */
package com.melnodex.duoduocartoon.adconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
    private static Gson gson;
    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonHolder.class) {
                if (gson == null) {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }
}
