/* Stand-in for ExoPlayer 2.9's DefaultTrackSelector: maps the video variants of the prepared source; a pick makes the player play that variant. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

import java.util.List;
import java.util.function.IntConsumer;

public class DefaultTrackSelector {
    private MappedTrackInfo mappedTrackInfo;

    /** Null until a prepared source has offered video variants. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    /** Called by the stand-in player once its source is loaded (null formats: nothing mapped). */
    public void setFormats(List<Format> formats, IntConsumer player) {
        mappedTrackInfo = formats == null || formats.isEmpty() ? null : new MappedTrackInfo(formats, player);
    }

    public static final class MappedTrackInfo {
        public final List<Format> formats;
        private final IntConsumer player;

        MappedTrackInfo(List<Format> formats, IntConsumer player) {
            this.formats = formats;
            this.player = player;
        }

        public void select(int index) {
            player.accept(index);
        }
    }
}
