/*
 * Shows the videos of one media-store bucket as a tappable list and hands a chosen video on to
 * VideoCut. onCreate reads the bucket from the "Bucket name" extra and starts VideoListLoader. The
 * loader queries MediaStore off the main thread behind a non-cancelable progress dialog and
 * refills the static videoItems list. When it finishes, it builds a VideoAdapter over that list
 * and attaches it to the ListView. Each row's click stores the video's path and position and opens
 * VideoCut. When an OK result with request code 1000 comes back, its "path" is returned to this
 * activity's own caller.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.annotation.SuppressLint;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ShowAlbumVideosOther extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Holds the most recently created instance; it is assigned in onCreate and not cleared
	 * anywhere in this class.
	 */
	public static Activity activeInstance;
	static String selectedVideoPath;
	/**
	 * Static and shared: VideoListLoader replaces it with a fresh list, and the adapter is built
	 * over whichever list exists when loading finishes.
	 */
	static ArrayList<VideoItem> videoItems;
	ListView albumGrid;
	String bucketName;
	int selectedPosition;
	ThumbnailLoader thumbnailLoader;
	Toolbar toolbar;
	ShowAlbumVideosOther.VideoAdapter adapter;

	/**
	 * Picks the 1024-power unit from the base-1024 logarithm and prints at most one decimal. For
	 * example, 1536 gives a log ratio of about 1.06, so group 1, and 1536/1024 = 1.5 prints as
	 * "1.5 KB". Zero or negative sizes return "0" with no unit.
	 */
	public static String formatFileSize(long size)
	{
		if (size <= 0L)
			return "0";
		double bytes = size;
		int digitGroups = (int)(Math.log10(bytes) / Math.log10(1024.0D));
		return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024.0D, digitGroups)) + " " + new String[] { "B", "KB", "MB", "GB", "TB" }[digitGroups];
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each wrapped to its range. For example,
	 * 3,725,000 ms gives 1 h, then 62 min mod 60 = 2 and 3725 s mod 60 = 5, so "01:02:05". Hours
	 * wrap at 24, so 25 hours prints as "01:00:00".
	 */
	public static String formatDuration(long duration)
	{
		int hours = (int)TimeUnit.MILLISECONDS.toHours(duration) % 24;
		int minutes = (int)TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
		int seconds = (int)TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
		return String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds) });
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1000 with RESULT_OK is handled: the returned "path" is passed on
		// to this activity's caller and this screen closes.
		if ((requestCode == 1000) && (resultCode == RESULT_OK))
		{
			String path = data.getStringExtra("path");
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showalbumvideos);
		activeInstance = this;
		this.albumGrid = ((ListView)findViewById(R.id.album_wise_images_gridview));
		this.toolbar = ((Toolbar)findViewById(R.id.tool_bar));
		this.toolbar.setTitle(R.string.ChooseVideo);
		setSupportActionBar(this.toolbar);
		android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		this.albumGrid.setItemsCanFocus(true);
		this.thumbnailLoader = new ShowAlbumVideosOther.ThumbnailLoader();
		// getExtras() must be non-null here; the bucket name later becomes the bound selection
		// argument of the MediaStore query.
		this.bucketName = getIntent().getExtras().getString("Bucket name");
		this.albumGrid.setOnItemClickListener(this);
		// The list starts empty, and adapter stays null until the loader's onPostExecute creates
		// it.
		videoItems = new ArrayList();
		new ShowAlbumVideosOther.VideoListLoader().execute(new String[0]);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// android.R.id.home is the toolbar Up button, which acts like Back.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches a MINI_KIND thumbnail for each item in order and refreshes the list after
	 * each one. onProgressUpdate uses the adapter, so this must only run after VideoListLoader has
	 * set it.
	 */
	final class ThumbnailLoader extends AsyncTask
	{
		Bitmap thumbnail;

		ThumbnailLoader()
		{
		}

		protected final Object doInBackground(Object[] params)
		{
			for (int i = 0; i < videoItems.size(); i++)
			{
				// Writes each bitmap into its item in place, then publishes one progress update
				// per item so the list redraws as thumbnails arrive.
				this.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), ((VideoItem)videoItems.get(i)).id, MediaStore.Video.Thumbnails.MINI_KIND, null);
				((VideoItem)videoItems.get(i)).thumbnail = this.thumbnail;
				publishProgress(new Void[0]);
			}
			return null;
		}

		protected final void onProgressUpdate(Object[] values)
		{
			super.onProgressUpdate(values);
			ShowAlbumVideosOther.this.adapter.notifyDataSetChanged();
		}
	}

	final class ViewHolder
	{
		ImageView icon;
		TextView dateText;
		TextView durationText;
		RelativeLayout itemLayout;
		ImageView selectImage;
		TextView sizeText;
		ImageView thumbImage;
		TextView timeText;
		TextView titleText;

		ViewHolder()
		{
		}
	}

	/**
	 * Binds VideoItem rows to the showalbumvideos layout, reusing row views through ViewHolder
	 * tags; item ids are simply list positions.
	 */
	public final class VideoAdapter extends BaseAdapter
	{
		RelativeLayout clickedView;
		private final Context context;
		private final ArrayList<VideoItem> videos;

		public VideoAdapter(Context context, ArrayList<VideoItem> videos)
		{
			this.context = context;
			this.videos = videos;
		}

		public final int getCount()
		{
			return this.videos.size();
		}

		public final Object getItem(int position)
		{
			return this.videos.get(position);
		}

		public final long getItemId(int position)
		{
			return position;
		}

		@SuppressLint({ "WrongConstant" })
		public final View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder viewholder;
			View row;
			// A new row is inflated and its child views are looked up once, then cached in the tag
			// so recycled rows skip findViewById.
			if (view == null) {
				viewholder = new ViewHolder();
				View convertView =
					((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.showalbumvideos, null);
				viewholder.titleText = ((TextView)convertView.findViewById(R.id.title));
				viewholder.durationText = ((TextView)convertView.findViewById(R.id.durations));
				viewholder.dateText = ((TextView)convertView.findViewById(R.id.date));
				viewholder.sizeText = ((TextView)convertView.findViewById(R.id.size));
				viewholder.timeText = ((TextView)convertView.findViewById(R.id.time));
				viewholder.selectImage = ((ImageView)convertView.findViewById(R.id.select_image));
				viewholder.thumbImage = ((ImageView)convertView.findViewById(R.id.thumbimage));
				viewholder.icon = ((ImageView)convertView.findViewById(R.id.imageView55));
				viewholder.itemLayout = ((RelativeLayout)convertView.findViewById(R.id.ll1));
				convertView.setTag(viewholder);
			row=convertView;
		}
			else
			{
				viewholder = (ViewHolder)view.getTag();
				row=view;
			}
			final VideoItem videoitem = (VideoItem)getItem(position);
			// The listener is replaced on every bind, so a recycled row opens the video at its
			// current position rather than the one it was created for.
			viewholder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View view )
				{
					clickedView=(RelativeLayout)view;
					selectedVideoPath = videos.get(position).path;
					selectedPosition = position;

					// Opened with startActivity, passing the path as "videopath" and the list
					// index as "position".
					Intent intent = new Intent(ShowAlbumVideosOther.this, VideoCut.class);
					intent.putExtra("videopath", selectedVideoPath);
					intent.putExtra("position", position);
					startActivity(intent);

				}

			});


			if(videoitem.path!=null) {
				// Shows any cached thumbnail first, then asks Glide to load from the file itself.
				viewholder.thumbImage.setImageBitmap(videoitem.thumbnail);
				// Glide scales the image to 200x200 with center crop and shows the grey video icon
				// until loading completes.
				Glide.with(ShowAlbumVideosOther.this).load(Uri.fromFile(new File(videoitem.path)))
						.apply(new com.bumptech.glide.request.RequestOptions().override(200, 200).centerCrop().placeholder(ShowAlbumVideosOther.this.getResources().getDrawable(R.drawable.ic_file_video_grey600_36dp))).into
						(viewholder.thumbImage);
			}
			viewholder.titleText.setText(videoitem.title);

			viewholder.titleText.setText(videoitem.title);
			// File.lastModified returns 0 for a missing file, so such a row would show the start
			// of the epoch.
			Date lastModDate = new Date(new File(videoitem.path).lastModified());


			// Full month name, two-digit day and four-digit year, taken from the file's
			// modification time.
			DateFormat date = new SimpleDateFormat("MMMM dd, yyyy");

			String datetext = date.format(lastModDate);



			// Twelve-hour clock with an AM/PM marker, from the same timestamp as the date.
			DateFormat time = new SimpleDateFormat("hh:mm aaa");
			String timeText = time.format(lastModDate);
			viewholder.dateText.setText(datetext);
			// Size goes through formatFileSize and duration through formatDuration, so both follow
			// the unit and wrapping rules above.
			viewholder.sizeText.setText(ShowAlbumVideosOther.formatFileSize(videoitem.size));
			String videoDuration=ShowAlbumVideosOther.formatDuration(videoitem.duration);
			viewholder.durationText.setText(videoDuration);

			viewholder.titleText.setText(videoitem.title);
			viewholder.dateText.setText(datetext);
			viewholder.timeText.setText(timeText);
			viewholder.durationText.setText(videoDuration);


			return row;
		}
	}

	/**
	 * Loads the bucket's videos in three steps. onPreExecute shows a blocking dialog, then
	 * doInBackground runs the query. Finally onPostExecute, on the main thread, dismisses the
	 * dialog and installs the adapter.
	 */
	public final class VideoListLoader extends AsyncTask
	{
		private ProgressDialog progressDialog;

		private String queryVideos()
		{
			try
			{
				// Matches rows whose bucket_display_name equals the bucket name, passed as a bound
				// argument rather than concatenated into the string.
				String selection = "bucket_display_name" + " = ?";
				Uri.parse(new File(ShowAlbumVideosOther.this.bucketName).getAbsolutePath());
				videoItems = new ArrayList();
				String[] projection = { "_id", "title", "_data", "mime_type", "duration", "_size", "_data" };
				String[] thumbnailProjection = { "_data" };
				// Results are ordered by datetaken descending, so the newest videos come first.
				Cursor cursor = ShowAlbumVideosOther.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
						selection, new String[] { ShowAlbumVideosOther.this.bucketName }, "datetaken DESC");
				// moveToFirst is false for an empty result, so no items are added and the list
				// stays empty.
				if ((cursor != null) && (cursor.moveToFirst())) {
					do {
						Cursor thumbnailCursor = ShowAlbumVideosOther.this.getContentResolver().query
							(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection,
								"1=" + cursor.getInt(cursor.getColumnIndex("_id")), null, null);
						// VideoItem reads its fields from the cursor's current row.
						videoItems.add(new VideoItem(cursor));
						thumbnailCursor.close();
					}
					while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			catch (Exception e) {
				// Any failure is only logged; items added before it stay in the list, and
				// onPostExecute still builds the adapter over them.
				e.printStackTrace();
			}
			// Always returns null; the results reach onPostExecute through the static videoItems
			// list instead.
			return null;
		}

		protected final Object doInBackground(Object[] params)
		{
			return queryVideos();
		}

		protected final void onPostExecute(Object result)
		{
			try
			{
				// Runs only after the query has finished, so the dialog closes just as the list
				// appears.
				this.progressDialog.cancel();
				ShowAlbumVideosOther.this.adapter = new VideoAdapter(ShowAlbumVideosOther.this, videoItems);
				ShowAlbumVideosOther.this.albumGrid.setAdapter(ShowAlbumVideosOther.this.adapter);
				ShowAlbumVideosOther.this.albumGrid.invalidateViews();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		protected final void onPreExecute()
		{
			try
			{
				this.progressDialog = new ProgressDialog(ShowAlbumVideosOther.this);
				this.progressDialog.setMessage(ShowAlbumVideosOther.this.getResources().getString(R.string.loading_videos));
				// Non-cancelable, so the user waits until onPostExecute closes it.
				this.progressDialog.setCancelable(false);
				this.progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
