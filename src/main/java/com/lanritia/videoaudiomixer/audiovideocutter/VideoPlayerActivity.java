/*
 * Plays a video picked from ShowAlbumVideos.videoList, lets the user mark a start and end range
 * with a range seek bar, attach one or more audio files or mute the original sound, and then
 * writes a new MP4 with ffmpeg. Shared fields carry the playback state: startMs and endMs bound
 * the range, audioPaths and currentAudioIndex drive a single audio MediaPlayer, and useAudioTrack
 * and muted decide which player is heard in togglePlayback. Audio picks and edits come back
 * through onActivityResult, which updates the list adapter and rebuilds the player with
 * loadAudioTracks. The save menu item compares the audio length with the range, may ask how to
 * handle a short track, then runs MixTask, which builds an ffmpeg command on a worker thread.
 * CommandCallback feeds a progress dialog and, on success, scans the output into the media store
 * and opens VideoFile.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayerActivity extends AppCompatActivity 
	implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.RangeChangeListener {

	VideoView videoView;
	ImageButton playButton;
	SeekBar videoSeekBar;
	RelativeLayout rangeContainer;
	RangeSeekBar<Integer> rangeSeekBar;
	TextView minDurText;
	/**
	 * Range length in ffmpeg time format; onCreate sets it to the whole video and onRangeChanged
	 * resets it to end minus start. It is used by the trim-only and mute commands in MixTask.
	 */
	String clipDuration;
	/**
	 * Range start, passed after -ss in the trim-only and mute commands. onCreate sets it to
	 * "00:00:00" and onRangeChanged sets it with formatFfmpegTime.
	 */
	String startTime;
	/**
	 * Range bounds in milliseconds within the video. An endMs of 0 turns off the stop check in
	 * videoProgressTask.
	 */
	int endMs, startMs;
	TextView maxDurText,startDurText;
	Toolbar toolbar;
	String videoTitle, outputPath, selectedPath;
	FfmpegCommand ffmpeg;
	int videoDuration;
	String pickedPath;
	RelativeLayout audioPanel;
	MenuItem addMusicItem,saveItem;
	TextView audioNameText;
	TextView videoNameText;
	/**
	 * Set once an audio file is picked with request code 20. onCreateOptionsMenu shows add_music
	 * only while it is true.
	 */
	boolean hasAudioSelected=false;
    TextView currentDurText;
    /** seekbar to update audio position **/
    SeekBar audioSeekBar;
    /** Audio player */
    MediaPlayer audioPlayer;
    /** Time counter to update song progress **/
    Handler audioHandler = new Handler();
    /**
     * Runs videoProgressTask on the main thread. The seek bar touch callbacks and onDestroy remove
     * the task and post it again.
     */
    Handler uiHandler = new Handler();
    /** Stores current playing audio position. **/
    int audioPosition = 0;
    String audioPath=null;
    /** Total duration parsed from ffmpeg output, in seconds. **/
    int totalDuration;
    /** Task running the ffmpeg operation. **/
    MixTask mixTask;
    /** Keeps track of currently playing video. **/
    MediaPlayer videoPlayer;
    /**
     * Not read or written by any code in this class.
     */
    boolean isPaused=false;
    String inputPath;
    /**
     * When true, togglePlayback silences the video and plays the audio player; when false, the
     * reverse. The save action refuses to run unless this or muted is set.
     */
    boolean useAudioTrack=false;
    /**
     * Set by the video's completion listener, so the next togglePlayback restarts both players
     * instead of pausing them.
     */
    boolean resumeFromEnd = false;
    String audioFileName;
    /** Progress time parsed from ffmpeg output, in seconds. **/
    int progressSeconds;
    ProgressDialog progressDialog;

    /**
     * Not read or written by any code in this class.
     */
    int trimState=0;
    
    /**
     * Polls the video every 100 ms. It copies the position to the label and seek bar, and pauses
     * both players once playback reaches endMs. It posts itself again on each run, so it keeps
     * going until it is removed from uiHandler.
     */
    final Runnable videoProgressTask = new Runnable() {
		@Override
		public void run() {
			int currentPosition = videoView.getCurrentPosition();
			minDurText.setText(formatHms(currentPosition));
			videoSeekBar.setProgress(currentPosition);
			uiHandler.postDelayed(this, 100);
			int end = endMs;
			
			// endMs is 0 only before a video is set up, so no stop is forced then.
			if(end!=0) {
				if(end == videoView.getCurrentPosition() || (end < videoView.getCurrentPosition())) {
					videoView.pause();
					if(audioPlayer!=null && audioPlayer.isPlaying()) {
						audioPlayer.pause();
					}
				}
			}
		}
	};
	
	/** Temporary files removed on start. **/
    File tempAudioFile;
    File tempVideoFile;
	
	/** Repeatedly employed to update seek bar with current position. **/
    private Runnable audioProgressTask = new Runnable() {
        // Posts itself again every 100 ms, so once started it runs until it is removed from
        // audioHandler, as the audio seek bar's touch start does.
        public void run() {
        	audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        	audioHandler.postDelayed(this,100);
        }
    };
    
    ListView audioListView;
    ArrayList<String> audioPaths;
    AudioListAdapter audioAdapter;
    /**
     * Becomes true only on request code 30, which adds a further track to the list. MixTask then
     * mixes the whole audioPaths list instead of one file.
     */
    boolean hasAudioTracks = false;
    LinearLayout control;
    ImageButton clear;
    Button muteButton;
    /**
     * Toggled by muteButton. In togglePlayback it overrides useAudioTrack and silences both
     * players, and it lets the save action run without any audio.
     */
    boolean muted = false;
    
    int muteState = 0;
    boolean isAudioMode = false;
    /**
     * Labels for the single-choice list in the short-audio dialogs. Index 0 is preselected, and
     * which index sets which flag is decided in onOptionsItemSelected.
     */
    CharSequence options[] = new CharSequence[2];
    
    private AdView adView;
    private InterstitialAd interstitialAd;
    
    /**
     * Converts a four-group match into whole seconds. Example: "00:01:10.51" gives 60 + 10 = 70,
     * then the fraction 51 is above 50 and adds one, for 71. A fraction of 50 or less is dropped.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int parseTimeMatch(Matcher matcher) {
		int seconds = (int) 
				(TimeUnit.HOURS.toSeconds(Integer.parseInt(matcher.group(1))) +
				TimeUnit.MINUTES.toSeconds(Integer.parseInt(matcher.group(2))) +
				Integer.parseInt(matcher.group(3)));
		
		int hundredths = Integer.parseInt(matcher.group(4));
		if(hundredths > 50)
			seconds += 1;
		
		return seconds;
	}
	
    /** Returns formatted time string in hr:min:sec format. **/
	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatHms(long millis) {
		// Hours wrap at 24, so longer times lose whole days. Example: 3,725,000 ms gives 01:02:05.
		int hr = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
		int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
		int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
		return String.format("%02d:%02d:%02d", hr, min, sec);
	}
	
	
	/**
	 * Releases any current audio player and builds a new one for the track at currentAudioIndex.
	 * That index is not reset here, so a rebuilt list resumes from that index. If the file cannot
	 * be opened, the activity finishes.
	 */
	private void loadAudioTracks(ArrayList<String> audioPathsList) {
		audioSeekBar = findViewById(R.id.seekBar_audio);
		audioNameText = findViewById(R.id.nameaudio);

		// A new list or pick replaces the player, so the previous one is released first.
		if(audioPlayer!=null)
			audioPlayer.release();
		audioPlayer = MediaPlayer.create(this,
	        	Uri.fromFile(new File((audioPathsList.get(currentAudioIndex)))));
        
        // MediaPlayer.create returns null when the file cannot be opened or prepared, which ends
        // this screen with a toast.
        if(audioPlayer!=null)
        	audioPlayer.setOnCompletionListener(VideoPlayerActivity.this);
        else {
        	finish();
        	Toast.makeText(this, "file not supported", Toast.LENGTH_SHORT).show();
        	return;
        }
        // A MediaPlayer keeps a single completion listener, so this one stays in force. It
        // advances through audioPaths one track at a time on the same player.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	@Override
        	public void onCompletion(MediaPlayer mp) {
        		// More tracks remain: the same player is reset, given the next path and started
        		// right away.
        		currentAudioIndex++;
        		if(currentAudioIndex<audioPaths.size()) {
        			audioPlayer.reset(); // Resets MediaPlayer to initial state
        	        
        	        // A track that cannot be opened or prepared ends the list's playback here.
        	        try {
        	            audioPlayer.setDataSource(audioPaths.get(currentAudioIndex));
        	        } catch (IOException e) {
        	        	e.printStackTrace();
        	        	return;
        	        }  
        	        try {
        	        	audioPlayer.prepare();
        	        } catch (IOException e) {
        	        	e.printStackTrace();
        	        	return;
        	        }
        	        
            		audioPlayer.start();
        		} else {
        			// After the last track the list wraps to the first. That track is prepared,
        			// started and paused, and togglePlayback then runs with the video's current
        			// state.
        			currentAudioIndex=0;
        			audioPlayer.reset(); // Resets MediaPlayer to initial state
        	        
        	        try {
        	            audioPlayer.setDataSource(audioPaths.get(currentAudioIndex));
        	        } catch (IOException e) {
        	        	e.printStackTrace();
        	        	return;
        	        }  
        	        try {
        	        	audioPlayer.prepare();
        	        } catch (IOException e) {
        	        	e.printStackTrace();
        	        	return;
        	        }
        			audioPlayer.start();
            		audioPlayer.pause();
            		
            		togglePlayback();
        		}
        	}
		});
        
        // The audio seek bar works in milliseconds of the current track, from 0 to its duration.
        audioSeekBar.setMax(audioPlayer.getDuration());
        audioSeekBar.setProgress(0);
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				uiHandler.postDelayed(videoProgressTask, 100);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				audioHandler.removeCallbacks(audioProgressTask);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so a setProgress call made while this listener is
				// attached also seeks the player. The position is stored in audioPosition, where
				// togglePlayback resumes playback.
				audioPlayer.seekTo(progress);
				audioPosition = progress;
				currentDurText.setText(formatHms(audioPlayer.getCurrentPosition()));
			}
		});
	}

	/** Returns formatted time string in min:sec format. **/
	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatMinSec(long millis) {
		// Hours are dropped because minutes wrap at 60. Example: 65,000 ms gives 01:05, and
		// 3,665,000 ms also gives 01:05.
		int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
		int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
		return String.format("%02d:%02d", min, sec);
	}

	/** Returns formatted time string in hr:min:sec.msec format for ffmpeg.
	 * @param startMs Start time in milliseconds.**/
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatFfmpegTime(long startMs) {
		// Locale.ENGLISH keeps ASCII digits for ffmpeg whatever the device locale is. Hours wrap
		// at 24, and the last field holds milliseconds.
		int hr = (int) TimeUnit.MILLISECONDS.toHours(startMs) % 24;
		// Example: 3,725,250 ms gives 01:02:05.250.
		int min = (int) TimeUnit.MILLISECONDS.toMinutes(startMs) % 60;
		int sec = (int) TimeUnit.MILLISECONDS.toSeconds(startMs) % 60;
		int milli = (int) (startMs % 1000);
		return String.format(Locale.ENGLISH,"%02d:%02d:%02d.%03d", hr, min, sec, milli);
	}
	
	/** Schedules periodic updates of the video progress. **/
	private void startVideoProgress() {
		uiHandler.postDelayed(videoProgressTask, 100);
	}
	
	/** Toggles media playback state according to context. **/
	private void togglePlayback() {
		// Picks which player is audible at 0.75 volume. The muted block below then overrides this
		// choice.
		if(useAudioTrack) { // use audio track
			if(videoPlayer!=null)
				videoPlayer.setVolume(0, 0);
			
			if(audioPlayer!=null)
				audioPlayer.setVolume(0.75f, 0.75f);
		}
		else { // Use video only
			if(videoPlayer!=null)
				videoPlayer.setVolume(0.75f, 0.75f);
			
			if(audioPlayer!=null)
				audioPlayer.setVolume(0, 0);
		}
		
		if(muted) {
			if(videoPlayer!=null)
				videoPlayer.setVolume(0, 0);
			if(audioPlayer!=null)
				audioPlayer.setVolume(0, 0);
		} else {
			if(videoPlayer!=null)
				videoPlayer.setVolume(0.75f, 0.75f);
			// With audio selected and sound on, only the audio player is heard.
			if(audioPlayer!=null && useAudioTrack) {
				audioPlayer.setVolume(0.75f, 0.75f);
				videoPlayer.setVolume(0, 0);
			}
		}
		
		// After the video has run to its end, both players restart. The video restarts from the
		// range start and the audio from audioPosition.
		if(resumeFromEnd) {
			resumeFromEnd = false;
			videoView.start();
			videoView.seekTo(startMs);
			playButton.setBackgroundResource(R.drawable.outline_pause_white_36);
			
			if(audioPlayer!=null && audioPlayer!=null) {
				audioPlayer.start();
				audioPlayer.seekTo(audioPosition);
			}
		} else {
			// Both play and pause seek the video back to startMs, so pausing does not keep the
			// current spot. Each play starts from the range start.
			if(!videoView.isPlaying()) {
				videoView.start();
				videoView.seekTo(startMs);
				playButton.setBackgroundResource(R.drawable.outline_pause_white_36);
				if(audioPlayer!=null) {
					audioPlayer.start();
					audioPlayer.seekTo(audioPosition);
				}
			} else {
				videoView.pause();
				videoView.seekTo(startMs);
				playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
				
				// With no audio loaded, only the video is paused.
				if(audioPlayer==null)
					return;
				audioPlayer.pause();
				audioPlayer.seekTo(audioPosition);
			}
		}
	}
	
	/** Periodically updates the audio seek bar with the audio position. **/
	Runnable audioSyncTask = new Runnable() {
		
		@Override
		public void run() {
			audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
			
			audioHandler.postDelayed(audioSyncTask, 100);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode==10 && resultCode==RESULT_OK) {
			data.getStringExtra("path");
		}
        
        // Code 19 returns from AudioSystem with an edited copy of the track at editIndex. The copy
        // replaces that entry and the player is rebuilt.
        if(requestCode==19 && resultCode==RESULT_OK) {
        	audioPaths.set(editIndex, data.getStringExtra("pathofeditedaudio"));
        	audioAdapter.notifyDataSetChanged();
        	
        	if(audioPaths.size()>1) {
        		if(audioListView.getVisibility()!=View.VISIBLE)
        			audioListView.setVisibility(View.VISIBLE);
        	}
        	
        	loadAudioTracks(audioPaths);
        }
        
        // Code 30 comes from the add_music menu item, which is only visible after a first pick, so
        // audioPaths already exists here. The new path is appended. The first such append creates
        // the adapter and sets hasAudioTracks.
        if(requestCode==30 && resultCode==RESULT_OK) {
        	pickedPath = data.getStringExtra("path");
        	selectedPath = pickedPath;
    		useAudioTrack = true;
    		audioPanel.setVisibility(View.GONE);
    		
    		if(hasAudioTracks) {
    			audioPaths.add(selectedPath);
    			audioAdapter.notifyDataSetChanged();
    		} else {
    			audioListView = findViewById(R.id.audioListView);
    			if(audioListView!=null) {
    				audioListView.setVisibility(View.VISIBLE);
    				
    			}
    			
    			audioPaths.add(selectedPath);
    			audioAdapter = new AudioListAdapter(this);
    			audioListView.setAdapter(audioAdapter);
    			hasAudioTracks = true;
    		}
    		
        	if(audioPaths.size()>1) {
        		if(audioListView.getVisibility()!=View.VISIBLE)
        			audioListView.setVisibility(View.VISIBLE);
        	}
        	
        	loadAudioTracks(audioPaths);
    	}
        
        // Code 20 comes from addAudioButton. It starts a fresh one-item audioPaths list, shows the
        // name panel and hides the control row.
        if(requestCode==20 && resultCode==RESULT_OK) {
        	pickedPath = data.getStringExtra("path");
        	selectedPath = pickedPath;
    		useAudioTrack = true;
    		
    		audioPaths = new ArrayList<String>();
    		audioPaths.add(selectedPath);
    		control.setVisibility(View.INVISIBLE);
    		
    		loadAudioTracks(audioPaths);
    		// The file name is the text after the last '/'.
    		audioFileName = selectedPath.substring(selectedPath.lastIndexOf("/")+1);
			audioNameText.setText(audioFileName);
			audioPanel.setVisibility(View.VISIBLE);
    		audioPath=pickedPath;
    		hasAudioSelected = true;
    		
    		// Asks for onCreateOptionsMenu to run again so add_music becomes visible.
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
    		    invalidateOptionsMenu();
    		}
    		
    		if(audioPaths.size()>1) {
        		if(audioListView.getVisibility()!=View.VISIBLE)
        			audioListView.setVisibility(View.VISIBLE);
        	}
        }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the play icon whenever the activity comes back to the foreground.
		playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.buttonplay:
				togglePlayback();
				break;
		}
	}

	/** Pauses the video when a player completes. **/
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Also runs if a player uses the activity as its completion listener; only the video is
		// paused.
		if(videoView.isPlaying())
			videoView.pause();
	}

	Button addAudioButton;
	RelativeLayout emptyAudioPanel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		options[0]=  this.getResources().getString(R.string.trim_video_till_audio);
		options[1]= this.getResources().getString(R.string.mute_remaining);
		
		progressDialog = new ProgressDialog(VideoPlayerActivity.this);

		// The output folder sits at the root of external storage. Leftover temp files from earlier
		// runs are deleted here.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/MXAudiovideoMixer");
	    if (!mediaStorageDir.exists())
	    {
	        mediaStorageDir.mkdirs();
	    }
	    
	    tempVideoFile=new File(Environment.getExternalStorageDirectory()+"/MXAudiovideoMixer"+ File.separator+"temp.mp4");
	    if(tempVideoFile.exists())
	    	tempVideoFile.delete();
	 
	    tempAudioFile=new File(Environment.getExternalStorageDirectory()+"/MXAudiovideoMixer"+ File.separator+"audio_temp.mp3");
	    if(tempAudioFile.exists())
	    	tempAudioFile.delete();

	    
		String dirPath=Environment.getExternalStorageDirectory()+"/MXAudiovideoMixer";
		java.io.File file = new java.io.File(dirPath);
		if (!file.exists())
			file.mkdirs();	
		// Seconds since the epoch, appended to the title to form the output file name.
		Long tsLong = System.currentTimeMillis()/1000;
		String timestamp = tsLong.toString();
		
		Intent intent = getIntent();
		// Index into ShowAlbumVideos.videoList. Without a valid index and list, no video, range or
		// audio button is set up and only the ads load.
		position  = intent.getIntExtra("position",-1);
		setContentView(R.layout.activity_videoplayeractivity);
		
		addAudioButton = findViewById(R.id.button);
		
		clear = findViewById(R.id.cross);
		muteButton = findViewById(R.id.button1);
		
		// Unmuting restores only the video volume. The audio level is set again on the next
		// togglePlayback. Muting also pauses audio that is playing.
		muteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(muted) {
					muted = false;
					muteButton.setText("Mute");
					// videoPlayer is assigned in the video view's onPrepared callback.
					videoPlayer.setVolume(0.75f, 0.75f);
					muteButton.setBackgroundResource(R.color.colorPrimary);
				}
				else {
					muted = true;
					
					if(audioPlayer!=null && audioPlayer.isPlaying()) {
						audioPlayer.pause();
					}
					
					muteButton.setText(getResources().getString(R.string.Mute));
					videoPlayer.setVolume(0, 0);
					muteButton.setBackgroundColor(Color.RED);
				}
			}
		});
		
		// emptyAudioPanel and audioPanel below are looked up with the same id, so both refer to
		// one view.
		emptyAudioPanel = findViewById(R.id.las);
	
		// Drops every chosen track, pauses both players and restores the control row. After this,
		// saving needs muted to be set.
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useAudioTrack = false;
				emptyAudioPanel.setVisibility(View.GONE);
				control.setVisibility(View.VISIBLE);
				
				if(audioPlayer!=null && audioPlayer.isPlaying()) {
					audioPlayer.pause();
	    		}
	    		
	    		if(videoView.isPlaying()) {
	    			videoView.pause();
	    			playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
	    		}
				
				// audioPaths is created only by request code 20, and this panel is shown there.
				if(audioPaths.size()>0) {
					audioPaths.clear();
					hasAudioSelected = false;
					
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
						invalidateOptionsMenu();
	        		}
				}
			}
		});
		
		audioPanel = findViewById(R.id.las);
		control = findViewById(R.id.linear);
		videoView = findViewById(R.id.videoView1);
        videoSeekBar = findViewById(R.id.seekBar1);
        rangeContainer = findViewById(R.id.seeklayout_new);

        playButton = findViewById(R.id.buttonplay);

        minDurText = findViewById(R.id.min_dur);
        maxDurText = findViewById(R.id.max_dur);
        
        startDurText = findViewById(R.id.min_dur1);
        
        videoNameText = findViewById(R.id.tvvideoname);
        currentDurText = findViewById(R.id.audiocurrentduration);
        
		toolbar=findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Choose Video");
		ActionBar actionBar=getDelegate().getSupportActionBar();
		if(actionBar!=null)
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (position != -1) {
			if (ShowAlbumVideos.videoList != null) {
				videoDuration = (int) ShowAlbumVideos.videoList.get(position).duration;
				videoPath = ShowAlbumVideos.videoList.get(position).path;
				videoTitle = ShowAlbumVideos.videoList.get(position).title;
				videoNameText.setText(videoTitle);
				// Example: title "clip" gives <folder>/clip<seconds>.mp4.
				outputPath = dirPath + File.separator + videoTitle+timestamp+".mp4";
				// The last '/' segment of path is the file name.
				String parts[] = ShowAlbumVideos.videoList.get(position).path.split("\\/");
				videoName = parts[parts.length - 1];
				videoView.setVideoPath(videoPath);
				// Starting and then pausing leaves the view paused. The play icon is set only if
				// the view reports not playing.
				videoView.start();
				videoView.pause();

				if (!videoView.isPlaying()) {
					playButton.setBackground(getResources().getDrawable(R.drawable.outline_play_arrow_white_36));
				}

				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Keeps the underlying player so volumes can be set; it stays null until
						// the video is prepared.
						videoPlayer = mp;
					}
				});
				
				inputPath = videoPath;
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Marks the end so the next play button press restarts from the range
						// start.
						playButton.setBackgroundResource(R.drawable.outline_play_arrow_white_36);
						if (audioPlayer != null)
							audioPlayer.pause();
						resumeFromEnd = true;						
					}
				});

				playButton.setOnClickListener(this);
				videoSeekBar.setProgress(0);
				videoSeekBar.setMax(videoDuration);
				startVideoProgress();
				videoSeekBar.setOnSeekBarChangeListener(this);
				// The range seek bar uses the same millisecond scale as the video seek bar, 0 to
				// videoDuration.
				rangeSeekBar = new RangeSeekBar<Integer>(0, videoDuration, this); // set rangeseekbar range in video duration. 
				rangeContainer.addView(rangeSeekBar);
				rangeSeekBar.setOnRangeSeekBarChangeListener(this);
				// The range starts as the whole video.
				endMs = videoDuration;
				startMs = 0;
				minDurText.setText("00:00:00");
				maxDurText.setText(formatHms(videoDuration));
				startDurText.setText("00:00:00");
				startTime = "00:00:00";
				// The full length in ffmpeg format, used until the range changes.
				clipDuration = formatFfmpegTime(videoDuration);
				
				addAudioButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(VideoPlayerActivity.this, AudioTableActivity.class), 20);
					}
				});
			}
		}
		
		
		// Banner and interstitial ads use the placement ids in bannerAdId and interstitialAdId.
		// The interstitial is shown after a successful save.
		adView=new AdView(this, bannerAdId, AdSize.BANNER_HEIGHT_50);
	    interstitialAd = new InterstitialAd(this, interstitialAdId);
	    LinearLayout adContainer=findViewById(R.id.banner_container);
	    adContainer.addView(adView);
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onError(Ad ad, AdError adError) {
	            // A banner load failure is shown to the user as a long toast.
	            Toast.makeText(getApplicationContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onAdLoaded(Ad ad) {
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
	    interstitialAd.loadAd();
	}

	
    
    String videoPath;
	String videoName;
	int position;
	
	int editIndex=0;
    
    /** Keeps track of current audio to play. **/
    int currentAudioIndex = 0;
    /**
     * Not used by any code in this class.
     */
    Handler syncHandler = new Handler();
    /** Applies the selected range to the video player and time labels. **/
	@Override
	public void onRangeChanged(Object oMinValue, Object oMaxValue) {
		// Values arrive as Objects from RangeSeekBar and are cast to Integer. The != comparisons
		// below compare an int with an unboxed Integer.
		Integer minValue = (Integer)oMinValue;
        Integer maxValue = (Integer)oMaxValue;

        if (startMs != minValue) {
            startMs = minValue;
            // Moving the start previews the frame at the new start.
            videoView.seekTo(minValue);
            startDurText.setText(formatHms(minValue));
	        minDurText.setText(formatHms(minValue));
        }

        if (endMs != maxValue) {        
            endMs = maxValue;	            	
            // Moving the end previews one second before it. Example: an end of 12,000 seeks to
            // 11,000. An end below 1,000 gives a negative seek target.
            videoView.seekTo(maxValue - 1000);
            maxDurText.setText(formatHms(maxValue));
	        minDurText.setText(formatHms(minValue));
        }

        startMs = minValue;
        endMs = maxValue;
        videoSeekBar.setSecondaryProgress(minValue);
        // Example: a range of 2,000 to 12,000 ms gives startTime 00:00:02.000 and clipDuration
        // 00:00:10.000.
        startTime = formatFfmpegTime(minValue);
        clipDuration = formatFfmpegTime(maxValue-minValue);
        videoSeekBar.setProgress(minValue);
	}
	
	// Audio mixing mode
	boolean cutAudioMode = false, keepOriginalAudio = true, needsTrimOnly = false, unusedFlag = false;
	
	/** Runs the selected ffmpeg operation on a background thread. **/
	final class MixTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// The multi-track path. Range start and length are passed in ffmpeg format, and
			// cutAudioMode picks which FfmpegCommand method does the mixing.
			if (hasAudioTracks) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						audioPlayer.getDuration();
						Looper.prepare();
						CommandCallback ffmpegCallback = new CommandCallback();
						if(cutAudioMode)
							ffmpeg.mixAudioListMuteRemaining(new File(inputPath), audioPaths, new File(outputPath), ffmpegCallback, formatFfmpegTime(startMs), formatFfmpegTime(endMs - startMs));
						else
							ffmpeg.mixAudioListTrimVideo(new File(inputPath), audioPaths, new File(outputPath), ffmpegCallback, formatFfmpegTime(startMs), formatFfmpegTime(endMs - startMs));
						// The command has run: the loop ends once the messages queued so far are handled.
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				});

				thread.start();
			} else {
				// If no audio tracks selected
				if(needsTrimOnly) {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							FfmpegCommand command = ffmpeg;
							File inputFile = new File(inputPath);
							File outputFile = new File(outputPath);
							CommandCallback ffmpegCallback = new CommandCallback();
							List<String> cmd = new ArrayList<String>();
							Log.i("tag", "audioVideoMixerOperationTrimOnly");
							cmd.add(command.ffmpegBinary);
							cmd.add("-i");
							cmd.add(inputFile.getAbsolutePath());
							cmd.add("-ss");
							cmd.add(startTime);
							cmd.add("-codec");
							cmd.add("copy");
							cmd.add("-t");
							cmd.add(clipDuration);
							cmd.add(outputFile.getAbsolutePath());
							command.runCommand(cmd, ffmpegCallback);
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					});

					thread.start();
				}

				// Same cut as the trim-only command, but -an drops the audio and the video stream
				// is copied.
				if(muted) {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							FfmpegCommand command = ffmpeg;
							File inputFile = new File(inputPath);
							File outputFile = new File(outputPath);
							CommandCallback ffmpegCallback = new CommandCallback();
							List<String> cmd = new ArrayList<String>();
							Log.i("tag", "addaudiotovideoOperationMuteVideo");
							cmd.add(command.ffmpegBinary);
							cmd.add("-i");
							cmd.add(inputFile.getAbsolutePath());
							cmd.add("-ss");
							cmd.add(startTime);
							cmd.add("-codec");
							cmd.add("copy");
							cmd.add("-t");
							cmd.add(clipDuration);
							cmd.add("-an");
							cmd.add("-vcodec");
							cmd.add("copy");
							cmd.add(outputFile.getAbsolutePath());
							command.runCommand(cmd, ffmpegCallback);
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					});

					thread.start();
				}
				else {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							// Audio left from the chosen audio position. Example: a 60,000 ms
							// track at 15,000 gives 45,000, passed as 00:00:45.000.
							int remainingMs = audioPlayer.getDuration()-audioPosition;
							Looper.prepare();
							CommandCallback ffmpegCallback = new CommandCallback();
							FfmpegCommand command = ffmpeg;
							File outputFile;
							List<String> cmd;
							// Both commands seek each input before it is opened, take video from
							// the first input and audio from the second, copy the video and encode
							// the audio as AAC at 192k. This variant adds -shortest, so the output
							// stops when either stream ends.
							if(keepOriginalAudio) {
								File inputFile = new File(inputPath);
								outputFile = new File(outputPath);
								String clipStart = formatFfmpegTime(startMs);
								String clipLength = formatFfmpegTime(endMs - startMs);
								String audioStart = formatFfmpegTime(audioPosition);
								String audioLength = formatFfmpegTime(remainingMs);
								Log.i("tag", "trimmerge");
								cmd = new ArrayList<String>();
								cmd.add(command.ffmpegBinary);
								cmd.add("-ss");
								cmd.add(clipStart);
								cmd.add("-t");
								cmd.add(clipLength);
								cmd.add("-i");
								cmd.add(inputFile.getAbsolutePath());
								cmd.add("-ss");
								cmd.add(audioStart);
								cmd.add("-t");
								cmd.add(audioLength);
								cmd.add("-i");
								cmd.add(audioPath);
								cmd.add("-c:v");
								cmd.add("copy");
								cmd.add("-map");
								cmd.add("0:v:0");
								cmd.add("-map");
								cmd.add("1:a:0");
								cmd.add("-c:a");
								cmd.add("aac");
								cmd.add("-b:a");
								cmd.add("192k");
								cmd.add("-strict");
								cmd.add("experimental");
								cmd.add("-shortest");
							} else {
								File inputFile = new File(inputPath);
								outputFile = new File(outputPath);
								String clipStart = formatFfmpegTime(startMs);
								String clipLength = formatFfmpegTime(endMs - startMs);
								String audioStart = formatFfmpegTime(audioPosition);
								String audioLength = formatFfmpegTime(remainingMs);
								cmd = new ArrayList<String>();
								Log.i("tag", "trimmergewithoutshortest");
								cmd.add(command.ffmpegBinary);
								cmd.add("-ss");
								cmd.add(clipStart);
								cmd.add("-t");
								cmd.add(clipLength);
								cmd.add("-i");
								cmd.add(inputFile.getAbsolutePath());
								cmd.add("-ss");
								cmd.add(audioStart);
								cmd.add("-t");
								cmd.add(audioLength);
								cmd.add("-i");
								cmd.add(audioPath);
								cmd.add("-c:v");
								cmd.add("copy");
								cmd.add("-map");
								cmd.add("0:v:0");
								cmd.add("-map");
								cmd.add("1:a:0");
								cmd.add("-c:a");
								cmd.add("aac");
								cmd.add("-b:a");
								cmd.add("192k");
								cmd.add("-pix_fmt");
								cmd.add("yuv420p");
								cmd.add("-strict");
								cmd.add("experimental");
							}
							cmd.add(outputFile.getAbsolutePath());
							command.runCommand(cmd, ffmpegCallback);
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					});

					thread.start();
				}
			}

			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				// Each run builds a new FfmpegCommand. The cancel button below and all three
				// command threads use it through the ffmpeg field.
				ffmpeg=new FfmpegCommand(VideoPlayerActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = new ProgressDialog(VideoPlayerActivity.this, R.style.AppCompatAlertDialogStyle);
			progressDialog.setMessage("Please wait");
		    setProgressBarIndeterminateVisibility(true);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    progressDialog.setCancelable(false);
		    // Cancel kills the running ffmpeg process, if any, and deletes the partial output
		    // file.
		    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	progressDialog.dismiss();
		        	
		            if(ffmpeg.process!=null) {
		                ffmpeg.process.destroy();
		            }

		            File outFile = new File(outputPath);

		            if (outFile.exists())
		                new File(outputPath).delete();
		        }

		    });
		    progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/** Receives ffmpeg results, log output and completion state. **/
	final class CommandCallback implements FfmpegExecutor.FfmpegCallback {
		@Override
		public void onResult(int rc) {
			// Only a zero return code counts as success; other codes do nothing here, and
			// onFinished closes the dialog.
			if(rc == 0) {
				if (VideoPlayerActivity.this==null)
					return;

				// Above API 18 a scan broadcast is sent for the file; below 19 a media-mounted
				// broadcast is sent for all external storage. MediaScannerConnection runs on every
				// level.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
				}
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
				}
				MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {// scan file after saving video to gallery
					public void onScanCompleted(String path,Uri uri) {
						progressDialog.dismiss();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								// Closes the list screens through their static references, opens
								// VideoFile and finishes this screen. The interstitial shows only
								// if it is loaded and not invalidated.
								Intent intent = new Intent(VideoPlayerActivity.this, VideoFile.class);
			                	if(VFile.currentActivity!=null)
			                		VFile.currentActivity.finish();
			                	if(ShowAlbumVideos.currentActivity!=null)
			                		ShowAlbumVideos.currentActivity.finish();
			                	startActivity(intent);
			                	finish();

				              if (interstitialAd != null && interstitialAd.isAdLoaded())
				              {
				                  if (interstitialAd.isAdInvalidated()) {
				                      return;
				                  }
				              	interstitialAd.show();
				              }
							}
						});                     	                   
					}
				});
			}
		}

		@Override
		public void onLog(String line) {
			Pattern regex;
			Matcher matcher;

			// Matches the total-duration line ffmpeg prints for an input. Groups 1 to 3 are hours,
			// minutes and seconds, and group 4 is the two-character fraction. Only a line with a
			// Duration match makes totalDuration nonzero, which turns on the progress updates below.
			regex = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
			matcher = regex.matcher(line);
			if (matcher.find()) {
				totalDuration = parseTimeMatch(matcher);
			}

			// Matches the running time= progress value ffmpeg prints while encoding, in the same
			// four-group format, and gives whole seconds.
			regex = Pattern.compile("time=(..):(..):(..)\\.(..)");
			matcher = regex.matcher(line);
			if (matcher.find()) {
				progressSeconds = parseTimeMatch(matcher);
			}
			
			if(totalDuration!=0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The maximum is in seconds to match progressSeconds. Example: a 2,000 to
						// 12,000 ms range gives 10. Without the original audio the maximum is the
						// audio left after audioPosition.
						if(keepOriginalAudio)
							progressDialog.setMax((endMs-startMs)/1000);
						else
							progressDialog.setMax((audioPlayer.getDuration()-audioPosition)/1000);
						
						// Updates go to the UI thread because this callback can run on the ffmpeg
						// worker thread.
						progressDialog.setProgress(progressSeconds);
					}
				});
			}
		}

		@Override 
		public void onFinished(boolean inProgress) {
			// Closes the dialog when the command is no longer running, whatever its result.
			if(!inProgress) {
				if (VideoPlayerActivity.this==null)
					return;

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the 100 ms updates while the user drags, so the task does not move the thumb back.
		uiHandler.removeCallbacks(videoProgressTask);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Restarts the updates after the drag; the drag itself does not seek the video, because
		// onProgressChanged is empty.
		startVideoProgress();
	}
	
	@Override
	public void onDestroy() {
		// Ads are destroyed before the superclass call. The progress task is removed and the audio
		// player is released afterwards.
		if (adView != null) {
			adView.destroy();
		}
		
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
		uiHandler.removeCallbacks(videoProgressTask);
	  // The video is paused only when audio was also playing.
	  if(audioPlayer!=null && audioPlayer.isPlaying()){
		audioPlayer.pause();
		if(videoView.isPlaying()) {
			videoView.pause();
		}
	  }
	  if(audioPlayer!=null)
		audioPlayer.release();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.videodilog, menu);
        addMusicItem = menu.findItem(R.id.add_music);
        saveItem = menu.findItem(R.id.action);
        // add_music shows once an audio file is chosen, and is hidden otherwise.
        if(hasAudioSelected) {
        	addMusicItem.setVisible(true);
        }
        
        if(!hasAudioSelected) {
        	addMusicItem.setVisible(false);
        }
        
        return super.onCreateOptionsMenu(menu);
   }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// Handling the menu clicks
		super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            
            // Save. It needs either an audio track or mute. Playing media is paused through
            // togglePlayback, which also seeks the video back to startMs.
            case R.id.action:
            	if(!useAudioTrack && !muted) {
        			Toast.makeText(VideoPlayerActivity.this, 
        					getResources().getString(R.string.Pleaseselectanaudiofileormuteoption), 
        					Toast.LENGTH_SHORT).show();
        			return true;
        		}
            	
            	if(videoView.isPlaying())
            		togglePlayback();
            	
            	if(audioPlayer!=null) {
            		if(audioPlayer.isPlaying())
            			togglePlayback();
            		
            		// One track: if the audio left after audioPosition is shorter than the range,
            		// a dialog asks how to proceed. Example: a 30,000 ms track at 10,000 leaves
            		// 20,000, and a 25,000 ms range triggers the dialog. Choice 0 sets
            		// keepOriginalAudio, which adds -shortest, and choice 1 clears it. The task
            		// runs only on OK.
            		if(!hasAudioTracks) {
			            if((audioPlayer.getDuration()-audioPosition)<(endMs-startMs)) {
			        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoPlayerActivity.this, R.style.MyDialogTheme);
							alertDialog.setCancelable(true);
							alertDialog.setTitle(getResources().getString(R.string.small_audio_lenght));
							alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	            	 			public void onClick(DialogInterface dialog, int which) {
	            	 				mixTask = new MixTask();
	            	 				mixTask.execute();
	            	 				dialog.dismiss();
				                }
				            });
			
			        		alertDialog.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
				            	@Override
				            	public void onClick(DialogInterface dialog, int which) {    	   
				            		if(which==0)
				            			keepOriginalAudio=true;
				            		else if(which==1)
				            			keepOriginalAudio=false;
				            	}
				        	});
			
			        		AlertDialog dialog=alertDialog.create();
				            dialog.show();
				            return true;
			            }
	            		else
	            			mixTask = new MixTask();
			        } else {
			        	// Several tracks: their durations in milliseconds are added up from file
			        	// metadata and compared with the range length. If the range is longer, the
			        	// dialog sets cutAudioMode, with choice 1 for true.
			        	int combinedLength = 0;
			            for(int i=0;i<audioPaths.size();i++) {
			            	Uri uri = Uri.parse(audioPaths.get(i));
					        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					        retriever.setDataSource(String.valueOf(uri));
					        combinedLength+=Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			            }
			            
			            if(endMs-startMs>combinedLength) {
			            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoPlayerActivity.this);
			            	alertDialog.setTitle(getResources().getString(R.string.small_audio_lenght));
			            	alertDialog.setCancelable(false);
			            	alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	            	 			public void onClick(DialogInterface dialog, int which) {
	            	 				mixTask = new MixTask();
	            	 				mixTask.execute();
	            	 				dialog.dismiss();
				                }
				            });
			            	
			            	alertDialog.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
				            	@Override
				            	public void onClick(DialogInterface dialog, int which) {    	   
				            		if(which==0)
				            			cutAudioMode=false;
				            		else if(which==1)
				            			cutAudioMode=true;
				            	}
				        	});
			            	
			            	AlertDialog dialog=alertDialog.create();
				            dialog.show();
				            return true;
			            } else
			            	mixTask = new MixTask();
			        }
            	} else {
            		// No audio player, which means mute alone is set: the task runs right away.
            		if(videoView.isPlaying())
                		togglePlayback();
            		
            		mixTask = new MixTask();
            	}
            	mixTask.execute();
            	break;
            	
            // Adds a further track; the result arrives in onActivityResult as code 30.
            case R.id.add_music:
            	startActivityForResult(new Intent(VideoPlayerActivity.this,
    					AudioTableActivity.class), 30);
            	break;
        }
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The video is paused only when audio was also playing.
		if(audioPlayer!=null && audioPlayer.isPlaying()) {
    		audioPlayer.pause();
    		if(videoView.isPlaying())
    			videoView.pause();
    	}
	}
	
	/**
	 * Rows for audioPaths, each showing a file name and a min:sec duration with edit and remove
	 * buttons. Rows read the outer list directly, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	public final class AudioListAdapter extends BaseAdapter {
    	private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    private Context context;
	 
	    final class ViewHolder {
	        TextView nameText;
	        TextView durationText;
	        ImageButton editButton;
	        ImageButton cancelButton;
	    }
	 
	    public AudioListAdapter(Context context) {
	        this.context = context;
	    }

	    @Override
	    public int getCount() {
	        return audioPaths.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself, not the path.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @SuppressLint("InflateParams")
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	        // Recycled rows keep their child views in a ViewHolder tag. Click listeners are set
	        // again on every bind so they capture the current position.
	        if(convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.audioarcade, null);
	            
	            holder.nameText = convertView.findViewById(R.id.audio_name);
	            holder.durationText = convertView.findViewById(R.id.durations);
		        holder.editButton = convertView.findViewById(R.id.edit_music);
		        holder.cancelButton = convertView.findViewById(R.id.cancel_music);
		        convertView.setTag(holder);
	        } else
	            holder = (ViewHolder) convertView.getTag();
	        

	    	holder.editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens AudioSystem on this track. The edited path comes back as code 19 and
					// replaces the entry at editIndex.
					Intent pathEdit = new Intent(VideoPlayerActivity.this, AudioSystem.class);
					pathEdit.putExtra("audio_path_from_videoview", audioPaths.get(position));
					editIndex = position;
					startActivityForResult(pathEdit, 19);
				}
			});
	    	
	    	holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the row's track. If the list becomes empty, audio mode is turned off
					// and the controls return to their state before any pick.
					audioPaths.remove(position);
					audioAdapter.notifyDataSetChanged();
					if(audioPaths.size()<=0) {
						useAudioTrack = false;
						hasAudioSelected = false;
					    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				    		invalidateOptionsMenu();
					    }
					    emptyAudioPanel.setVisibility(View.GONE);
					    control.setVisibility(View.VISIBLE);
					    audioListView.setVisibility(View.GONE);
					    
					    if(audioPlayer!=null && audioPlayer.isPlaying()) {
	    		    		audioPlayer.pause();
	    		    	}
					}
				}
			});
		    
	        // Duration metadata is read from the file on every bind and parsed as milliseconds for
	        // formatMinSec.
	        Uri uri = Uri.parse(audioPaths.get(position));
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	        retriever.setDataSource(String.valueOf(uri));
	        
	        String name = new File(audioPaths.get(position)).getName();

	        holder.nameText.setText(name);
		    holder.durationText.setText(formatMinSec(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));

		    holder.nameText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(audioPaths.get(position));
					intent.setDataAndType(Uri.fromFile(file), "audio/*");
					startActivity(intent);
				}
			});
		    
	        return convertView;
	    }
    }
    
    /**
     * Placement id passed to the banner AdView in onCreate.
     */
    String bannerAdId = "YOUR_BANNER_PLACEMENT_ID";
    /**
     * Placement id passed to the InterstitialAd in onCreate.
     */
    String interstitialAdId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
}
