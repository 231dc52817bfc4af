/*
 * Shows the videos of a single fixed media-store folder in a list with thumbnail, title, size,
 * duration and date, with a banner ad under it. onCreate checks the storage read permission on
 * Android M and above and starts LoadVideosTask. The task creates a fresh videos list in
 * onPreExecute, fills it from a background media-store query and binds a VideoAdapter over that
 * same list in onPostExecute. Tapping a row records selectedIndex and selectedPath and opens a
 * menu to open, inspect, share or delete the file. Delete goes through createDeleteDialog, which
 * removes the file, asks the media scanner to rescan it and drops the item from the shared list.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VideoFile extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    VideoAdapter adapter;
    private AdView adView;
    android.support.v7.app.ActionBar actionBar;
    String bucketName;
    String deleteLabel;
    String fileInfoLabel;
    String openLabel;
    String shareLabel;
    /**
     * Position of the last tapped row in videos; the menu actions and the delete confirmation read
     * it after the tap handler has returned.
     */
    int selectedIndex;
    String selectedPath = null;
    /**
     * onBackPressed closes the screen when this is empty, otherwise clears it and redraws the
     * list.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Placement id handed to the banner AdView in onCreate.
     */
    String adPlacementId = "YOUR_PLACEMENT_ID";
    ListView videoList;
    /**
     * Replaced by a new list at the start of each load and shared with the adapter, so removing an
     * item here and notifying the adapter updates the screen.
     */
    ArrayList<MediaItem> videos;

    /**
     * Loads the folder's videos off the UI thread behind a non-cancelable progress dialog, then
     * binds the adapter.
     */
    public final class LoadVideosTask extends AsyncTask {
        private ProgressDialog progressDialog;

        /**
         * Queries the media store for videos whose folder display name equals bucketName, newest
         * first, and turns each row into a MediaItem. Any exception is printed and swallowed,
         * which can leave videos partly filled. Always returns null.
         */
        private String queryVideos() {
            try {
                String selection = "bucket_display_name = \"" + VideoFile.this.bucketName + "\"";
                Uri.parse(new File(VideoFile.this.bucketName).getAbsolutePath());
                Cursor cursor = VideoFile.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data", "mime_type", "duration", "_size"}, selection, null, "datetaken DESC");
                assert cursor != null;
                if (cursor.moveToFirst()) {
                    do {
                        // Each MediaItem is built from the cursor's current row, so list order
                        // follows the datetaken DESC sort.
                        VideoFile.this.videos.add(new MediaItem(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return queryVideos();
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // Closes the dialog shown in onPreExecute before the list is bound.
                this.progressDialog.cancel();
                // The adapter wraps the same list instance the task filled rather than a copy.
                VideoFile.this.adapter = new VideoAdapter(VideoFile.this, VideoFile.this.videos);
                VideoFile.this.videoList.setAdapter(VideoFile.this.adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final void onPreExecute() {
            // Starting with a new list on the UI thread keeps a second load from appending to the
            // first load's items.
            VideoFile.this.videos = new ArrayList<>();
            try {
                this.progressDialog = new ProgressDialog(VideoFile.this);
                this.progressDialog.setMessage(VideoFile.this.getResources().getString(R.string.loading_videos));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds MediaItems to rows of the videofileother layout and gives each row a tap handler that
     * opens the file action menu.
     */
    public final class VideoAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MediaItem> items;
        RelativeLayout rowLayout;

        public VideoAdapter(Context context, ArrayList<MediaItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Row ids are simply positions, so they shift when an item is deleted.
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder;
            View row;
            // A new row is inflated and its views cached in a tagged holder only when nothing is
            // recycled; recycled rows reuse their holder.
            if (convertView == null) {
                holder = new VideoViewHolder();
                row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videofileother, null);
                holder.titleText = (TextView) row.findViewById(R.id.title);
                holder.durationText = (TextView) row.findViewById(R.id.durations);
                holder.dateText = (TextView) row.findViewById(R.id.date);
                holder.sizeText = (TextView) row.findViewById(R.id.size);
                holder.timeText = (TextView) row.findViewById(R.id.time);
                holder.selectImage = (ImageView) row.findViewById(R.id.select_image);
                holder.thumbImage = (ImageView) row.findViewById(R.id.thumbimage);
                holder.imageView = (ImageView) row.findViewById(R.id.imageView55);
                holder.rowLayout = (RelativeLayout) row.findViewById(R.id.ll1);
                // Keeps the most recently inflated row, not the row for any particular position.
                this.rowLayout = (RelativeLayout) row;
                row.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
                row = convertView;
            }
            MediaItem mediaItem = (MediaItem) getItem(position);
            // Glide decodes the file into a 200x200 center-cropped thumbnail and shows the grey
            // video icon until it is ready; with a null path the image view is not touched.
            if (mediaItem.path != null) {
                Glide.with(VideoFile.this).load(Uri.fromFile(new File(mediaItem.path))).apply(new com.bumptech.glide.request.RequestOptions().override(200, 200).centerCrop().placeholder(VideoFile.this.getResources().getDrawable(R.drawable.ic_file_video_grey600_36dp))).into(holder.thumbImage);
            }
            holder.titleText.setText(mediaItem.title);
            mediaItem.path.substring(mediaItem.path.lastIndexOf("/") + 1).split("\\.(?=[^\\.]+$)");
            // Date and time come from the file's last-modified time on disk, formatted in the
            // default locale as full month name, day and year, and as a 12-hour clock with AM/PM
            // marker.
            Date date = new Date(new File(mediaItem.path).lastModified());
            String dateString = new SimpleDateFormat("MMMM dd, yyyy").format(date);
            String timeString = new SimpleDateFormat("hh:mm aaa").format(date);
            holder.dateText.setText(dateString);
            holder.sizeText.setText(VideoFile.formatSize(mediaItem.size));
            String durationString = VideoFile.formatDuration(mediaItem.duration);
            holder.durationText.setText(durationString);
            holder.titleText.setText(mediaItem.title);
            holder.timeText.setText(timeString);
            holder.durationText.setText(durationString);
            // Set on every bind, replacing the listener from a recycled row, so the captured
            // position always matches the row's current item.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    VideoFile videoFile = VideoFile.this;
                    // Saved on the activity because the menu's callbacks run after this handler
                    // returns.
                    videoFile.selectedIndex = position;
                    videoFile.selectedPath = VideoAdapter.this.items.get(position).path;
                    // The order of this array fixes the which values handled below: 0 open, 1 file
                    // info, 2 share, 3 delete.
                    String[] options = {videoFile.openLabel, videoFile.fileInfoLabel, videoFile.shareLabel, videoFile.deleteLabel};
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(videoFile, R.style.MyDialogTheme);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                Uri uri = Uri.fromFile(new File(VideoFile.this.videos.get(VideoFile.this.selectedIndex).path));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "video/*");
                                // Starts the viewer as a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                VideoFile.this.startActivity(intent);
                                return;
                            }
                            if (which == 3) {
                                // Deletion needs a second confirmation; the actual removal happens
                                // in createDeleteDialog.
                                VideoFile.this.createDeleteDialog().show();
                                return;
                            }
                            if (which == 2) {
                                Uri uri = Uri.fromFile(new File(VideoFile.this.videos.get(VideoFile.this.selectedIndex).path));
                                // Sends the file straight to ACTION_SEND without a chooser.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                VideoFile.this.startActivity(intent);
                                return;
                            }
                            if (which == 1) {
                                File file = new File(VideoFile.this.videos.get(VideoFile.this.selectedIndex).path);
                                String name = file.getName();
                                String absolutePath = file.getAbsolutePath();
                                // Whole megabytes by truncating division: 5,767,168 bytes gives
                                // 5632 KB and then 5 MB; any file under 1 MiB shows "0 MB".
                                String size = String.valueOf(file.length() / 1024L / 1024L) + " MB";
                                String modified = new SimpleDateFormat("dd MMM yyyy").format(new Date(file.lastModified()));
                                final Dialog dialog = new Dialog(VideoFile.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.audiovideocommon);
                                TextView titleView = new TextView(VideoFile.this);
                                titleView.setText("File Detail");
                                titleView.setPadding(10, 10, 10, 10);
                                titleView.setGravity(Gravity.CENTER);
                                titleView.setTextColor(VideoFile.this.getResources().getColor(R.color.colorPrimaryDark));
                                dialog.setTitle("file_info");
                                // The text1 to text4 views of the audiovideocommon layout receive
                                // the name, size, modified date and absolute path.
                                TextView sizeView = (TextView) dialog.findViewById(R.id.text2);
                                TextView dateView = (TextView) dialog.findViewById(R.id.text3);
                                TextView pathView = (TextView) dialog.findViewById(R.id.text4);
                                ((TextView) dialog.findViewById(R.id.text1)).setText(name);
                                sizeView.setText(size);
                                dateView.setText(modified);
                                pathView.setText(absolutePath);
                                ((Button) dialog.findViewById(R.id.buttondialogok)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View okView) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                    // setCancelable(false) here overrides the earlier true, so the menu closes
                    // only through an option or the Cancel button.
                    dialogBuilder.setCancelable(false).setNegativeButton(VideoFile.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                }
            });
            return row;
        }
    }

    final class VideoViewHolder {
        ImageView imageView;
        TextView dateText;
        TextView durationText;
        RelativeLayout rowLayout;
        ImageView selectImage;
        TextView sizeText;
        ImageView thumbImage;
        TextView timeText;
        TextView titleText;

        VideoViewHolder() {
        }
    }

    /**
     * Builds the confirmation dialog for deleting the video at selectedIndex; Yes deletes the
     * file, rescans it and removes the row, and No only closes the dialog.
     */
    private android.support.v7.app.AlertDialog createDeleteDialog() {
        return new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(Html.fromHtml("<font color='#FFFFFF'>Are you sure you want to delete?</font>"))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // selectedIndex is read when Yes is pressed, so it must still point at the
                        // row that opened the menu.
                        String path = VideoFile.this.videos.get(VideoFile.this.selectedIndex).path;
                        File file = new File(path);
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        fileName.substring(0, Math.max(fileName.lastIndexOf(46), 0));
                        // The file is deleted only if it exists; the item still leaves the list
                        // below when the file was absent or delete returned false.
                        if (file.exists()) {
                            file.delete();
                        }
                        // Let the media store drop the deleted file
                        MediaScannerConnection.scanFile(VideoFile.this, new String[]{file.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public final void onScanCompleted(String scannedPath, Uri scannedUri) {
                                    }
                                });
                        // Removing by index shifts every later item down by one; notifying the
                        // adapter redraws from the shared list.
                        VideoFile.this.videos.remove(VideoFile.this.selectedIndex);
                        VideoFile.this.adapter.notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Breaks milliseconds into hours, minutes and seconds, each reduced by its modulus, and
     * zero-pads them: 3,725,000 ms is 3725 s, giving 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
     * seconds, so "01:02:05". Hours wrap at 24, so 90,000,000 ms (25 hours) prints "01:00:00".
     */
    public static String formatDuration(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds));
    }

    /**
     * Picks the unit as floor(log base 1024 of the size), then divides by 1024 to that power. For
     * example, 1,572,864 bytes gives an index of 2.06, truncated to 2, and 1,572,864 / 1024² =
     * 1.5, so "1.5 MB"; 1023 bytes gives index 0 and "1,023 B". Zero or negative sizes return "0"
     * with no unit.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024.0d));
        // The pattern adds grouping separators and at most one decimal digit.
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024.0d, unitIndex)) + " " + units[unitIndex];
    }

    @Override
    public void onBackPressed() {
        // With no selection, back closes the screen.
        if (this.selectedPositions.size() == 0) {
            finish();
            super.onBackPressed();
            return;
        }
        this.selectedPositions.clear();
        this.adapter.notifyDataSetChanged();
        // invalidateOptionsMenu exists only from Honeycomb on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View view) {
        this.selectedPositions.size();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_showalbumvideos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.Video));
        setSupportActionBar(toolbar);
        this.actionBar = getDelegate().getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setTitle(getResources().getString(R.string.video) + " " + getResources().getString(R.string.make_files));
        }
        this.videoList = (ListView) findViewById(R.id.album_wise_images_gridview);
        this.openLabel = getResources().getString(R.string.Open);
        this.shareLabel = getResources().getString(R.string.Share);
        this.fileInfoLabel = getResources().getString(R.string.file_info);
        this.deleteLabel = getResources().getString(R.string.delete);
        getIntent().getExtras();
        // The incoming extras are not used; the folder name is fixed, so this screen always lists
        // MXAudiovideoMixer.
        this.bucketName = "MXAudiovideoMixer";
        // Default VM policy, so the file:// URIs handed to other apps are not rejected
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Below Android M the permission is granted at install time, so loading starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadVideosTask().execute(new String[0]);
        } else {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Both branches send the same request; loading then waits for
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            } else {
                new LoadVideosTask().execute(new String[0]);
            }
        }
        // The banner is added to banner_container, and its listener acts only on errors.
        this.adView = new AdView(this, this.adPlacementId, AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        this.adView.setAdListener(new AdListener() {
            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onAdLoaded(Ad ad) {
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
                // A failed ad load shows its error message in a long toast.
                Toast.makeText(VideoFile.this.getApplicationContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }
        });
        // The ad is loaded only after the listener is attached, so its callbacks are delivered.
        this.adView.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        // The ad view is released with the activity.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow runs the same back logic, and the superclass result is still returned
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes are ignored.
        if (requestCode != 100) {
            return;
        }
        // An empty grantResults array counts as a refusal and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new LoadVideosTask().execute(new String[0]);
        } else {
            finish();
        }
    }
}
