/*
 * Wraps a Playlist for a list view: the count and the items come straight from it, and row ids are
 * positions. setPlaylist swaps the model and asks the view to rebind. Rows are reused through
 * convertView, so getView resets the text and the typeface of every row it fills.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the station list: title and description of each track, the current one in bold.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutId = layoutId;
    }

    /** Shows another playlist, or a newer one of the same. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives zero rows, so getView is never asked for one.
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after setPlaylist with reordered rows the same id can stand for a
        // different track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : this.inflater.inflate(this.layoutId, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        // The row layout must contain text1 and text2, since the setText calls below use both
        // views without a null check.
        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);
        if (item != null) {
            String title = item.getTitle();
            // An empty or null title falls back to the track's URI, so a row is never blank in its
            // first line.
            titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
            // The bold follows the playlist's current index at bind time; after the index changes,
            // the rows show it only once they are rebound.
            titleView.setTypeface(null, this.playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
            descriptionView.setText(item.getDescription());
        }
        return row;
    }
}
