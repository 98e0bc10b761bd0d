/*
 * An immutable cast item, built through its Builder and read by DefaultMediaItemConverter.
 */
package com.evvolin.livemidroll.evvolinExoCast;

import android.net.Uri;

/**
 * One item to cast: its URI, title and MIME type.
 */
public class MediaItem {
    /**
     * Package-private, so DefaultMediaItemConverter in this package reads these fields directly.
     */
    final Uri uri;
    final String title;
    final String mimeType;

    /**
     * Private, so the Builder is the only way to create an item.
     */
    private MediaItem(Uri uri, String title, String mimeType) {
        this.uri = uri;
        this.title = title;
        this.mimeType = mimeType;
    }

    public static class Builder {
        private Uri uri;
        private String title;
        private String mimeType;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Fields that were never set stay null; DefaultMediaItemConverter calls uri.toString(), so
         * set a URI before converting.
         */
        public MediaItem build() {
            return new MediaItem(uri, title, mimeType);
        }
    }
}
