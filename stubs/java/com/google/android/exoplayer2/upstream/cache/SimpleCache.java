/* Stand-in for ExoPlayer 2.9's SimpleCache: only as far as the code constructs it; the stand-in caches nothing. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
    public SimpleCache(File cacheDir, NoOpCacheEvictor evictor) {
    }
}
