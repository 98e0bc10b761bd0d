package com.evvolin.livemidroll.evvolinExoCast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;

/**
 * Turns a MediaItem into the cast queue item: content id the URI, content type the MIME type, the title in its
 * metadata.
 */
public class DefaultMediaItemConverter {
    public MediaQueueItem toMediaQueueItem(MediaItem mediaItem) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, mediaItem.title);
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaItem.uri.toString())
                .setContentType(mediaItem.mimeType)
                .setMetadata(metadata)
                .build();
        return new MediaQueueItem.Builder(mediaInfo).build();
    }
}
