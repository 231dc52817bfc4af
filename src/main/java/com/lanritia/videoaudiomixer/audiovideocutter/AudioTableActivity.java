/*
 * Lets the user pick an audio track from all audio that MediaStore knows on external storage, and
 * returns its path to the calling activity. onCreate starts LoadAudioListTask, which fills the
 * static list in the background and then attaches an AudioListAdapter that reads that same static
 * list. Tapping a row returns "path" together with a neighbouring track as "path2" and closes the
 * screen. An OK result for request code 20 is passed back to the caller unchanged.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioTableActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {
	private Toolbar toolbar;
	ListView listView;
	Cursor cursor;
	/**
	 * Shared by the activity, the adapter and the task; it is replaced at the start of every load.
	 */
	static ArrayList<AudioEntry> list;
	static String key;

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatDuration(long duration) {
		int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
		String hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		return hms;
	}

	/**
	 * digitGroups is floor(log1024 size). For example, 5,000 bytes gives 3.70 / 3.01 ≈ 1.23, so 1;
	 * then 5000 / 1024 ≈ 4.88, which formats as "4.9 KB". Sizes of zero or less return "0".
	 */
	public static String formatFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " "
				+ units[digitGroups];
	}

	/**
	 * An OK result for request 20 has its path copied into this activity's own result, and the
	 * activity then finishes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			Intent i = new Intent();
			i.putExtra("path", path);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audiotable);
		listView = findViewById(R.id.listView);
		this.toolbar = findViewById(R.id.tool_bar);
		this.toolbar.setTitle(getResources().getString(R.string.ChooseAudio));
		setSupportActionBar(this.toolbar);
		android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		AudioTableActivity.this.listView.setOnItemClickListener(this);
		new LoadAudioListTask().execute(new Void[0]);

	}

	/**
	 * Returns true without inflating anything, so the options menu stays empty.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * "path2" holds the next entry, or the previous one when the last row is tapped. For example,
	 * with 5 entries, tapping index 4 returns index 3; with one entry, max(-1, 0) makes both
	 * extras the same track.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent i = new Intent();
		i.putExtra("path", AudioTableActivity.list.get(position).path);
		// The neighbouring entry is returned as a second track
		if (AudioTableActivity.list.size() - 1 == position) {
			i.putExtra("path2", AudioTableActivity.list.get(Math.max(position - 1, 0)).path);
		} else {
			i.putExtra("path2", AudioTableActivity.list.get(position + 1).path);
		}
		setResult(RESULT_OK, i);
		finish();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Reads the static list directly, not a list it owns; getItem returns the position itself, not
	 * the entry.
	 */
	public class AudioListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater = (LayoutInflater) AudioTableActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public AudioListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return AudioTableActivity.list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			AudioRowHolder holder;
			if (convertView == null) {
				holder = new AudioRowHolder();
				convertView = this.inflater.inflate(R.layout.misic_arcade, null);
				holder.iconImage = convertView.findViewById(R.id.imageView1);
				holder.titleText = convertView.findViewById(R.id.textView1);
				holder.durationText = convertView.findViewById(R.id.textView2);
				holder.sizeText = convertView.findViewById(R.id.size1);
				convertView.setTag(holder);
			} else {
				holder = (AudioRowHolder) convertView.getTag();
			}
			String name = list.get(position).title;
			String size = formatFileSize(list.get(position).size);
			String duration = formatDuration((long) ((int) list.get(position).duration));
			holder.titleText.setText(name);
			holder.sizeText.setText(size);
			holder.durationText.setText(duration);
			// Records in the holder which position the recycled row shows now.
			holder.position = position;
			return convertView;
		}

		final class AudioRowHolder {
			int position;
			ImageView iconImage;
			TextView durationText;
			TextView titleText;
			TextView sizeText;
		}
	}

        public class LoadAudioListTask extends AsyncTask<Void, Void, Void> {
	    ProgressDialog progressDialog;

	    protected void onPreExecute() {
		super.onPreExecute();
		// The list is replaced on the UI thread before the background query starts.
		AudioTableActivity.list = new ArrayList<AudioEntry>();
		this.progressDialog = new ProgressDialog(AudioTableActivity.this);
	    }

	    protected Void doInBackground(Void... params) {
		System.gc();
		// Queries every external audio entry with no filter and no sort order, so rows arrive in
		// the provider's default order.
		AudioTableActivity.this.cursor = AudioTableActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "mime_type", "_size", "duration"}, null, null, null);
		// A null cursor leaves the list empty, and the adapter is still attached, with no rows.
		if (AudioTableActivity.this.cursor != null) {
		    if (AudioTableActivity.this.cursor.moveToFirst()) {
			do {
			    AudioTableActivity.list.add(new AudioEntry(AudioTableActivity.this.cursor));
			} while (AudioTableActivity.this.cursor.moveToNext());
		    }
		    AudioTableActivity.this.cursor.close();
		}
		return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
		super.onPostExecute(result);
// The adapter is attached only after the list is complete, because getCount reads the static
// list's size directly.
AudioTableActivity.this.listView.setAdapter(new AudioListAdapter(getApplicationContext()));
	    }
	}

}
