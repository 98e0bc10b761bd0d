/* Stand-in for ExoPlayer 2.9's MediaSource: the stand-in player reads a source through load() on its loader thread. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public interface MediaSource {
    /** Reads the media; returns its duration in ms, or C.TIME_UNSET when it is live or unknown. */
    long load() throws IOException;

    /** Called on the main thread when a player prepares this source. */
    default void prepareSource() {}

    /** The video variants found by the last load. */
    default List<Format> getFormats() {
        return Collections.emptyList();
    }

    /** The variant the next load plays. */
    default void selectFormat(int index) {}
}
