/*
 * Groups quality enums; only Definition declares constants, while StreamKind and DisplayKind
 * declare none.
 */
package com.melnodex.video.player.playlist;

/**
 * 清晰度
 *
 */
public class VideoDefinition {
    public static enum Definition { STANDARD, HEIGHT, SUPER, P1080, }

    public static enum StreamKind { }

    public static enum DisplayKind { }
}
