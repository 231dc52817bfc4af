/*
 * Lets the user pick a time range of one audio file, play it back with a live waveform, and cut
 * that range into a new MP3 with ffmpeg. The audio comes either from a path passed in the
 * launching intent or from an index into the shared list of another activity. Range-bar callbacks
 * keep the selected start and end in milliseconds and also as ffmpeg time strings, and the
 * play/pause logic and the 100 ms ticker both use that range. The options action starts a task
 * that runs ffmpeg on its own thread. A callback then parses ffmpeg's log into dialog progress
 * and, on success, returns the file to the caller or scans it and opens the audio list.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class AudioSystem extends android.support.v7.app.AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.RangeChangeListener {

    /**
     * Request code for the RECORD_AUDIO prompt; onRequestPermissionsResult only acts on this
     * value.
     */
    final int permissionRequestCode = 9;
    SeekBar seekBar, playbackSeekBar;
    TextView fileNameView, minDurText, endTimeText, currentTimeText;
    /**
     * startTime and trimDuration hold "HH:MM:SS.mmm" strings that are passed directly as ffmpeg's
     * -ss and -t values; outputPath is the MP3 that ffmpeg writes.
     */
    String sourceFileName, outputPath, fileName,startTime,trimDuration,audioPath;
    TrimTask trimTask;
    int pendingSeek = 0;
    FfmpegCommand ffmpegCommand = null;
    /**
     * Set by onCompletion once playback runs off the end of the file, so the next play press
     * restarts from the range start instead of resuming.
     */
    boolean reachedEnd = false;
    Visualizer visualizer;
    ShowObserver waveformView;
    /**
     * totalDurationMs and currentTimeMs are filled from ffmpeg log lines in whole seconds, not
     * milliseconds; durationMs is the source length in milliseconds.
     */
    int durationMs,currentTimeMs,totalDurationMs,selectedIndex;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * The selected range in milliseconds; endPositionMs is set to the full duration once the range
     * bar exists, and a value of zero means no end limit is applied.
     */
    int startPositionMs,endPositionMs;
    RangeSeekBar<Integer> rangeSeekBar;
    /**
     * True when the audio came in through the intent path, in which case a successful cut is
     * returned to the caller rather than opening the audio list.
     */
    boolean fromVideoView = false;
    MediaPlayer mediaPlayer;
    RelativeLayout seekLayout;
    Handler uiHandler = new Handler();
    Handler seekHandler = new Handler();
    ImageButton playPauseButton;
    /**
     * Reposts itself every 100 ms for as long as a player exists, moving the main seek bar and
     * clock to the playback position and pausing once the position reaches or passes the range
     * end.
     */
    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {

                // Progress is in milliseconds because seekBar's max is set to durationMs in
                // onCreate.
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                uiHandler.postDelayed(this, 100);
                currentTimeText.setText(formatDuration(mediaPlayer.getCurrentPosition()));
                // A zero end means the range has not been set, so playback runs without a stop
                // point.
                if (endPositionMs == 0) {
                    return;
                }
                if (endPositionMs == mediaPlayer.getCurrentPosition()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                } else if (endPositionMs < mediaPlayer.getCurrentPosition()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                }

            }
        }
    };
    private final Runnable seekTicker = new Runnable() {
        @Override
        public void run() {

            int pos1 = mediaPlayer.getCurrentPosition();
            endTimeText.setText(formatDuration(endPositionMs));

            playbackSeekBar.setProgress(pos1);
            seekHandler.postDelayed(this, 100);
            if (endPositionMs == 0) {
                return;
            }
            if (endPositionMs == mediaPlayer.getCurrentPosition()) {
                mediaPlayer.pause();
                playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
            } else if (endPositionMs < mediaPlayer.getCurrentPosition()) {
                mediaPlayer.pause();
                playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
            }
        }
    };
    int mode = 1;
    boolean trimming = false;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int parseTimecode(Matcher m) {
        int sec = (int) (TimeUnit.HOURS.toSeconds(Integer.parseInt(m.group(1)))
                + TimeUnit.MINUTES.toSeconds(Integer.parseInt(m.group(2)))
                + Integer.parseInt(m.group(3)));
        if (Integer.parseInt(m.group(4)) > 50) {
            sec += 1;
        }
        return sec;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatDuration(final long millis) {

        // Hours wrap at 24, so the text is only correct for lengths under a day; for example
        // 3723000 ms becomes 01:02:03.
        final int hours = (int) MILLISECONDS.toHours(millis) % 24;

        final int minutes = (int) MILLISECONDS.toMinutes(millis) % 60;

        final int seconds = (int) MILLISECONDS.toSeconds(millis) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String formatTimeWithMillis(final long millis) {

        final int hours = (int) MILLISECONDS.toHours(millis) % 24;

        final int minutes = (int) MILLISECONDS.toMinutes(millis) % 60;

        final int seconds = (int) MILLISECONDS.toSeconds(millis) % 60;

        final int millisecond = (int) (millis % 1000);
        final String formattedMilliseconds = String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millisecond);
        return formattedMilliseconds;
    }

    private void startPlaybackTicker() {
        // Starts the self-reposting playbackTicker; onStartTrackingTouch and onDestroy remove it
        // from the same handler.
        uiHandler.postDelayed(playbackTicker, 100);
    }

    /**
     * Called only once RECORD_AUDIO is granted or is not needed, because the Visualizer attached
     * to the player needs that permission.
     */
    private void startPlayback() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // MediaPlayer.create returns null when the file cannot be opened or prepared, and that
        // case is handled in the else branch.
        mediaPlayer = MediaPlayer.create(AudioSystem.this, Uri.fromFile(new File(this.audioPath)));
        if (mediaPlayer != null) {
            setupVisualizer();
            visualizer.setEnabled(true);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            playPauseButton.setBackgroundResource(R.drawable.outline_pause_white_36);
            // Replaces the duration taken from the intent or list with the length the player
            // reports, so an untouched range cuts the whole file.
            trimDuration = formatTimeWithMillis(mediaPlayer.getDuration());
        } else {

            this.finish();
            Toast.makeText(AudioSystem.this, "file not support", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupVisualizer() {
        // Attaches to the player's audio session, so it captures only this player's output.
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Index 1 of the range is the largest capture size, which gives the waveform the most
        // samples per frame.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer,
                                                      byte[] bytes, int samplingRate) {
                        // Each waveform frame replaces the view's byte array, and invalidate makes
                        // the view redraw it on the next pass.
                        waveformView.waveform = bytes;
                        waveformView.invalidate();
                    }

                    public void onFftDataCapture(Visualizer visualizer,
                                                 byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }


    @Override
    public void onRangeChanged(Object minValue, Object maxValue) {
        Integer minDur = (Integer)minValue;
        Integer maxDur = (Integer)maxValue;

        // The new values are compared with the stored ones before they are overwritten, which is
        // how the code tells which thumb the user dragged.
        if (startPositionMs != minDur)
        {
            mediaPlayer.seekTo(minDur);
            minDurText.setText(formatDuration(minDur));
        }
        if (endPositionMs != maxDur)
        {
            // Moving the end thumb seeks one second before it, so the user hears the last second
            // of the range before the tickers pause at the end; an end of 30000 seeks to 29000.
            mediaPlayer.seekTo(maxDur-1000);
            endTimeText.setText(formatDuration(maxDur));
        }
        startPositionMs=minDur;
        endPositionMs=maxDur;
        seekBar.setSecondaryProgress(startPositionMs);
        startTime=formatTimeWithMillis(minDur);
        // The cut length is end minus start; a range of 5000 to 20000 gives startTime 00:00:05.000
        // and trimDuration 00:00:15.000.
        trimDuration=formatTimeWithMillis(maxDur-minDur);
        seekBar.setProgress(minDur);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.play_pause_button:
                // Branches are checked in order: at or past the range end, or after completion,
                // playback restarts from the range start; a playing player pauses; a paused player
                // seeks back to the range start before it resumes, so resuming also starts over
                // from there.
                if (endPositionMs == mediaPlayer.getCurrentPosition()) {
                    reachedEnd = false;
                    mediaPlayer.seekTo(startPositionMs);
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.outline_pause_white_36);
                    visualizer.setEnabled(true);
                } else if (endPositionMs < mediaPlayer.getCurrentPosition()) {
                    reachedEnd = false;
                    mediaPlayer.seekTo(startPositionMs);
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.outline_pause_white_36);
                    visualizer.setEnabled(true);
                } else if (reachedEnd) {
                    reachedEnd = false;
                    mediaPlayer.seekTo(startPositionMs);
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.outline_pause_white_36);
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                    visualizer.setEnabled(false);
                } else {
                    mediaPlayer.seekTo(startPositionMs);
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.outline_pause_white_36);
                    visualizer.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only records the state; the player stays stopped until the next press of the play
        // button.
        reachedEnd = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiosystem);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.AudioCutter));
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Output folder at the root of external storage; later code builds every output path
        // inside it, so it is created here first.
        String rootPath = Environment.getExternalStorageDirectory() + "/" + "MXAudiovideoMixer";
        File root = new File(rootPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        progressDialog = new ProgressDialog(AudioSystem.this);
        // The intent extra takes priority; without it the position extra selects an entry in the
        // shared audio list.
        if (getIntent().getStringExtra("audio_path_from_videoview") != null) {
            audioPath = getIntent().getStringExtra("audio_path_from_videoview");
            fromVideoView = true;
            // A separate player that is prepared only to read the file's duration and is then
            // released; the playback player is created later in startPlayback.
            MediaPlayer probePlayer = new MediaPlayer();
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(audioPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                inputStream.getFD();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                probePlayer.setDataSource(audioPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                probePlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            durationMs = probePlayer.getDuration();
            probePlayer.release();
        } else {
            durationMs = (int) AudioTableActivityOther.audioList.get(selectedIndex).duration;
        }
        startTime = "00:00:00.000";
        trimDuration = formatTimeWithMillis(durationMs);
        // This local shadows the field and is copied into it only when one of the branches below
        // builds it, so the views after that point are set up only for a known source.
        RangeSeekBar<Integer> rangeSeekBar = null;
        if (getIntent().getStringExtra("audio_path_from_videoview") != null) {
            long tsLong = System.currentTimeMillis() / 1000;
            String ts = Long.valueOf(tsLong).toString();
            File audioFile = new File(audioPath);
            fileName = audioFile.getName();
            // The output name is the source file name followed by the current epoch seconds and
            // ".mp3", so repeated cuts of the same file get different names, for example
            // "song.mp3<seconds>.mp3".
            outputPath = Environment.getExternalStorageDirectory() + "/" + "MXAudiovideoMixer" + File.separator + fileName + ts + ".mp3";
            sourceFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
            fileNameView = (TextView) findViewById(R.id.tvvideoname);
            fileNameView.setText(sourceFileName);
            seekBar = (SeekBar) findViewById(R.id.seekBar1);
            waveformView = (ShowObserver) findViewById(R.id.myvisualizerview);
            playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
            seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
            playPauseButton.setOnClickListener(this);
            seekBar.setProgress(0);
            // Seek bar units are milliseconds, matching the getCurrentPosition values written by
            // playbackTicker.
            seekBar.setMax(durationMs);
            startPlaybackTicker();
            seekBar.setOnSeekBarChangeListener(this);
            // The range bar covers 0 to the full duration in milliseconds and reports changes back
            // to onRangeChanged.
            rangeSeekBar = new RangeSeekBar<Integer>(0, durationMs, this);
        } else if (AudioTableActivityOther.audioList != null) {
            selectedIndex = getIntent().getIntExtra("position", -1);
            fileName = AudioTableActivityOther.audioList.get(selectedIndex).title;
            long tsLong = System.currentTimeMillis() / 1000;
            String ts = Long.valueOf(tsLong).toString();
            outputPath = Environment.getExternalStorageDirectory() + "/" + "MXAudiovideoMixer" + File.separator + fileName + ts + ".mp3";
            audioPath = AudioTableActivityOther.audioList.get(selectedIndex).path;

            sourceFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
            fileNameView = (TextView) findViewById(R.id.tvvideoname);
            fileNameView.setText(sourceFileName);
            durationMs = (int) AudioTableActivityOther.audioList.get(selectedIndex).duration;
            seekBar = (SeekBar) findViewById(R.id.seekBar1);
            waveformView = (ShowObserver) findViewById(R.id.myvisualizerview);
            playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
            seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
            playPauseButton.setOnClickListener(this);
            seekBar.setProgress(0);
            seekBar.setMax(durationMs);
            startPlaybackTicker();
            seekBar.setOnSeekBarChangeListener(this);
            rangeSeekBar = new RangeSeekBar<Integer>(0, durationMs, this);
        }
        if (rangeSeekBar != null) {
            this.rangeSeekBar = rangeSeekBar;
            seekLayout.addView(rangeSeekBar);
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            // Starting the end at the full length means the tickers do not pause playback until
            // the range is narrowed.
            endPositionMs = durationMs;
            endTimeText = (TextView) findViewById(R.id.max_dur);
            minDurText = (TextView) findViewById(R.id.min_dur1);
            currentTimeText = (TextView) findViewById(R.id.current);
            endTimeText.setText(formatDuration(durationMs));
            minDurText.setText("00:00:00");
            currentTimeText.setText("00:00:00");
        }

        // Before API 23 the permission is granted at install time, so playback starts at once;
        // after that version, playback waits for onRequestPermissionsResult when the permission is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AudioSystem.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
                }
            } else {
                startPlayback();
            }
        } else {
            startPlayback();
        }
        // The banner is added to the layout and loaded now; the interstitial is only loaded here
        // and is shown after a successful cut in TrimCallback.
        bannerAd = new AdView(this, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        interstitialAd = new InterstitialAd(this, interstitialPlacementId);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(AudioSystem.this.getApplicationContext(),
                        "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Request an ad
        bannerAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("ads", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("ads", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("ads", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("ads", "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("ads", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("ads", "Interstitial ad impression logged!");
            }
        });
        // Starts loading the interstitial early so it may be ready by the time a cut finishes.
        interstitialAd.loadAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        // The ticker is removed before the player is released, so a queued run cannot touch a
        // released player.
        uiHandler.removeCallbacks(playbackTicker);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back; the action item pauses playback so the dialog is not
        // shown over sound, then starts a TrimTask that cuts with the current range strings.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action:
                if (mediaPlayer != null && (mediaPlayer.isPlaying())) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                }
                trimTask = new TrimTask();
                trimTask.execute();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing, so the player and position survive; onRestart then resets the
        // button icon to play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // An empty result array, which happens when the request is interrupted, is treated
                // like a denial and closes the activity.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startPlayback();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback was paused in onPause, so the button shows play when the activity comes back.
        playPauseButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticker while the user drags so it does not keep overwriting the thumb
        // position; onStopTrackingTouch starts it again.
        uiHandler.removeCallbacks(playbackTicker);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startPlaybackTicker();

    }

    /**
     * Receives ffmpeg's exit code, completion and log lines for one cut and turns them into dialog
     * progress and the next screen.
     */
    final class TrimCallback implements FfmpegExecutor.FfmpegCallback {
        @Override
        public void onResult(int result) {
            // A result of 0 means ffmpeg succeeded. Any other value leaves the dialog to
            // onFinished.
            if (result == 0 && AudioSystem.this != null) {
                // With an intent source, the output path goes back to the caller under the
                // "pathofeditedaudio" extra and this activity closes.
                if (fromVideoView) {
                    Intent intent = new Intent();
                    intent.putExtra("pathofeditedaudio", outputPath);
                    setResult(RESULT_OK, intent);
                    progressDialog.dismiss();
                    finish();
                } else {
                    // The single-file scan broadcast is sent on API 19 and above, and the mount
                    // broadcast only below API 19; MediaScannerConnection then scans the file on
                    // every version.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // The dialog is dismissed and the next screen opened only after the scan
                    // finishes, so the audio list opened next can see the new file.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mIntent = new Intent(AudioSystem.this, AudioFile.class);
                                    // Closes the list activity held in a static field and this one
                                    // before opening AudioFile, so back navigation does not return
                                    // to the old list or cutter.
                                    AudioTableActivityOther.activity.finish();
                                    AudioSystem.this.finish();
                                    startActivity(mIntent);
                                    finish();
                                    // The interstitial is shown only if it finished loading and
                                    // has not been invalidated since.
                                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                        if (interstitialAd.isAdInvalidated()) {
                                            return;
                                        } else {
                                            interstitialAd.show();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onFinished(boolean resultSuccess) {
            // On failure only the progress dialog is closed, and the user stays on the cutter with
            // the same range.
            if (!resultSuccess && AudioSystem.this != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                progressDialog.dismiss();
            }
        }

        @Override
        public void onLog(String line) {
            final AudioSystem activity = AudioSystem.this;
            Matcher matcher1 = Pattern.compile("Duration: (..):(..):(..)\\.(..)").matcher(line.toString());
            if (matcher1.find()) {
                activity.totalDurationMs = parseTimecode(matcher1);
            }
            Matcher matcher2 = Pattern.compile("time=(..):(..):(..)\\.(..)").matcher(line.toString());
            if (matcher2.find()) {
                activity.currentTimeMs = parseTimecode(matcher2);
            }
            // Progress is pushed only after a Duration line has been seen, since until then ffmpeg
            // has not reported on the input.
            if (activity.totalDurationMs != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog max is the selected length in seconds and the progress is
                        // seconds written; for a 5000 to 20000 ms range the max is 15 and
                        // "time=00:00:07.40" sets progress to 7.
                        activity.progressDialog.setMax((activity.endPositionMs - activity.startPositionMs) / 1000);
                        activity.progressDialog.setProgress(activity.currentTimeMs);
                    }
                });
            }
        }

        private TrimCallback() {
        }

    }

    final class TrimTask extends AsyncTask<Object, Object, String> {
        /**
         * Runs on the UI thread before the cut starts: it prepares the ffmpeg runner and replaces
         * progressDialog with a horizontal dialog that cannot be cancelled by back or outside
         * taps, so Cancel is the only way out.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure here is only logged, and ffmpegCommand is then not set by this call.
                ffmpegCommand = new FfmpegCommand(AudioSystem.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(AudioSystem.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel kills the running ffmpeg process if there is one and deletes the
                    // partial output file, so a half-written MP3 is not left in the folder.
                    progressDialog.dismiss();
                    if (ffmpegCommand.process != null) {
                        ffmpegCommand.process.destroy();
                    }
                    if (new File(outputPath).exists()) {
                        new File(outputPath).delete();
                    }
                }
            });
            progressDialog.show();
        }

        /**
         * Starts ffmpeg on a thread of its own and returns at once, so onPostExecute runs
         * immediately; the real end of the cut is reported only through TrimCallback.
         */
        public String doInBackground(Object[] params) {
            final AudioSystem audioSys = AudioSystem.this;
            Thread ffmpegThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread gets its own Looper so that code it runs can create handlers or
                    // post messages on this thread.
                    Looper.prepare();
                    FfmpegCommand runner = audioSys.ffmpegCommand;
                    File input = new File(audioSys.audioPath);
                    File output = new File(audioSys.outputPath);
                    TrimCallback callback = new TrimCallback();
                    // The range strings are read when this thread starts, so range changes made
                    // after this point do not affect this cut.
                    String start = audioSys.startTime;
                    String duration = audioSys.trimDuration;
                    List<String> command = new ArrayList<>();
                    Log.i("tag", "audioplayerTrimAudio");
                    // Cut from start for the given duration and re-encode as MP3
                    command.add(runner.ffmpegBinary);
                    // With -ss before -i, ffmpeg seeks in the input before decoding, and -t then
                    // limits the output length; for start 00:00:05.000 and length 00:00:15.000 the
                    // output covers 5 s to 20 s.
                    command.add("-ss");
                    command.add(start);
                    // -y lets ffmpeg overwrite an existing file at the output path without asking.
                    command.add("-y");
                    command.add("-i");
                    command.add(input.getAbsolutePath());
                    command.add("-t");
                    command.add(duration);
                    command.add("-acodec");
                    // The audio is always re-encoded with the LAME MP3 encoder, which matches the
                    // .mp3 extension of outputPath.
                    command.add("libmp3lame");
                    command.add(output.getAbsolutePath());
                    runner.runCommand(command, callback);
                    // The command has run: the loop ends once the messages queued so far are handled.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            });
            ffmpegThread.start();
            return null;
        }

        protected void onPostExecute(String result) {
            // Nothing happens here, because the ffmpeg thread is still running when this is
            // called.
            super.onPostExecute(result);
        }

        private TrimTask() {
        }

    }
}
