/*
 * Shows a list of media tracks as rows with a radio button and the track name, and lets the user
 * pick one. getView builds or reuses each row and stores the row's position in the radio button's
 * tag. A tap on any row reads that position back in onClick, records it as the selection and
 * redraws the list so only the matching row is checked. getSelectedTrack then reports the chosen
 * track, or null while nothing is selected.
 */
package com.google.sample.castcompanionlibrary.cast.tracks.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class TracksListAdapter extends ArrayAdapter<MediaTrack>
        implements View.OnClickListener {

    private final Context context;
    private final List<MediaTrack> tracks;
    /**
     * Index into tracks of the checked row; -1 means none, and getSelectedTrack tests for exactly
     * that.
     */
    private int selectedPosition = -1;

    public TracksListAdapter(Context context, int tvIdToUse,
            List<MediaTrack> tracks, int activePosition) {
        super(context, tvIdToUse);
        this.context = context;
        // Keeps its own copy of the given list, so later changes to the caller's list do not reach
        // the rows.
        this.tracks = new ArrayList<MediaTrack>();
        this.tracks.addAll(tracks);
        selectedPosition = activePosition;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View trackView = view;
        Holder holder = null;

        if (trackView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            trackView = layoutInflater.inflate(R.layout.tracks_row_layout,
                    parent, false);
            holder = new Holder();
            holder.radioButton = (RadioButton) trackView.findViewById(R.id.radio);
            holder.textView = (TextView) trackView.findViewById(R.id.text);
            trackView.setTag(holder);
        } else {
            holder = (Holder) trackView.getTag();
        }

        // The position is saved on every bind because recycled rows show different positions, and
        // onClick depends on it being current.
        holder.radioButton.setTag(position);
        holder.radioButton.setChecked(selectedPosition == position);
        trackView.setOnClickListener(this);
        holder.textView.setText(tracks.get(position).getName());

        return trackView;
    }

    /**
     * Returns the number of rows for the list
     */
    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * Click handler for the whole view.
     */
    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        selectedPosition = (Integer) holder.radioButton.getTag();
        notifyDataSetChanged();
    }

    public MediaTrack getSelectedTrack() {
        return selectedPosition >= 0 ? tracks.get(selectedPosition) : null;
    }

    private class Holder {
        private RadioButton radioButton;
        private TextView textView;
    }

}
