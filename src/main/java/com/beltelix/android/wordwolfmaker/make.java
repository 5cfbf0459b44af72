/*
 * Lets a signed-in user register a new pair of words in a Firebase Realtime Database, limited by a
 * daily stamina count kept in SharedPreferences. onCreate reads the stored user id and counters,
 * checks the user's account node, and starts a loader whose JSON result fills longdatetext and
 * datetext and triggers the daily refill in heal when the date has changed. ok validates the
 * input, then chains startwrite1 (account and duplicate checks), startwrite2 (collecting ids) and
 * startwrite3 (writing every node). nowmaking is shared across that chain and blocks a second
 * submission until a failure path clears it. myRef is reassigned from step to step, so each
 * callback depends on the reference set just before it.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import me.grantland.widget.AutofitHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the time-zone JSON through the loader callbacks; loader id 1 is used in onCreate.
 */
public class make extends AppCompatActivity implements LoaderManager.LoaderCallbacks<JSONObject> {
    TextView text1, text2, text3, text4, text5, text6, text7, hptext;
    EditText word1text, word2text;

    /**
     * Static so that each call to toast can cancel the message still showing from the previous
     * call, even one made by another instance.
     */
    private static Toast t;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Converts between the stored string form of stamina and diamonds and plain ints: uncode
     * returns a number and code takes an int and returns a String.
     */
    private code code = new code();

    /**
     * limit, limitmax and diamond stay in encoded string form, both in memory and in preferences,
     * and are read through code.uncode.
     */
    String word1, word2, limitmax, beforeymd, diamond;
    /**
     * userid is -1 when no user is stored; allgoods is filled from the user's allnice node in
     * startwrite1.
     */
    int allgoods, userid = -1;
    String limit = "4rei";
    /**
     * Ids gathered by startwrite2 and consumed by startwrite3; -1 means not fetched yet.
     */
    int  latestidmain = -1, latestid1 = -1, latestid2 = -1, latestidm1 = -1, latestidm2 = -1;
    /**
     * Set once a submission starts; it is cleared only on the duplicate and cancelled paths.
     */
    Boolean nowmaking = false;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Reused for every database step, so its target at any moment depends on which callback ran
     * last.
     */
    DatabaseReference myRef;
    /**
     * Full YYYYMMDD date, stored as an int on the new word and as beforeymd in preferences.
     */
    String longdatetext = "00000000";
    /**
     * Year and month only (YYYYMM), used as the monthly bucket key; ok refuses to submit while it
     * still holds this initial value.
     */
    String datetext = "000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);
        // Keeps the keyboard closed when the screen opens, even though it holds two text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        text6 = findViewById(R.id.text6);
        text7 = findViewById(R.id.text7);
        AutofitHelper.create(text1);
        AutofitHelper.create(text2);
        AutofitHelper.create(text3);
        AutofitHelper.create(text4);
        AutofitHelper.create(text5);
        AutofitHelper.create(text6);
        AutofitHelper.create(text7);
        hptext = findViewById(R.id.hptext);
        word1text = findViewById(R.id.word1text);
        word2text = findViewById(R.id.word2text);

        // The defaults are already in encoded form, so code.uncode can read them before anything
        // has been saved.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        userid = sp.getInt("userid", -1);
        limit = sp.getString("limit", "4rei");
        limitmax = sp.getString("limitmax", "4rei");
        diamond = sp.getString("diamond", "4r7g");
        beforeymd = sp.getString("beforeymd", "00000000");

        // With no stored user the profile screen opens, but this activity does not finish and the
        // rest of the setup still runs.
        if (userid == -1) {
            Intent newActivity = new Intent(getApplicationContext(), profile.class);
            startActivity(newActivity);
        } else {
            myRef = database.getReference("users").child("userid").child("" + userid).child("account");
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Concatenating the boxed result gives "null" when the node is missing; a
                    // missing account or a value of 1 clears the local user through reset.
                    if (("" + dataSnapshot.getValue(int.class)).equals("null")) reset();
                    else if (dataSnapshot.getValue(int.class).intValue() == 1) reset();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }

        LoaderManager loaderManager = getLoaderManager();
        // Calls onCreateLoader for id 1; the date fields stay at their initial values until
        // onLoadFinished runs.
        loaderManager.restartLoader(1, null, this);

        // Shows current and maximum stamina; the label is built again after any change to limit.
        hptext.setText("スタミナ:" + code.uncode(limit) + "/" + code.uncode(limitmax));
        AutofitHelper.create(hptext);

        MobileAds.initialize(this, getString(R.string.admobid));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admobonepage));
        AdRequest onepageRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(onepageRequest);
        // Once the interstitial shown in startwrite3 is closed, the user gets the completion
        // message and is sent home.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                toast("ワード登録が完了しました。");
                bye();
            }
        });

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("　ワード作成");
        setSupportActionBar(toolbar);

    }

    /**
     * Menu placeholder that only shows a coming-in-the-next-update message.
     */
    public void option(View v){
        toast("次回のアップデートから実装");
    }

    /**
     * Blanks the stored name and sets userid back to -1 so later screens treat the user as signed
     * out, then opens the profile screen.
     */
    private void reset(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("name", "").commit();
        sp.edit().putInt("userid", -1).commit();
        Intent newActivity = new Intent(getApplicationContext(), profile.class);
        startActivity(newActivity);
    }

    /**
     * Checks run in order: stamina, empty fields, the 30-character limit, forbidden characters,
     * network and date. Only the first failing check reports a message.
     */
    public void ok(View v) {
        if (code.uncode(limit) >= 1) {
            if (word1text.length() == 0) {
                word1text.setText("");
                toast("単語1を入力していません。");
            } else if (word2text.length() == 0) {
                word2text.setText("");
                toast("単語2を入力していません。");
            } else if (word1text.length() > 30) {
                word1text.setText("");
                toast("単語1が長すぎます。(30文字まで)");
            } else if (word2text.length() > 30) {
                word2text.setText("");
                toast("単語2が長すぎます。(30文字まで)");
            } else if ((word1text.getText().toString() + word2text.getText()).matches("(?s).*[.#$\\[\\]/].*")) {
                toast("単語に使えない文字(.#$[]/)が含まれています。");
            } else {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni == null || !ni.isAvailable()) {
                    toast("ネットワーク接続を確認してください。");
                } else {
                    // A missing date means the loader never produced one. While a submission is
                    // already running, further taps do nothing.
                    if (datetext.equals("000000")) toast("時間を取得できませんでした。");
                    else if (nowmaking) ;
                    else {
                        nowmaking = true;
                        word1 = word1text.getText().toString();
                        word2 = word2text.getText().toString();
                        startwrite1();
                    }
                }
            }
        } else {
            toast("一日に登録できる単語数の上限に達しました。");
        }
    }

    /**
     * Checks the account again, reads allnice, then looks the pair up under wordset in both
     * orders. If the words are A and B, both "AとB" and "BとA" are checked, and either match ends
     * the attempt with a duplicate message.
     */
    private void startwrite1() {
        myRef = database.getReference("users").child("userid").child("" + userid).child("account");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (("" + dataSnapshot.getValue(int.class)).equals("null")) { reset(); return; }
                else if (dataSnapshot.getValue(int.class).intValue() == 1) { reset(); return; }
                //accountでそもそもあるか判断
                myRef = database.getReference("users").child("userid").child("" + userid).child("allnice");
                myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The allnice node must exist, because unboxing a missing value here would
                        // fail.
                        allgoods = dataSnapshot.getValue(int.class);
                        // The inner lookup of the reversed order reuses this same reference, since
                        // nothing reassigns myRef between the two reads.
                        myRef = database.getReference("wordset");
                        myRef.child(word1 + "と" + word2).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String listvalue = "" + dataSnapshot.getValue(int.class);
                                if (!listvalue.equals("null")) {
                                    toast("そのワードは既にあります。");
                                    nowmaking = false;
                                } else {
                                    myRef.child(word2 + "と" + word1).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            String listvalue = "" + dataSnapshot.getValue(int.class);
                                            if (!listvalue.equals("null")) {
                                                toast("そのワードは既にあります。");
                                                nowmaking = false;
                                            } else startwrite2();
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError error) {
                                            nowmaking = false;
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                nowmaking = false;
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        nowmaking = false;
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                nowmaking = false;
            }
        });
    }

    /**
     * Takes three ids through NextIdHandler transactions on shared counters: the global list, the
     * global monthly bucket and wordlist. It then reads the user's own two counters with plain
     * reads. It ends with myRef on the user's words node, which startwrite3 writes to first.
     */
    private void startwrite2(){
        myRef = database.getReference("words");
        myRef.child("allmaker").child("allword").child("allgood").child("latestid").runTransaction(new NextIdHandler() {
            @Override
            public void onNextId(int id) {
                // Slot for the new word in the global all-words list.
                latestid1 = id;
                myRef.child("allmaker").child("newword").child("" + datetext).child("allgood").child("latestid").runTransaction(new NextIdHandler() {
                    @Override
                    public void onNextId(int id) {
                        // Slot in the global list for the current month, keyed by datetext.
                        latestid2 = id;
                        myRef = database.getReference("wordlist");
                        myRef.child("latestid").runTransaction(new NextIdHandler() {
                            @Override
                            public void onNextId(int id) {
                                // Key of the new word's own record under wordlist; every list
                                // written in startwrite3 points to this value.
                                latestidmain = id;
                                myRef = database.getReference("users").child("userid").child("" + userid).child("words");
                                myRef.child("allword").child("allgood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // The user's all-words counter must already exist, while
                                        // the monthly one below may be missing and then counts as
                                        // 0.
                                        latestidm1 = dataSnapshot.getValue(int.class);
                                        myRef.child("newword").child("" + datetext).child("allgood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (("" + dataSnapshot.getValue(int.class)).equals("null")) latestidm2 = 0;
                                                else latestidm2 = dataSnapshot.getValue(int.class);
                                                startwrite3();
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) {
                                                nowmaking = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                        nowmaking = false;
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                nowmaking = false;
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        nowmaking = false;
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                nowmaking = false;
            }
        });
    }

    /**
     * Writes the user's lists, the word record, the global lists, the wordset marker and local
     * preferences, then moves on to the ad or to home. The first four writes rely on myRef still
     * pointing at users/userid/<id>/words.
     */
    private void startwrite3(){
        // Each list pairs a counter with numbered slots. For example, with latestidm1 = 4, slot
        // "4" receives latestidmain and latestid becomes 5.
        myRef.child("allword").child("allgood").child("latestid").setValue(latestidm1 + 1);
        myRef.child("allword").child("allgood").child("" + latestidm1).setValue(latestidmain);
        myRef.child("newword").child("" + datetext).child("allgood").child("latestid").setValue(latestidm2 + 1);
        myRef.child("newword").child("" + datetext).child("allgood").child("" + latestidm2).setValue(latestidmain);

        myRef = database.getReference("wordlist");
        myRef.child("" + latestidmain).child("word1").setValue("" + word1);
        myRef.child("" + latestidmain).child("word2").setValue("" + word2);
        myRef.child("" + latestidmain).child("nice").setValue(0);
        myRef.child("" + latestidmain).child("play").setValue(0);
        myRef.child("" + latestidmain).child("makerid").setValue(userid);
        // longdatetext is all digits, so the date is stored as an int such as YYYYMMDD.
        myRef.child("" + latestidmain).child("date").setValue(Integer.parseInt(longdatetext));
        myRef.child("" + latestidmain).child("danger").setValue(0);
        myRef.child("" + latestidmain).child("wordid").setValue(latestidmain);

        myRef = database.getReference("words").child("allmaker");
        // Fills the slots reserved by the transactions in startwrite2.
        myRef.child("allword").child("allgood").child("" + latestid1).setValue(latestidmain);
        myRef.child("newword").child("" + datetext).child("allgood").child("" + latestid2).setValue(latestidmain);

        // Uses one stamina point; ok has already checked that at least 1 remained.
        limit = code.code(code.uncode(limit) - 1);
        myRef = database.getReference("wordset");
        // Records the pair only in the order it was typed; startwrite1 checks both orders, so the
        // reversed pair is still caught.
        myRef.child(word1 + "と" + word2).setValue(0);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("limit", limit).commit();
        // Local history of this user's words: for index 2 the keys are mywordsid2, mywords12 and
        // mywords22, and the counter then becomes 3.
        int mywordslatestid = sp.getInt("mywordslatestid", 0);
        sp.edit().putInt("mywordsid" + mywordslatestid, latestidmain).commit();
        sp.edit().putInt("mywordslatestid", mywordslatestid + 1).commit();
        sp.edit().putString("mywords1" + mywordslatestid, word1).commit();
        sp.edit().putString("mywords2" + mywordslatestid, word2).commit();

        toast("ワード登録が完了しました。");
        // When an ad is ready, the move to home happens in onAdClosed; otherwise this activity
        // goes home directly.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else{
            toast("ワード登録が完了しました。");
            Intent newActivity = new Intent(getApplicationContext(), home.class);
            startActivity(newActivity);
        }
    }

    private void bye() {
        Intent newActivity = new Intent(getApplicationContext(), home.class);
        startActivity(newActivity);
    }

    /**
     * Does nothing beyond a message when stamina is already full; otherwise it offers a full
     * refill for one diamond.
     */
    public void hpplus(View v) {
        if (code.uncode(limit) == code.uncode(limitmax)) toast("これ以上回復できません！");
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("スタミナは毎日日本時間の深夜0時に全回復します。\nダイヤモンドを使って全回復することもできます。")
                    .setTitle("スタミナ回復")
                    .setPositiveButton("全回復(1ダイヤ消費)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (code.uncode(diamond) > 0) {
                                diamond = code.code(code.uncode(diamond) - 1);
                                // Refills to the maximum by encoding the decoded limitmax again.
                                limit = code.code(code.uncode(limitmax));
                                save();
                                hptext.setText("スタミナ:" + code.uncode(limit) + "/" + code.uncode(limitmax));
                                AutofitHelper.create(hptext);
                            } else {
                                toast("ダイヤモンドが足りません。");
                            }
                        }
                    })
                    .setNegativeButton("閉じる", null);
            builder.show();
        }
    }

    /**
     * Persists both values right after a diamond refill, so they stay consistent if the app
     * closes.
     */
    private void save() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("diamond", diamond).commit();
        sp.edit().putString("limit", limit).commit();
    }

    /**
     * Asks a time-zone web API for the current time in Asia/Tokyo; forceLoad starts the load
     * straight away, so the result does not wait for any cached data.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int i, Bundle bundle) {
        String url = "https://api.timezonedb.com/v2/get-time-zone?key=YOUR_TIMEZONEDB_KEY&format=json&by=zone&zone=Asia/Tokyo";
        JsonLoader jsonLoader = new JsonLoader(this, url);
        jsonLoader.forceLoad();
        return jsonLoader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
        // On a null result or a parse error the date fields keep their initial values, so ok keeps
        // refusing to submit.
        if (jsonObject != null) {
            try {
                String formdate = jsonObject.getString("formatted");
                // Assumes "formatted" begins with a year, month and day separated by single
                // characters, like "YYYY-MM-DD …", which gives "YYYYMMDD" and "YYYYMM".
                longdatetext = formdate.substring(0, 4) + formdate.substring(5, 7) + formdate.substring(8, 10);
                datetext = formdate.substring(0, 4) + formdate.substring(5, 7);
                // The "" + prefixes make the comparison work even when a value is null; any change
                // of date since the last stored one triggers a refill.
                if (!("" + beforeymd).equals("" + longdatetext)) {
                    Log.e("before" + beforeymd, "now" + longdatetext);
                    heal();
                }
            } catch (JSONException ex) {
                Log.d("onLoadFinished", "JSONのパースに失敗しました。 JSONException=" + ex);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    /**
     * Cancelling first replaces the old message at once instead of queueing the new one behind it.
     */
    public void toast(String text) {
        if (t != null) t.cancel();
        t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        t.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to home instead of closing this screen; returning true consumes the key, and
        // other keys fall through as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent newActivity = new Intent(getApplicationContext(), home.class);
            startActivity(newActivity);
            return true;
        } else return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Home, profile and report are handled here; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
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

    private void goprofile() {
        Intent newActivity = new Intent(getApplicationContext(), profile.class);
        startActivity(newActivity);
    }

    private void gohome() {
        Intent newActivity = new Intent(getApplicationContext(), home.class);
        startActivity(newActivity);
    }

    /**
     * Dialog with two buttons that open external forms in a browser, one for title requests and
     * one for bug reports.
     */
    private void goreport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申請/報告");
        builder.setNegativeButton("称号を申請",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/title-request");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setNeutralButton("バグを報告",new DialogInterface.OnClickListener() {
            @Override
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
     * Sets stamina to the encoded value of 3 and stores the new date as beforeymd, so the refill
     * runs only once per date.
     */
    private void heal(){
        limit = code.code(3);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("beforeymd", longdatetext).commit();
        sp.edit().putString("limit", limit).commit();
        hptext.setText("スタミナ:" + code.uncode(limit) + "/" + code.uncode(limitmax));
        AutofitHelper.create(hptext);
    }

}
