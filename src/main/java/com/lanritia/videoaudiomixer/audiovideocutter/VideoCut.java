/*
 * Plays a video picked from the album list, lets the user mark a time range on a RangeSeekBar and
 * optionally attach a separate audio track for preview, then cuts that range into a new mp4 with
 * ffmpeg. onCreate reads the video entry from ShowAlbumVideosOther.videoItems at the intent's
 * "position" and wires the VideoView, the seek bars and the range bar. onRangeChanged keeps
 * startTime/endTime in milliseconds and mirrors them as ffmpeg time strings. The toolbar action
 * starts TrimTask, which builds the ffmpeg command on a worker thread. FfmpegCallback reads
 * ffmpeg's log to drive the progress dialog and, on success, scans the output and opens VideoFile;
 * the trim command takes only the video input, so the chosen audio track affects preview playback
 * alone.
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
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for the play button, the video seek bar's touch events, the range bar
 * and the audio player's completion, so these callbacks all share the fields below.
 */
public class VideoCut extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.RangeChangeListener {
    Button actionButton;
    MediaPlayer audioPlayer;

    RelativeLayout audioLayout, lasLayout;

    /**
     * Millisecond position the audio player is sought to whenever playback (re)starts; the audio
     * seek bar keeps it current.
     */
    int audioSeekPosition = 0;
    TextView endTimeText;
    TextView currentTimeText, startTimeText;
    File tempVideoFile;
    ProgressDialog progressDialog;
    String pickedVideoPath, audioPath, lastAudioPath, outputPath;
    FfmpegCommand ffmpeg;
    /**
     * Both values are in whole seconds, parsed from ffmpeg log lines by FfmpegCallback.onLog.
     */
    int totalDuration;
    int progressSeconds;
    LinearLayout audioPanel;
    /**
     * Set once an audio track has been picked (request 20); togglePlayback then silences the
     * video's own sound in favour of that track.
     */
    boolean hasAudio = false;
    String fileName;
    int albumPosition;
    TrimTask trimTask;
    /**
     * All three are milliseconds; startTime and endTime are the current trim range, initialised to
     * the whole video in onCreate.
     */
    int videoDuration, startTime, endTime;
    ImageButton playButton;
    RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Hold startTime and the range length in hh:mm:ss.mmm form, passed to ffmpeg as -ss and -t.
     */
    String startTimeString, durationString;
    /**
     * Set by the VideoView completion listener so the next play press restarts both players
     * instead of pausing.
     */
    boolean videoCompleted = false;
    SeekBar audioSeekBar;
    SeekBar videoSeekBar;
    RelativeLayout seekLayout;
    TextView audioNameText;
    private AdView adView;
    private InterstitialAd interstitialAd;
    VideoView videoView;
    TextView videoNameText, audioDurationText;
    Toolbar toolbar;
    String videoName, audioFileName;
    String audioFilePath, videoPath;
    Handler progressHandler = new Handler();

    /**
     * Refreshes the time labels and the video seek bar twice a second and pauses playback once the
     * position reaches the range end.
     */
    Runnable videoProgressRunnable = new Runnable() {
        @Override
        public void run() {
            endTimeText.setText(formatTime(endTime));
            currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
            videoSeekBar.setProgress(videoView.getCurrentPosition());
            // The runnable reposts itself before the end check, so polling goes on after the
            // pause. It stops only when the callback is removed in onStartTrackingTouch or
            // onDestroy.
            progressHandler.postDelayed(this, 500);
            // endTime stays 0 when onCreate found no album entry, and the end check is then
            // skipped.
            if (endTime == 0) {
                return;
            }
            // Together the two branches pause at any position at or past endTime; with a 500 ms
            // poll, playback can run up to about half a second past the range end before it stops.
            if (endTime == videoView.getCurrentPosition()) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                if (audioPlayer != null && audioPlayer.isPlaying())
                    audioPlayer.pause();
            } else if (endTime < videoView.getCurrentPosition()) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                if (audioPlayer != null && audioPlayer.isPlaying())
                    audioPlayer.pause();
            }
        }
    };

    Handler audioHandler = new Handler();
    /**
     * Moves the audio seek bar to the player's position, rescheduling itself every 100 ms; it
     * reads audioPlayer without a null check, so it needs a track to have been picked.
     */
    Runnable audioPollRunnable = new Runnable() {
        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioHandler.postDelayed(this, 100);
        }
    };

    boolean muted = false;
    /**
     * Same update as audioPollRunnable, but rescheduled once per second.
     */
    Runnable audioTickRunnable = new Runnable() {
        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioHandler.postDelayed(this, 1000);
        }
    };

    // Converts an ffmpeg "hh:mm:ss.xx" match to seconds, rounding up above half a second
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int parseTimestamp(Matcher matcher) {

        // Group 4 holds hundredths of a second, so "Duration: 00:01:05.67" gives 0 + 60 + 5 + 1 =
        // 66 seconds, while ".50" exactly rounds down to 65.
        return (int) ((TimeUnit.HOURS.toSeconds(Integer.parseInt(matcher.group(1)))) + (TimeUnit.MINUTES.toSeconds(Integer.parseInt(matcher.group(2)))) + Integer.parseInt(matcher.group(3))) + (Integer.parseInt(matcher.group(4)) > 50 ? 1 : 0);
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatTime(long millis) {

        // Hours wrap at 24 and milliseconds are dropped, so 3723500 ms shows as 01:02:03.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format("%02d:%02d:%02d", hours, min, sec);
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String formatTimeMillis(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        // Keeps the milliseconds for ffmpeg: 65432 ms becomes 00:01:05.432; Locale.ENGLISH keeps
        // ASCII digits whatever the device locale.
        int mil = (int) (millis % 1000);

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, min, sec, mil);
    }

    private void startProgressUpdates() {
        // Starts the label polling chain; onStartTrackingTouch removes the pending post, so
        // dragging the video seek bar suspends updates until onStopTrackingTouch calls this again.
        progressHandler.postDelayed(videoProgressRunnable, 500);
    }

    /**
     * The first block picks which player is audible from hasAudio. The muted block below then sets
     * the final volumes: with muted set, both players go silent; otherwise a picked track plays at
     * 0.75 with the video silent, or the video plays at 0.75 alone. videoPlayer stays null until
     * the VideoView is prepared, and its volume calls are skipped until then.
     */
    private void togglePlayback() {
        if (hasAudio) {
            if (videoPlayer != null)
                videoPlayer.setVolume(0, 0);
            if (audioPlayer != null)
                audioPlayer.setVolume((float) 0.75, (float) 0.75);
        } else {
            if (videoPlayer != null)
                videoPlayer.setVolume((float) 0.75, (float) 0.75);
            if (audioPlayer != null)
                audioPlayer.setVolume(0, 0);
        }

        if (muted) {
            if (videoPlayer != null)
                videoPlayer.setVolume(0, 0);
            if (audioPlayer != null)
                audioPlayer.setVolume(0, 0);
        } else {

            if (videoPlayer != null)
                videoPlayer.setVolume((float) 0.75, (float) 0.75);
            if (audioPlayer != null) {
                if (hasAudio) {
                    audioPlayer.setVolume((float) 0.75, (float) 0.75);

                    if (videoPlayer != null)
                        videoPlayer.setVolume(0, 0);
                }
            }
        }

        // After the video has completed, the next press resumes both players, the video from the
        // range start. Audio resumes from audioSeekPosition.
        if (videoCompleted) {
            videoCompleted = false;
            videoView.seekTo(startTime);
            videoView.start();
            playButton.setBackgroundResource(R.drawable.outline_pause_white_36);
            if (audioPlayer != null) {
                audioPlayer.start();
                audioPlayer.seekTo(audioSeekPosition);
            }
        } else if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);

            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        } else {
            // Starting from a paused state always seeks back to startTime, so playback resumes at
            // the range start rather than where it was paused.
            videoView.seekTo(startTime);
            videoView.start();
            playButton.setBackgroundResource(R.drawable.outline_pause_white_36);
            if (audioPlayer != null) {
                audioPlayer.seekTo(audioSeekPosition);
                audioPlayer.start();
            }
        }
    }

    @Override
    public void onRangeChanged(Object min, Object max) {
        // The range bar is created as RangeSeekBar<Integer>, so both values are Integers in
        // milliseconds and unbox for the comparisons below.
        Integer minValue = (Integer) min;
        Integer maxValue = (Integer) max;

        if (startTime != minValue) {
            startTime = minValue;
            videoView.seekTo(startTime);
            startTimeText.setText(formatTime(minValue));
        }
        if (endTime != maxValue) {
            endTime = maxValue;
            // Moving the end handle previews the frame one second before the new end; for ends
            // under 1000 ms the seek target is negative.
            videoView.seekTo(endTime - 1000);
            endTimeText.setText(formatTime(maxValue));
        }
        // The secondary progress marks the range start on the video seek bar.
        videoSeekBar.setSecondaryProgress(minValue);

        startTimeString = formatTimeMillis(minValue);

        // With min 5000 and max 20000 this yields -ss 00:00:05.000 and -t 00:00:15.000, cutting 15
        // seconds from the 5-second mark.
        durationString = formatTimeMillis(maxValue - minValue);

        videoSeekBar.setProgress(minValue);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 10 only stores the returned path; code 20 is the audio pick started from
        // actionButton in onCreate.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            pickedVideoPath = intent.getStringExtra("path");
        }
        if (requestCode == 20 && resultCode == RESULT_OK) {
            audioFilePath = intent.getStringExtra("path");
            audioPath = audioFilePath;
            hasAudio = true;
            audioPanel.setVisibility(View.INVISIBLE);

            audioSeekBar = findViewById(R.id.seekBar_audio);
            audioNameText = findViewById(R.id.nameaudio);

            // MediaPlayer.create returns null when the file cannot be prepared, and the activity
            // then closes with a toast.
            audioPlayer = MediaPlayer.create(VideoCut.this, Uri.fromFile(new File(audioFilePath)));
            if (audioPlayer != null) {
                audioPlayer.setOnCompletionListener(this);
            } else {
                finish();
                Toast.makeText(VideoCut.this, "file not support", Toast.LENGTH_SHORT).show();
                return;
            }
            // The audio seek bar works in milliseconds of the track.
            audioSeekBar.setMax(audioPlayer.getDuration());

            audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioPlayer.seekTo(progress);
                    audioSeekPosition = progress;
                    audioDurationText.setText(formatTime(audioPlayer.getCurrentPosition()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the 100 ms audio poller while the user drags the audio seek bar.
                    audioHandler.removeCallbacks(audioPollRunnable);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    progressHandler.postDelayed(videoProgressRunnable, 100);
                }
            });
            // The file name shown is the text after the last "/".
            audioFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
            audioNameText.setText(audioFileName);
            audioLayout.setVisibility(View.VISIBLE);
            lastAudioPath = audioFilePath;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the play button is registered with this listener.
        switch (v.getId()) {
            case R.id.buttonplay:
                togglePlayback();
                break;
        }
    }

    MediaPlayer videoPlayer;

    @SuppressLint("WrongConstant")
    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(VideoCut.this, "done", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(VideoCut.this);

        // Creates the output folder on external storage; the mkdirs result is not checked.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // Leftover temp files from an earlier run are deleted at each start.
        tempVideoFile = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer" + File.separator + "temp.mp4");

        if (tempVideoFile.exists()) {
            tempVideoFile.delete();
        }
        tempAudioFile = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer" + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists()) {
            tempAudioFile.delete();
        }
        String folder = Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer";
        File dir = new File(folder);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Seconds since the epoch are appended to the output name, so runs more than a second
        // apart get distinct files; ffmpeg's -y flag overwrites a file of the same name.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        // -1 is the default when the extra is absent, and the whole player setup below is then
        // skipped.
        albumPosition = getIntent().getIntExtra("position", -1);
        setContentView(R.layout.activity_videocut);
        actionButton = findViewById(R.id.button);
        lasLayout = findViewById(R.id.las);
        // lasLayout and audioLayout refer to the same view.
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
        toolbar.setTitle(getResources().getString(R.string.VideoCutter));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Needs the album list to be populated statically by ShowAlbumVideosOther before this
        // activity starts.
        if (albumPosition != -1 && ShowAlbumVideosOther.videoItems != null) {

            videoDuration = (int) ShowAlbumVideosOther.videoItems.get(albumPosition).duration;

            videoPath = ShowAlbumVideosOther.videoItems.get(albumPosition).path;
            videoName = ShowAlbumVideosOther.videoItems.get(albumPosition).title;
            videoNameText.setText(videoName);

            outputPath = folder + File.separator + videoName + timeStamp + ".mp4";

            String[] parts = ShowAlbumVideosOther.videoItems.get(albumPosition).path.split("\\/");
            fileName = parts[parts.length - 1];

            // start followed by pause loads the video without playing it; preparation finishes
            // asynchronously and is reported by onPrepared.
            videoView.setVideoPath(videoPath);
            videoView.start();
            videoView.pause();

            if (!videoView.isPlaying()) {
                playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Keeps the VideoView's underlying player so togglePlayback can set its
                    // volume.
                    videoPlayer = mp;
                }
            });

            // Input file for the ffmpeg command built in TrimTask.
            inputPath = videoPath;

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
                    if (audioPlayer != null)
                        audioPlayer.pause();
                    // Makes the next play press take the videoCompleted branch of togglePlayback.
                    videoCompleted = true;
                }
            });
            playButton.setOnClickListener(this);

            videoSeekBar.setProgress(0);
            // The video seek bar is in milliseconds, the same unit as the range bar.
            videoSeekBar.setMax(videoDuration);
            startProgressUpdates();
            videoSeekBar.setOnSeekBarChangeListener(this);
            // The range bar is created in code with bounds 0..videoDuration ms and added to the
            // layout.
            rangeSeekBar = new RangeSeekBar<>(0, videoDuration, this);
            seekLayout.addView(rangeSeekBar);
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            // The initial range is the whole video.
            endTime = videoDuration;
            startTime = 0;

            currentTimeText.setText("00:00:00");
            endTimeText.setText(formatTime(videoDuration));
            startTimeText.setText("00:00:00");
            startTimeString = "00:00:00";

            // startTimeString lacks milliseconds here, but ffmpeg accepts both hh:mm:ss and
            // hh:mm:ss.mmm.
            durationString = formatTimeMillis(videoDuration);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 20 matches the audio branch of onActivityResult.
                    startActivityForResult(new Intent(VideoCut.this, AudioTableActivity.class), 20);
                }
            });
        }

        // Banner and interstitial use the placement ID fields declared below the task class.
        adView = new AdView(this, bannerPlacementId, AdSize.BANNER_HEIGHT_50);

        interstitialAd = new InterstitialAd(this, interstitialPlacementId);

        LinearLayout adContainer = findViewById(R.id.banner_container);

        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A banner load failure is shown to the user as a toast.
                Toast.makeText(getApplicationContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adView.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("ads", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("ads", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ads", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("ads", "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("ads", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("ads", "Interstitial ad impression logged!");
            }
        });

        // The interstitial is loaded up front and only shown after a successful trim in
        // FfmpegCallback.onResult.
        interstitialAd.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the R.id.action item that starts trimming.
        getMenuInflater().inflate(R.menu.toolbar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        // Stops the label polling chain so it no longer touches views after destroy.
        progressHandler.removeCallbacks(videoProgressRunnable);
        // The audio player is paused when it is still playing at destroy time, and released.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();

                if (videoView.isPlaying())
                    videoView.pause();
            }
            audioPlayer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action:
                // Pauses the video and any audio track before trimming starts.
                if (videoView.isPlaying()) {
                    togglePlayback();
                }

                // Each tap builds a new TrimTask, so every trim gets its own ffmpeg command and
                // progress dialog.
                trimTask = new TrimTask();
                trimTask.execute();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            // The video is paused here only when an audio track is playing.
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();

                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the button to the play icon when the activity comes back into view.
        playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops label polling while the user drags; onProgressChanged is empty, so dragging this
        // bar does not seek the video.
        progressHandler.removeCallbacks(videoProgressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startProgressUpdates();
    }

    File tempAudioFile;
    String inputPath;

    /**
     * onPreExecute runs on the UI thread and creates the FfmpegCommand and the progress dialog;
     * doInBackground starts a further thread through loadFfmpeg and returns at once, so
     * onPostExecute fires before the cut ends and the dialog is dismissed by FfmpegCallback
     * instead.
     */
    final class TrimTask extends AsyncTask {
        private TrimTask() {
        }

        private String loadFfmpeg() {

            // The library's binary loader is called with an empty response handler; an unsupported
            // device only prints the exception and execution goes on.
            FFmpeg ffmpegLoader = FFmpeg.getInstance(getApplicationContext());
            try {
                ffmpegLoader.loadBinary(new LoadBinaryResponseHandler() {
                });
            } catch (FFmpegNotSupportedException e) {
                e.printStackTrace();
            }
            // The command runs on a dedicated thread with its own Looper. Looper.loop() blocks
            // until the looper is quit, which happens once the command has run.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    FfmpegCommand runner = ffmpeg;
                    File inputFile = new File(inputPath);
                    File outputFile = new File(outputPath);
                    FfmpegCallback callback = new FfmpegCallback();
                    // The range strings are read once when the thread starts, so moving the range
                    // during a trim does not change it.
                    String start = startTimeString;
                    String duration = durationString;
                    List<String> command = new ArrayList<>();
                    Log.i("tag", "trimvideo_withaudio");
                    command.add(runner.ffmpegBinary);
                    // -y overwrites the output, -ss before -i seeks the input before decoding, -t
                    // limits the length, and copying both codecs cuts without re-encoding, so
                    // ffmpeg may start the video at a nearby keyframe rather than at the exact
                    // time.
                    command.add("-y");
                    command.add("-ss");
                    command.add(start);
                    command.add("-t");
                    command.add(duration);
                    command.add("-i");
                    command.add(inputFile.getAbsolutePath());
                    command.add("-strict");
                    command.add("experimental");
                    command.add("-acodec");
                    command.add("copy");
                    command.add("-vcodec");
                    command.add("copy");
                    command.add(outputFile.getAbsolutePath());
                    runner.runCommand(command, callback);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            });
            thread.start();

            // The task result is always null.
            return null;
        }


        protected Object doInBackground(Object[] params) {
            return loadFfmpeg();
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Created before the worker thread starts because both the command thread and the
                // Cancel button read this instance.
                ffmpeg = new FfmpegCommand(VideoCut.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The horizontal bar's max and progress are set in seconds from
            // FfmpegCallback.onLog.
            progressDialog = new ProgressDialog(VideoCut.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Cancel kills the running ffmpeg process and deletes the
            // partial output file.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    if (ffmpeg.process != null) {
                        ffmpeg.process.destroy();
                    }
                    if (new File(outputPath).exists()) {
                        new File(outputPath).delete();
                    }
                }
            });
            progressDialog.show();
        }
    }

    Handler handler = new Handler();
    boolean adShown = false;
    String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    final class FfmpegCallback implements FfmpegExecutor.FfmpegCallback {
        private FfmpegCallback() {
        }


        @Override
        public void onLog(String line) {
            // The "Duration:" line of ffmpeg's input header sets totalDuration; later "time="
            // lines update progressSeconds.
            Matcher m1 = Pattern.compile("Duration: (..):(..):(..)\\.(..)").matcher(line);
            if (m1.find()) {
                totalDuration = parseTimestamp(m1);
            }

            Matcher m2 = Pattern.compile("time=(..):(..):(..)\\.(..)").matcher(line);
            if (m2.find()) {
                progressSeconds = parseTimestamp(m2);
            }

            // The dialog updates only after a Duration line has been seen, and its max is the
            // range length rather than totalDuration: a 5000..20000 range gives max 15, and
            // "time=00:00:07.80" sets progress to 8.
            if (totalDuration != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMax((endTime - startTime) / 1000);
                        progressDialog.setProgress(progressSeconds);
                    }
                });
            }
        }

        @Override
        public void onFinished(boolean success) {
            // On failure the dialog is dismissed and the user stays on this screen.
            if (!success) {
                if (VideoCut.this != null) {
                    VideoCut.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    progressDialog.dismiss();
                }
            }
        }


        @Override
        public void onResult(int returnCode) {
            // Return code 0 is ffmpeg's success; any other code leaves the dialog to onFinished.
            if (returnCode == 0) {
                if (VideoCut.this != null) {

                    // API 19 and up requests a scan of the single output file, while older
                    // versions broadcast MEDIA_MOUNTED for the whole external storage; the two
                    // thresholds split at KitKat.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        VideoCut.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        VideoCut.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // The dialog is dismissed and the next screen opened only after the media
                    // scanner has indexed the new file.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath.toString()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    progressDialog.dismiss();

                                    VideoCut.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(VideoCut.this, VideoFile.class);
                                            // Closes the list activities through their static
                                            // references and this activity, leaving VideoFile as
                                            // the next screen.
                                            if (VFile_ItemClickListener.currentActivity != null) {
                                                VFile_ItemClickListener.currentActivity.finish();
                                            }
                                            if (ShowAlbumVideosOther.activeInstance != null) {
                                                ShowAlbumVideosOther.activeInstance.finish();
                                            }
                                            finish();
                                            startActivity(intent);
                                            // The interstitial shows only when it has loaded and
                                            // is not invalidated.
                                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                                if (interstitialAd.isAdInvalidated()) {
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
    }


}
