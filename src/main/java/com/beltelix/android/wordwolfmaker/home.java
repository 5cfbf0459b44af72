/*
 * Shows the home screen: a toolbar menu, three large buttons and a banner ad. The menu reopens
 * home, opens profile or shows a dialog linking to the title request and bug report forms. Each
 * button greys its surrounding layout while pressed, restores the frame drawable on release or
 * cancel, and on release opens make, preplay or ranking. toast keeps one shared Toast so a new
 * message replaces the one showing.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class home extends AppCompatActivity {
    /**
     * Static, so it outlives each activity instance and every toast call can cancel the one
     * before, whichever home showed it.
     */
    private static Toast t;
    private AdView mAdView;
    /**
     * Layouts that frame the three buttons; their background is what the touch listeners change.
     */
    LinearLayout playlayout,makelayout,optionlayout;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Handled items return true; any other item goes to the superclass.
        switch (item.getItemId()) {
            // ActionBar のボタンが押されたときの処理
            case R.id.action_home:{
                // Starts another home through a plain intent, the same way profile is opened.
                gohome();
                return true;
            }
            case R.id.action_person:{
                goprofile();
                return true;
            }
            case R.id.action_report:{
                goreport();
                return true;
            }
        }

        // 上記以外（何もしない）
        return super.onOptionsItemSelected(item);
    }

    private void goreport() {
        // The negative and neutral buttons open the two forms through ACTION_VIEW; the positive
        // button only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // アラートダイアログのタイトルを設定します
        alertDialog.setTitle("申請/報告");
        alertDialog.setNegativeButton("称号を申請",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://forms.example/title-request");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        alertDialog.setNeutralButton("バグを報告",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://forms.example/bug-report");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        alertDialog.setMessage("このアプリを紹介するサイト、または動画を作った方は称号をゲットすることができます！\nまた、バグがあった場合「バグを報告」から報告お願いします。");
        alertDialog.setPositiveButton("閉じる", null);
        alertDialog.show();
    }

    private void goprofile() {
        Intent intent = new Intent(getApplicationContext(), profile.class);
        startActivity(intent);
    }

    private void gohome() {
        Intent intent = new Intent(getApplicationContext(), home.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        makelayout = findViewById(R.id.makelayout);
        playlayout = findViewById(R.id.playlayout);
        optionlayout = findViewById(R.id.optionlayout);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // The title begins with a full-width space.
        toolbar.setTitle("　ホーム");
        // Makes the toolbar the action bar, so the menu from onCreateOptionsMenu appears in it.
        setSupportActionBar(toolbar);

        Button makebutton = findViewById(R.id.makebutton);
        Button playbutton = findViewById(R.id.playbutton);
        Button optionbutton = findViewById(R.id.optionbutton);
        // Returning true for ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        // Navigation happens on UP wherever the finger is lifted; a cancelled press only restores
        // the frame. Other actions return false and leave the background unchanged.
        makebutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Light grey marks the pressed state until UP or CANCEL puts the frame
                        // drawable back.
                        makelayout.setBackgroundColor(Color.LTGRAY);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        makelayout.setBackgroundResource(R.drawable.makeframe);
                        return true;
                    case MotionEvent.ACTION_UP:
                        makelayout.setBackgroundResource(R.drawable.makeframe);
                        make();
                        return true;
                }
                return false;
            }
        });
        // Same pattern as the make button, with the play frame, opening preplay.
        playbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playlayout.setBackgroundColor(Color.LTGRAY);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        playlayout.setBackgroundResource(R.drawable.playframe);
                        return true;
                    case MotionEvent.ACTION_UP:
                        playlayout.setBackgroundResource(R.drawable.playframe);
                        play();
                        return true;
                }
                return false;
            }
        });
        // Same pattern again for the option button, which opens ranking.
        optionbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        optionlayout.setBackgroundColor(Color.LTGRAY);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        optionlayout.setBackgroundResource(R.drawable.optionframe);
                        return true;
                    case MotionEvent.ACTION_UP:
                        optionlayout.setBackgroundResource(R.drawable.optionframe);
                        option();
                        return true;
                }
                return false;
            }
        });
        // Initializes Mobile Ads with the app id from resources before the banner's first request.
        MobileAds.initialize(this,getString(R.string.admobid));
        mAdView = findViewById(R.id.adView);
        // A default request with no targeting is loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    /**
     * make, play and option each start their screen without finishing home, so back returns here.
     */
    private void make() {
        Intent intent = new Intent(getApplicationContext(), make.class);
        startActivity(intent);
    }
    private void play() {
        Intent intent = new Intent(getApplicationContext(), preplay.class);
        startActivity(intent);
    }
    private void option() {
        Intent intent = new Intent(getApplicationContext(), ranking.class);
        startActivity(intent);
    }

    public void toast(String text) {
        // Cancelling the previous toast first makes rapid calls replace the message instead of
        // queueing.
        if(t != null) t.cancel();
        t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        t.show();
    }
}
