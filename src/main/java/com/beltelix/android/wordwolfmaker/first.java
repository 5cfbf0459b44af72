/*
 * Runs the startup checks behind a progress bar and then opens home. A Timer ticks every 30 ms and
 * posts to the main thread, where progress climbs by one per tick but halts at 10, 20, 40, 60 and
 * 80 until the network state, the appservermode value, the account status, the account totals and
 * the Tokyo date are in. The Firebase listeners and the loader only record results in the shared
 * flag and code fields; the tick reads them and decides whether to wait, move on or stop. A
 * failure cancels the timer and shows an alert; reaching 100 passes the date and totals to home
 * and closes this screen.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class first extends AppCompatActivity implements LoaderManager.LoaderCallbacks<JSONObject> {
    SharedPreferences data;
    String name="";
    int userid=-1;
    String limit="4rei";
    /**
     * Each flag turns true once its stage is passed, so the tick stops testing that checkpoint and
     * lets progress advance.
     */
    Boolean onlinecheck=false,timecheck=false,updatecheck=false,accountcheck=false,accountinfocheck=false;
    ProgressBar progressBar;
    TextView text1,text2;
    /**
     * The fields ending in 2 hold a stage result, 0 meaning no answer yet: onlinecheck2 is 1 or
     * -1, updatecheck2 is -1 for maintenance or 1 for an update, and accountcheck2 runs 1 to 4 as
     * set in startaccountcheck. timect counts ticks spent waiting at 80; allgoods and allplayed
     * are -1 when the server has no value.
     */
    int progress,onlinecheck2=0,updatecheck2=0,accountcheck2=0,timect=0,allgoods=0,allplayed=0;
    Handler checkHandler;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Read once by startupdatecheck; its value decides whether the app may start.
     */
    DatabaseReference updateRef = database.getReference("appservermode");
    /**
     * Reassigned by the account checks to the current user's node.
     */
    DatabaseReference myRef;
    Timer checkTimer;
    /**
     * Zero placeholders until onLoadFinished fills them; teleport sends them to home.
     */
    String longdatetext="00000000",datetext="000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        data= PreferenceManager.getDefaultSharedPreferences(this);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        AutofitHelper.create(text1);
        AutofitHelper.create(text2);
        progressBar = findViewById(R.id.progressBar);
        // With a max of 100 each tick moves the bar by one percent.
        progressBar.setMax(100);
        progress=0;
        //判定 開始日時の読み込み
        getLoaderManager().restartLoader(1, null, this);

        // The Tokyo time fetch on loader id 1 runs alongside these checks. startonlinecheck
        // reads network state synchronously; the other two answer through callbacks.
        startonlinecheck();
        startupdatecheck();
        startaccountcheck();
        // Created on the main thread, so posted runnables run there and may touch views.
        checkHandler = new Handler();
        checkTimer = new Timer(false);
        // No start delay and a 30 ms period, so even with every check already answered the 100
        // steps take about 3 seconds.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        // onlinecheck2 is set synchronously in onCreate, so this normally decides
                        // on the first tick at 10; setting the flag here means the next tick falls
                        // through to the increment.
                        if(progress == 10 && onlinecheck == false){
                            if(onlinecheck2 == 1){
                                onlinecheck = true;
                            }else if(onlinecheck2 == -1){
                                checkTimer.cancel();
                                AlertBox(1);
                            }
                        }else if(progress == 20 && updatecheck == false){
                            if(updatecheck2 == -1){
                                checkTimer.cancel();
                                AlertBox(2);
                            }else if(updatecheck2 == 1){
                                checkTimer.cancel();
                                AlertBox(3);
                            }
                            Log.e("er","er");
                        }else if(progress == 40 && accountcheck == false){
                            if(accountcheck2 == 1 ||accountcheck2 == 2||accountcheck2 == 3){
                                accountcheck = true;
                                accountinfocheck = true;
                                // commit writes synchronously, so the reset is stored before the
                                // next tick runs.
                                data.edit().putInt("userid",-1).commit();
                            }else if(accountcheck2 == 4){
                                accountcheck = true;
                                startaccountinfocheck();
                            }
                        }else if(progress == 60 && accountinfocheck == false){
                        //アカウント情報の読み込み待ち
                    }else{
                        // No date yet: every 200 waiting ticks, about 6 seconds, the time request
                        // is sent again.
                        if(progress == 80 && timecheck == false){
                            timect++;
                            if(timect >= 200){
                                timect = 0;
                                gettime();
                            }
                        }else if(progress == 100){
                            // Only reachable once timecheck is true, so the date fields hold
                            // server values by then. Moving past 100 keeps a tick that is
                            // already queued from opening home again.
                            checkTimer.cancel();
                            progress++;
                            teleport();
                        }else{
                            // Stops the increment at 100, so the branch above is the only way past
                            // it.
                            if(progress <= 99){
                                progress++;
                            }
                        }
                    }
                    }
                });
            }
        },0,30);
    }

    /**
     * Calling restartLoader with id 1 again drops the earlier loader and builds a new one through
     * onCreateLoader.
     */
    private void gettime() {
        //判定 開始日時の読み込み
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Decides the network stage on the spot: no active network, or one that is not available,
     * gives -1.
     */
    private void startonlinecheck() {
        NetworkInfo ni = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (ni != null && ni.isAvailable()) {
            Log.d("DEBUG", "接続されています");
            onlinecheck2=1;
        } else {
            Log.d("DEBUG", "接続されていません");
            onlinecheck2=-1;
        }
    }

    private void startupdatecheck() {
        updateRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Integer serverdata = dataSnapshot.getValue(int.class);
                // 10 passes the stage directly; -1 means maintenance and any other number means an
                // update is available, and both of those stop at stage 20 with an alert.
                if(serverdata == -1){
                    updatecheck2=-1;
                }else if(serverdata == 10) {
                    updatecheck=true;
                }else{
                    updatecheck2=1;
                }
            }

            // A cancelled read stops the splash at the connection alert.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                checkTimer.cancel();
                AlertBox(1);
            }
        });
    }


    private void startaccountcheck() {
        SharedPreferences data= PreferenceManager.getDefaultSharedPreferences(this);
        // Loads the saved name, userid and limit into the fields; a userid of -1 means no
        // registration and needs no server read.
        name=data.getString("name","null");
        userid=data.getInt("userid",-1);
        limit=data.getString("limit","4rei");
        if(userid==-1){
            //登録
            accountcheck2=1;
        }else{
            myRef=database.getReference("users").child("userid").child(""+userid).child("account");
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Joining the value with an empty string gives null when the node is missing,
                    // which is treated as a deleted account (code 2).
                    if((""+dataSnapshot.getValue(int.class)).equals("null")){
                        //削除
                        accountcheck2=2;
                    }else{
                        Integer accountread=dataSnapshot.getValue(int.class);
                        // An account value of 1 gives code 3, any other number code 4, the only
                        // code that goes on to read the totals.
                        if(accountread==1){
                            //ユーザー非参加
                            accountcheck2=3;

                        }else{
                            //ユーザー参加可能
                            accountcheck2=4;
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    checkTimer.cancel();
                    AlertBox(1);
                }
            });
        }
    }
    /**
     * Reads allnice and then, inside its callback, allplay, so accountinfocheck turns true only
     * after both have answered; a missing value is stored as -1.
     */
    private void startaccountinfocheck() {
        myRef=database.getReference("users").child("userid").child(""+userid);
        myRef.child("allnice").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if((""+dataSnapshot.getValue(int.class)).equals("null")){

                    //読み取り失敗
                    allgoods=-1;
                }else{
                    Integer accountread=dataSnapshot.getValue(int.class);
                    allgoods=accountread;
                }
                myRef.child("allplay").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if((""+dataSnapshot.getValue(int.class)).equals("null")){

                            //読み取り失敗
                            allplayed=-1;
                        }else{
                            Integer accountread=dataSnapshot.getValue(int.class);
                            allplayed=accountread;
                        }
                        accountinfocheck = true;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        checkTimer.cancel();
                        AlertBox(1);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                checkTimer.cancel();
                AlertBox(1);
            }
        });
    }


    /**
     * The date strings and totals go to home as extras, and the splash closes, so that back from
     * home does not come to it again.
     */
    private void teleport() {
        Intent intent = new Intent(getApplicationContext(), home.class);
        intent.putExtra("longdatetext",longdatetext );
        intent.putExtra("datetext",datetext );
        intent.putExtra("allgoods",allgoods );
        intent.putExtra("allplayed",allplayed );
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no more ticks are posted once the screen is gone.
        checkTimer.cancel();
    }

    /**
     * Kind 1 is the connection error, 2 maintenance and 3 an available update; callers cancel the
     * timer first, so the screen stays on the dialog. Neither button resumes the checks; the
     * positive one opens the app's store page.
     */
    private void AlertBox(int kind) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // アラートダイアログのタイトルを設定します
        String title="";
        String message="";
        if(kind==1){
            title="接続エラー";
            message="サーバーと接続できませんでした。\nインターネット接続を確認してください。";
        }else if(kind==2){
            title="メンテナンス中";
            message="現在メンテナンス中です。\nしばらくお待ちください。";
        }else if(kind==3){
            title="アップデート可能";
            message="アップデートが来ています。\nアップデートしてください！";
        }
        alertDialog.setMessage(message)
                .setTitle(title);

        alertDialog.setPositiveButton("ストアを見る",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.beltelix.android.wordwolfmaker");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        alertDialog.setNegativeButton("閉じる", null);
        alertDialog.show();
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
        String url = "http://api.timezonedb.com/v2/get-time-zone?key=YOUR_TIMEZONEDB_KEY&format=json&by=zone&zone=Asia/Tokyo";
        JsonLoader loader = new JsonLoader(this,url);
        // 強制的にバックグラウンド処理を開始させます
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
        // A null result leaves timecheck false, so stage 80 keeps waiting and retries through
        // gettime; a missing formatted key is only logged, with the same effect.
        if (jsonObject != null) {
            // JSONの処理をこちらに記述します
            try {
                String formdate=jsonObject.getString("formatted");
                // The fixed offsets expect a year-month-day string with a four-digit year and
                // single separators: longdatetext gets the 8 digits yyyyMMdd and datetext the 6
                // digits yyyyMM.
                String year=formdate.substring(0, 4);
                String month=formdate.substring(5, 7);
                String day=formdate.substring(8, 10);
                longdatetext=year+month+day;
                datetext=year+month;
                timecheck=true;

            } catch (JSONException e) {
                Log.d("onLoadFinished", "JSONのパースに失敗しました。 JSONException="+e);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the checks cannot be left part way; other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else{
            return false;
        }
    }
}
