/*
 * Lists the device's video folders so the user can pick one, then opens that folder's video list.
 * onCreate checks the storage read permission on Android M and above, and starts LoadAlbumsTask
 * either at once or when onRequestPermissionsResult reports a grant; a refusal closes the screen.
 * The task queries the media store off the UI thread and appends one AlbumInfo per named folder,
 * with its video count, to the shared albums list. onPostExecute then hands that list to an
 * AlbumAdapter on the ListView. A tap starts ShowAlbumVideosOther with the folder name, and
 * onActivityResult relays a returned "path" extra to this screen's caller.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class VFile_ItemClickListener extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Created on the first non-empty load and reused by later loads.
     */
    private AlbumAdapter albumAdapter;
    /**
     * Filled by LoadAlbumsTask on its background thread and read on the UI thread; onItemClick
     * indexes it by the clicked position, so the adapter's rows must keep this list's order.
     */
    private ArrayList<AlbumInfo> albums;
    private ListView albumList;
    String bucketName;
    /**
     * Reused by every countVideosInBucket call, which closes it before returning a non-zero count
     * or a zero count from a non-null cursor.
     */
    private Cursor cursor;
    /**
     * Static, and set in onCreate to the most recently created instance.
     */
    public static Activity currentActivity = null;
    /**
     * Tags the storage permission request so onRequestPermissionsResult can recognise its answer.
     */
    final int REQUEST_CODE = 100;
    boolean isRootVisible = true;
    private Toolbar toolbar = null;
    String selectionState = "off";
    String selectedPath;
    ProgressDialog progressDialog;

    /**
     * Shows a blocking progress dialog in onPreExecute, fills albums in doInBackground, then binds
     * the list and dismisses the dialog in onPostExecute.
     */
    public final class LoadAlbumsTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... params) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // These four columns are the only ones read from each grouped row below.
            String[] projection = {"bucket_id", "bucket_display_name", "datetaken", "_data"};
            // The selection closes the WHERE clause early so the rows are grouped to one per bucket
            Cursor albumCursor = VFile_ItemClickListener.this.getContentResolver().query(uri, projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
            // A null cursor or no rows leaves albums empty, so onPostExecute skips the adapter and
            // only dismisses the dialog.
            if (albumCursor != null && albumCursor.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int nameColumn = albumCursor.getColumnIndex("bucket_display_name");
                int dateColumn = albumCursor.getColumnIndex("datetaken");
                int dataColumn = albumCursor.getColumnIndex("_data");
                int bucketIdColumn = albumCursor.getColumnIndex("bucket_id");
                do {
                    String name = albumCursor.getString(nameColumn);
                    String dateTaken = albumCursor.getString(dateColumn);
                    String filePath = albumCursor.getString(dataColumn);
                    long bucketId = albumCursor.getInt(bucketIdColumn);
                    // Rows with a null or empty folder name are dropped and get no entry.
                    if (name != null && name.length() > 0) {
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.bucketId = bucketId;
                        albumInfo.bucketName = name;
                        albumInfo.dateTaken = dateTaken;
                        albumInfo.filePath = filePath;
                        // Runs one extra query per folder on this background thread; five named
                        // folders cost six queries in all.
                        albumInfo.videoCount = VFile_ItemClickListener.this.countVideosInBucket(name);
                        VFile_ItemClickListener.this.albums.add(albumInfo);
                    }
                } while (albumCursor.moveToNext());
            }
            // Closed whether or not any rows were read.
            if (albumCursor != null) {
                albumCursor.close();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // With an empty list, no adapter is created or attached.
            if (VFile_ItemClickListener.this.albums.size() > 0) {
                if (VFile_ItemClickListener.this.albumAdapter == null) {
                    // A new adapter is built only on the first load; later loads notify the
                    // existing adapter and then hand it the list again.
                    VFile_ItemClickListener.this.albumAdapter = new AlbumAdapter(VFile_ItemClickListener.this);
                } else {
                    VFile_ItemClickListener.this.albumAdapter.notifyDataSetChanged();
                }
                VFile_ItemClickListener.this.albumAdapter.setAlbums(VFile_ItemClickListener.this.albums);
                VFile_ItemClickListener.this.albumList.setAdapter(VFile_ItemClickListener.this.albumAdapter);
            }
            try {
                try {
                    // The dialog is dismissed only while it is still showing; if its window is
                    // gone, the IllegalArgumentException is caught below.
                    if (VFile_ItemClickListener.this.progressDialog != null && VFile_ItemClickListener.this.progressDialog.isShowing()) {
                        VFile_ItemClickListener.this.progressDialog.dismiss();
                    }
                    VFile_ItemClickListener.this.progressDialog = null;
                    super.onPostExecute(result);
                } catch (IllegalArgumentException e) {
                    // The dialog may no longer be attached to a window
                } finally {
                    // Runs whether or not dismissing threw, so the next load starts without a
                    // dialog reference.
                    VFile_ItemClickListener.this.progressDialog = null;
                }
            } catch (Exception e) {
                // Ignored, the dialog reference is cleared above
            }
        }

        @Override
        protected final void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it; it stays up until onPostExecute
            // dismisses it.
            VFile_ItemClickListener.this.progressDialog = new ProgressDialog(VFile_ItemClickListener.this);
            VFile_ItemClickListener.this.progressDialog.setMessage("Loading...");
            VFile_ItemClickListener.this.progressDialog.setCancelable(false);
            VFile_ItemClickListener.this.progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Counts media-store videos whose folder display name equals the given name, binding the name
     * as a selection argument so no quoting is needed. Returns 0 for a null cursor, an empty
     * result or any exception, and as a side effect overwrites the bucketName field.
     */
    public final int countVideosInBucket(String name) {
        try {
            this.bucketName = name;
            this.cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{this.bucketName}, "datetaken DESC");
            if (this.cursor != null && this.cursor.getCount() > 0) {
                int count = this.cursor.getCount();
                this.cursor.close();
                return count;
            }
            if (this.cursor != null) {
                this.cursor.close();
                return 0;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request code 100 is relayed; any other result leaves this
        // screen open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The "path" extra is copied as is into this activity's own result before it finishes.
            String path = data.getStringExtra("path");
            Intent result = new Intent();
            result.putExtra("path", path);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vfile);
        currentActivity = this;
        this.albumList = (ListView) findViewById(R.id.listViewAlbum);
        // Created before any load starts, because LoadAlbumsTask appends to this list rather than
        // creating its own.
        this.albums = new ArrayList<>();
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(R.string.ChooseFolder);
        setSupportActionBar(this.toolbar);
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.albumList.setOnItemClickListener(this);
        // Below Android M the permission is granted at install time, so loading starts
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadAlbumsTask().execute(new String[0]);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request; loading then waits for
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this.REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this.REQUEST_CODE);
            }
        } else {
            new LoadAlbumsTask().execute(new String[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Stored in the field as well as sent to the next screen.
        this.bucketName = this.albums.get(position).bucketName;
        this.isRootVisible = false;
        this.selectionState = "on";
        Intent intent = new Intent(this, ShowAlbumVideosOther.class);
        // The next screen reads the folder under the key "Bucket name" and the path under
        // "passingvariable2".
        intent.putExtra("Bucket name", this.bucketName);
        Bundle bundle = new Bundle();
        bundle.putString("passingvariable2", this.selectedPath);
        intent.putExtras(bundle);
        System.out.println(this.bucketName);
        startActivity(intent);
        System.out.println(this.bucketName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes are ignored.
        if (requestCode != this.REQUEST_CODE) {
            return;
        }
        // An empty grantResults array counts as a refusal, so the screen closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new LoadAlbumsTask().execute(new String[0]);
        } else {
            finish();
        }
    }
}
