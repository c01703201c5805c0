/*
 * Narrows the parent adapter (built with 3) to rows flagged as music, and sorts by track when a
 * two-entry limiter is set.
 */
package com.garvorio.mplayer;

import android.content.Context;

public class SongMediaAdapter extends MediaAdapter {
    public SongMediaAdapter(Context context, boolean expandable, boolean requery) {
        super(context, 3, expandable, requery);
    }
    
    @Override
    protected String getDefaultSelection() {
        return "is_music!=0";
    }
    
    @Override
    protected String getSortOrder() {
        final String[] limiter = getLimiter();
        // A null limiter or one of any other length falls back to the parent's sort order.
        return limiter != null && limiter.length == 2 ? "track" : super.getSortOrder();
    }
}
