/*
 * Lists the videos of one MediaStore bucket, named by the launching intent's "Bucket name" extra,
 * newest taken first, and lets the user open one in VideoPlayerActivity. onCreate resets the
 * shared static videoList and starts VideoLoadTask. That task shows a progress dialog, queries
 * MediaStore off the main thread and, when done, wraps the list in a VideoAdapter attached to the
 * ListView. Each row shows a Glide-loaded frame, the title, the file's date and time, a formatted
 * size and a duration. ThumbnailTask can later fill each item's bitmap and refresh the list after
 * each one, which needs the adapter to exist first.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ShowAlbumVideos extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Set to the newest instance in onCreate; being static, it is shared by all instances and
     * keeps its reference after this screen finishes.
     */
    public static Activity currentActivity;
    VideoAdapter adapter;
    String bucketName;
    ListView gridView;
    int selectedPosition;
    Toolbar toolbar;
    ShowAlbumVideos.ThumbnailTask thumbnailTask;
    /**
     * Path of the last tapped row, written by the row click listener; static, so it is shared
     * across instances.
     */
    static String selectedVideoPath;
    /**
     * Static and shared: onCreate and VideoLoadTask each replace it with a new list, and
     * ThumbnailTask reads whichever list the field holds while it runs.
     */
    static ArrayList<VideoItem> videoList;

    /**
     * The unit comes from the integer part of log base 1024 of size. For 1536, log is about 1.06,
     * giving group 1, and 1536/1024 = 1.5 is shown as "1.5 KB". Zero or negative sizes return a
     * bare "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, each taken modulo the next
     * larger unit. For 3,725,000 ms that is 1 h, 62 min % 60 = 2 and 3,725 s % 60 = 5, so
     * "01:02:05". Whole days drop out of the hours.
     */
    public static String formatDuration(long duration) {
        return (String.format("%02d:%02d:%02d",
                (int) TimeUnit.MILLISECONDS.toHours(duration) % 24,
                (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60));
    }

    /**
     * Only request code 1000 with RESULT_OK is handled. The returned "path" extra is passed
     * on unchanged to this activity's caller, and this screen closes. Any other result leaves the
     * list open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_showalbumvideos);
        currentActivity = this;
        gridView = (ListView) findViewById(R.id.album_wise_images_gridview);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ChooseVideo);
        setSupportActionBar(toolbar);
        // The up arrow is enabled only when the delegate returns the toolbar-backed action bar;
        // its tap reaches onOptionsItemSelected as android.R.id.home.
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Lets focusable views inside rows take focus. Row taps are handled by each row
        // container's click listener set in getView, and onItemClick has an empty body.
        gridView.setItemsCanFocus(true);
        thumbnailTask = new ThumbnailTask();
        // getExtras() must be non-null, so whoever starts this screen has to supply an extras
        // bundle; the "Bucket name" value is the display name matched in the MediaStore query.
        bucketName = getIntent().getExtras().getString("Bucket name");
        gridView.setOnItemClickListener(this);
        // This empty list is what stays in place if VideoLoadTask fails before it assigns its own
        // list.
        videoList = new ArrayList<>();
        // Runs asynchronously; the ListView has no adapter until the task's onPostExecute sets
        // one.
        new VideoLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the options menu empty.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // home is the toolbar's up arrow enabled in onCreate; tapping it acts like the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Binds VideoItem entries to the showalbumvideos row layout. It keeps the passed list by
     * reference, so changes to its items appear after notifyDataSetChanged.
     */
    public final class VideoAdapter extends BaseAdapter {
        RelativeLayout clickedView;
        private final Context context;
        private final ArrayList<VideoItem> items;

        public VideoAdapter(Context context, ArrayList<VideoItem> arrayList) {
            this.context = context;
            this.items = arrayList;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            // Row ids are list positions, not MediaStore ids.
            return i;
        }

        @Override
        public final View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New row views are inflated once and their child views cached in a ViewHolder stored
            // as the tag. Recycled views reuse that holder, so the findViewById lookups run once
            // per row view.
            if (view == null) {
                viewHolder = new ViewHolder();
                View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.showalbumvideos, null);
                viewHolder.titleText = (TextView) inflate.findViewById(R.id.title);
                viewHolder.durationText = (TextView) inflate.findViewById(R.id.durations);
                viewHolder.dateText = (TextView) inflate.findViewById(R.id.date);
                viewHolder.sizeText = (TextView) inflate.findViewById(R.id.size);
                viewHolder.timeText = (TextView) inflate.findViewById(R.id.time);
                viewHolder.selectImage = (ImageView) inflate.findViewById(R.id.select_image);
                viewHolder.thumbImage = (ImageView) inflate.findViewById(R.id.thumbimage);
                viewHolder.overlayImage = (ImageView) inflate.findViewById(R.id.imageView55);
                viewHolder.container = (RelativeLayout) inflate.findViewById(R.id.ll1);
                inflate.setTag(viewHolder);
                view = inflate;
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            VideoItem videoItem = (VideoItem) getItem(i);
            // A fresh listener is attached on every bind so the captured position i matches the
            // row a recycled view now shows.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    clickedView = (RelativeLayout) view;
                    selectedVideoPath = ((VideoItem) items.get(i)).path;
                    selectedPosition = i;
                    // The tap records the path and position in the activity's fields and passes
                    // them to VideoPlayerActivity as the "videopath" and "position" extras.
                    Intent intent = new Intent(ShowAlbumVideos.this, VideoPlayerActivity.class);
                    intent.putExtra("videopath", selectedVideoPath);
                    intent.putExtra("position", i);
                    ShowAlbumVideos.this.startActivity(intent);
                }
            });
            if (videoItem.path != null) {
                // The item's stored bitmap is shown first. The Glide request then decodes a frame
                // from the file itself, scaled and center-cropped to 200 by 200, shows the grey
                // video icon until it is ready, and replaces that bitmap.
                viewHolder.thumbImage.setImageBitmap(videoItem.thumbnail);
                Glide.with(ShowAlbumVideos.this).load(Uri.fromFile(new File(videoItem.path))).apply(new com.bumptech.glide.request.RequestOptions().override(200, 200).centerCrop().placeholder(getResources().getDrawable(R.drawable.ic_file_video_grey600_36dp))).into(viewHolder.thumbImage);
            }
            viewHolder.titleText.setText(videoItem.title);
            // file name split at its extension; the result is not used
            videoItem.path.substring(videoItem.path.lastIndexOf("/") + 1).split("\\.(?=[^\\.]+$)");
            viewHolder.titleText.setText(videoItem.title);
            // lastModified gives milliseconds since the epoch, or 0 when the file is missing or
            // unreadable, which then displays the epoch date.
            Date date = new Date(new File(videoItem.path).lastModified());
            // The date uses the full month name, a two-digit day and a four-digit year, and the
            // time uses a 12-hour clock with an AM/PM marker, both in the default locale.
            String dateText = new SimpleDateFormat("MMMM dd, yyyy").format(date);
            String timeText = new SimpleDateFormat("hh:mm aaa").format(date);
            viewHolder.dateText.setText(dateText);
            viewHolder.sizeText.setText(formatFileSize(videoItem.size));
            String formatDuration = formatDuration(videoItem.duration);
            viewHolder.durationText.setText(formatDuration);
            viewHolder.titleText.setText(videoItem.title);
            viewHolder.dateText.setText(dateText);
            viewHolder.timeText.setText(timeText);
            viewHolder.durationText.setText(formatDuration);
            return view;
        }
    }

    /**
     * Fetches a MediaStore thumbnail of kind MINI_KIND for each loaded video on a worker
     * thread and stores it on the item.
     */
    final class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds only the most recently fetched bitmap; each item keeps its own copy of the
         * reference.
         */
        Bitmap thumbnail;

        ThumbnailTask() {
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            for (int i = 0; i < videoList.size(); i++) {
                // A blocking MediaStore call on the worker thread, looked up by each item's id,
                // one call per video.
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoList.get(i).id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                videoList.get(i).thumbnail = thumbnail;
                // Each publish runs onProgressUpdate on the main thread, so rows refresh after
                // every thumbnail rather than once at the end.
                publishProgress(new Void[0]);
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
            // adapter is assigned in VideoLoadTask.onPostExecute, so this task must start after
            // that point or the field is still null here.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache of child views, stored as the row view's tag by getView.
     */
    final class ViewHolder {
        ImageView overlayImage;
        TextView dateText;
        TextView durationText;
        RelativeLayout container;
        ImageView selectImage;
        TextView sizeText;
        ImageView thumbImage;
        TextView timeText;
        TextView titleText;

        ViewHolder() {
        }
    }

    /**
     * Loads the bucket's videos in three steps: onPreExecute shows a blocking dialog on the main
     * thread, doInBackground fills videoList from MediaStore, and onPostExecute closes the dialog
     * and attaches the adapter. Every path returns a null String, and onPostExecute does not read
     * it.
     */
    public final class VideoLoadTask extends AsyncTask<Object, Void, String> {
        private ProgressDialog progressDialog;

        public VideoLoadTask() {
        }

        @Override
        protected final String doInBackground(Object... params) {
            try {
                // The bucket name is bound as a query argument, not pasted into the SQL, so a
                // quote in a name does not break the selection.
                String selection = "bucket_display_name = ?";
                String[] selectionArgs = {bucketName};
                // new File(bucketName) throws when the name is null. The catch below then returns,
                // and the empty list set in onCreate is what gets shown.
                Uri.parse(new File(bucketName).getAbsolutePath());
                // Reassigning the shared static list drops rows from any earlier load before this
                // one fills it.
                videoList = new ArrayList<>();
                String[] projection = {"_id", "title", "_data", "mime_type", "_size", "duration", "_data"};
                String[] thumbnailProjection = {"_data"};
                // Rows come back sorted by datetaken, newest first. A null cursor, or one with no
                // rows, leaves the list empty.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Cursor thumbnailCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection, "1=" + cursor.getInt(cursor.getColumnIndex("_id")), null, null);
                        // VideoItem is built from the cursor's current row, so it has to be
                        // created before moveToNext advances it.
                        videoList.add(new VideoItem(cursor));
                        thumbnailCursor.close();
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected final void onPostExecute(String str) {
            try {
                // Closes the dialog opened in onPreExecute. This callback runs on the main thread,
                // so touching views here is allowed.
                progressDialog.cancel();
                // The adapter wraps the list built in doInBackground, and ThumbnailTask's refresh
                // calls depend on this field being set.
                adapter = new VideoAdapter(ShowAlbumVideos.this, videoList);
                gridView.setAdapter(adapter);
                gridView.invalidateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(ShowAlbumVideos.this);
                progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                // Not cancelable, so the back key cannot dismiss it while loading; only
                // onPostExecute closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
