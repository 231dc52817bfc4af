/*
 * Lets the user preview a video taken from ShowAlbumVideosNext.videoList at the intent's
 * "position" index, pick a time range on a RangeSeekBar, and save that range's audio track as an
 * .aac file under the MXAudiovideoMixer folder on external storage. onCreate loads the video and
 * sets the range to the whole clip. onRangeChanged then keeps startMs, endMs and the ffmpeg start
 * and duration strings in step. Handlers poll the playback position every 100 ms. The toolbar
 * action runs ExtractTask, which shows a progress dialog and runs ffmpeg on a separate thread.
 * ExtractProgressListener turns ffmpeg log lines into dialog progress and, on success, scans the
 * new file and moves on to AudioFile.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for play-button clicks, main seek-bar touches, range changes
 * and completion of the picked audio.
 */
public class Get_Audio extends AppCompatActivity implements
        MediaPlayer.OnCompletionListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, RangeSeekBar.RangeChangeListener {

    Button actionButton;
    TextView currentTimeText, endTimeText, startTimeText, audioNameText, videoNameText, audioDurationText;

    SeekBar videoSeekBar, audioSeekBar;

    VideoView videoView;

    File tempVideoFile, tempAudioFile;
    String pickedAudioPath, audioFileName, pickedVideoPath, audioSourcePath;
    /**
     * Last position the audio seek bar reported; each play/pause tap seeks the audio player back
     * here, so the preview audio restarts from the user's chosen offset.
     */
    int audioSeekPosition = 0;

    /**
     * Becomes true once an audio file is picked; from then on the play button mutes the video
     * track and plays the picked audio instead.
     */
    boolean audioPicked = false;

    LinearLayout audioPanel;

    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private final static int PICK_VIDEO = 10;
    private final static int PICK_AUDIO = 20;

    ExtractTask extractTask;

    ImageButton playButton;
    RelativeLayout seekLayout, lasLayout, audioLayout;

    /**
     * Built in ExtractTask.onPreExecute; the dialog's Cancel button kills its process.
     */
    FfmpegCommand ffmpeg = null;
    /**
     * Set by the video completion listener and cleared by the next play tap, which then restarts
     * from the range start.
     */
    boolean videoCompleted = false;
    /**
     * videoPlayer is the MediaPlayer behind the VideoView, captured in onPrepared, so it stays
     * null until the video is prepared; audioPlayer exists only after an audio file is picked.
     */
    MediaPlayer videoPlayer, audioPlayer;

    Handler videoHandler = new Handler();
    Handler audioHandler = new Handler();
    Handler extraHandler = new Handler();
    /**
     * outputPath is folder/displayName + timeStamp + ".aac" and is both the ffmpeg target and the
     * file that Cancel deletes.
     */
    String fileName, outputPath;
    /**
     * startMs and endMs bound the selected range in milliseconds; initialPosition is the list
     * index from the intent, -1 when absent.
     */
    int endMs, startMs, initialPosition;

    String displayName, videoPath, inputPath, lastAudioPath;
    /**
     * Range strings in HH:MM:SS.mmm form, passed to ffmpeg as -ss and -t.
     */
    String durationString, startTimeString;

    /**
     * Polls the video every 100 ms to update the time labels and seek bar, and pauses the video
     * once it reaches or passes endMs.
     */
    Runnable videoProgressTask = new Runnable() {

        @Override
        public void run() {
            int pos=videoView.getCurrentPosition();
            endTimeText.setText(Get_Audio.formatTime(endMs));
            currentTimeText.setText(Get_Audio.formatTime(pos));
            videoSeekBar.setProgress(pos);
            // Reposted before the range checks, so pausing at the range end never stops the
            // polling loop.
            videoHandler.postDelayed(this, 100);
            // endMs is 0 until a video is loaded, so there is no range end to enforce yet.
            if (endMs == 0) {
                return;
            }
            // stop playback once the end of the selected range is reached
            if (endMs == videoView.getCurrentPosition()) {
                videoView.pause();
                return;
            }
            // Positions advance in jumps between 100 ms polls and rarely land exactly on endMs, so
            // overshoot is caught here.
            if (endMs < videoView.getCurrentPosition()) {
                videoView.pause();
                return;
            }
        }
    };
    /**
     * Drops the sub-second part and wraps hours at 24; for example, 90,500 ms gives "00:01:30".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatTime(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format("%02d:%02d:%02d", hours, min, sec);
    }

    /**
     * onStartTrackingTouch removes the task and onStopTrackingTouch reposts it through here, so
     * polling does not overwrite the bar while it is being dragged.
     */
    private void startVideoProgress() {
        int delay = 100;
        videoHandler.postDelayed(videoProgressTask, delay);
    }

    /**
     * Mirrors the audio player's position on the audio seek bar every 100 ms; touching the audio
     * bar removes it.
     */
    Runnable audioPositionTask = new Runnable() {

        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioHandler.postDelayed(this, 100);
        }
    };
    /**
     * When true, the play button silences both players, whatever audioPicked says.
     */
    boolean bothMuted = false;

    /**
     * Same as audioPositionTask but refreshes once a second.
     */
    Runnable audioPositionTaskSlow = new Runnable() {

        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A video result only stores its path. An audio result builds a MediaPlayer for the file,
     * sizes and wires the audio seek bar, and shows the audio panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {

            pickedVideoPath = data.getStringExtra("path");

        }


        if (requestCode == PICK_AUDIO && resultCode == RESULT_OK) {

            pickedAudioPath = data.getStringExtra("path");
            audioSourcePath = pickedAudioPath;
            audioPicked = true;
            audioPanel.setVisibility(View.INVISIBLE);
            audioSeekBar = findViewById(R.id.seekBar_audio);
            audioNameText = findViewById(R.id.nameaudio);
            // MediaPlayer.create returns null when the file cannot be opened, which is handled
            // just below.
            audioPlayer = MediaPlayer.create(Get_Audio.this, Uri.fromFile(new File(pickedAudioPath)));
            if (audioPlayer != null)
                audioPlayer.setOnCompletionListener(Get_Audio.this);
            else {
                // An unreadable audio file closes this screen; the return keeps the null player
                // from being used below.
                finish();
                Toast.makeText(Get_Audio.this, "file not supported", Toast.LENGTH_SHORT).show();
                return;
            }

            // The bar's max is the duration in milliseconds, so progress values are usable
            // directly as seek targets.
            audioSeekBar.setMax(audioPlayer.getDuration());
            audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    videoHandler.postDelayed(videoProgressTask, 100);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    audioHandler.removeCallbacks(audioPositionTask);

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so programmatic progress changes also seek the
                    // player and overwrite audioSeekPosition.
                    audioPlayer.seekTo(progress);
                    audioSeekPosition = progress;
                    audioDurationText.setText(Get_Audio.formatTime(audioPlayer.getCurrentPosition()));
                }
            });

            // Keeps the text after the last '/', e.g. "/sdcard/Music/a.mp3" gives "a.mp3"; a path
            // with no slash is kept whole, since lastIndexOf returns -1.
            audioFileName = audioSourcePath.substring(audioSourcePath.lastIndexOf("/") + 1);
            audioNameText.setText(audioFileName);
            audioLayout.setVisibility(View.VISIBLE);
            lastAudioPath = pickedAudioPath;
        }


    }

    RangeSeekBar<Integer> rangeSeekBar;
    Toolbar toolbar;
    int progressSeconds, totalDuration, videoDurationMs;

    ProgressDialog progressDialog;

    /**
     * Sets the volumes, then toggles the preview; every start or pause first rewinds the video to
     * startMs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonplay:

                if (audioPicked) {
                    if (videoPlayer != null) {
                        videoPlayer.setVolume(0, 0);
                    }
                    if (audioPlayer != null) {

                        audioPlayer.setVolume(0.75f, 0.75f);
                    }
                } else {

                    if (videoPlayer != null) {
                        videoPlayer.setVolume(0.75f, 0.75f);
                    }
                    if (audioPlayer != null)
                        audioPlayer.setVolume(0, 0);
                }

                // This block decides the final volumes, overriding the one above. bothMuted
                // silences everything. Otherwise, with audio picked, the audio plays at 0.75 and
                // the video is muted; without audio picked, the video plays at 0.75.
                if (bothMuted) {
                    if (videoPlayer != null) {
                        videoPlayer.setVolume(0, 0);
                    }
                    if (audioPlayer != null) {
                        audioPlayer.setVolume(0, 0);
                    }

                } else {
                    if (videoPlayer != null) {
                        videoPlayer.setVolume(0.75f, 0.75f);
                    }
                    if (audioPlayer != null && audioPicked) {
                        audioPlayer.setVolume(0.75f, 0.75f);
                        if (videoPlayer != null) {
                            videoPlayer.setVolume(0, 0);
                        }
                    }

                }

                // videoCompleted is set only by the video completion listener, so after the clip ends
                // the next tap restarts playback from the range start.
                if (videoCompleted) {
                    videoCompleted = false;
                    videoView.start();
                    // Seeking after start makes the replay begin at the range start rather than at
                    // the clip's end.
                    videoView.seekTo(startMs);
                    playButton.setBackgroundResource(R.drawable.outline_pause_white_36);
                    // Without a picked audio file there is nothing more to do, which also keeps
                    // the seekTo at the end of the case from touching a null player.
                    if (audioPlayer==null||audioPlayer==null) {
                        return;
                    }
                    audioPlayer.start();
                } else {
                    // Pausing also rewinds to startMs, so the next start replays the range from
                    // its beginning.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        videoView.seekTo(startMs);
                        playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                        if (audioPlayer==null) {
                            return;
                        }
                        audioPlayer.pause();

                    } else {
                        videoView.start();
                        videoView.seekTo(startMs);
                        playButton.setBackgroundResource(R.drawable.outline_pause_white_36);
                        if (audioPlayer==null) {
                            return;
                        }
                        audioPlayer.start();

                    }

                }
                // Reached only when audioPlayer exists; it is moved to the offset chosen on the
                // audio bar after each start or pause.
                audioPlayer.seekTo(audioSeekPosition);
                break;
            default:
                break;
        }

    }

    /**
     * Registered only on the picked-audio player, so this toast marks the end of the audio
     * preview.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        Toast.makeText(this, "done", Toast.LENGTH_SHORT).show();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);

        // Creates the output folder and removes leftover temp files before anything else runs.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        tempVideoFile = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer"
                + File.separator + "temp.mp4");
        if (tempVideoFile.exists())
            tempVideoFile.delete();
        tempAudioFile = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer"
                + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists())
            tempAudioFile.delete();
        String folder = Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer";
        File dir = new File(folder);
        // have the object build the directory structure, if needed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Seconds since the epoch are appended to the output name so repeated extractions do not
        // collide; with title "clip" and timestamp "123" the file is "clip123.aac".
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();


        // -1 means no index was passed, and then no video is loaded below.
        initialPosition = getIntent().getIntExtra("position", -1);

        setContentView(R.layout.activity_get_audio);
        actionButton = findViewById(R.id.button);
        lasLayout = findViewById(R.id.las);
        audioLayout = findViewById(R.id.las);
        audioPanel = findViewById(R.id.linear);
        videoView = findViewById(R.id.videoView1);
        videoSeekBar = findViewById(R.id.seekBar1);
        seekLayout = findViewById(R.id.seeklayout_new);
        playButton = findViewById(R.id.buttonplay);
        currentTimeText = findViewById(R.id.min_dur);
        endTimeText = findViewById(R.id.max_dur);
        startTimeText = findViewById(R.id.min_dur1);
        videoNameText = findViewById(R.id.tvvideoname);
        audioDurationText = findViewById(R.id.audiocurrentduration);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.ExtractAudio));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The player, range bar, listeners and output path are set up only when a valid index and
        // the shared list are both available.
        if (initialPosition != -1) {
            if (ShowAlbumVideosNext.videoList != null) {
                // The list's duration is narrowed to int milliseconds; it bounds both the main
                // seek bar and the range bar.
                videoDurationMs = (int) ShowAlbumVideosNext.videoList.get(initialPosition).duration;
                videoPath = ShowAlbumVideosNext.videoList.get(initialPosition).path;
                displayName = ShowAlbumVideosNext.videoList.get(initialPosition).title;
                videoNameText.setText(displayName);
                outputPath = folder + File.separator + displayName
                        + timeStamp + ".aac";
                String[] parts = ShowAlbumVideosNext.videoList.get(initialPosition).path.split("\\/");
                fileName = parts[parts.length - 1];
                videoView.setVideoPath(videoPath);
                videoView.start();
                videoView.pause();
                // The button starts out showing the play icon because the video was paused right
                // after starting.
                if (!videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
                }
                // Stores the VideoView's internal player so onClick can set its volume; until this
                // fires, videoPlayer is null and the volume calls skip it.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoPlayer = mediaPlayer;
                    }
                });

                inputPath = videoPath;

                // At the end of the clip, shows the play icon, pauses the picked audio and sets
                // videoCompleted so the next tap restarts from startMs.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                        if (audioPlayer != null)
                            audioPlayer.pause();
                        videoCompleted = true;
                    }
                });

                playButton.setOnClickListener(this);

                videoSeekBar.setProgress(0);
                videoSeekBar.setMax(videoDurationMs);
                startVideoProgress();
                videoSeekBar.setOnSeekBarChangeListener(this);
                // The range bar spans 0 to the clip length in milliseconds and reports changes to
                // onRangeChanged.
                rangeSeekBar = new RangeSeekBar<Integer>(0, videoDurationMs, this);
                seekLayout.addView(rangeSeekBar);
                rangeSeekBar
                        .setOnRangeSeekBarChangeListener(this);
                // The default range is the whole clip, so extracting without moving the bar copies
                // the full audio.
                endMs = videoDurationMs;
                startMs = 0;
                currentTimeText.setText("00:00:00");
                endTimeText.setText(Get_Audio.formatTime(videoDurationMs));
                startTimeText.setText("00:00:00");
                startTimeString = "00:00:00";
                durationString = formatTimeMillis(videoDurationMs);

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The audio picker's result comes back through onActivityResult under
                        // PICK_AUDIO.
                        startActivityForResult(new Intent(Get_Audio.this, AudioTableActivity.class), PICK_AUDIO);
                    }
                });
            }
        }
        // The banner goes into banner_container; the placement fields are already set here because
        // field initializers run before onCreate.
        bannerAd = new AdView(this, bannerPlacementId, AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Toast.makeText(
                        getApplicationContext(),
                        "Error: " + error.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        bannerAd.loadAd();
        // The interstitial is loaded now and is only shown after a successful extraction, in the
        // scan-completed callback.
        interstitialAd = new InterstitialAd(this, interstitialPlacementId);

        // Set listener to handle different ad events
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("ads", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Ad dismissed callback
                Log.e("ads", "Interstitial ad dismissed.");
            }
        });
        interstitialAd.loadAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    boolean adLoaded = false;

    /**
     * Home goes back. The extract action pauses the preview and starts the extraction. Every item
     * reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                // A fresh task is created each time because an AsyncTask instance can execute only
                // once.
                extractTask = new ExtractTask();
                extractTask.execute();
        }
        return true;
    }

    /**
     * Destroys the ads, stops the video polling and releases the picked-audio player.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        videoHandler.removeCallbacks(videoProgressTask);
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying())
                    videoView.pause();

            }
            audioPlayer.release();
        }
    }

    /**
     * The video is paused only inside the check for audio playing, so without a playing audio
     * track the video keeps running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying())
                    videoView.pause();
            }
        }
    }

    /**
     * Receives ffmpeg output and completion; UI changes are posted with runOnUiThread.
     */
    final class ExtractProgressListener implements FfmpegExecutor.FfmpegCallback {

        @Override
        public void onLog(String line) {

            // Regular expression for getting the details of
            // "  "Duration: 00:00:06.37, start: 0.000000, bitrate: 1746 kb/s"

            Pattern p = Pattern
                    .compile("Duration: (..):(..):(..)\\.(..)");
            // The Duration line from the input header sets totalDuration; later time= lines give
            // progress in whole seconds.
            Matcher m = p.matcher(line);
            if (m.find()) {
                totalDuration = Get_Audio.parseTimestamp(m);
            }

            p = Pattern.compile("time=(..):(..):(..)\\.(..)");
            m = p.matcher(line);
            if (m.find()) {
                progressSeconds = Get_Audio.parseTimestamp(m);
            }

            // Dialog updates wait until a Duration line has been seen. The max is the range length
            // in whole seconds, e.g. startMs 2000 and endMs 12500 give 10.
            if (totalDuration != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog
                                .setMax((endMs - startMs) / 1000);
                        progressDialog
                                .setProgress(progressSeconds);

                    }
                });

            }

        }

        @Override
        public void onResult(int returnCode) {
            // Only a zero exit code counts as success; any other value leaves the dialog open for
            // onFinished or Cancel to handle.
            if (returnCode == 0) {
                if (Get_Audio.this != null) {
                    // The two SDK checks never overlap: above API 18 the output file alone is
                    // announced; below API 19 a mount broadcast for the storage root is sent
                    // instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Get_Audio.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Get_Audio.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // The dialog is dismissed and the next screen opened only when the scan of the
                    // output file completes.
                    MediaScannerConnection.scanFile(Get_Audio.this.getApplicationContext(),
                            new String[]{outputPath.toString()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    progressDialog.dismiss();
                                    Get_Audio.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Get_Audio.this, AudioFile.class);
                                            // Relies on the static currentActivity fields of both
                                            // classes being set, so the earlier screens close
                                            // along with this one before AudioFile opens.
                                            VFileOtherItemClickListener.currentActivity.finish();
                                            ShowAlbumVideosNext.currentActivity.finish();
                                            Get_Audio.this.finish();
                                            Get_Audio.this.startActivity(intent);
                                            // The interstitial is shown only if it has loaded and
                                            // is not invalidated.
                                            if (Get_Audio.this.interstitialAd != null) {
                                                if (Get_Audio.this.interstitialAd.isAdLoaded()) {
                                                    if (Get_Audio.this.interstitialAd.isAdInvalidated()) {
                                                        return;
                                                    }
                                                    Get_Audio.this.interstitialAd.show();
                                                }
                                            }
                                            return;
                                        }
                                    });



                                }
                            });
                }
            }

        }

        /**
         * Only failure is handled here: it dismisses the dialog and shows a toast. On success the
         * scan callback dismisses the dialog.
         */
        @Override
        public void onFinished(boolean success) {
            if (!success) {
                if (Get_Audio.this != null) {
                    Get_Audio.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Get_Audio.this, "try next", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    progressDialog.dismiss();

                }

            }
        }

    }

    /**
     * Sets up the command runner and a non-cancelable progress dialog on the UI thread, then hands
     * the ffmpeg run to its own thread.
     */
    final class ExtractTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If construction throws, the trace is printed and ffmpeg keeps its previous value,
            // null on the first run.
            try {
                ffmpeg = new FfmpegCommand(
                        Get_Audio.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Replaces the dialog made in onCreate; the listener reads the field, so its updates
            // reach this new dialog.
            progressDialog = new ProgressDialog(Get_Audio.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            progressDialog.dismiss();
                            // process is null until the command has started, so Cancel before then
                            // only dismisses the dialog and removes any output file.
                            if (ffmpeg.process != null)
                                ffmpeg.process.destroy();
                            if (new File(outputPath).exists()) {
                                new File(outputPath).delete();
                            }
                        }
                    });
            progressDialog.show();
        }

        /**
         * Starts a plain thread and returns null at once, so onPostExecute runs immediately; the
         * real end of the run is reported only through ExtractProgressListener.
         */
        @Override
        protected Object doInBackground(Object... params) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Prepares a Looper for this thread; it is quit and then looped after the
                    // command returns.
                    Looper.prepare();
                    FfmpegCommand runner = ffmpeg;
                    File inputFile = new File(inputPath);
                    File outputFile = new File(outputPath);
                    Get_Audio.ExtractProgressListener listener = new Get_Audio.ExtractProgressListener();
                    // Copies the range strings now, so moving the range bar during the run does
                    // not change this command.
                    String start = startTimeString;
                    String duration = durationString;
                    // ffmpeg arguments: copy the audio stream of the selected range without video
                    List<String> args = new ArrayList<>();
                    Log.i("tag", "extracaudioExtractAudio");
                    args.add(runner.ffmpegBinary);
                    args.add("-i");
                    args.add(inputFile.getAbsolutePath());
                    // Placed after -i, -ss seeks on the output side; e.g. start "00:00:02.000"
                    // with -t "00:00:10.500" keeps 10.5 s of audio.
                    args.add("-ss");
                    args.add(start);
                    args.add("-t");
                    args.add(duration);
                    // -vn drops the video and "-acodec copy" keeps the audio stream as it is,
                    // without re-encoding.
                    args.add("-vn");
                    args.add("-acodec");
                    args.add("copy");
                    args.add(outputFile.getAbsolutePath());
                    Log.i("tag", "extracaudioExtractAudio");
                    runner.runCommand(args, listener);
                    // The command has run: the loop ends once the messages queued so far are handled.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    /**
     * For example, moving the start from 0 to 2000 seeks the video to 2000 ms and relabels it.
     * Moving the end to 12500 seeks to 11500 so the last second can be previewed. The strings then
     * become "00:00:02.000" and "00:00:10.500".
     */
    @Override
    public void onRangeChanged(Object min, Object max) {


        int seekBackMs = 1000;
        Integer startInt = (Integer) min;
        Integer endInt = (Integer) max;

        if (startMs != startInt) {
            videoView.seekTo(startInt);
            startTimeText.setText(Get_Audio.formatTime(startInt));

        }

        // When both ends change in one callback, this seek runs second and wins.
        if (endMs != endInt) {
            videoView.seekTo(endInt - seekBackMs);

        }
        // Stored after the comparisons above so they can detect which end moved.
        startMs = startInt;
        endMs = endInt;

        videoSeekBar.setSecondaryProgress(startInt);

        startTimeString = formatTimeMillis(startInt);
        durationString = formatTimeMillis(endInt - startInt);
        videoSeekBar.setProgress(startInt);
    }
    /**
     * Like formatTime but keeps milliseconds; Locale.ENGLISH keeps the digits ASCII for ffmpeg.
     * For example, 3,723,045 ms gives "01:02:03.045".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String formatTimeMillis(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        int milli = (int) (millis % 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours,
                min, sec, milli);
    }


    /**
     * Dragging the main seek bar does not seek the video.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoHandler.removeCallbacks(videoProgressTask);

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startVideoProgress();
    }
    /**
     * Converts an HH:MM:SS.xx match into whole seconds; group 4 holds hundredths, so values above
     * 50 round up. "00:01:05.62" gives 66, "00:00:06.37" gives 6, and exactly .50 is not rounded
     * up.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int parseTimestamp(Matcher m) {
        int hours = Integer.parseInt(m.group(1));
        int minutes = Integer.parseInt(m.group(2));
        int seconds = Integer.parseInt(m.group(3));
        int milliseconds = Integer.parseInt(m.group(4));

        int time = (int) (TimeUnit.HOURS.toSeconds(hours)
                + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

        // round up when the fractional part exceeds half a second
        if (milliseconds > 50) {
            return time + 1;
        }
        return time;
    }

    /**
     * Placement IDs passed to the banner and interstitial constructors in onCreate.
     */
    String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    /**
     * Returning to this screen always shows the play icon on the button.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
    }
}
