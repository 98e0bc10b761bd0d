/* Stand-in for the Cast framework's MediaMetadata. */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final Map<String, String> values = new HashMap<>();

    /**
     * mediaType is ignored here, while the Cast class keeps it for getMediaType.
     */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
