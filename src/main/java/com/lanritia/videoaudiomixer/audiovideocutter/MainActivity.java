/*
 * Serves as the home screen: on creation it reapplies any saved language, asks for the audio and
 * storage permissions still missing, prepares the MXAudiovideoMixer folder on external storage and
 * deletes its two temp files, then inflates the layout, sets the font on the labels and wires each
 * button to open another screen. setAppLanguage stores the chosen code under "my_lang" in the
 * "setting" preferences, and onCreate reads it back, so calling recreate() after a choice rebuilds
 * the screen in the new language. Back presses go through a stored counter and a confirm dialog. A
 * banner ad is loaded into the layout and destroyed in onDestroy.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    Button selectVideoButton =null;
    Button videoCutterButton =null;
    Button audioCutterButton =null;
    Button extractAudioButton =null;
    private Button videoButton =null;
    private Button audioVideoButton =null;
    private Button changeLangButton =null;
    private Button rateAppButton =null;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Paths of the temp outputs inside the app folder; onCreate deletes any copy left over, at
     * every launch.
     */
    File tempVideoFile ;
    File tempAudioFile ;
    /**
     * Per-permission flags read by filterUngrantedPermissions; a missing key counts as true, so a
     * permission is asked for unless false is stored under its name.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Permissions still to request, filled in onCreate only on Android M and later.
     */
    private ArrayList pendingPermissions;
    /**
     * savedExitCount is what the "ExitCounts" preferences hold under "idName" (0 when never
     * written); exitCount is the value written back, which toggles between 0 and 3.
     */
    int savedExitCount,exitCount;
    /**
     * Read in onCreate from the "checkboxticks" preferences key "checks", and false when never
     * stored.
     */
    boolean checkboxesTicked=false;
    boolean ready=false;
    private PreferenceHelper prefs;

    /**
     * Checked and requested together in onCreate; this order is kept in the array passed to
     * requestPermissions.
     */
    private String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private AdView adView;

    /**
     * Placement id passed to the AdView constructor in onCreate.
     */
    String bannerPlacementId = "YOUR_PLACEMENT_ID";
    String backupPlacementId = "YOUR_BACKUP_PLACEMENT_ID";

    /**
     * Keeps each permission that is not yet granted and whose flag in permissionPrefs is true or
     * absent. checkSelfPermission exists only from API 23, hence the annotation and the version
     * check in the caller. An empty input, or all permissions granted, gives an empty list, and
     * onCreate then skips the request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissionList) {
        ArrayList list = new ArrayList();
        Iterator iterator = permissionList.iterator();
        while (iterator.hasNext()) {
            String permission = (String) iterator.next();
            if (!(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                    && this.permissionPrefs.getBoolean(permission, true))
                list.add(permission);
        }
        return list;
    }
    /**
     * Switches the app's resources to the given language code and saves it under "my_lang", so
     * onCreate applies it on the next start. On API 17 and later it also sets the layout direction
     * from the locale; older versions edit the current Configuration in place. Views already
     * inflated keep their text until the activity is recreated.
     */
    private void setAppLanguage(String langValue){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i("sdk", "fist00");
            Locale myLocale = new Locale(langValue);
            // Changes the process-wide default as well, so code that formats with
            // Locale.getDefault() follows the chosen language.
            Locale.setDefault(myLocale);
            android.content.res.Configuration conf = new android.content.res.Configuration();
            conf.locale = myLocale;
            conf.setLayoutDirection(myLocale);
            // Updates the base context's resources in place, so getString calls made afterwards
            // return strings for the new language.
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Log.i("sdk", "second");
            Locale myLocale = new Locale(langValue);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
        Log.i("sdk", "17");
        Log.i("sdk", String.valueOf(android.os.Build.VERSION.SDK_INT));
        // Runs on every version after the branch above and applies again a configuration that
        // holds only the locale.
        Locale locale = new Locale(langValue);
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences settings1 = getSharedPreferences("setting",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings1.edit();
        editor.putString("my_lang",langValue);
        // apply() writes to disk in the background but updates the in-memory value at once, so the
        // recreate() that follows already reads the new code in onCreate.
        editor.apply();
    }
    /**
     * Asks whether to leave. Only the positive button finishes the activity; No cancels the dialog
     * and the screen stays.
     */
    private void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
        alertDialogBuilder.setMessage(getResources().getString(R.string.ad_message));
        alertDialogBuilder.setCancelable(false);
        // This later call takes effect, so the back key also closes the dialog without exiting.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
           alertDialog.show();
    }
    /**
     * Replaces the default back action, so back never closes the activity directly; each press
     * flips the stored counter and shows the exit dialog. Trace: stored 0 writes 3 and shows the
     * dialog; the next press reads 3, writes 0 and shows it again. Any other stored value matches
     * neither branch, and the press does nothing.
     */
    @Override
    public void onBackPressed() {
        savedExitCount = getSharedPreferences("ExitCounts", MODE_PRIVATE)
                .getInt("idName", 0);
        if (savedExitCount==0){
            exitCount=3;
            SharedPreferences prefsincrement = getSharedPreferences(
                    "ExitCounts", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefsincrement.edit();
            edit.putInt("idName", exitCount);
            // commit() writes synchronously, so the next press reads the new value.
            edit.commit();
            showExitDialog();
        }
        // Tests the value read at the start, not the 3 just written, so a single press never runs
        // both branches.
        if (savedExitCount==3) {
            exitCount = 0;
            SharedPreferences prefsincrement = getSharedPreferences(
                    "ExitCounts", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefsincrement.edit();
            edit.putInt("idName", exitCount);
            edit.commit();
            showExitDialog();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The language must be applied before setContentView so the layout inflates with the saved
        // locale's strings. Until one is chosen, the device's language stays.
        prefs = new PreferenceHelper(MainActivity.this);
        SharedPreferences languagepref=getSharedPreferences("setting",MODE_PRIVATE);
        String langName=languagepref.getString("my_lang","");

       if (!langName.isEmpty()) {
           setAppLanguage(langName);
       }

        // Must be loaded before filterUngrantedPermissions runs, because that method reads it.
        permissionPrefs = getSharedPreferences("request_permissions", MODE_PRIVATE);
        // Runtime permissions exist only from API 23; older versions grant them at install, so
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            this.pendingPermissions = filterUngrantedPermissions(new ArrayList(Arrays.asList(permissions)));
            if (this.pendingPermissions.size() > 0) {
                // Request code 200 tags this request for the result callback. The call does not
                // block, so onCreate goes on before the user answers.
                requestPermissions((String[]) this.pendingPermissions.toArray(new String[this.pendingPermissions.size()]), 200);
            }
        }

        progressDialog=new ProgressDialog(MainActivity.this);
        // Creates the output folder, and any missing parents, at the root of external storage.
        File dir = new File(Environment.getExternalStorageDirectory() + "/MXAudiovideoMixer");
        if (!dir.exists()) {
            dir.mkdirs();

        }
        Log.i("dir",dir.getAbsolutePath());
        // Deletes any temp.mp4 from an earlier session, so later steps start without it.
        tempVideoFile =    new File(Environment.getExternalStorageDirectory()+ "/MXAudiovideoMixer" + File.separator+"temp.mp4");
        if (tempVideoFile.exists()){

            tempVideoFile.delete();

        } tempAudioFile =    new File(Environment.getExternalStorageDirectory()+ "/MXAudiovideoMixer" + File.separator+"audio_temp.mp3");
        // Does the same for the leftover audio temp file.
        if (tempAudioFile.exists()){

            tempAudioFile.delete();

        }
        String folderPath=Environment.getExternalStorageDirectory()+"/MXAudiovideoMixer";
        File folder = new File(folderPath);

        if(!folder.exists())
        {
            folder.mkdir();

        }

            // Runs after the locale has been applied, so the inflated strings use it.
            setContentView(R.layout.activity_main);
            toolbar = findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);

        // Loads the stored back counter into the field; onBackPressed reads it again on each
        // press.
        savedExitCount = getSharedPreferences("ExitCounts", MODE_PRIVATE)
                .getInt("idName", 0);

        checkboxesTicked = getSharedPreferences("checkboxticks", MODE_PRIVATE)
                .getBoolean("checks",false);
            progressDialog=new ProgressDialog(MainActivity.this);
            selectVideoButton = findViewById(R.id.select_video);
            videoCutterButton = findViewById(R.id.video_cutter);
            audioCutterButton = findViewById(R.id.audiocutter);
            extractAudioButton = findViewById(R.id.extrectaudio);
            videoButton = findViewById(R.id.button_video);
            audioVideoButton = findViewById(R.id.button_audio);
            changeLangButton = findViewById(R.id.change_lang);
            rateAppButton = findViewById(R.id.rate_app);
            TextView buttonLabel1=findViewById(R.id.text1);
            TextView buttonLabel2=findViewById(R.id.text2);
        TextView buttonLabel3=findViewById(R.id.text3);
        TextView buttonLabel4=findViewById(R.id.text4);
        TextView buttonLabel5=findViewById(R.id.text5);
        TextView buttonLabel6=findViewById(R.id.text6);
        TextView buttonLabel7=findViewById(R.id.text7);
        TextView buttonLabel8=findViewById(R.id.text8);
        // Loaded once from assets and shared by the eight labels. A missing asset file throws here
        // and stops onCreate.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/av2.otf");
        buttonLabel1.setTypeface(font);
        buttonLabel2.setTypeface(font);
        buttonLabel3.setTypeface(font);
        buttonLabel4.setTypeface(font);
        buttonLabel5.setTypeface(font);
        buttonLabel6.setTypeface(font);
        buttonLabel7.setTypeface(font);
        buttonLabel8.setTypeface(font);




            // Each button below only launches its screen and puts no extras in the Intent.
            selectVideoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
  startActivity(new Intent(MainActivity.this,VFile.class));
                }
            });
            videoCutterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this,VFile_ItemClickListener.class));
                }
            });
            audioCutterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this,AudioTableActivityOther.class));
                }
            });
            extractAudioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this,VFileOtherItemClickListener.class));

                }
            });
            videoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this,VideoFile.class));
                }
            });
            audioVideoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this,AudioFile.class));
                }
            });
            changeLangButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The display order must match the which indexes in the listener below: index
                    // 0 maps to "en" and index 18 to "tr", 19 entries in all.
                    final String[] langs = {"English", "\u4e2d\u6587", "\u0639\u0631\u0628\u0649", "Deutsche",
                            "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC","Espa\u00f1ol", "fran\u00e7ais", "Magyar",
                            "italiano", "\u05E2\u05D1\u05E8\u05D9\u05EA", "\u65E5\u672C\u4EBA", "\uD55C\uAD6D\uC5B4",
                            "Lietuvi\u0173", "Nederlands", "Polskie", "Portugu\u00eas", "\u0440\u0443\u0441\u0441\u043A\u0438\u0439",
                            "\u0421\u0440\u043F\u0441\u043A\u0438", "T\u00fcrk"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(builder.getContext().getText(R.string.choose_Languages));

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row. Each branch saves and applies one language
                            // code, then falls through to recreate().
                            if (which == 0) {
                                setAppLanguage("en");
                                Log.d("printttt","English");
                            }
                            else if(which == 1){
                                Log.d("printttt","\u4e2d\u6587");
                                setAppLanguage("zh");
                            }else if(which == 2){
                                Log.d("printttt","\u0639\u0631\u0628\u0649");
                                setAppLanguage("ar");
                            }else if(which == 3){
                                Log.d("printttt","Deutsche");
                                setAppLanguage("de");
                            }else if(which == 4){
                                Log.d("printttt","\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC");
                                setAppLanguage("el");
                            }else if(which == 5){
                                Log.d("printttt","Espa\u00f1ol");
                                setAppLanguage("es");
                            }else if(which == 6){
                                Log.d("printttt","fran\u00e7ais");
                                setAppLanguage("fr");
                            }else if(which == 7){
                                Log.d("printttt","Magyar");
                                setAppLanguage("hu");
                            }else if(which == 8){
                                Log.d("printttt","italiano");
                                setAppLanguage("it");
                            }else if(which == 9){
                                Log.d("printttt","\u05E2\u05D1\u05E8\u05D9\u05EA");
                                setAppLanguage("iw");
                            }else if(which == 10){
                                Log.d("printttt","\u65E5\u672C\u4EBA");
                                setAppLanguage("ja");
                            }else if(which == 11){
                                Log.d("printttt","\uD55C\uAD6D\uC5B4");
                                setAppLanguage("ko");
                            }else if(which == 12){
                                Log.d("printttt","Lietuvi\u0173");
                                setAppLanguage("lt");
                            }else if(which == 13){
                                Log.d("printttt","Nederlands");
                                setAppLanguage("nl");
                            }else if(which == 14){
                                Log.d("printttt","Polskie");
                                setAppLanguage("pl");
                            }else if(which == 15){
                                Log.d("printttt","Portugu\u00eas");
                                setAppLanguage("pt");
                            }else if(which == 16){
                                Log.d("printttt","\u0440\u0443\u0441\u0441\u043A\u0438\u0439");
                                setAppLanguage("ru");
                            }else if(which == 17){
                                Log.d("printttt","\u0421\u0440\u043F\u0441\u043A\u0438");
                                setAppLanguage("sr");
                            }else if(which == 18){
                                Log.d("printttt","T\u00fcrk");
                                setAppLanguage("tr");
                            }else {
                                // unknown choice: close without restarting
                                dialog.dismiss();
                                return;
                            }
                            // Rebuilds the activity, so onCreate reads the saved code and inflates
                            // the layout in the new language.
                            recreate();
                            dialog.dismiss();
                        }
                    };
                    // single-choice list with nothing preselected
                    builder.setSingleChoiceItems(langs, -1, dialogClickListener);
                    builder.create().show();
                }
            });
            rateAppButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the Google Play details page built from this app's package name. If no
                    // app can handle the link, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName()));
                    startActivity(intent);
                }
            });
        // Builds a 50dp-high Audience Network banner with the placement id. It is added to the
        // container before loading starts.
        adView = new AdView(this, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        // Looked up by id; if the layout has no banner_container, addView fails with a
        // NullPointerException.
        LinearLayout adContainer = findViewById(R.id.banner_container);

        adContainer.addView(adView);

        // Only errors reach the user, as a long toast with the SDK's message; the other callbacks
        // do nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                              // Ad error callback
                Toast.makeText(
                        getApplicationContext(),
                        "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG)
                        .show();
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
        // Loading does not block; the results arrive through the listener above.
        adView.loadAd();

    }

   /**
    * Adds the toolbar_store items to the toolbar; onOptionsItemSelected handles the taps.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.toolbar_store, menu);
       return super.onCreateOptionsMenu(menu);
   }
    /**
     * Releases the banner before the activity goes away. The null check covers an onCreate that
     * failed before the banner was created.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The action item opens the saved-files screen. The home item goes through onBackPressed, so
     * it follows the same counter and dialog. Every item returns true, so even unknown ones count
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item){super.onOptionsItemSelected(item);
        switch(item.getItemId()) {

            case R.id.action:
                startActivity(new Intent(MainActivity.this,Saved_AudioVideo_Folder.class));
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
}
