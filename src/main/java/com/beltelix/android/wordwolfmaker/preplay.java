/*
 * Lets the players pick word filters before a game of the word-guessing play screen, keeps those
 * choices in the default SharedPreferences, and on OK fetches one word pair from the Firebase
 * "wordlist" node. ok() checks the member count and the searching flag, then either reads
 * "latestid" and runs normalwordsearch over small random wordid windows with retries, or runs
 * datewordsearch, which scans every word in wordid order and keeps the last match. Each search
 * pairs a filtering child listener with a single value event on the whole list; that value event
 * removes the child listener and decides whether to retry or call failget. gotword starts the play
 * screen once, guarded by success, and failget clears searching so OK works again. A loader
 * fetches the current Tokyo year and month into datetext and date.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

import me.grantland.widget.AutofitHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class preplay extends AppCompatActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

    /**
     * Kept static so the one showing toast is found even from another instance of this screen,
     * letting toast() replace it.
     */
    private static Toast t;//トーストを上書きするためのグローバル変数

    //トーストで表示する内容を引数にとって、それをトーストで表示するメソッド
    public void toast(String text)///////////////////////
    {
    // Cancelling the previous toast first makes a fast run of messages show only the newest
    // instead of queueing them one after another.
    if (t != null) {
        t.cancel();
    }
    t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
    t.show();
    }

    //SharedPreferencesの宣言
    SharedPreferences data;


    /**
     * The "skip words played before" checkbox; its checked state is the inverse of sameok and is
     * saved under "savednoonceplayed".
     */
    CheckBox checkBox;


    //全体に使う情報
    int userid = -1;//ユーザーのid
    TextView text1,text2,text3,playertext;//テキストを変更するためのテキストたち

    //リストに確保する配列
    int[] kwordid = new int[99999];
    String[] kword1 = new String[99999];
    String[] kword2 = new String[99999];
    int[] kmakerid = new int[99999];
    /**
     * Number of filled slots in the four parallel k-arrays, which datewordsearch's child listener
     * fills at the same index; the newest candidate sits at knumber - 1. It is only ever
     * incremented in this class.
     */
    int knumber = 0;

    /**
     * Lets datewordsearch run one more time when its first pass collected no candidate; the second
     * empty pass sets it false and reports failure.
     */
    Boolean checkagain = true;

    /**
     * Read from preferences with a default of 0, so ok() refuses to search until this is 3 or
     * more.
     */
    int playingmembers = 0;//現在の参加人数
    Boolean savednoonceplayed = false;//前に遊んだワードを除外するかのbool

    //スピナーの初期情報
    Spinner spinnergood;
    /**
     * Codes: makerchoice 0 means any maker, 1 means favourite makers (the searches add no word
     * under it), and 2 means only words whose makerid equals userid.
     */
    Spinner spinnermaker;
    Spinner spinnerword;

    //あらかじめ選択しているものの情報の配列に加えるデフォルトの値
    int nicechoice = 0;
    int makerchoice = 0;
    /**
     * Codes: wordchoice 0 means any word, 1 means datewordsearch's newest-match scan, and 2 means
     * only words whose "play" count is over 99.
     */
    int wordchoice = 0;

    /**
     * Spinner positions saved from an earlier visit; -1 means nothing was saved yet, and onCreate
     * then leaves the spinner and choice alone.
     */
    int savedgood, savedmaker, savedword;

    Boolean sameok = true;//前に遊んだワードでもいいかどうか
    /**
     * Set only in gotword and never cleared in this class, so once a word has been handed to the
     * play screen every later match is ignored.
     */
    Boolean success = false;//ワードの取得に成功したかどうか
    /**
     * True from the moment OK starts a search until failget runs, so extra taps during a search do
     * nothing.
     */
    Boolean searching = false;//OKが二回以上押されないようにするbool
    //Firebaseクラス
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    //DB情報の扱う範囲指定
    DatabaseReference myRef = database.getReference("wordlist");
    //検索中の子リスナー(値イベントで外す)
    Query searchquery;
    /**
     * The query and child listener of the current search, stored so the value event can detach
     * exactly that listener; each new search call overwrites both.
     */
    ChildEventListener searchlistener;

    /**
     * Retry stage of normalwordsearch: 0 to 3 count random-window attempts, and 99 marks the final
     * pass over every id from 0 to latestid.
     */
    int howmanycheck = 0 ;

    //スピナーのアイテムを入れる配列文字列
    String[] spinnergoodItems = {"制限なし", "高評価10以上のみ"};
    /**
     * Item order must match the choice codes, because the listeners turn the selected position
     * straight into nicechoice, makerchoice and wordchoice.
     */
    String[] spinnermakerItems = {"制限なし", "お気に入りメーカーのみ(現在利用不可)", "自分のみ"};
    String[] spinnerwordItems = {"制限なし", "新着単語のみ", "人気単語のみ"};

    private AdView mAdView;

    //取得した現在の年月
    String datetext = "000000";
    /**
     * Year and month as a six-digit number, filled by onLoadFinished; it stays 0 and "000000" if
     * the lookup fails or has not finished.
     */
    int date = 0;

    //始まる
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preplay);

        //データを取得するSharedPreferencesをセット
        data = PreferenceManager.getDefaultSharedPreferences(this);

        // Starts the JSON date lookup as loader 1; the result arrives later in onLoadFinished, so
        // date may still be 0 while the user chooses filters.
        getLoaderManager().restartLoader(1, null, this);

        //キーボードが邪魔しないようにする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //設定を取得する
        savedgood = data.getInt("savedgood", -1);
        savedmaker = data.getInt("savedmaker", -1);
        savedword = data.getInt("savedword", -1);
        savednoonceplayed = data.getBoolean("savednoonceplayed", false);


        //text取得
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);

        // The checkbox state is restored near the end of onCreate from savednoonceplayed.
        checkBox = findViewById(R.id.checkBox);

        //オートリサイズ
        AutofitHelper.create(text1);
        AutofitHelper.create(text2);
        AutofitHelper.create(text3);

        //対戦人数取得
        playertext = findViewById(R.id.playertext);
        AutofitHelper.create(playertext);

        //ツールバー取得
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("　プレイ");
        setSupportActionBar(toolbar);


        //スピナーのxmlとの紐づけ
        spinnergood = findViewById(R.id.spinnergood);
        spinnermaker = findViewById(R.id.spinnermaker);
        spinnerword = findViewById(R.id.spinnerword);

        // Each adapter uses the platform's simple spinner layouts with the matching items array,
        // so spinner position equals the array index.
        ArrayAdapter<String> adaptergood = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,spinnergoodItems);
        // リストビューに表示する項目の設定
        adaptergood.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adaptermaker = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,spinnermakerItems);
        // リストビューに表示する項目の設定
        adaptermaker.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterword = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,spinnerwordItems);
        // リストビューに表示する項目の設定
        adapterword.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnergood.setAdapter(adaptergood);
        spinnermaker.setAdapter(adaptermaker);
        spinnerword.setAdapter(adapterword);

        //スピナーのイベントごとのできごと
        spinnergood.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 map straight to nicechoice, and the position is saved under
                // "savedgood" for the next visit.
                if (position == 0) {
                    nicechoice = 0;
                } else if (position == 1) {
                    nicechoice = 1;
                }

                //設定を保存
                data.edit().putInt("savedgood", position).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnermaker.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 warns that the option is unavailable but still stores makerchoice 1,
                // under which neither search adds or sends any word.
                if(position == 0)
                {
                    makerchoice = 0;
                }
                else if(position == 1)
                {
                    toast("現在利用不可");
                    makerchoice = 1;
                }
                else if(position == 2)
                {
                    makerchoice = 2;
                }

                //設定を保存
                data.edit().putInt("savedmaker", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerword.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 routes ok() to datewordsearch, positions 0 and 2 to normalwordsearch;
                // the position is saved under "savedword".
                if(position == 0)
                {
                    wordchoice = 0;
                }
                else if(position == 1)
                {
                    wordchoice = 1;

                }
                else if(position == 2)
                {
                    wordchoice = 2;
                }


                //設定を保存
                data.edit().putInt("savedword", position).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //Admobの初期化
        MobileAds.initialize(this, getString(R.string.admobid));

        //バナー広告の準備
        mAdView = findViewById(R.id.adView);
        // A default ad request for the banner in the layout; it is loaded once per creation of
        // this screen.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Defaults to -1 when no id is stored; the "only my words" filter compares each word's
        // makerid with this value.
        userid = data.getInt("userid", -1);//ユーザーのIDが保存されているかチェック

        // The saved member count is shown as plain text and also gates the OK button.
        playingmembers = data.getInt("playingmembers", 0);
        playertext.setText(playingmembers + "");
        AutofitHelper.create(playertext);//リサイズ(pre段階だろうけど)


        //保存されている設定があるときそれに合わせる
        if (savedgood != -1) {
            // The choice fields are set here as well as through setSelection, so they hold the
            // saved value even before the spinner's own selection callback runs.
            spinnergood.setSelection(savedgood);
            if (savedgood == 0) {
                nicechoice = 0;
            } else if (savedgood == 1) {
                nicechoice = 1;
            }
        }
        if (savedmaker != -1) {
            spinnermaker.setSelection(savedmaker);
            if (savedmaker == 0) {
                makerchoice = 0;
            } else if (savedmaker == 1) {
                // Restoring the unavailable favourite-maker option repeats its warning toast each
                // time this screen opens.
                toast("現在利用不可");
                makerchoice = 1;
            } else if (savedmaker == 2) {
                makerchoice = 2;
            }
        }
        if (savedword != -1) {
            spinnerword.setSelection(savedword);
            if (savedword == 0) {
                wordchoice = 0;
            } else if (savedword == 1) {
                wordchoice = 1;
            } else if (savedword == 2) {
                wordchoice = 2;
            }
        }
        // A saved true value both ticks the checkbox and sets sameok false, so searches skip any
        // word with a "playedwordnumber" record.
        if(savednoonceplayed)
        {
            sameok = false;
            checkBox.setChecked(true);
        }

    }

    //チェックボックスのチェックがされた時
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        if (view.getId() == R.id.checkBox) {
            // Click handler for the checkbox view; the new checked state sets sameok to its
            // inverse and is saved at once with apply().
            if (checked)
            {
                sameok = false;

                //設定を保存
                data.edit().putBoolean("savednoonceplayed", true).apply();
            }
            else
                {
                sameok = true;

                //設定を保存
                data.edit().putBoolean("savednoonceplayed", false).apply();
            }
        }
    }

    public void changemember(View v)
    {
        // Opens the member screen, where the count later read as "playingmembers" is presumably
        // chosen; this screen reads it only in onCreate.
        startActivity(new Intent(getApplicationContext(), member.class));
    }

    //OKボタン
    public void ok(View v)//OKボタンが押された時
    {
        // Fewer than three members only shows a toast; no search starts and searching stays false.
        if(playingmembers >= 3)//参加予定の人数が三人以上の場合
        {
            // The searching flag makes repeated taps during a running search do nothing.
            if(!searching)
            {
                // Resetting the retry stage makes each new search begin with random ten-id windows
                // instead of the full-range pass.
                howmanycheck = 0 ;
                searching = true;//押されました
                //ワードを決め、Playの方に送る

                if(wordchoice == 0 || wordchoice == 2)//制限なし
                {
                    // Reads the highest word id once and passes it to normalwordsearch as the
                    // range limit; a read error goes to failget.
                    myRef.child("latestid").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            normalwordsearch(dataSnapshot.getValue(Integer.class));
                        }

                        @Override
                        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                            failget();
                        }

                    });
                }
                else if(wordchoice == 1)//新着単語のみ(datetype)
                {
                    // datewordsearch only registers listeners and returns, so checkagain is set
                    // true before its callbacks run, giving that search its one retry.
                    datewordsearch();
                    checkagain = true;
                }
            }

        }
        else
        {
            // Shown when the member count is below three; the search state is left untouched.
            toast("三人以上のメンバーを選択してください");
        }
    }
    /**
     * Collects every word that passes the filters into the k-arrays in wordid order and hands the
     * last one, the highest id, to gotword.
     */
    private void datewordsearch()
    {
        //まず全部取得する、+後で良い単語を選ぶために良さげなのをリスト化する(datetypeのnumb分)
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The single value event on the whole list ends this pass, so the child listener
                // is detached here before the candidates are judged.
                searchquery.removeEventListener(searchlistener);
                //処理
                if(knumber == 0)//どの単語もヒットしなかった場合
                {
                    // With no candidate the scan is run once more with checkagain cleared; a
                    // second empty pass calls failget, otherwise slot knumber - 1 goes to gotword.
                    if(checkagain)//サーバーの参照に失敗しているとき,普通に失敗のパターンはないので
                    {
                        checkagain = false;
                        datewordsearch();//検索をやり直す
                    }
                    else
                    {
                        //どの単語もヒットせんかった
                        failget();
                    }
                }
                else
                {
                    //最後に追加された(最新の)単語を選ぶ
                    gotword(kwordid[knumber - 1],kword1[knumber - 1],kword2[knumber - 1],kmakerid[knumber - 1]);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                failget();
            }

        });

        // Ordering by wordid makes children arrive in ascending id, so the last slot filled holds
        // the largest id that passed the filters. The value event above removes the listener.
        searchquery = myRef.orderByChild("wordid");
        // Filters mirror normalwordsearch except that there is no popular-word check and matches
        // are stored in the arrays rather than sent at once.
        searchlistener = searchquery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Concatenating the boxed value gives the text "null" when the word has no
                // "danger" child, so such words are skipped; only danger 0 is accepted.
                String danger = "" + dataSnapshot.child("danger").getValue(Integer.class);
                if(!danger.equals("null")) {
                    if ((dataSnapshot.child("danger").getValue(Integer.class) == 0)) {

                        // Logs the word's played record (-1 when never played) next to its id.
                        Log.e("AAANOWID:" + data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class),-1), "現在これです" + dataSnapshot.child("wordid").getValue(Integer.class));

                        // nicechoice 0 takes words of any rating, then makerchoice picks any
                        // maker, no maker, or only the user's own words.
                        if (nicechoice == 0)//制限なし
                        {
                            if (makerchoice == 0)//制限なし
                            {
                                if (sameok)//前に遊んだワードでもヨシ
                                {
                                    kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                    kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                    kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                    kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                    knumber++;
                                }
                                else //前に遊んだワードはダメ
                                {
                                    // Played words are stored under "playedwordnumber" plus the
                                    // id; for wordid 42 the key is "playedwordnumber42", and -1
                                    // means no record, so the word is kept.
                                    if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class),-1) == -1)) {
                                        kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                        kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                        kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                        kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                        knumber++;
                                    }
                                }
                            }
                            else if (makerchoice == 1)//お気に入りメーカーのみ(現在利用不可)
                            {
                            }
                            else if (makerchoice == 2)//自分のみ
                            {
                                // Compares the word's maker with the saved user id; with no saved
                                // id, userid is -1.
                                if(dataSnapshot.child("makerid").getValue(Integer.class) == userid)
                                {
                                    if(sameok)
                                    {
                                        kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                        kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                        kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                        kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                        knumber++;
                                    }
                                    else
                                    {
                                        if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class),-1) == -1)) {
                                            kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                            kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                            kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                            kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                            knumber++;
                                        }
                                    }
                                }
                            }
                        }
                        else if (nicechoice == 1)//高評価のみ
                        {
                            // nicechoice 1 keeps only words whose "nice" count is 10 or more, then
                            // applies the same maker and played-word rules as above.
                            if (dataSnapshot.child("nice").getValue(Integer.class) >= 10)
                            {
                                if (makerchoice == 0) {
                                    if(sameok) {
                                        kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                        kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                        kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                        kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                        knumber++;
                                    }
                                    else
                                    {
                                        if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class),-1) == -1)) {
                                            kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                            kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                            kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                            kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                            knumber++;
                                        }
                                    }
                                } else if (makerchoice == 1)//お気に入りメーカーのみ(現在利用不可)
                                {
                                } else if (makerchoice == 2)//自分のみ
                                {
                                    // Same own-words check as in the unrestricted-rating branch.
                                    if(dataSnapshot.child("makerid").getValue(Integer.class) == userid)
                                    {
                                        if(sameok)
                                        {
                                            kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                            kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                            kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                            kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                            knumber++;
                                        }
                                        else
                                        {
                                            if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class),-1) == -1)) {
                                                kwordid[knumber] = dataSnapshot.child("wordid").getValue(Integer.class);
                                                kword1[knumber] = dataSnapshot.child("word1").getValue(String.class);
                                                kword2[knumber] = dataSnapshot.child("word2").getValue(String.class);
                                                kmakerid[knumber] = dataSnapshot.child("makerid").getValue(Integer.class);
                                                knumber++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }
    /**
     * Searches a window of wordid values for a word passing the filters, retrying with new random
     * windows and finally the full range before giving up.
     */
    private void normalwordsearch(int latestid)
    {
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Detaches this pass's child listener; if no word was sent, the retry stage
                // decides between another pass and failget.
                searchquery.removeEventListener(searchlistener);
                //処理
                if(!success && wordchoice != 1)//失敗してっても大丈夫なんだけど、一応ループにならないように
                {
                    // Trace: stage 0 fails to 1, then 2, then 3, and at 3 the next failure sets 99
                    // for a full 0..latestid pass; a failure at 99 calls failget. That is four
                    // random windows and one full scan at most.
                    if (howmanycheck == 99) {
                        failget();
                    }
                    else if(howmanycheck >= 3)//リミットを超えたら99にしてそれをリミットに
                    {
                        howmanycheck = 99;
                        normalwordsearch(latestid);
                    }
                    else
                    {
                        howmanycheck++ ;
                        normalwordsearch(latestid);
                    }
                }
                else
                {
                    // When a word was already sent nothing more happens here; failget runs only if
                    // success is still false.
                    if (!success) {
                        //どの単語もヒットせんかった
                        failget();
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                failget();
            }

        });

        // A new Random each pass, so each retry looks at a freshly drawn window.
        Random rnd = new Random();
        int startid = 0;
        //最後の検索では0からlatestidまで全体を探す
        int endid = latestid;

        // Stage 99 keeps startid 0 and endid latestid, covering every id from 0 to latestid.
        if(howmanycheck == 99)
        {
            startid = 0;
        }
        else
        {
            // The window is inclusive on both ends: latestid 50 gives startid 0..39, e.g. 25
            // searches wordid 25..35, eleven ids. With ten words or fewer it starts at 0.
            startid = latestid > 10 ? rnd.nextInt(latestid-10) : 0;//10でリミット変更
            endid = startid + 10;
        }


        // Each call registers a new child listener on its own range, and the value event above
        // removes it once the window's children have come. Every child in the window that passes
        // the filters calls gotword, and gotword acts only on the first.
        searchquery = myRef.orderByChild("wordid").startAt(startid).endAt(endid);
        searchlistener = searchquery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // s is the key of the previous child in query order, so this log shows where the
                // listener is in the window.
                Log.e("NOWID:" + s, "現在これです");


                // Same "danger" rule as datewordsearch: a missing value gives the text "null" and
                // the word is skipped; only 0 passes.
                String danger = "" + dataSnapshot.child("danger").getValue(Integer.class);
                if(!danger.equals("null")) {
                    if ((dataSnapshot.child("danger").getValue(Integer.class) == 0)) {
                        // Under wordchoice 2 a word needs a "play" count of at least 100; for
                        // example 99 is rejected and 100 passes. Other choices ignore "play".
                        if (!((wordchoice == 2)&& (dataSnapshot.child("play").getValue(Integer.class) <= 99))) {
                            // Each passing word calls gotword directly, so the first one that
                            // arrives in the window is the one that is played.
                            if (nicechoice == 0)//制限なし
                            {
                                if (makerchoice == 0)//制限なし
                                {
                                    if (sameok) {
                                        gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                    } else {
                                        if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class), -1) == -1)) {
                                            gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                        }
                                    }
                                } else if (makerchoice == 1)//お気に入りメーカーのみ(現在利用不可)
                                {
                                } else if (makerchoice == 2)//自分のみ
                                {
                                    // Only the user's own words pass here; the played-word check
                                    // then applies if sameok is false.
                                    if (dataSnapshot.child("makerid").getValue(Integer.class) == userid) {
                                        if (sameok) {
                                            gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                        } else {
                                            if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class), -1) == -1)) {
                                                gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                            }
                                        }
                                    }
                                }
                            } else if (nicechoice == 1)//高評価のみ
                            {
                                // Requires a "nice" count of 10 or more before the maker and
                                // played-word rules.
                                if (dataSnapshot.child("nice").getValue(Integer.class) >= 10) {
                                    if (makerchoice == 0) {
                                        if (sameok) {
                                            gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                        } else {
                                            if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class), -1) == -1)) {
                                                gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                            }
                                        }
                                    } else if (makerchoice == 1)//お気に入りメーカーのみ(現在利用不可)
                                    {
                                    } else if (makerchoice == 2)//自分のみ
                                    {
                                        if (dataSnapshot.child("makerid").getValue(Integer.class) == userid) {
                                            if (sameok) {
                                                gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                            } else {
                                                if ((data.getInt("playedwordnumber" + dataSnapshot.child("wordid").getValue(Integer.class), -1) == -1)) {
                                                    gotword(dataSnapshot.child("wordid").getValue(Integer.class), dataSnapshot.child("word1").getValue(String.class), dataSnapshot.child("word2").getValue(String.class), dataSnapshot.child("makerid").getValue(Integer.class));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    /**
     * Every call shows the success toast, but only the first sets success and starts the play
     * screen with the id, both words and the maker id as extras.
     */
    private void gotword(int wordid, String word1, String word2, int makerid)//引き数は手に入れたワードの処理
    {
        toast("ワードを取得できました。");

        if(!success)
        {
            success = true;

            //playにワードを投げる
            Intent intent = new Intent(getApplicationContext(), play.class);
            intent.putExtra("wordid",wordid);
            intent.putExtra("word1",word1);
            intent.putExtra("word2",word2);
            intent.putExtra("makerid",makerid);
            startActivity(intent);
        }
    }


    /**
     * Clears searching so the OK button can start a new search; success is left as it is.
     */
    private void failget()
    {
        toast("ワードを取得できませんでした。");

        searching = false;
    }

    /**
     * Opens a fixed web search in the user's browser through an ACTION_VIEW intent.
     */
    public void info(View v)
    {
        Uri uri = Uri.parse("https://www.google.co.jp/search?q=%E3%83%AF%E3%83%BC%E3%83%89%E3%82%A6%E3%83%AB%E3%83%95%E3%80%80%E9%81%8A%E3%81%B3%E6%96%B9");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Explains the three filter spinners in a dialog with only a close button.
     */
    public void help(View v)
    {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setMessage("☆高評価フィルター\n一定の高評価以上のワードのみを選ぶことによって、不適切なワードが選ばれにくくなります。\n☆ワードメーカーフィルター\nワードを作ったメーカーを選べます。\n☆ワードフィルター\n最近投稿されたワードやプレイ回数が多いワードが選ばれます。")
                //タイトル
                .setTitle("詳細")
                .setNegativeButton("閉じる",null);
        mAlertDialog.show();
    }


    /**
     * Builds a JsonLoader for a time-zone lookup of Asia/Tokyo; forceLoad makes it start fetching
     * at once instead of waiting for a content change.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {

        //JSONデータを取得するURL
        String urlTest = "http://api.timezonedb.com/v2/get-time-zone?key=YOUR_TIMEZONEDB_API_KEY&format=json&by=zone&zone=Asia/Tokyo";

        //読み込み用Loaderの初期化
        JsonLoader loader = new JsonLoader(this,
                urlTest
        );
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        // A null result leaves datetext and date at their defaults.
        if(result != null){
            // JSONデータ取得が正常に行えた場合の処理

            try {
                // 取得したJSONデータから、formatted要素を取得して年月を整数型で読み込む
                String formdate = result.getString("formatted");
                // Takes characters 0-3 and 5-6 of "formatted", so a value beginning "1234-56"
                // gives datetext "123456" and date 123456.
                datetext = formdate.substring(0,4) + formdate.substring(5,7);
                date = Integer.parseInt(datetext);

            } catch (JSONException e) {
                // 取得したJSONデータの読み込みに失敗した場合の処理
                Log.d("onLoadFinished", "JSONのパースに失敗しました。 JSONException=" + e);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    //戻るキーでホーム画面へ
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of just closing this one; returning false for other
        // keys leaves them unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //スキップホーム画面からスタート
            startActivity(new Intent(getApplicationContext(), home.class));
            return true;
        }
        return false;
    }


    // ツールバーに問い合わせをメニューを当てはめるメソッド
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // ツールバー問い合わせのそれぞれの機能を決めるメソッド
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, report and profile items are handled here; anything else goes to the default
        // handling.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_home:
                //ホーム画面へ
                gohome();
                return true;

            case R.id.action_report:
                //報告画面へ
                goreport();
                return true;

            case R.id.action_person:
                //個人画面へ
                goprofile();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void goprofile()
    {
        startActivity(new Intent(getApplicationContext(), profile.class));
    }

    private void gohome(){

        startActivity(new Intent(getApplicationContext(), home.class));
    }

    private void goreport(){
        // The report dialog offers two external forms, one for requesting a title and one for
        // reporting bugs, plus a close button.
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setTitle("申請/報告");
        mAlertDialog.setNegativeButton("称号を申請",new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/title-request");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });

        mAlertDialog.setNeutralButton("バグを報告",new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://forms.example/bug-report");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mAlertDialog.setMessage("このアプリを紹介するサイト、または動画を作った方は称号をゲットすることができます！\nまた、バグがあった場合「バグを報告」から報告お願いします。");
        mAlertDialog.setPositiveButton("閉じる",null);
        mAlertDialog.show();
    }
}
