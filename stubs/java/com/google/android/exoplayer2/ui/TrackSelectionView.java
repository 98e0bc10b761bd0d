/* Stand-in for ExoPlayer 2.9's TrackSelectionView: one row per mapped video variant, named by the TrackNameProvider; a tap plays it. */
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Unlike ExoPlayer's view, rendererIndex is ignored and a tap on a row selects that variant at
 * once and closes the dialog, which has only a cancel button.
 */
public class TrackSelectionView extends LinearLayout {
    private final DefaultTrackSelector.MappedTrackInfo trackInfo;
    private TrackNameProvider trackNameProvider = format -> format.width + " × " + format.height;
    private AlertDialog dialog;

    private TrackSelectionView(Context context, DefaultTrackSelector trackSelector) {
        super(context);
        setOrientation(VERTICAL);
        trackInfo = trackSelector.getCurrentMappedTrackInfo();
        refresh();
    }

    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title, DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity, trackSelector);
        view.dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view).setNegativeButton(android.R.string.cancel, null).create();
        return Pair.create(view.dialog, view);
    }

    /** The stand-in offers no "none" row and selects one variant at a time, so these change nothing. */
    public void setShowDisableOption(boolean showDisableOption) {
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
    }

    public void setTrackNameProvider(TrackNameProvider trackNameProvider) {
        this.trackNameProvider = trackNameProvider;
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < trackInfo.formats.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setPadding(48, 24, 48, 24);
            row.setText(trackNameProvider.getTrackName(trackInfo.formats.get(i)));
            row.setOnClickListener(v -> {
                trackInfo.select(index);
                dialog.dismiss();
            });
            addView(row);
        }
    }
}
