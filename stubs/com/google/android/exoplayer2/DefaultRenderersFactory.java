// Stand-in for com.google.android.exoplayer2.DefaultRenderersFactory (ExoPlayer 2): renders
// nothing, keeps the context it was made with.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
