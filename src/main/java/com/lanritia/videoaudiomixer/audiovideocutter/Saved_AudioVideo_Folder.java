/*
 * Shows a screen with two buttons that open the video list and the audio list, under a toolbar
 * titled from make_files with an up arrow. The up arrow and the action item both return to the
 * previous screen through onBackPressed.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class Saved_AudioVideo_Folder extends AppCompatActivity {
    Toolbar toolbar;
    Button videoButton =null,audioButton =null;
    ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_audiovideo_folder);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.make_files));
        setSupportActionBar(toolbar);
        // Returns the bar just set from the toolbar; the null check skips the up arrow when none
        // is available.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressDialog=new ProgressDialog(Saved_AudioVideo_Folder.this);
        videoButton = findViewById(R.id.button_video);
        audioButton = findViewById(R.id.button_audio);
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Saved_AudioVideo_Folder.this, VideoFile.class));
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Saved_AudioVideo_Folder.this, AudioFile.class));
            }
        });
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no items beyond the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Both ids call onBackPressed, which by default finishes this screen and returns to the
     * caller. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item){super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
            case android.R.id.home:
            case R.id.action:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
}
