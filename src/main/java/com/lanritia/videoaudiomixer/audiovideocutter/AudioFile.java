/*
 * Lists the audio files stored under the MXAudiovideoMixer folder of external storage and lets the
 * user open, inspect, share or delete each one. On Android M and later, onCreate first makes sure
 * read permission is granted. LoadAudioFilesTask then runs either right away or from
 * onRequestPermissionsResult: onPreExecute resets audioList and shows a progress dialog, the
 * background step fills audioList from MediaStore, and onPostExecute wraps that list in a
 * FileAdapter for the ListView. Tapping a row stores selectedPosition and selectedPath on the
 * activity, and every action in the option dialogs reads its item back from audioList through
 * selectedPosition. A banner ad is added to the banner container and destroyed in onDestroy.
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
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class AudioFile
  extends android.support.v7.app.AppCompatActivity
{
  ListView listView;
  String openText;
  /**
   * Filled by LoadAudioFilesTask; the adapter is built on this same list, so removing an entry
   * here and calling notifyDataSetChanged is enough to update the rows.
   */
  ArrayList<MediaItem> audioList;
  /**
   * Stays null until the first load has finished and onPostExecute has created it.
   */
  AudioFile.FileAdapter adapter;
  String shareText;
  String fileInfoText;
  String deleteText;
  String folderName;
  /**
   * Index into audioList of the row tapped last; the open, info, share and delete actions read it
   * when an option is chosen, not when the row was tapped.
   */
  int selectedPosition;
  String selectedPath = null;
  private AdView adView;
  /**
   * When this holds any position, the back key clears it instead of closing the screen.
   */
  ArrayList<Integer> mSelectedPositions = new ArrayList();
  /**
   * Ad placement ID passed to the AdView constructor in onCreate.
   */
  String placementId = "YOUR_PLACEMENT_ID";
  
  /**
   * Picks the largest power of 1024 that fits in the size as digitGroups, which is floor(log1024
   * size). For example, 1,572,864 bytes gives 6.197 / 3.010 ≈ 2.06, so 2; then 1,572,864 / 1024² =
   * 1.5, and the result is "1.5 MB". Zero and negative sizes return "0" early because their
   * logarithm is undefined.
   */
  public static String formatSize(long size)
  {
    if (size <= 0L) {
      return "0";
    }
    String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
    int digitGroups = (int)(Math.log10(size) / Math.log10(1024.0D));
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
    double divisor = Math.pow(1024.0D, digitGroups);
    double value = size;
    return decimalFormat.format(value / divisor) + " " + units[digitGroups];
  }
  
  /**
   * Each field is reduced modulo its unit, so hours wrap at 24. For example, 90,061,000 ms (25 h 1
   * min 1 s) prints "01:01:01".
   */
  public static String formatDuration(long millis)
  {
    int hours = (int)TimeUnit.MILLISECONDS.toHours(millis) % 24;
    int minutes = (int)TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
    int seconds = (int)TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
    return String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds) });
  }
  
  /**
   * With nothing selected, the back key closes the activity. Otherwise the first press only clears
   * the selection, redraws the rows and rebuilds the options menu. invalidateOptionsMenu exists
   * only from Honeycomb on, hence the version check.
   */
  public void onBackPressed()
  {
    if (this.mSelectedPositions.size() == 0)
    {
      finish();
      super.onBackPressed();
      return;
    }
    this.mSelectedPositions.clear();
    this.adapter.notifyDataSetChanged();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      invalidateOptionsMenu();
    }
  }
  
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_showalbumvideos);
    Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
    toolbar.setTitle(getResources().getString(R.string.Audio));
    setSupportActionBar(toolbar);
    android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(getResources().getString(R.string.Audio) + " " + getResources().getString(R.string.make_files));
    }
    // The list view is stored before loading starts because onPostExecute sets its adapter.
    this.listView = ((ListView)findViewById(R.id.album_wise_images_gridview));
    this.openText = getResources().getString(R.string.Open);
    this.shareText = getResources().getString(R.string.Share);
    this.fileInfoText = getResources().getString(R.string.file_info);
    this.deleteText = getResources().getString(R.string.delete);
    getIntent().getExtras();
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    // The query in LoadAudioFilesTask writes this same folder name directly into its path pattern.
    this.folderName = "MXAudiovideoMixer";
    // Below Android M, read permission comes with the install, so the list loads at once.
    // Otherwise it loads here only if the permission is already granted; if not, it loads from
    // onRequestPermissionsResult.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    {
      new AudioFile.LoadAudioFilesTask().execute(new String[0]);
    }
    else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      String[] permissions = new String[1];
      if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
      {
        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
      }
      else
      {
        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
      }
      // Request code 100 is the only code onRequestPermissionsResult acts on.
      android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, 100);
    }
    else
    {
      new AudioFile.LoadAudioFilesTask().execute(new String[0]);
    }
    // Builds a 50dp-high banner and places it in banner_container. Its listener reacts only to
    // errors, by showing the error message in a long toast.
    this.adView = new AdView(this, this.placementId, AdSize.BANNER_HEIGHT_50);
    ((LinearLayout)findViewById(R.id.banner_container)).addView(this.adView);
    this.adView.setAdListener(new AdListener()
    {
      public final void onAdClicked(Ad ad) {}
      
      public final void onAdLoaded(Ad ad) {}
      
      public final void onError(Ad ad, AdError adError)
      {
        Toast.makeText(AudioFile.this.getApplicationContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
      }
      
      public final void onLoggingImpression(Ad ad) {}
    });
    this.adView.loadAd();
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.spinner_optionmenu, menu);
    return true;
  }
  
  /**
   * Releases the ad view before the activity is torn down.
   */
  public void onDestroy()
  {
    if (this.adView != null) {
      this.adView.destroy();
    }
    super.onDestroy();
  }
  
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    // The Up arrow goes through onBackPressed, so it too clears the selection before it leaves the
    // screen.
    if (menuItem.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(menuItem);
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Results for any other request code are ignored.
    if (requestCode != 100) {
      return;
    }
    // grantResults can be empty when the request is interrupted, so its length is checked first.
    // Anything but a grant closes the screen, because nothing
    // can be listed without the permission.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      new AudioFile.LoadAudioFilesTask().execute(new String[0]);
      return;
    }
    finish();
  }
  
  /**
   * BaseAdapter over the list passed to its constructor; row views are reused through
   * FileViewHolder tags, and item IDs are simply positions.
   */
  public final class FileAdapter
    extends BaseAdapter
  {
    RelativeLayout rowLayout;
    private ArrayList<MediaItem> items;
    private Context context;
    
    public FileAdapter(Context context, ArrayList<MediaItem> items)
    {
      this.context = context;
      this.items = items;
    }
    
    public final int getCount()
    {
      return this.items.size();
    }
    
    public final Object getItem(int position)
    {
      return this.items.get(position);
    }
    
    public final long getItemId(int position)
    {
      return position;
    }
    
    /**
     * On the first use of a row view, inflates the layout and caches its child views in a holder.
     * On every call, binds the title, size, duration and on-disk modification date and time of the
     * item at position, and gives the row a click listener that opens the action dialog.
     */
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
      AudioFile.FileViewHolder holder;
      if (convertView == null)
      {
        holder = new AudioFile.FileViewHolder();
        convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.showalbumvideos, null);
        holder.titleText = ((TextView)convertView.findViewById(R.id.title));
        holder.durationText = ((TextView)convertView.findViewById(R.id.durations));
        holder.dateText = ((TextView)convertView.findViewById(R.id.date));
        holder.sizeText = ((TextView)convertView.findViewById(R.id.size));
        holder.timeText = ((TextView)convertView.findViewById(R.id.time));
        holder.selectImage = ((ImageView)convertView.findViewById(R.id.select_image));
        holder.thumbImage = ((ImageView)convertView.findViewById(R.id.thumbimage));
        holder.iconImage = ((ImageView)convertView.findViewById(R.id.imageView55));
        holder.itemLayout = ((RelativeLayout)convertView.findViewById(R.id.ll1));
        // rowLayout ends up pointing at the row inflated most recently.
        this.rowLayout = ((RelativeLayout)convertView);
        convertView.setTag(holder);
      }
      else
      {
        holder = (AudioFile.FileViewHolder)convertView.getTag();
      }
      MediaItem mediaItem = (MediaItem)getItem(position);
      if (mediaItem.path != null) {
        // Glide loads a 200×200 center-cropped image from the file itself and shows the grey music
        // icon while that load is pending.
        Glide.with(AudioFile.this).load(Uri.fromFile(new File(mediaItem.path))).apply(new com.bumptech.glide.request.RequestOptions().override(200, 200).centerCrop().placeholder(AudioFile.this.getResources().getDrawable(R.drawable.ic_file_music_grey600_36dp))).into(holder.thumbImage);
      }
      holder.titleText.setText(mediaItem.title);
      mediaItem.path.substring(1 + mediaItem.path.lastIndexOf("/")).split("\\.(?=[^\\.]+$)");
      holder.titleText.setText(mediaItem.title);
      // Date and time come from the file's last-modified time on disk, not from MediaStore; a
      // missing file reports 0, which shows as the epoch.
      Date date = new Date(new File(mediaItem.path).lastModified());
      // The date shows the full month name, a two-digit day and the year; the time shows a 12-hour
      // clock with an AM/PM marker.
      String dateString = new SimpleDateFormat("MMMM dd, yyyy").format(date);
      String timeString = new SimpleDateFormat("hh:mm aaa").format(date);
      new SimpleDateFormat("hh:mm aaa").format(date);
      holder.sizeText.setText(AudioFile.formatSize(mediaItem.size));
      String durationString = AudioFile.formatDuration(mediaItem.duration);
      holder.titleText.setText(mediaItem.title);
      holder.dateText.setText(dateString);
      holder.timeText.setText(timeString);
      holder.durationText.setText(durationString);
      // A new listener is attached on every bind, so a recycled row acts on the position it now
      // shows.
      holder.itemLayout.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          AudioFile.this.selectedPosition = position;
          AudioFile.this.selectedPath = ((MediaItem)AudioFile.FileAdapter.this.items.get(position)).path;
          final AudioFile activity = AudioFile.this;
          // Item order matters: 0 open, 1 file info, 2 share, 3 delete
          String[] options = new String[4];
          options[0] = activity.openText;
          options[1] = activity.fileInfoText;
          options[2] = activity.shareText;
          options[3] = activity.deleteText;
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.MyDialogTheme);
          builder.setCancelable(true);
          builder.setItems(options, new DialogInterface.OnClickListener()
          {
            public final void onClick(DialogInterface dialog, int which)
            {
              if (which == 0)
              {
                Uri uri = Uri.fromFile(new File(AudioFile.this.audioList.get(AudioFile.this.selectedPosition).path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "audio/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AudioFile.this.startActivity(intent);
                return;
              }
              if (which == 3)
              {
                // Delete asks for confirmation first; the Yes handler does the deletion, and No
                // only dismisses the dialog.
                android.support.v7.app.AlertDialog.Builder confirmBuilder = new android.support.v7.app.AlertDialog.Builder(AudioFile.this, R.style.MyDialogTheme);
                confirmBuilder.setTitle(AudioFile.this.getResources().getString(R.string.delete)).setMessage(Html.fromHtml("<font color='#FFFFFF'>Are you sure you want to delete?</font>")).setPositiveButton(AudioFile.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                  public final void onClick(DialogInterface confirmDialog, int button)
                  {
                    // Reads the path again through selectedPosition at the moment the user
                    // confirms.
                    String path = AudioFile.this.audioList.get(AudioFile.this.selectedPosition).path;
                    File file = new File(path);
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    fileName.substring(0, Math.max(fileName.lastIndexOf('.'), 0));
                    // The file is deleted only if it exists. The media scan that follows lets
                    // MediaStore notice that the file is gone, so a later query no longer returns
                    // it.
                    if (file.exists()) {
                      file.delete();
                    }
                    MediaScannerConnection.scanFile(AudioFile.this, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener()
                    {
                      public final void onScanCompleted(String scannedPath, Uri scannedUri) {}
                    });
                    // Removes the entry from the adapter's own list, so after the notify every
                    // later row moves up one place.
                    AudioFile.this.audioList.remove(AudioFile.this.selectedPosition);
                    AudioFile.this.adapter.notifyDataSetChanged();
                    confirmDialog.dismiss();
                  }
                }).setNegativeButton(AudioFile.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener()
                {
                  public final void onClick(DialogInterface confirmDialog, int button)
                  {
                    confirmDialog.dismiss();
                  }
                }).create().show();
                return;
              }
              if (which == 2)
              {
                Uri uri = Uri.fromFile(new File(AudioFile.this.audioList.get(AudioFile.this.selectedPosition).path));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                AudioFile.this.startActivity(intent);
                return;
              }
              if (which == 1)
              {
                // The info dialog is filled from the file on disk: its name, its size through
                // formatSize, its modification date as day, short month and year, and its absolute
                // path.
                File file = new File(AudioFile.this.audioList.get(AudioFile.this.selectedPosition).path);
                String name = file.getName();
                String absolutePath = file.getAbsolutePath();
                file.length();
                String sizeString = AudioFile.formatSize(file.length());
                String dateString = new SimpleDateFormat("dd MMM yyyy").format(new Date(file.lastModified()));
                final Dialog infoDialog = new Dialog(activity);
                infoDialog.setContentView(R.layout.audiovideocommon);
                infoDialog.setTitle(activity.getResources().getString(R.string.file_info));
                TextView titleView = new TextView(activity);
                titleView.setText("File Detail");
                titleView.setPadding(10, 10, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                infoDialog.setTitle(R.string.Propert);
                TextView sizeView = (TextView)infoDialog.findViewById(R.id.text2);
                TextView dateView = (TextView)infoDialog.findViewById(R.id.text3);
                TextView pathView = (TextView)infoDialog.findViewById(R.id.text4);
                ((TextView)infoDialog.findViewById(R.id.text1)).setText(name);
                sizeView.setText(sizeString);
                dateView.setText(dateString);
                pathView.setText(absolutePath);
                infoDialog.findViewById(R.id.buttondialogok).setOnClickListener(new View.OnClickListener()
                {
                  public final void onClick(View okView)
                  {
                    infoDialog.dismiss();
                  }
                });
                infoDialog.show();
              }
            }
          });
          // This setCancelable(false) replaces the earlier true, so the dialog closes only when an
          // option or Cancel is chosen.
          builder.setCancelable(false).setNegativeButton(AudioFile.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
          {
            public final void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
      });
      return convertView;
    }
  }
  
  /**
   * Cache of one row's child views, kept as that row's tag so that getView does not repeat the
   * findViewById lookups.
   */
  final class FileViewHolder
  {
    TextView titleText;
    TextView durationText;
    TextView dateText;
    TextView sizeText;
    TextView timeText;
    ImageView selectImage;
    ImageView thumbImage;
    ImageView iconImage;
    RelativeLayout itemLayout;
  }
  
  /**
   * AsyncTask without type parameters. onPreExecute and onPostExecute run on the UI thread around
   * the MediaStore query, which runs on a background thread.
   */
  public final class LoadAudioFilesTask
    extends AsyncTask
  {
    private ProgressDialog progressDialog;
    
    private String loadAudioFiles()
    {
      try
      {
        new StringBuilder("bucket_display_name = \"").append(AudioFile.this.folderName).append("\"");
        Uri.parse(new File(AudioFile.this.folderName).getAbsolutePath());
        // Keeps only entries that MediaStore marks as music and whose path lies under
        // MXAudiovideoMixer at the root of external storage. The trailing % also matches files in
        // subfolders, because LIKE's % also matches slashes.
        String selection = "is_music !=0 AND _data LIKE '" + Environment.getExternalStorageDirectory().getPath() + "/MXAudiovideoMixer/%'";
        // Each cursor row becomes a MediaItem, with the newest entries (by date_added) first.
        Cursor cursor = AudioFile.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "title", "_data", "mime_type", "duration", "_size" }, selection, null, "date_added DESC");
        assert cursor != null;
        // An empty result leaves audioList empty, and onPostExecute still attaches an adapter with
        // no rows.
        if (cursor.moveToFirst()) {
          do
          {
            AudioFile.this.audioList.add(new MediaItem(cursor));
          } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
      }
      catch (Exception exception)
      {
        exception.printStackTrace(); }
      return null;
    }
    
    protected final Object doInBackground(Object[] params)
    {
      return loadAudioFiles();
    }
    
    /**
     * Closes the progress dialog, then builds the adapter on the loaded list and attaches it to
     * the list view.
     */
    protected final void onPostExecute(Object result)
    {
      try
      {
        this.progressDialog.cancel();
        AudioFile.this.adapter = new AudioFile.FileAdapter(AudioFile.this, AudioFile.this.audioList);
        AudioFile.this.listView.setAdapter(AudioFile.this.adapter);
        return;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    
    protected final void onPreExecute()
    {
      // The list is replaced before each run, so rows from an earlier load do not carry over.
      AudioFile.this.audioList = new ArrayList();
      try
      {
        this.progressDialog = new ProgressDialog(AudioFile.this);
        this.progressDialog.setMessage(AudioFile.this.getResources().getString(R.string.loading_videos));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        return;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
  }
}
