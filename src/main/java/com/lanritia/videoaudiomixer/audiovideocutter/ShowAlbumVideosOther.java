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
	public static Activity activeInstance;
	static String selectedVideoPath;
	static ArrayList<VideoItem> videoItems;
	ListView albumGrid;
	String bucketName;
	int selectedPosition;
	ThumbnailLoader thumbnailLoader;
	Toolbar toolbar;
	ShowAlbumVideosOther.VideoAdapter adapter;

	/**
	 * Formats a byte count with a 1024 base and at most one decimal, e.g. 1536 gives log1024 ≈
	 * 1.06, unit index 1, "1.5 KB". Zero or negative sizes return "0" with no unit, which also
	 * keeps log10 away from zero and negative input.
	 */
	public static String formatFileSize(long paramLong)
	{
		if (paramLong <= 0L)
			return "0";
		double d = paramLong;
		int i = (int)(Math.log10(d) / Math.log10(1024.0D));
		return new DecimalFormat("#,##0.#").format(d / Math.pow(1024.0D, i)) + " " + new String[] { "B", "KB", "MB", "GB", "TB" }[i];
	}

	/**
	 * Formats milliseconds as HH:MM:SS, e.g. 3,725,000 ms gives "01:02:05". Hours wrap every 24,
	 * so a 25-hour length shows as "01".
	 */
	public static String formatDuration(long paramLong)
	{
		int i = (int)TimeUnit.MILLISECONDS.toHours(paramLong) % 24;
		int l= (int)TimeUnit.MILLISECONDS.toMinutes(paramLong) % 60;
		int m = (int)TimeUnit.MILLISECONDS.toSeconds(paramLong) % 60;
		return String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(i), Integer.valueOf(l), Integer.valueOf(m) });
	}

	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
	{
		// Only request code 1000 with RESULT_OK is handled: the returned "path" is passed on
		// to this activity's caller and this screen closes.
		if ((paramInt1 == 1000) && (paramInt2 == RESULT_OK))
		{
			String str = paramIntent.getStringExtra("path");
			Intent localIntent = new Intent();
			localIntent.putExtra("path", str);
			setResult(RESULT_OK, localIntent);
			finish();
		}
	}

	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_showalbumvideos);
		// Kept in a static field so other screens can reach the current instance.
		activeInstance = this;
		this.albumGrid = ((ListView)findViewById(R.id.album_wise_images_gridview));
		this.toolbar = ((Toolbar)findViewById(R.id.tool_bar));
		this.toolbar.setTitle(R.string.ChooseVideo);
		setSupportActionBar(this.toolbar);
		android.support.v7.app.ActionBar localActionBar = getDelegate().getSupportActionBar();
		if (localActionBar != null)
			localActionBar.setDisplayHomeAsUpEnabled(true);
		this.albumGrid.setItemsCanFocus(true);
		this.thumbnailLoader = new ShowAlbumVideosOther.ThumbnailLoader();
		// The album is chosen by the "Bucket name" extra, and the intent must carry extras or this
		// throws.
		this.bucketName = getIntent().getExtras().getString("Bucket name");
		this.albumGrid.setOnItemClickListener(this);
		// The static list is emptied before the loader refills it.
		videoItems = new ArrayList();
		new ShowAlbumVideosOther.VideoListLoader().execute(new String[0]);
	}

	public boolean onCreateOptionsMenu(Menu paramMenu)
	{
		return true;
	}

	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
	{
	}

	public boolean onOptionsItemSelected(MenuItem paramMenuItem)
	{
		paramMenuItem.getItemId();
		// android.R.id.home is the toolbar Up button, which acts like Back.
		if (paramMenuItem.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(paramMenuItem);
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

		protected final Object doInBackground(Object[] paramArrayOfObject)
		{
			for (int i = 0; i < videoItems.size(); i++)
			{
				this.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), ((VideoItem)videoItems.get(i)).id, MediaStore.Video.Thumbnails.MINI_KIND, null);
				((VideoItem)videoItems.get(i)).thumbnail = this.thumbnail;
				publishProgress(new Void[0]);
			}
			return null;
		}

		protected final void onProgressUpdate(Object[] paramArrayOfVoid)
		{
			super.onProgressUpdate((Void[])paramArrayOfVoid);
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

	public final class VideoAdapter extends BaseAdapter
	{
		RelativeLayout clickedView;
		private final Context context;
		private final ArrayList<VideoItem> videos;

		public VideoAdapter(Context paramContext, ArrayList<VideoItem> paramVideoItems)
		{
			this.context = paramContext;
			this.videos = paramVideoItems;
		}

		public final int getCount()
		{
			return this.videos.size();
		}

		public final Object getItem(int paramInt)
		{
			return this.videos.get(paramInt);
		}

		public final long getItemId(int paramInt)
		{
			return paramInt;
		}

		@SuppressLint({ "WrongConstant" })
		public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
		{
			ViewHolder viewholder;
			View convertView1;
			// Standard holder pattern: views are looked up once per inflated row and reused
			// through the tag.
			if (paramView == null) {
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
			convertView1=convertView;
		}
			else
			{
				viewholder = (ViewHolder)paramView.getTag();
				convertView1=paramView;
			}
			final VideoItem videoitem = (VideoItem)getItem(paramInt);
			// The listener is set again on every bind, so it always uses the position this row
			// currently shows. That item's path and position go to VideoCut.
			viewholder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				public final void onClick(View view )
				{
					clickedView=(RelativeLayout)view;
					selectedVideoPath = ((VideoItem)videos.get(paramInt)).path;
					selectedPosition = paramInt;

					Intent intent = new Intent(ShowAlbumVideosOther.this, VideoCut.class);
					intent.putExtra("videopath", selectedVideoPath);
					intent.putExtra("position", paramInt);
					startActivity(intent);

				}

			});


			if(videoitem.path!=null) {
				// Shows any cached thumbnail first, then asks Glide to load from the file itself.
				viewholder.thumbImage.setImageBitmap(videoitem.thumbnail);
				Glide.with(ShowAlbumVideosOther.this).load(Uri.fromFile(new File(videoitem.path)))
						.apply(new com.bumptech.glide.request.RequestOptions().override(200, 200).centerCrop().placeholder(ShowAlbumVideosOther.this.getResources().getDrawable(R.drawable.ic_file_video_grey600_36dp))).into
						(viewholder.thumbImage);
			}
			viewholder.titleText.setText(videoitem.title);
			String[] str=videoitem.path.substring(videoitem.path.lastIndexOf("/")+1).split("\\.(?=[^\\.]+$)");

			viewholder.titleText.setText(videoitem.title);
			Date lastModDate = new Date(new File(videoitem.path).lastModified());


			// Full month name, two-digit day and four-digit year, followed below by 12-hour time
			// with an AM/PM marker, both in the default locale and taken from the file's
			// last-modified time.
			DateFormat date = new SimpleDateFormat("MMMM dd, yyyy");

			String datetext = date.format(lastModDate);



			DateFormat time = new SimpleDateFormat("hh:mm aaa");
			String timeText = time.format(lastModDate);
			viewholder.dateText.setText(datetext);
			viewholder.sizeText.setText(ShowAlbumVideosOther.formatFileSize(videoitem.size));
			String videoDuration=ShowAlbumVideosOther.formatDuration(videoitem.duration);
			viewholder.durationText.setText(videoDuration);

			viewholder.titleText.setText(videoitem.title);
			viewholder.dateText.setText(datetext);
			viewholder.timeText.setText(timeText);
			viewholder.durationText.setText(videoDuration);


			return convertView1;
		}
	}

	public final class VideoListLoader extends AsyncTask
	{
		private ProgressDialog progressDialog;

		private String queryVideos()
		{
			try
			{
				// Selects videos whose bucket display name equals bucketName, passed as a bound
				// argument, newest first by date taken.
				String str1 = "bucket_display_name" + " = ?";
				Uri.parse(new File(ShowAlbumVideosOther.this.bucketName).getAbsolutePath());
				videoItems = new ArrayList();
				String[] arrayOfString1 = { "_id", "title", "_data", "mime_type", "duration", "_size", "_data" };
				String[] arrayOfString2 = { "_data" };
				Cursor localCursor1 = ShowAlbumVideosOther.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOfString1,
						str1, new String[] { ShowAlbumVideosOther.this.bucketName }, "datetaken DESC");
				if ((localCursor1 != null) && (localCursor1.moveToFirst())) {
					do {
						Cursor localCursor2 = ShowAlbumVideosOther.this.getContentResolver().query
							(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, arrayOfString2,
								"1=" + localCursor1.getInt(localCursor1.getColumnIndex("_id")), null, null);
						// VideoItem reads its fields from the current cursor row, so it must be
						// built before moveToNext.
						videoItems.add(new VideoItem(localCursor1));
						localCursor2.close();
					}
					while (localCursor1.moveToNext());
				}
				if (localCursor1 != null) {
					localCursor1.close();
				}
			}
			catch (Exception localException2) {
				localException2.printStackTrace();
			}
			return null;
		}

		protected final Object doInBackground(Object[] paramArrayOfObject)
		{
			return queryVideos();
		}

		protected final void onPostExecute(Object paramObject)
		{
			try
			{
				this.progressDialog.cancel();
				// The adapter wraps the static list directly, and later changes show up after
				// notifyDataSetChanged.
				ShowAlbumVideosOther.this.adapter = new VideoAdapter(ShowAlbumVideosOther.this, videoItems);
				ShowAlbumVideosOther.this.albumGrid.setAdapter(ShowAlbumVideosOther.this.adapter);
				ShowAlbumVideosOther.this.albumGrid.invalidateViews();
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}

		protected final void onPreExecute()
		{
			try
			{
				this.progressDialog = new ProgressDialog(ShowAlbumVideosOther.this);
				this.progressDialog.setMessage(ShowAlbumVideosOther.this.getResources().getString(R.string.loading_videos));
				// Not cancelable, so the user waits until onPostExecute dismisses it.
				this.progressDialog.setCancelable(false);
				this.progressDialog.show();
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}
	}
}
