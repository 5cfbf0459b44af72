/*
 * Lets the user keep a stored list of player names, shown four rows at a time, and choose which of
 * them take part. Every name and its check flag live in default SharedPreferences under indexed
 * keys, next to a stored member count and a count of checked members. The activity reads and
 * writes these keys directly and keeps no list of its own. changepage maps the current page to
 * four indices and loads those rows into the views; the add, delete, paging and clear-all handlers
 * call it after they change anything. Adding puts the name at the end, deleting shifts later
 * entries down by one, and the checkbox listeners and the clear-all handler keep the checked count
 * in step with the stored flags.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import me.grantland.widget.AutofitHelper;

public class member extends AppCompatActivity {
    private AdView mAdView;

    String[] name = new String[99999];

    /**
     * 1-based number of the page of four rows being shown; row k of page p is member (p-1)*4 +
     * k-1.
     */
    int page = 1;
    /**
     * Number of stored members, kept equal to the membernumbers preference; valid member indices
     * run from 0 to this minus one.
     */
    int membernumbers = 0;
    /**
     * Indices of the members shown in rows 1 to 4. These defaults match page 1 until changepage
     * recomputes them.
     */
    int namenumber1 = 0;
    int namenumber2 = 1;
    int namenumber3 = 2;
    int namenumber4 = 3;
    /**
     * Names of the four visible rows as last loaded by changepage, or the placeholder when a slot
     * has no stored name.
     */
    String membername1 = "";
    String membername2 = "";
    String membername3 = "";
    String membername4 = "";
    /**
     * Cached check flags of the four visible rows; the checkbox listeners read them to decide
     * whether to store true or false, so changepage must reload them whenever the rows change.
     */
    Boolean membercheck1 = false;
    Boolean membercheck2 = false;
    Boolean membercheck3 = false;
    Boolean membercheck4 = false;
    /**
     * Count of checked members, mirrored to the playingmembers preference and shown as
     * checked/total.
     */
    int playingmembers = 0;
    //変数定義ここまで

    TextView playingmembertext;
    TextView nametext1;
    TextView nametext2;
    TextView nametext3;
    TextView nametext4;
    CheckBox checkbox1;
    CheckBox checkbox2;
    CheckBox checkbox3;
    CheckBox checkbox4;
    TextView pagetext;
    EditText newmembertext;
    /**
     * Default shared preferences that hold every member entry; assigned in onCreate before any
     * handler can run.
     */
    SharedPreferences data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitle("　メンバー編集");
        setSupportActionBar(myToolbar);

        // Keeps the keyboard closed when the screen opens, even though the screen has a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // View定義ここから
        playingmembertext = findViewById(R.id.playingmembertext);
        nametext1 = findViewById(R.id.nametext1);
        nametext2 = findViewById(R.id.nametext2);
        nametext3 = findViewById(R.id.nametext3);
        nametext4 = findViewById(R.id.nametext4);
        checkbox1 = findViewById(R.id.checkbox1);
        checkbox2 = findViewById(R.id.checkbox2);
        checkbox3 = findViewById(R.id.checkbox3);
        checkbox4 = findViewById(R.id.checkbox4);
        pagetext = findViewById(R.id.pagetext);
        newmembertext = findViewById(R.id.newmembertext);
        //View定義ここまで

        data = PreferenceManager.getDefaultSharedPreferences(this);
        // Both counters are read before changepage runs, because changepage compares the page
        // against membernumbers.
        membernumbers = data.getInt("membernumbers",0);
        playingmembers = data.getInt("playingmembers",0);
        // Shown as checked/total, e.g. 3/7; the text is refit after each change.
        playingmembertext.setText(playingmembers+ "/" + membernumbers);
        AutofitHelper.create(playingmembertext);
        changepage();
        // Total pages is floor((n-1)/4)+1: for 9 members (8-0)/4+1 = 3, for 8 members (7-3)/4+1 =
        // 2. With 0 members Java gives -1 % 4 = -1, so the result is 1 and the label reads 1/1.
        pagetext.setText(page + "/" + ((membernumbers - 1 - (membernumbers - 1) % 4) / 4 + 1));

        checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when row 1 holds a member. The cached flag decides the direction, and
                // the member's flag and the checked count are stored together, so the two stay
                // consistent across restarts.
                if ((page - 1) * 4 < membernumbers) {
                    if (membercheck1) {
                        data.edit().putBoolean("membercheck" + namenumber1, false).apply();
                        playingmembers--;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck1 = false;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    } else {
                        data.edit().putBoolean("membercheck" + namenumber1, true).apply();
                        playingmembers++;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck1 = true;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    }
                }
            }
        });
        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as row 1, for the second slot; with 9 members on page 3 only index 8
                // exists, so 8+1 < 9 fails and this row is ignored.
                if ((page - 1) * 4+1 < membernumbers) {
                    if (membercheck2) {
                        data.edit().putBoolean("membercheck" + namenumber2, false).apply();
                        playingmembers--;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck2 = false;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    } else {
                        data.edit().putBoolean("membercheck" + namenumber2, true).apply();
                        playingmembers++;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck2 = true;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    }
                }
            }
        });
        checkbox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the third slot of the page, guarded by offset 2.
                if ((page - 1) * 4+2 < membernumbers) {
                    if (membercheck3) {
                        data.edit().putBoolean("membercheck" + namenumber3, false).apply();
                        playingmembers--;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck3 = false;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    } else {
                        data.edit().putBoolean("membercheck" + namenumber3, true).apply();
                        playingmembers++;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck3 = true;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    }
                }
            }
        });
        checkbox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the fourth slot of the page, guarded by offset 3.
                if ((page - 1) * 4+3 < membernumbers) {
                    if (membercheck4) {
                        data.edit().putBoolean("membercheck" + namenumber4, false).apply();
                        playingmembers--;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck4 = false;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    } else {
                        data.edit().putBoolean("membercheck" + namenumber4, true).apply();
                        playingmembers++;
                        data.edit().putInt("playingmembers", playingmembers).apply();
                        membercheck4 = true;

                        playingmembertext.setText(playingmembers + "/" + membernumbers);
                        AutofitHelper.create(playingmembertext);
                    }
                }
            }
        });
        //データ読み込みと名前設定、チェック設定ここまで

        //広告設定ここから
        MobileAds.initialize(this, getString(R.string.admobid));
        // The ads SDK is set up just above with the app id resource; this view then requests and
        // shows one banner.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //広告設定ここまで

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        text6 = findViewById(R.id.text6);
        text7 = findViewById(R.id.text7);
        text8 = findViewById(R.id.text8);
        text9 = findViewById(R.id.text9);
        text10 = findViewById(R.id.text10);
        text11 = findViewById(R.id.text11);

        // Lets each fixed label and the input field shrink their text to fit their bounds.
        AutofitHelper.create(text1);
        AutofitHelper.create(text2);
        AutofitHelper.create(text3);
        AutofitHelper.create(text4);
        AutofitHelper.create(text5);
        AutofitHelper.create(text6);
        AutofitHelper.create(text7);
        AutofitHelper.create(text8);
        AutofitHelper.create(text9);
        AutofitHelper.create(text10);
        AutofitHelper.create(text11);
        AutofitHelper.create(newmembertext);
    }

    /**
     * Adds the typed name as a new, unchecked member at index n, the old count: with 5 members it
     * writes membername5 and membercheck5, and the count becomes 6. Accepted lengths are 1 to 23
     * characters; empty or longer input only shows a toast. The checked count needs no change, and
     * changepage shows the entry at once if it lands on the current page.
     */
    public void add(View view){
        Log.e("TAG",newmembertext.getText().toString() +"");
        if(newmembertext.length() == 0){
            toast("入力してください");
        }else if(newmembertext.length() >= 24){
            toast("長すぎます。(24文字まで)");
        }else{
            // The count goes up first, so membernumbers-1 below is the new member's index.
            membernumbers++;
            data.edit().putInt("membernumbers",membernumbers).apply();
            data.edit().putString("membername"+(membernumbers-1),newmembertext.getText().toString()+"").apply();
            data.edit().putBoolean("membercheck"+(membernumbers-1),false).apply();
            newmembertext.setText("");
            pagetext.setText(page + "/" + ((membernumbers - 1 - (membernumbers - 1) % 4) / 4 + 1));
            AutofitHelper.create(pagetext);
            changepage();

            playingmembertext.setText(playingmembers+ "/" + membernumbers);
            AutofitHelper.create(playingmembertext);
        }
    }

    /**
     * Removes the member in row 1 and closes the gap by copying each later entry one index down.
     * With 5 members and index 0 removed, the count drops to 4 and the loop copies 1 to 0, 2 to 1,
     * 3 to 2, 4 to 3, and the absent index 5 into 4, which reads back as the placeholder and
     * unchecked. The removed member's flag is read before the shift overwrites it, so the checked
     * count falls only if that member was checked.
     */
    public void delete1(View view){
        // Skips empty rows; namenumber1 matches the current page because changepage set it.
        if(namenumber1 < membernumbers){
            membernumbers -= 1;
            data.edit().putInt("membernumbers", membernumbers).apply();
            if (data.getBoolean("membercheck" + namenumber1,false)) {
                playingmembers--;
                data.edit().putInt("playingmembers", playingmembers).apply();
            }

            // The bound includes the new count, so the old last slot is overwritten too. Once i+1
            // reaches the count, the slot just past the list is reset to the placeholder and the
            // page, page label and counter are refreshed; this can happen on more than one pass.
            for(int i = (page-1)*4;i <= membernumbers;i++){
                data.edit().putString("membername"+i,"" + data.getString("membername" + (i+1), "未登録")).apply();
                data.edit().putBoolean("membercheck"+i,data.getBoolean("membercheck" + (i+1), false)).apply();
                if (i + 1 >= membernumbers) {
                    data.edit().putString("membername" + membernumbers, "未登録").apply();
                    // If the deletion empties the last page, changepage steps back a page: with 5
                    // members on page 2, removing index 4 leaves 4, so (2-1)*4 >= 4 and page
                    // becomes 1 before the label is written.
                    changepage();

                    pagetext.setText(page + "/" + ((membernumbers - 1 - (membernumbers - 1) % 4) / 4 + 1));
                    AutofitHelper.create(pagetext);

                    playingmembertext.setText(playingmembers+ "/" + membernumbers);
                    AutofitHelper.create(playingmembertext);
                }
            }
        }
    }
    /**
     * Same removal as delete1 for row 2; the shift starts at (page-1)*4+1.
     */
    public void delete2(View view){
        if(namenumber2 < membernumbers){
            membernumbers -= 1;
            data.edit().putInt("membernumbers", membernumbers).apply();
            if (data.getBoolean("membercheck" + namenumber2,false)) {
                playingmembers--;
                data.edit().putInt("playingmembers", playingmembers).apply();
            }

            for(int i = (page-1)*4+1;i <= membernumbers;i++){
                data.edit().putString("membername"+i,"" + data.getString("membername" + (i+1), "未登録")).apply();
                data.edit().putBoolean("membercheck"+i,data.getBoolean("membercheck" + (i+1), false)).apply();
                if (i + 1 >= membernumbers) {
                    data.edit().putString("membername" + membernumbers, "未登録").apply();
                    changepage();

                    pagetext.setText(page + "/" + ((membernumbers - 1 - (membernumbers - 1) % 4) / 4 + 1));
                    AutofitHelper.create(pagetext);

                    playingmembertext.setText(playingmembers+ "/" + membernumbers);
                    AutofitHelper.create(playingmembertext);
                }
            }

        }
    }
    /**
     * Same removal as delete1 for row 3; the shift starts at (page-1)*4+2.
     */
    public void delete3(View view){
        if(namenumber3 < membernumbers){
            membernumbers -= 1;
            data.edit().putInt("membernumbers", membernumbers).apply();
            if (data.getBoolean("membercheck" + namenumber3,false)) {
                playingmembers--;
                data.edit().putInt("playingmembers", playingmembers).apply();
            }

            for(int i = (page-1)*4+2;i <= membernumbers;i++){
                data.edit().putString("membername"+i,"" + data.getString("membername" + (i+1), "未登録")).apply();
                data.edit().putBoolean("membercheck"+i,data.getBoolean("membercheck" + (i+1), false)).apply();
                if (i + 1 >= membernumbers) {
                    data.edit().putString("membername" + membernumbers, "未登録").apply();
                    changepage();

                    pagetext.setText(page + "/" + ((membernumbers - 1 - (membernumbers - 1) % 4) / 4 + 1));
                    AutofitHelper.create(pagetext);

                    playingmembertext.setText(playingmembers+ "/" + membernumbers);
                    AutofitHelper.create(playingmembertext);
                }
            }

        }
    }
    /**
     * Same removal as delete1 for row 4; the shift starts at (page-1)*4+3.
     */
    public void delete4(View view){
        if(namenumber4 < membernumbers){
            membernumbers -= 1;
            data.edit().putInt("membernumbers", membernumbers).apply();
            if (data.getBoolean("membercheck" + namenumber4,false)) {
                playingmembers--;
                data.edit().putInt("playingmembers", playingmembers).apply();
            }

            for(int i = (page-1)*4+3;i <= membernumbers;i++){
                data.edit().putString("membername"+i,"" + data.getString("membername" + (i+1), "未登録")).apply();
                data.edit().putBoolean("membercheck"+i,data.getBoolean("membercheck" + (i+1), false)).apply();
                if (i + 1 >= membernumbers) {
                    data.edit().putString("membername" + membernumbers, "未登録").apply();
                    changepage();

                    pagetext.setText(page + "/" + ((membernumbers - 1 - (membernumbers - 1) % 4) / 4 + 1));
                    AutofitHelper.create(pagetext);

                    playingmembertext.setText(playingmembers+ "/" + membernumbers);
                    AutofitHelper.create(playingmembertext);
                }
            }

        }
    }

    /**
     * Moves forward only while members remain past this page: with 9 members, page 2 advances (8 <
     * 9) but page 3 stops (12 >= 9).
     */
    public void next(View view){
        if(page * 4 < membernumbers){
            page++;
            changepage();
            pagetext.setText(page+"/"+((membernumbers-1-(membernumbers-1)%4)/4+1));
            AutofitHelper.create(pagetext);
        }
    }
    /**
     * Moves back a page; page 1 is the lowest.
     */
    public void before(View view){
        if(page >= 2){
            page--;
            changepage();
            pagetext.setText(page+"/"+((membernumbers-1-(membernumbers-1)%4)/4+1));
            AutofitHelper.create(pagetext);
        }
    }
    /**
     * Stores false for each member's check flag, then on the last pass sets the checked count to
     * zero and reloads the visible rows so their boxes clear. With no members the loop body never
     * runs and nothing changes.
     */
    public void kaijyo(View view){
        for (int i = 0; i < membernumbers; i++) {
            data.edit().putBoolean("membercheck"+i,false).apply();
            if (i + 1 >= membernumbers) {
                playingmembers = 0;
                data.edit().putInt("playingmembers", playingmembers).apply();
                changepage();

                playingmembertext.setText(playingmembers+ "/" + membernumbers);
                AutofitHelper.create(playingmembertext);
            }
        }
    }
    //ボタンここまで

    private void changepage(){
        // Row k maps to index (page-1)*4 + k-1, e.g. page 3 gives 8, 9, 10 and 11; missing keys
        // load as the placeholder name and unchecked.
        namenumber1 = (page-1)*4;
        namenumber2 = (page-1)*4 + 1;
        namenumber3 = (page-1)*4 + 2;
        namenumber4 = (page-1)*4 + 3;
        Log.e("LOGchangepage", ""+ namenumber1);
        membername1 = data.getString("membername" + namenumber1, "未登録");
        membername2 = data.getString("membername" + namenumber2, "未登録");
        membername3 = data.getString("membername" + namenumber3, "未登録");
        membername4 = data.getString("membername" + namenumber4, "未登録");
        membercheck1 = data.getBoolean("membercheck" + namenumber1, false);
        membercheck2 = data.getBoolean("membercheck" + namenumber2, false);
        membercheck3 = data.getBoolean("membercheck" + namenumber3, false);
        membercheck4 = data.getBoolean("membercheck" + namenumber4, false);

        nametext1.setText(""+membername1);
        nametext2.setText(""+membername2);
        nametext3.setText(""+membername3);
        nametext4.setText(""+membername4);

        AutofitHelper.create(nametext1);
        AutofitHelper.create(nametext2);
        AutofitHelper.create(nametext3);
        AutofitHelper.create(nametext4);

        checkbox1.setChecked(membercheck1);
        checkbox2.setChecked(membercheck2);
        checkbox3.setChecked(membercheck3);
        checkbox4.setChecked(membercheck4);
        // When the page starts at or past the count, the page steps back and the method runs
        // again, overwriting the rows set above. The recursion stops at page 1 or at a page that
        // starts below the count.
        if ((page - 1) * 4 >= membernumbers&&page!=1) {
            page--;
            changepage();
        }
    }

    /**
     * Static, so it is shared across instances; each new message cancels the one still on screen
     * instead of waiting behind it.
     */
    private static Toast t;
    public void toast(String text) {
        if(t!=null) {
            t.cancel();
        }
        t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Opens the preplay screen; the hardware back key below does the same.
     */
    public void back(View view){
        startActivity(new Intent(getApplicationContext(), preplay.class));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed and opens preplay instead of the default back action; other
        // keys are reported as unhandled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(getApplicationContext(), preplay.class));
            return true;
        }else{
            return false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each of the three menu items opens its screen or dialog and reports the click as handled;
     * other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_home:
                gohome();
                return true;
            case R.id.action_person:
                goprofile();
                return true;
            case R.id.action_report:
                goreport();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog with two buttons that each open a web form through a view intent, plus a
     * close button whose null listener just dismisses the dialog.
     */
    private void goreport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申請/報告");
        builder.setNegativeButton("称号を申請", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/title-request");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setNeutralButton("バグを報告", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/bug-report");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setMessage("このアプリを紹介するサイト、または動画を作った方は称号をゲットすることができます！\nまた、バグがあった場合「バグを報告」から報告お願いします。");
        builder.setPositiveButton("閉じる",null);
        builder.show();
    }

    /**
     * Starts the profile screen from the options menu.
     */
    private void goprofile() {
        startActivity(new Intent(getApplicationContext(), profile.class));
    }

    /**
     * Starts the home screen from the options menu.
     */
    private void gohome() {
        startActivity(new Intent(getApplicationContext(), home.class));
    }

    /**
     * Fixed labels of the layout; onCreate looks them up only to apply text autofit.
     */
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
    TextView text6;
    TextView text7;
    TextView text8;
    TextView text9;
    TextView text10;
    TextView text11;

}
