/*
 * Items tagged with a MediaType of audio or video; IndexedTypedItem is always video and adds a
 * count.
 */
package com.melnodex.duoduocartoon.event;

public class TypedItems {

    public enum MediaType {
        /**
         * 音频
         */
        audio,
        /**
         * 视频
         */
        video,
    }

    public static class TypedItem {
        MediaType type;

        public TypedItem(MediaType type) {
            this.type = type;
        }

        public MediaType getType() {
            return type;
        }
    }

    public static class IndexedTypedItem extends TypedItem {
        private int count;

        /**
         * The no-argument constructor uses a count of 3.
         */
        public IndexedTypedItem() {
            this(3);
        }

        public int getCount() {
            return count;
        }

        /**
         * Every IndexedTypedItem passes video to TypedItem, so getType never returns audio for it.
         */
        public IndexedTypedItem(int count) {
            super(MediaType.video);
            this.count = count;
        }
    }
}
