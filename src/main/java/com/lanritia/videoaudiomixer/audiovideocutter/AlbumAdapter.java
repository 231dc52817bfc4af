/*
 * Feeds a list view with rows of video folders. setAlbums swaps in a new list and asks the view to
 * redraw. getView fills each row, reusing a recycled row when one is offered, with the folder's
 * name, its video count and a thumbnail that Glide loads from the entry's file path.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of video folders: the folder's name, its video count and a thumbnail of its newest video.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setAlbums runs. After that it is the very list the
     * caller passed, so later edits to that list show only after another notifyDataSetChanged.
     */
    private ArrayList<AlbumInfo> albums = new ArrayList<>();

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setAlbums(ArrayList<AlbumInfo> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id names a row only while the list stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is filled again rather than inflated anew, so every field must be set
        // below on each call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        }
        AlbumInfo album = albums.get(position);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.bucketName);
        ((TextView) view.findViewById(R.id.album_count)).setText(String.valueOf(album.videoCount));
        // Glide loads in the background and shows the grey video icon until then. The image is
        // decoded at 200 by 200 and center-cropped to fill the thumbnail.
        Glide.with(context).load(Uri.fromFile(new File(album.filePath)))
                .apply(new RequestOptions().override(200, 200).centerCrop()
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_file_video_grey600_36dp)))
                .into((ImageView) view.findViewById(R.id.album_thumb));
        return view;
    }
}
