/*
 * Same folder picker as VFile, but a tapped folder opens ShowAlbumVideosNext instead of
 * ShowAlbumVideos. onCreate builds the toolbar and list, then runs SecondaryBucketLoadTask at once
 * below Android M or after READ_EXTERNAL_STORAGE is granted, finishing when it is refused. The
 * task gathers one AlbumInfo per named folder, counting each folder's videos with
 * countVideosInBucket, and onPostExecute hands them to an AlbumAdapter and drops the progress
 * dialog. A successful result with request code 100 has its "path" extra passed back to the caller
 * before the activity finishes.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class VFileOtherItemClickListener extends android.support.v7.app.AppCompatActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Holds whichever instance ran onCreate last.
	 */
	public static Activity currentActivity;
	private Toolbar toolbar;
	String selectedBucket;

	private Cursor cursor = null;
	/**
	 * Must stay a constant expression: it is the case label in onRequestPermissionsResult and
	 * matches the literal 100 in onActivityResult.
	 */
	final int requestCode = 100;
	private AlbumAdapter bucketAdapter;
	private ListView listView;
	/**
	 * Positions in this list are what onItemClick receives; the load task only appends to it.
	 */
	private ArrayList<AlbumInfo> buckets;
	String passedValue;
	ProgressDialog loadingDialog;

	boolean showAllBuckets = true;
	String selectionState = "off";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vfile);

		currentActivity = this;

		listView = (ListView) findViewById(R.id.listViewAlbum);
		buckets = new ArrayList<AlbumInfo>();

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		// The title is resolved to a string here, while VFile passes the resource id; the toolbar
		// shows the same text either way.
		toolbar.setTitle(getResources().getString(R.string.ChooseFolder));
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		listView.setOnItemClickListener(this);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			new SecondaryBucketLoadTask().execute();
			return;
		}
		// Without the permission nothing loads now; both request paths below return and leave
		// loading to onRequestPermissionsResult.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[] {
								Manifest.permission.READ_EXTERNAL_STORAGE },
						requestCode);
				return;
			}
			android.support.v4.app.ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					requestCode);
			return;
		}

		new SecondaryBucketLoadTask().execute();

	}

	/**
	 * Counts videos in the named folder by running a full query and reading getCount; a folder
	 * holding 7 videos gives a 7-row cursor and returns 7. It yields 0 for an empty or null cursor
	 * and for any exception, and each call replaces selectedBucket and the cursor field.
	 */
	public final int countVideosInBucket(String bucketName) {
		int i = 0;

		try {
			selectedBucket = bucketName;
			String selection = "bucket_display_name = ?";
			String[] selectionArgs = { selectedBucket };
			String[] columns = null;
			String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
			cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					selection, selectionArgs, sortOrder);
			if (cursor != null && cursor.getCount() > 0) {
				i = cursor.getCount();
				cursor.close();
				return i;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public final class SecondaryBucketLoadTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			String bucketDisplayName = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
			String dateTaken = MediaStore.Video.Media.DATE_TAKEN;
			String data = MediaStore.Video.Media.DATA;
			String id = MediaStore.Video.Media._ID;
			String bucketID = MediaStore.Video.Media.BUCKET_ID;
			// Bucket ID and display name must stay first and second, since the grouping in the
			// selection names columns 1 and 2.
			String[] projections = { bucketID, bucketDisplayName, dateTaken,
					data };
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			// the selection closes the WHERE clause early so that one row per bucket comes back
			Cursor cursor = getContentResolver().query(uri, projections,
					"1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
			// moveToFirst is false on an empty result, in which case the list stays empty.
			if (cursor.moveToFirst()) {
				int bucketNameIndex = cursor.getColumnIndex(bucketDisplayName);
				int dateTakenIndex = cursor.getColumnIndex(dateTaken);
				int dataIndex = cursor.getColumnIndex(data);
				int idIndex = cursor.getColumnIndex(id);
				int bucketIDIndex = cursor.getColumnIndex(bucketID);
				do {
					String name = cursor.getString(bucketNameIndex);
					String date = cursor.getString(dateTakenIndex);
					String filePath = cursor.getString(dataIndex);
					// The bucket ID is read with getInt and widened to long.
					long folderId = cursor.getInt(bucketIDIndex);
					// Folders with a null or empty name are left out.
					if (name != null && name.length() > 0) {
						AlbumInfo albumInfo = new AlbumInfo();
						albumInfo.bucketId = folderId;
						albumInfo.bucketName = name;
						albumInfo.dateTaken = date;
						albumInfo.filePath = filePath;
						albumInfo.videoCount = countVideosInBucket(name);
						buckets.add(albumInfo);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// result is always null, because doInBackground returns null.
			// When no folders are found, no adapter is set and the list stays empty.
			if (buckets.size() > 0) {
				// The first run creates the adapter; later runs reuse it, and setAlbums plus
				// setAdapter show the new list.
				if (bucketAdapter == null) {
					bucketAdapter = new AlbumAdapter(
							VFileOtherItemClickListener.this);
				} else {
					bucketAdapter.notifyDataSetChanged();
				}
				bucketAdapter.setAlbums(buckets);
				listView.setAdapter(bucketAdapter);
			}
			// Any exception while dismissing is dropped, and finally clears the reference so a
			// later run starts fresh.
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			} finally {
				loadingDialog = null;
				super.onPostExecute(result);
			}
		}

		@Override
		protected final void onPreExecute() {
			loadingDialog = new ProgressDialog(VFileOtherItemClickListener.this);
			loadingDialog.setMessage("Loading...");
			// setCancelable(false) keeps Back from closing the dialog while loading.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("path", path);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tap position indexes buckets, and the chosen folder's name is sent under "Bucket
		// name".
		selectedBucket = buckets.get(position).bucketName;
		showAllBuckets = false;
		selectionState = "on";

		Intent intent = new Intent(this, ShowAlbumVideosNext.class);
		Bundle bundle = new Bundle();
		intent.putExtra("Bucket name", selectedBucket);
		bundle.putString("passingvariable2", passedValue);
		intent.putExtras(bundle);
		System.out.println(selectedBucket);

		startActivity(intent);

		System.out.println(selectedBucket);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
        	onBackPressed();
            return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String[] permissions,
			int[] grantResults) {
		switch (reqCode) {
		case requestCode: {
			// A denied or interrupted request (empty grantResults) ends the activity rather than
			// showing an empty list.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new SecondaryBucketLoadTask().execute();
			} else {
				finish();
			}
			break;

		}
		}
	}
}
