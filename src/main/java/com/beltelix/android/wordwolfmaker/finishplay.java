/*
 * Runs the end-of-game screen for one posted word pair. It reads the word id, both words and the
 * maker id from the launching Intent, then counts this play in the Firebase Realtime Database
 * under wordlist/<wordid> and users/userid/<makerid> and shows the totals. Flags in the default
 * SharedPreferences, keyed by word id, keep one device from counting a play or rating the same
 * word twice. The like and report handlers are locked by buttonpush until the maker's allnice
 * total has loaded. The tenth like starts wordrankup, and the hundredth play starts
 * wordpopularrankup; both append the word id to ranking lists through a latestid counter.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import me.grantland.widget.AutofitHelper;

/**
 * Every database read below is an asynchronous single-value listener, so these fields are the
 * state shared between onCreate, the callbacks and the button handlers, and their values depend on
 * which callbacks have already run.
 */
public class finishplay extends AppCompatActivity {
    // 総プレイ回数等用
    TextView text1,text2,text3,text4,text5,wordsettext,wordmakertext,playedtext,goodstext,allplayedtext,allgoodstext,
            goodbutton,badbutton;
    // 投稿主のユーザID
    int makerid = -1;
    // 投稿された単語の投稿ID
    int wordid = -1;
    // 投稿された単語
    String word1, word2;
    // 投稿主の名前
    String makername;
    /**
     * Holds -1 until the play count is read in checkdata; after that it holds the value written
     * back, so it already includes this play when the play was counted.
     */
    int played = -1;
    /**
     * Holds -1 until the nice read returns; wordpopularrankup compares it with 10, so an unloaded
     * value never qualifies.
     */
    int goods = -1;
    /**
     * Holds the maker's total plays after checkdata's allplay callback, including this play when
     * counted; both score formulas read it.
     */
    int allplayed = -1;
    /**
     * Holds the maker's total likes as last read from allnice; good() writes one more than this
     * value.
     */
    int allgoods = -1;
    /**
     * Starts true so good and bad do nothing until checkdata's allnice callback clears it. That
     * happens only for a player who is not the maker and has not played this word on this device.
     * Either handler sets it back to true, so a screen accepts at most one rating.
     */
    Boolean buttonpush = true;

    /**
     * Holds 1 if this device already recorded a play of this word, or -1 when no flag is stored.
     */
    int alreadyplayed = -1;
    /**
     * Holds 1 once this device liked or reported this word; both actions share this one flag.
     */
    int alreadygood = -1;

    // ユーザIDを取得
    int userid;

    /**
     * Filled only when share() builds the shared message.
     */
    String articleTitle;
    String articleURL, sharedText;


    // ランクアップ用日付
    String worddate = "000000";

    // データベースの取得
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Only badRef gets an initializer here, because in a multi-variable declaration the
     * initializer binds to the last name. wordRef and makerRef stay null until checkdata assigns
     * them.
     */
    DatabaseReference wordRef,makerRef,badRef = database.getReference("badwords");

    // ランクアップ対象ID保存用
    DatabaseReference rankupRef;
    /**
     * Static, so toast() can cancel a toast that is still showing from an earlier instance of this
     * screen.
     */
    private static Toast t;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are looked up and the preference flags are read before
        // checkdata runs, because its callbacks write into these views and test alreadyplayed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishplay);
        // ツールバーの表示
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitle("　プレイ終了");
        setSupportActionBar(myToolbar);
        //単語設定の表示
        wordsettext = findViewById(R.id.wordsettext);
        wordmakertext = findViewById(R.id.wordmakertext);
        playedtext = findViewById(R.id.playedtext);
        goodstext = findViewById(R.id.goodstext);
        allplayedtext = findViewById(R.id.allplayedtext);
        allgoodstext = findViewById(R.id.allgoodstext);
        goodbutton = findViewById(R.id.goodbutton);
        badbutton = findViewById(R.id.badbutton);

        //投稿された単語のIDを取得
        Intent intent = getIntent();
        // A missing extra gives -1, and the database paths and preference keys then use "-1" as
        // the word id.
        wordid = intent.getIntExtra("wordid", -1);
        word1 = intent.getStringExtra("word1");
        word2 = intent.getStringExtra("word2");
        makerid = intent.getIntExtra("makerid",-1);

        // ユーザIDを取得
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns -1 when no user id is stored. Comparing it with makerid is what decides whether
        // the viewer counts as the maker.
        userid = pref.getInt("userid", -1);

        // 今までプレイしたか、点を入れたかをチェック
        alreadyplayed = pref.getInt("playedwordnumber" + String.valueOf(wordid), -1);
        alreadygood = pref.getInt("goodwordnumber" + String.valueOf(wordid), -1);

        wordsettext.setText("ワードセット:" + word1 + "と" + word2);
        // AutofitHelper shrinks the text to fit the view's width. Every label is passed through it
        // again after each change of text.
        AutofitHelper.create(wordsettext);

        // 総プレイ回数等TextViewの取得
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        AutofitHelper.create(text1);
        AutofitHelper.create(text2);
        AutofitHelper.create(text3);
        AutofitHelper.create(text4);
        AutofitHelper.create(text5);
        // データを取得
        checkdata();

        // Ads are initialized after the data reads have started, so a slow ad setup does not hold
        // up the counts.
        MobileAds.initialize(this, getString(R.string.admobid));

        // AdMobバナー広告の表示
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Handles the like button. If the gate is open and the word is not yet rated, it locks the
     * buttons, adds one to the word's nice count and the maker's allnice count, and recomputes the
     * maker's score. Otherwise it shows a toast for the maker or for an earlier rating. If the
     * data has not loaded yet for another player, the tap is silently ignored.
     */
    public void good(View view) {
        // 何もボタンを押されていない状況、かつ未評価の状況において
        if (buttonpush == false && alreadygood != 1){
            // Set before the asynchronous work starts, so a second quick tap on either button is
            // ignored.
            buttonpush = true;
            // ボタンの文字変更
            goodbutton.setText("高評価しました！");
            badbutton.setText("高評価しました！");
            AutofitHelper.create(goodbutton);
            AutofitHelper.create(badbutton);
            // 実際にデータベース側の高評価数を数える
            wordRef.child("nice").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // データベースからゲットしたデータをint型で受け取り、変数にセット
                    goods = dataSnapshot.getValue(int.class);
                    String good_s = String.format(goods+1 + "回");
                    goodstext.setText("高評価数:" + good_s);
                    AutofitHelper.create(goodstext);
                    wordRef.child("nice").setValue(goods+1);
                    // 実際にデータベース側の全投稿高評価数を数える
                    makerRef.child("allnice").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // データベースからゲットしたデータをint型で受け取り、変数にセット
                            allgoods = dataSnapshot.getValue(int.class);
                            String allgood_s = String.format(allgoods+1 + "回");
                            allgoodstext.setText(makername + "さんの全単語総高評価数:" + allgood_s);
                            AutofitHelper.create(allgoodstext);
                            makerRef.child("allnice").setValue(allgoods+1);
                            // ポイント変更
                            makerRef.child("score").setValue(allgoods*5+allplayed+5);
                            // 高評価が10個付いたらランクアップ
                            if (goods == 9){
                                wordrankup();
                            }
                        }
                        // データベースアクセス失敗時
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
                // データベースアクセス失敗時
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            // 高評価したことを記録
            checkalreadygood();
        }
        else if(userid == makerid) {
            toast("自分に高評価できません。");
        }
        else if(alreadygood == 1) {
            toast("もう既に評価しています。");
        }
    }
    /**
     * Handles the report button behind the same gate as good(). It stores the reporter's id under
     * badwords/<wordid> and sets the same rated flag, so a report also blocks a later like and the
     * other way round.
     */
    public void bad(View view){
        // 何もボタンを押されていない状況、かつ未評価の状況において
        if (buttonpush == false && alreadygood != 1){
            buttonpush = true;
            // ボタンの文字変更
            goodbutton.setText("不適切報告しました");
            badbutton.setText("不適切報告しました");
            AutofitHelper.create(goodbutton);
            AutofitHelper.create(badbutton);
            // 不適切に投稿したIDを報告する(必要なデータ：IDが悪いワード)
            badRef.child(wordid + "").setValue(userid + "");
            // 不適切報告したことを記録
            checkalreadygood();
        }
        else if(userid == makerid) {
            toast("自分を不適切として報告できません。");
        }
        else if(alreadygood == 1) {
            toast("もう既に評価しています。");
        }
    }

    // このワードをプレイ済みとして記録
    private void checkalready(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = pref.edit();
        e.putInt("playedwordnumber" + String.valueOf(wordid), 1).commit();
    }
    // このワードを評価済みとして記録
    private void checkalreadygood(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = pref.edit();
        e.putInt("goodwordnumber" + String.valueOf(wordid), 1).commit();
    }

    // データの表示関連
    private void checkdata(){
        wordRef = database.getReference("wordlist").child(wordid + "");
        makerRef = database.getReference("users").child("userid").child(makerid + "");
        // 実際にデータベース側のplayを数える
        wordRef.child("play").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // データベースからゲットしたデータをint型で受け取り、変数にセット
                played = dataSnapshot.getValue(int.class);
                //表示文章の変更
                if (makerid == userid || alreadyplayed == 1){
                    // 却下
                }
                else {
                    // ポイント変更
                    played++;
                    checkalready();
                    // Uses exact equality, so the popular rank-up fires only on the play that
                    // moves the count from 99 to 100.
                    if (played == 100) {
                        wordpopularrankup();
                    }
                }
                // For the maker, both flags are set, so later visits to this word also skip
                // counting and rating.
                if (makerid == userid){
                    checkalready();
                    checkalreadygood();
                }
                // DBにプレイ回数を書き込み
                wordRef.child("play").setValue(played);
                String played_s = String.format(played + "回");
                playedtext.setText("総プレイ回数:" + played_s);
                AutofitHelper.create(playedtext);
            }
            // データベースアクセス失敗時
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // 実際にデータベース側のnice数を数える
        wordRef.child("nice").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // データベースからゲットしたデータをint型で受け取り、変数にセット
                goods = dataSnapshot.getValue(int.class);
                //表示文章の変更
                String good_s = String.format(goods + "回");
                goodstext.setText("高評価数:" + good_s);
                AutofitHelper.create(goodstext);
            }
            // データベースアクセス失敗時
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // 実際にデータベース側のユーザー名を検索する
        makerRef.child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // データベースからゲットしたデータをString型で受け取り、変数にセット
                makername = dataSnapshot.getValue(String.class);
                wordmakertext.setText("ワードメーカー:" + makername + "さん");
                AutofitHelper.create(wordmakertext);
                // 実際にデータベース側のplayを数える
                makerRef.child("allplay").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // データベースからゲットしたデータをint型で受け取り、変数にセット
                        allplayed = dataSnapshot.getValue(int.class);
                        //表示文章の変更
                        if (makerid == userid || alreadyplayed == 1){
                            // 却下
                        }
                        else {
                            // ポイント変更
                            allplayed++;
                        }
                        // DBにプレイ回数を書き込み
                        makerRef.child("allplay").setValue(allplayed);
                        String played_s = String.format(allplayed + "回");
                        allplayedtext.setText(makername + "さんの全単語総プレイ回数:" + played_s);
                        AutofitHelper.create(allplayedtext);
                    }
                    // データベースアクセス失敗時
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                // 実際にデータベース側のnice数を数える
                makerRef.child("allnice").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // データベースからゲットしたデータをint型で受け取り、変数にセット
                        allgoods = dataSnapshot.getValue(int.class);
                        //表示文章の変更
                        String good_s = String.format(allgoods + "回");
                        allgoodstext.setText(makername + "さんの全単語総高評価数:" + good_s);
                        AutofitHelper.create(allgoodstext);
                        // 高評価準備完了
                        if (makerid == userid || alreadyplayed == 1){
                            // 却下
                        }
                        else {
                            buttonpush = false;
                        }
                        // ポイント変更
                        makerRef.child("score").setValue(allgoods*5+allplayed);
                    }
                    // データベースアクセス失敗時
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
            // データベースアクセス失敗時
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    // トーストを表示(前のトーストは消す)
    public void toast(String message){
        if (null != t) {
            t.cancel();
        }
        t = Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Runs when a word reaches 10 likes. It appends the word id to six nicegood lists in turn: the
     * all-maker lists allword, newword/<month> and popularword, then the same three under the
     * maker's words node. Each step reads a latestid, writes the word id at that slot, then sets
     * latestid to the slot plus one. For example, latestid 4 puts the id at slot 4 and stores 5.
     */
    private void wordrankup(){
        // 日付を取得
        wordRef.child("date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // 取得したデータを保存
                // The word's date is YYYYMMDD, and the newword lists are kept by month, YYYYMM.
                worddate = ("" + dataSnapshot.getValue(int.class)).substring(0, 6);
                // 日付正常取得後の処理
                // ■ランクアップに必要な処理
                // ①もろもろ保存を行う場所を指定
                rankupRef = database.getReference("words").child("allmaker");
                // ②リアルタイムデータベースにて、最新IDを取得
                //   高評価が10のランキングリストに追加
                rankupRef.child("allword").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                        int ranknumber = dataSnapshot.getValue(int.class);
                        // DBに自分のIDを書き込む
                        rankupRef.child("allword").child("nicegood").child(ranknumber + "").setValue(wordid);
                        rankupRef.child("allword").child("nicegood").child("latestid").setValue(ranknumber+1);
                        // 日付別の高評価10個でもランクアップ
                        rankupRef.child("newword").child(worddate + "").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                String rankvalue = dataSnapshot.getValue(int.class) + "";
                                int ranknumber = 0;
                                // getValue returns a null Integer when the node is absent, and
                                // concatenating it gives the text "null". In that case ranknumber
                                // stays 0 and the list starts at slot 0.
                                if (rankvalue.equals("null")){
                                }
                                else {
                                    ranknumber = dataSnapshot.getValue(int.class);
                                }
                                // DBに自分のIDを書き込む
                                rankupRef.child("newword").child(worddate + "").child("nicegood").child(ranknumber + "").setValue(wordid);
                                rankupRef.child("newword").child(worddate + "").child("nicegood").child("latestid").setValue(ranknumber+1);
                                // 全ワードメーカー中のプレイ回数100以上のランキングにランクイン
                                rankupRef.child("popularword").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                        int ranknumber = 0;
                                        String rankvalue = dataSnapshot.getValue(int.class) + "";
                                        if (rankvalue.equals("null")){
                                        }
                                        else {
                                            ranknumber = dataSnapshot.getValue(int.class);
                                        }

                                        // 総プレイ回数を100以上としたランキングを保存
                                        if (played >= 100){
                                            // DBに自分のIDを書き込む
                                            rankupRef.child("popularword").child("nicegood").child(ranknumber + "").setValue(wordid);
                                            rankupRef.child("popularword").child("nicegood").child("latestid").setValue(ranknumber+1);
                                        }
                                        // 次はワードメーカー個人の総ランキングにランクイン
                                        // ①もろもろ保存を行う場所を指定
                                        rankupRef = database.getReference("users").child("userid").child(makerid + "").child("words");
                                        // ②リアルタイムデータベースにて、最新IDを取得
                                        //   高評価が10のランキングリストに追加
                                        rankupRef.child("allword").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                                int ranknumber = dataSnapshot.getValue(int.class);
                                                // DBに自分のIDを書き込む
                                                rankupRef.child("allword").child("nicegood").child(ranknumber + "").setValue(wordid);
                                                rankupRef.child("allword").child("nicegood").child("latestid").setValue(ranknumber+1);
                                                // 日付別の高評価10個でもランクアップ
                                                rankupRef.child("newword").child(worddate + "").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                                        String rankvalue = dataSnapshot.getValue(int.class) + "";
                                                        int ranknumber = 0;
                                                        if (rankvalue.equals("null")){
                                                        }
                                                        else {
                                                            ranknumber = dataSnapshot.getValue(int.class);
                                                        }
                                                        // DBに自分のIDを書き込む
                                                        rankupRef.child("newword").child(worddate + "").child("nicegood").child(ranknumber + "").setValue(wordid);
                                                        rankupRef.child("newword").child(worddate + "").child("nicegood").child("latestid").setValue(ranknumber+1);
                                                        // ワードメーカー個人のプレイ回数100以上のランキングにランクイン
                                                        rankupRef.child("popularword").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                                                int ranknumber = 0;
                                                                String rankvalue = dataSnapshot.getValue(int.class) + "";
                                                                if (rankvalue.equals("null")){
                                                                }
                                                                else {
                                                                    ranknumber = dataSnapshot.getValue(int.class);
                                                                }
                                                                // Same 100-play rule as the all-maker popular list,
                                                                // applied to the maker's own list.
                                                                if (played >= 100){
                                                                    // DBに自分のIDを書き込む
                                                                    rankupRef.child("popularword").child("nicegood").child(ranknumber + "").setValue(wordid);
                                                                    rankupRef.child("popularword").child("nicegood").child("latestid").setValue(ranknumber+1);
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

    /**
     * Runs when a word reaches 100 plays. It appends the word id to the all-maker
     * popularword/allgood list, then to popularword/nicegood if goods is at least 10, then repeats
     * both steps under the maker's words node. Each step uses the same latestid
     * slot-then-increment pattern, with a missing counter treated as 0.
     */
    private void wordpopularrankup(){
        // ①もろもろ保存を行う場所を指定
        rankupRef = database.getReference("words").child("allmaker");
        // ②リアルタイムデータベースにて、最新IDを取得
        //   プレイ回数が100のランキングリストに追加
        rankupRef.child("popularword").child("allgood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                String rankvalue = dataSnapshot.getValue(int.class) + "";
                int ranknumber = 0;
                if (rankvalue.equals("null")){
                }
                else {
                    ranknumber = dataSnapshot.getValue(int.class);
                }
                // DBに自分のIDを書き込む
                rankupRef.child("popularword").child("allgood").child(ranknumber + "").setValue(wordid);
                rankupRef.child("popularword").child("allgood").child("latestid").setValue(ranknumber+1);
                // 全ワードメーカー中のプレイ回数100以上のランキングにランクイン
                rankupRef.child("popularword").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                        int ranknumber = 0;
                        String rankvalue = dataSnapshot.getValue(int.class) + "";
                        if (rankvalue.equals("null")){
                        }
                        else {
                            ranknumber = dataSnapshot.getValue(int.class);
                        }
                        // goods comes from checkdata's separate nice read; if that read has not
                        // returned yet, goods is -1 and the word is left out of this list.
                        if (goods >= 10){
                            // DBに自分のIDを書き込む
                            rankupRef.child("popularword").child("nicegood").child(ranknumber + "").setValue(wordid);
                            rankupRef.child("popularword").child("nicegood").child("latestid").setValue(ranknumber+1);
                        }
                        // 次はワードメーカー個人の総ランキングにランクイン
                        // ①もろもろ保存を行う場所を指定
                        rankupRef = database.getReference("users").child("userid").child(makerid + "").child("words");
                        // ②リアルタイムデータベースにて、最新IDを取得
                        //   プレイ回数が100のランキングリストに追加
                        rankupRef.child("popularword").child("allgood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                String rankvalue = dataSnapshot.getValue(int.class) + "";
                                int ranknumber = 0;
                                if (rankvalue.equals("null")){
                                }
                                else {
                                    ranknumber = dataSnapshot.getValue(int.class);
                                }
                                // DBに自分のIDを書き込む
                                rankupRef.child("popularword").child("allgood").child(ranknumber + "").setValue(wordid);
                                rankupRef.child("popularword").child("allgood").child("latestid").setValue(ranknumber+1);
                                // ワードメーカー個人のプレイ回数100以上のランキングにランクイン
                                rankupRef.child("popularword").child("nicegood").child("latestid").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // IDを取得し、DBに自分のIDを書き込む＆ランクを+1する
                                        String rankvalue = dataSnapshot.getValue(int.class) + "";
                                        int ranknumber = 0;
                                        if (rankvalue.equals("null")){
                                        }
                                        else {
                                            ranknumber = dataSnapshot.getValue(int.class);
                                        }
                                        // Same 10-like rule as the all-maker list, now checked for
                                        // the maker's list.
                                        if (goods >= 10){
                                            // DBに自分のIDを書き込む
                                            rankupRef.child("popularword").child("nicegood").child(ranknumber + "").setValue(wordid);
                                            rankupRef.child("popularword").child("nicegood").child("latestid").setValue(ranknumber+1);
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

    // シェアボタンをタップされたとき
    public void share(View view) {
        articleURL = "https://play.google.com/store/apps/details?id=com.beltelix.android.wordwolfmaker";
        articleTitle = "ワードウルフメーカー";
        sharedText = articleTitle + ":ワードウルフのワードを作って投稿して遊べるアプリ！ " + articleURL;
        ShareCompat.IntentBuilder
                .from(this)
                .setChooserTitle("ワードウルフメーカー")
                .setSubject(articleTitle)
                .setText(sharedText)
                .setType("text/plain")
                .startChooser();
    }
    // もう一回ボタン
    public void again(View view) {
        // Starts the preparation screen without finishing this one, so this screen stays below it
        // in the back stack.
        Intent intent;
        //準備画面に移動
        intent = new Intent(getApplicationContext(), preplay.class);
        startActivity(intent);
    }

    //物理ボタン処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Replaces the default back behaviour with a jump to the home screen. Returning true
        // consumes the key; any other key returns false without calling the superclass.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent;
            //ホームに戻れるようにする
            intent = new Intent(getApplicationContext(), home.class);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    // メニューを追加
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear in the toolbar set up in onCreate.
        return true;
    }

    // OptionsItem選択時
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each known item opens its screen and returns true to mark the tap as handled. Any other
        // item falls through to the superclass.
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
        return super.onOptionsItemSelected(item);
    }

    // 次のアクティビティ実行(投稿済みワードリスト)
    private void goprofile() {
        // Opens the profile screen; like the other navigation helpers, it leaves this activity
        // running underneath.
        Intent intent = new Intent(getApplicationContext(), profile.class);
        startActivity(intent);
    }

    // ホームアクティビティ実行
    private void gohome() {
        Intent intent = new Intent(getApplicationContext(), home.class);
        startActivity(intent);
    }

    // 通報画面へ
    private void goreport() {
        // ダイアログオブジェクトを作成
        final AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("申請/報告");
        builder.setNegativeButton("称号を申請", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Uri uri = Uri.parse("https://forms.example/title-request");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        builder.setNeutralButton("バグを報告", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Uri uri = Uri.parse("https://forms.example/bug-report");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        builder.setMessage("このアプリを紹介するサイト、または動画を作った方は称号をゲットすることができます！\nまた、バグがあった場合「バグを報告」から報告お願いします。");
        // A null listener is enough here, because the dialog closes itself when any of its buttons
        // is pressed.
        builder.setPositiveButton("閉じる", null);

        // 出力
        builder.show();
    }
}
