package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * The audio cutter's list of every audio file: the same list as AudioTableActivity, but a tap
 * opens AudioSystem on that file.
 */
public class AudioTableActivityOther extends AudioTableActivity {
    static ArrayList<AudioEntry> audioList;
    static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The load task made this list in super.onCreate and fills it in the background.
        audioList = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(this, AudioSystem.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
