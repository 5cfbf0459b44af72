/*
 * Runs the profile screen, which shows the player's nickname, diamond count, total plays and
 * likes, and one of their saved word pairs at a time with its public, private or locked state.
 * Local values come from the default SharedPreferences, and live counters are read from the
 * Firebase Realtime Database with one-shot listeners whose callbacks update the TextViews.
 * Registering or renaming reserves the nickname under users/name, may allocate a numeric user id,
 * then saves both locally through finishsetting. A background JSON loader fills datetext, which
 * registration uses as a key for the month bucket of new words. Rewarded video ads grant diamonds,
 * which are stored encoded in preferences.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import me.grantland.widget.AutofitHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class profile extends AppCompatActivity implements LoaderManager.LoaderCallbacks<JSONObject>,RewardedVideoAdListener {
    /**
     * Shared by every instance so each new message cancels the one still on screen.
     */
    private static Toast t;
    TextView text1;
    TextView text2;
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    TextView nametext;
    TextView diamondtext;
    TextView allplaytext;
    TextView allgoodtext;
    TextView wordnumbertext;
    TextView wordsettext;
    TextView wordgoodtext;
    TextView wordplaytext;
    TextView publictext;
    TextView publicbutton;
    TextView changenametext;
    /**
     * Encoded diamond count as kept in preferences; it is decoded only for display and for adding
     * rewards.
     */
    String diamond;
    SharedPreferences data;
    /**
     * Converts between the stored diamond string and the number shown.
     */
    private code code = new code();
    /**
     * Stays -1 until the user registers a nickname; getwordinfo and changename choose their paths
     * on this value.
     */
    int userid = -1;
    int goods;
    int played;
    /**
     * Zero-based index into the locally saved word list; the label shows it plus one.
     */
    int wordnumber = 0;
    /**
     * Server id of the word pair now shown; bepublic writes to the wordlist entry with this id.
     */
    int wordid = -1;
    /**
     * The current nickname; on rename its users/name key is removed before the new one is written.
     */
    String name = "null";
    /**
     * Nickname typed in the dialog, held in a field so the asynchronous Firebase callbacks can
     * read it.
     */
    String kname = "";
    String word1;
    String word2;
    /**
     * True when the shown word is public (danger 0); bepublic flips it.
     */
    Boolean isitpublic = true;
    /**
     * True while the word is locked (danger 2) or while a bepublic request is in flight, which
     * blocks further toggles.
     */
    Boolean isitdanger = true;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Points at users/userid/<userid> after getwordinfo, so its nested allplay read resolves under
     * the same user.
     */
    DatabaseReference myRef;
    /**
     * Year and month key for the newword bucket; it stays "000000" until onLoadFinished parses the
     * server time.
     */
    String datetext = "000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("　プロフィール");
        setSupportActionBar(my_toolbar);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        AutofitHelper.create(text1);
        AutofitHelper.create(text2);

        data = PreferenceManager.getDefaultSharedPreferences(this);
        nametext = findViewById(R.id.nametext);
        diamondtext = findViewById(R.id.diamondtext);
        allplaytext = findViewById(R.id.allplaytext);
        allgoodtext = findViewById(R.id.allgoodtext);
        wordnumbertext = findViewById(R.id.wordnumbertext);
        wordsettext = findViewById(R.id.wordsettext);
        wordplaytext = findViewById(R.id.wordplaytext);
        wordgoodtext = findViewById(R.id.wordgoodtext);
        publictext = findViewById(R.id.publictext);
        publicbutton = findViewById(R.id.publicbutton);
        changenametext = findViewById(R.id.changenametext);

        name = data.getString("name", "未設定");
        userid = data.getInt("userid", -1);
        // The default encoded diamond value applies to a first run with nothing saved.
        diamond = data.getString("diamond", "4r7g");


        diamondtext.setText("所持ダイヤ数:" + code.uncode(diamond) + "個");
        nametext.setText("名前:" + name);

        // An unregistered user sees a register label on the name button instead of the change
        // label that finishsetting sets.
        if (userid == -1) {
            changenametext.setText("登録");
        }
        AutofitHelper.create(changenametext);
        getwordinfo();
        AutofitHelper.create(nametext);
        AutofitHelper.create(allplaytext);
        AutofitHelper.create(allgoodtext);
        loadword();

        AutofitHelper.create(wordnumbertext);
        AutofitHelper.create(wordsettext);
        AutofitHelper.create(wordplaytext);
        AutofitHelper.create(wordgoodtext);
        AutofitHelper.create(publictext);
        AutofitHelper.create(publicbutton);
        AutofitHelper.create(diamondtext);
        // restartLoader with id 1 makes onCreateLoader build a fresh JsonLoader each time the
        // screen is created.
        getLoaderManager().restartLoader(1, null, this);


        MobileAds.initialize(this, getString(R.string.admobid));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The rewarded ad is loaded up front so adddiamond can show it right away;
        // onRewardedVideoAdClosed loads the next one.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    /**
     * Offers one diamond for watching a video; if no ad has finished loading yet, a toast is shown
     * instead.
     */
    public void adddiamond(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ダイヤモンドは動画広告を\n見ることで一個ゲットできます！")
                .setTitle("ダイヤモンドを増やす")
                .setPositiveButton("動画広告を見る", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        } else {
                            toast("動画を取得できませんでした。");
                        }
                    }
                })
                .setNegativeButton("閉じる", null);
        builder.show();
    }

    /**
     * Shows a nickname dialog that validates the input, checks Firebase for a clash, then either
     * registers a new account or renames the existing one.
     */
    public void changename(View view){
        final EditText editname = new EditText(this);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("ニックネーム登録/変更");
        builder.setMessage("他人が不快と感じる名前は設定しないでください。");
        builder.setView(editname);
        builder.setPositiveButton("登録/変更", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (editname.length() == 0) {
                    toast("入力してください");
                }else{
                    // The rejected characters . # $ [ ] / are ones Firebase Realtime Database does
                    // not allow in keys, and the nickname is used as a key under users/name.
                    if(editname.length()>24) {
                        toast("長すぎます。(24文字まで)");
                    }else if(editname.getText().toString().matches("(?s).*[.#$\\[\\]/].*")){
                        toast("名前に使えない文字(.#$[]/)が含まれています。");
                    }else{
                        kname=editname.getText().toString();

                        FirebaseDatabase.getInstance().getReference("users").child("name").child(""+kname).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Prefixing with "" turns a missing value into the string "null",
                                // which is four characters long and so reads as a free name.
                                String namevalue = ""+dataSnapshot.getValue(String.class);
                                Log.e("LOG", ""+namevalue);
                                // a taken name holds a two-character value such as "0a"
                                int namecheck=-1;
                                // For a taken name holding "0a", the substring is "0", which
                                // parses to 0; anything other than -1 is then rejected below.
                                if (namevalue.length()==2){
                                    namecheck=Integer.parseInt(namevalue.substring(0, namevalue.length()-1));
                                }
                                if (namecheck==-1){
                                    if (userid==-1){
                                        // The transaction on users/latestid hands back the next id
                                        // through onNextId; all account writes wait for it.
                                        FirebaseDatabase.getInstance().getReference("users").child("latestid").runTransaction(new NextIdHandler() {
                                            @Override
                                            public void onNextId(int id) {
                                                userid=id;
                                                DatabaseReference myRef=FirebaseDatabase.getInstance().getReference("users");
                                                // Creates the account record with zeroed counters
                                                // and reserves the name in the users/name index, the
                                                // same "0a" value the clash check looks for.
                                                myRef.child("userid").child(userid+"").child("account").setValue(0);
                                                myRef.child("userid").child(userid+"").child("name").setValue(kname+"");
                                                myRef.child("userid").child(userid+"").child("allnice").setValue(0);
                                                myRef.child("userid").child(userid+"").child("allplay").setValue(0);
                                                myRef.child("name").child(kname+"").setValue("0a");
                                                // Seeds a latestid of 0 under each word list
                                                // (allword, popularword and this month's newword
                                                // bucket) for both allgood and nicegood.
                                                myRef.child("userid").child(userid+"").child("words").child("allword").child("allgood").child("latestid").setValue(0);
                                                myRef.child("userid").child(userid+"").child("words").child("allword").child("nicegood").child("latestid").setValue(0);
                                                myRef.child("userid").child(userid+"").child("words").child("popularword").child("allgood").child("latestid").setValue(0);
                                                myRef.child("userid").child(userid+"").child("words").child("popularword").child("nicegood").child("latestid").setValue(0);
                                                // Uses datetext as it stands; if the time loader has
                                                // not finished, the bucket key is still "000000".
                                                myRef.child("userid").child(userid+"").child("words").child("newword").child(datetext).child("allgood").child("latestid").setValue(0);
                                                myRef.child("userid").child(userid+"").child("words").child("newword").child(datetext).child("nicegood").child("latestid").setValue(0);
                                                name=kname;
                                                finishsetting();
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                toast("登録できませんでした。");
                                            }
                                        });
                                    }else{
                                        DatabaseReference myRef=FirebaseDatabase.getInstance().getReference("users");
                                        // Removes the old name from the index first so it becomes
                                        // free to others, then reserves the new one and updates
                                        // the user's record.
                                        myRef.child("name").child(name+"").removeValue();
                                        myRef.child("name").child(kname+"").setValue("0a");
                                        myRef.child("userid").child(userid+"").child("name").setValue(kname+"");
                                        name=kname;
                                        finishsetting();
                                    }
                                }else{
                                    // Clears the field and keeps the user's state as it was when
                                    // the name is already in the index.
                                    editname.setText("");
                                    toast("既に登録されています。");
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

                    }
                }
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * Saves name and userid locally, switches the name button to the change label, and reloads the
     * totals now that a user id exists.
     */
    private void finishsetting(){
        SharedPreferences data = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Each commit writes synchronously, so both values are on disk before the labels are
        // updated.
        data.edit().putString("name",name).commit();
        data.edit().putInt("userid",userid).commit();
        nametext.setText("名前:"+name);
        AutofitHelper.create(nametext);
        changenametext.setText("変更");
        AutofitHelper.create(changenametext);
        getwordinfo();
    }
    /**
     * For a registered user, reads allnice and then, inside its callback, allplay, so the two
     * labels fill one after the other; otherwise it shows an unset-nickname notice.
     */
    private void getwordinfo(){
        if (userid!=-1){
            myRef = database.getReference("users").child("userid").child(userid+"");
            myRef.child("allnice").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Adding "" turns a missing value into "null", which is shown as 0.
                    String allnice = dataSnapshot.getValue(int.class)+"";
                    if (allnice.equals("null")){
                        allgoodtext.setText("高評価数:0回");
                    }else{
                        allgoodtext.setText("高評価数:"+dataSnapshot.getValue(int.class)+"回");
                    }
                    myRef.child("allplay").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String allplay = dataSnapshot.getValue(int.class)+"";
                            if (allplay.equals("null")){
                                allplaytext.setText("プレイ数:0回");
                            }else{
                                allplaytext.setText("プレイ数:"+dataSnapshot.getValue(int.class)+"回");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Runs before the callbacks have set new text; the callbacks update the same views
            // afterwards.
            AutofitHelper.create(allplaytext);
            AutofitHelper.create(allgoodtext);
        }else{
            allplaytext.setText("ニックネーム未設定");
            allgoodtext.setText("");
            AutofitHelper.create(allplaytext);
        }
    }
    /**
     * next and before only move the index; loadword clamps it back into range and skips the fetch
     * when it steps out.
     */
    public void next(View view){
        wordnumber=wordnumber+1;
        loadword();
    }
    public void before(View view){
        wordnumber=wordnumber-1;
        loadword();
    }
    /**
     * Shows the saved word at wordnumber: its id and two words come from preferences keyed by
     * index, then play, nice and danger are read from wordlist/<id> in a chain.
     */
    private void loadword(){
        data = PreferenceManager.getDefaultSharedPreferences(this);
        // With a count of 0 nothing is shown and the labels keep their layout text.
        if (data.getInt("mywordslatestid",0)==0){
        }else{
            // With 3 saved words, pressing next at index 2 makes wordnumber 3; 3 <= 3 steps it
            // back to 2 and returns without a reload, so the view stays put.
            if (data.getInt("mywordslatestid", 0) <= wordnumber) {
                wordnumber=wordnumber-1;
            } else {
                // Likewise before at index 0 gives -1, which is raised back to 0 with no fetch.
                if (wordnumber < 0) {
                    wordnumber = wordnumber + 1;
                } else {
                    // Words are stored as flat keys with the index appended, for example
                    // mywordsid0, mywords10 and mywords20 for the first pair.
                    wordid = data.getInt("mywordsid" + wordnumber, -1);
                    word1 = data.getString("mywords1" + wordnumber, "");
                    word2 = data.getString("mywords2" + wordnumber, "");

                    FirebaseDatabase.getInstance().getReference("wordlist").child(wordid + "").child("play").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A word that is gone from the server has no play, nice or danger
                            // value: it counts 0 and shows as locked.
                            played = ("" + dataSnapshot.getValue(int.class)).equals("null") ? 0 : dataSnapshot.getValue(int.class);
                            FirebaseDatabase.getInstance().getReference("wordlist").child(wordid + "").child("nice").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    goods = ("" + dataSnapshot.getValue(int.class)).equals("null") ? 0 : dataSnapshot.getValue(int.class);
                                    FirebaseDatabase.getInstance().getReference("wordlist").child(wordid + "").child("danger").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // danger codes: 0 public, 1 private, 2 locked; a
                                            // missing value counts as locked.
                                            int danger=(""+dataSnapshot.getValue(int.class)).equals("null") ? 2 : dataSnapshot.getValue(int.class);
                                            if (danger==0){
                                                isitpublic=true;
                                                isitdanger=false;
                                                publictext.setText("公開中");
                                                publictext.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                                                publicbutton.setText("非公開にする");
                                                AutofitHelper.create(publictext);
                                                AutofitHelper.create(publicbutton);
                                            }else{
                                                if (danger==1){
                                                    isitpublic=false;
                                                    isitdanger=false;
                                                    publictext.setText("非公開中");
                                                    publictext.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                                                    publicbutton.setText("公開する");
                                                    AutofitHelper.create(publictext);
                                                    AutofitHelper.create(publicbutton);
                                                }else{
                                                    // A value other than 0, 1 or 2 sets no flags and
                                                    // leaves the status labels as they were, though the
                                                    // counts below are still refreshed.
                                                    if (danger==2){
                                                        isitdanger=true;
                                                        publictext.setText("ロック中");
                                                        publictext.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                                        publicbutton.setText("不適切と判断されています。");
                                                        AutofitHelper.create(publictext);
                                                        AutofitHelper.create(publicbutton);
                                                    }
                                                }
                                            }
                                            // All four word labels are set only after the third
                                            // read returns, so a failed read leaves the previous
                                            // word's text on screen.
                                            wordnumbertext.setText("　ワードステータス No." + (wordnumber + 1) + "/" + data.getInt("mywordslatestid", 0));
                                            wordsettext.setText("「" + word1 + "」と「" + word2 + "」");
                                            wordplaytext.setText("プレイ回数:" + played + "回");
                                            wordgoodtext.setText("高評価数:" + goods + "回");
                                            AutofitHelper.create(wordnumbertext);
                                            AutofitHelper.create(wordsettext);
                                            AutofitHelper.create(wordplaytext);
                                            AutofitHelper.create(wordgoodtext);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Toggles the shown word between public and private, re-reading danger first so a word locked
     * on the server is never switched.
     */
    public void bepublic(View view) {
        if (isitdanger==false){
            // Setting the flag before the request means taps made while it is pending do nothing.
            isitdanger=true;
            FirebaseDatabase.getInstance().getReference("wordlist").child(wordid + "").child("danger").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue(int.class)==2){
                        isitdanger=true;
                        publictext.setText("ロック中");
                        publictext.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        publicbutton.setText("不適切と判断されています。");
                        AutofitHelper.create(publictext);
                        AutofitHelper.create(publicbutton);
                    }else{
                        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("wordlist").child(wordid + "").child("danger");
                        // A public word gets danger 1 and a private one gets 0, and the labels
                        // flip to match.
                        if (isitpublic == true) {
                            isitpublic = false;
                            myRef.setValue(1);
                            publictext.setText("非公開中");
                            publictext.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                            publicbutton.setText("公開する");
                            AutofitHelper.create(publictext);
                            AutofitHelper.create(publicbutton);
                        } else {
                            isitpublic = true;
                            myRef.setValue(0);
                            publictext.setText("公開中");
                            publictext.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            publicbutton.setText("非公開にする");
                            AutofitHelper.create(publictext);
                            AutofitHelper.create(publicbutton);
                        }
                        // Released only after a successful toggle; in the locked branch it stays
                        // true, so the button stays inert.
                        isitdanger=false;
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read releases the guard so the user can try again.
                    isitdanger=false;
                }
            });
        }
    }

    /**
     * Back opens the home screen as a new activity; other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(getApplicationContext(), home.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    //toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.action_person:
                goprofile();
                return true;
            case R.id.action_home:
                gohome();
                return true;
            case R.id.action_report:
                goreport();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Starts a new profile activity even from this screen, which rebuilds it with fresh data.
     */
    private void goprofile() {
        Intent intent = new Intent(getApplicationContext(), profile.class);
        startActivity(intent);
    }
    private void gohome() {
        Intent intent = new Intent(getApplicationContext(), home.class);
        startActivity(intent);
    }
    /**
     * Shows a dialog with two buttons, each opening a web form in the browser, plus a close
     * button.
     */
    private void goreport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申請/報告");
        builder.setNegativeButton("称号を申請", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/title-request");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setNeutralButton("バグを報告", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/bug-report");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setMessage("このアプリを紹介するサイト、または動画を作った方は称号をゲットすることができます！\nまた、バグがあった場合「バグを報告」から報告お願いします。");
        builder.setPositiveButton("閉じる", null);
        builder.show();
    }
    /**
     * Cancelling the previous toast first keeps messages from queueing up behind each other.
     */
    public void toast(String text) {
        if (t != null) {
            t.cancel();
        }
        t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        t.show();
    }
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        JsonLoader loader = new JsonLoader(this, "http://api.timezonedb.com/v2/get-time-zone?key=YOUR_TIMEZONEDB_API_KEY&format=json&by=zone&zone=Asia/Tokyo");
        loader.forceLoad();
        return loader;
    }
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
        if (json != null) {
            try {
                String formdate = json.getString("formatted");
                // Takes the first four characters and the sixth and seventh: for text shaped
                // YYYY-MM-DD..., that yields YYYYMM.
                datetext=formdate.substring(0,4)+formdate.substring(5,7);
            } catch (JSONException e) {
                Log.d("onLoadFinished", "JSONのパースに失敗しました。 JSONException=" + e);
            }
        }

    }
    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        diamond=code.code(code.uncode(diamond)+1);
        save();
        diamondtext.setText("所持ダイヤ数:" + code.uncode(diamond) + "個");
        AutofitHelper.create(diamondtext);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
    private void loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd(getString(R.string.admobvideo),
                new AdRequest.Builder().build());
    }
    /**
     * Writes only the encoded diamond string; commit makes the write synchronous.
     */
    private void save(){
        SharedPreferences data = PreferenceManager
                .getDefaultSharedPreferences(this);
        data.edit()
                .putString("diamond",diamond)
                .commit();
    }
}
