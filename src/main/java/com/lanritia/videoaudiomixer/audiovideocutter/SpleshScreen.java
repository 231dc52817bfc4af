/*
 * Shows a full-screen splash for two seconds, then opens MainActivity and finishes itself.
 * Meanwhile SplashLoadTask asks the FFmpeg library to load its binary. The timer does not wait for
 * that load, so MainActivity may start before it completes.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class SpleshScreen extends Activity {

	final class SplashLoadTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			try {
				com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(SpleshScreen.this);
				ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {
					public void onFailure() {
						// A load failure is only reported with a long toast; the app still moves
						// on to MainActivity.
						Toast.makeText(SpleshScreen.this, "ffpmepg not supported" + "", Toast.LENGTH_LONG).show();
					}

					public void onSuccess() {
					}
				});
				return null;
			} catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
				// An unsupported device is ignored here without any message.
				return null;
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// to hide the title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// to  hide the status bar
		setContentView(R.layout.splesh_screen);
		
		new SplashLoadTask().execute(new Object[0]);
		
		final Intent intent = new Intent(this, MainActivity.class);
		// Calling finish after startActivity removes the splash from the back stack, so Back from
		// MainActivity does not return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity
				startActivity(intent);
				// close this activity
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
