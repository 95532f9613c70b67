/*
 * Three empty nested classes, each with no fields or methods.
 */
package com.melnodex.duoduocartoon.event;

public class PlaceholderHolders {
    public static class PlaceholderA {
    }

    public static class PlaceholderB {
    }

    public static class PlaceholderC {
    }
}
