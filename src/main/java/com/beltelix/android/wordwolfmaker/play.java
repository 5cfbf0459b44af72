/*
 * Runs one round of word wolf on a single shared device: it secretly picks one player to get the
 * minority word, has the device passed round so each player reads a word privately, then counts
 * down a discussion timer and reveals the answer. Checked member names from SharedPreferences
 * become a 1-based player list. ok() moves through the phases using checkingword, nowplayerturn,
 * playingnow, endgame and readytogo. starttime() ticks once a second through a Handler, and
 * plus()/minus() change the remaining minutes while it runs. The last press opens finishplay with
 * the word data when a network is available, or goes home otherwise.
 */
package com.beltelix.android.wordwolfmaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitHelper;

public class play extends AppCompatActivity{

  /**
   * timeleftminute and timeleftsecond together hold the countdown; nowplayerturn and
   * wordwolfplayernumber are 1-based player positions matching playername indices.
   */
  int makerid,wordid,timeleftminute,wordwolfplayernumber,player,timeleftsecond,nowplayerturn;
  String wordwolfword, antiwordwolfword,word1,word2;
  TextView text1,text2,text3,whattimetext,timetext,infotext,button;
  SharedPreferences data;
  /**
   * Filled from index 1 so it lines up with nowplayerturn and wordwolfplayernumber; index 0 stays
   * null.
   */
  String[] playername = new String[99999];
  Timer checkTimer;
  Handler checkHandler;
  /**
   * Phase flags read by ok(), plus(), minus() and back(); loading stays true until the member loop
   * below has shown the first turn, and ok() ignores presses until then.
   */
  Boolean checkingword,playingnow,endgame,readytogo,loading;
  LinearLayout timelayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_play);
    data = PreferenceManager.getDefaultSharedPreferences(this);
    wordid = -1;
    word1 = "";
    word2 = "";
    timeleftminute = 3;
    timeleftsecond = 0;
    nowplayerturn = 1;
    checkingword = false;
    playingnow = false;
    endgame = false;
    readytogo = false;
    loading = true;


    Intent intent=getIntent();
    wordid=intent.getIntExtra("wordid",-1);
    word1=intent.getStringExtra("word1");
    word2=intent.getStringExtra("word2");
    makerid=intent.getIntExtra("makerid",-1);

    player = data.getInt("playingmembers",0);

    text1 = findViewById(R.id.text1);
    text2 = findViewById(R.id.text2);
    text3 = findViewById(R.id.text3);
    AutofitHelper.create(text1);
    AutofitHelper.create(text2);
    AutofitHelper.create(text3);

    whattimetext = findViewById(R.id.whattimetext);
    timetext = findViewById(R.id.timetext);
    infotext = findViewById(R.id.infotext);
    button = findViewById(R.id.button);

    timelayout = findViewById(R.id.timelayout);
    timelayout.setVisibility(View.INVISIBLE);

    // The discussion lasts one minute per player, so 4 players start at 4分0秒; the earlier value of
    // 3 is overwritten here.
    timeleftminute = player;

    Random rand = new Random();
    // Picks the minority player in 1..player; nextInt needs a positive bound, so at least one
    // playing member is required.
    wordwolfplayernumber=rand.nextInt(player)+1;
    // A coin flip decides which of the two words is the minority word, so neither word is fixed as
    // the odd one.
    if(rand.nextInt(2)==0){
      wordwolfword = word1;
      antiwordwolfword = word2;
    }else{
      wordwolfword = word2;
      antiwordwolfword = word1;
    }

    AutofitHelper.create(whattimetext);
    AutofitHelper.create(timetext);
    AutofitHelper.create(button);

    int playernumber=1;
    // Copies only checked members into playername, packed from index 1: with members 0..3 where 0
    // and 2 are checked, playername[1] is member 0 and playername[2] is member 2.
    for(int i=0;i<data.getInt("membernumbers",0);i++) {
      if (data.getBoolean("membercheck" + i, false)) {
        playername[playernumber] = data.getString("membername" + i, "未登録");
        playernumber++;
      }
      // Runs on the last iteration only, to show the first player's prompt and clear loading; with
      // membernumbers zero the loop body never runs and loading stays true.
      if(i>=data.getInt("membernumbers",0)-1){
        timetext.setText(playername[nowplayerturn]+"さんのターン");
        button.setText("チェック");
        infotext.setText(playername[nowplayerturn]+"さんは下のボタンを押してください。");
        AutofitHelper.create(timetext);
        AutofitHelper.create(button);
        loading = false;
      }
    }
  }

  public void back(View view){
    // The timer exists only once play has started, and the timer cancels itself at endgame, so
    // only a running countdown is cancelled here.
    if(playingnow&&!endgame){checkTimer.cancel();}
    Intent intent = new Intent(getApplicationContext(), home.class);
    startActivity(intent);

  }
  public void plus(View view){
    // Time can only be changed while the countdown runs and before the answer is shown.
    if(playingnow&&!endgame&&!readytogo){
      timeleftminute++;
      timetext.setText(timeleftminute+"分"+timeleftsecond+"秒");
      AutofitHelper.create(timetext);
    }
  }
  public void minus(View view){
    if(playingnow&&!endgame&&timeleftminute>0&&!readytogo){
      timeleftminute--;
      timetext.setText(timeleftminute+"分"+timeleftsecond+"秒");
      AutofitHelper.create(timetext);
    }else if(playingnow&&!endgame&&timeleftminute==0&&!readytogo){
      timeleftsecond=1;
      timetext.setText(timeleftminute+"分"+timeleftsecond+"秒");
      AutofitHelper.create(timetext);
    }
  }
  /**
   * Each player takes two presses: one shows that player's word and sets checkingword, the next
   * moves on to the next player. With 3 players the sixth press pushes nowplayerturn to 4, past
   * player, and starts play.
   */
  public void ok(View view){
    if(!loading) {
      if (checkingword) {
        nowplayerturn++;
        // Once every player has seen a word, checkingword stays true and nowplayerturn keeps
        // growing, so every later press lands here and is routed by the phase flags.
        if (player < nowplayerturn) {
          if (!playingnow) {
            playingnow = true;
            timelayout.setVisibility(View.VISIBLE);
            whattimetext.setText("プレイ中");
            whattimetext.setTextColor(getResources().getColor(android.R.color.holo_green_light));
            infotext.setText("");
            button.setText("～プレイ中～");
            AutofitHelper.create(whattimetext);
            AutofitHelper.create(button);
            starttime();
          } else if(endgame){
            endgame = false;
            readytogo = true;
            whattimetext.setText("答え合わせ中");
            whattimetext.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            infotext.setText("少数派は"+playername[wordwolfplayernumber]+"さんでした！！\n多数派ワード:"+antiwordwolfword+"\n少数派ワード:"+wordwolfword);
            timetext.setText("終了");
            button.setText("次へ");
            AutofitHelper.create(whattimetext);
            AutofitHelper.create(infotext);
            AutofitHelper.create(timetext);
            AutofitHelper.create(button);
          }
          else if(readytogo){
            startmove();
          }
          else if(playingnow&&!endgame){
            if(readytogo){
              startmove();
            }
          }
        } else {
          checkingword = false;
          timetext.setText(playername[nowplayerturn] + "さんのターン");
          button.setText("チェック");
          infotext.setText(playername[nowplayerturn] + "さんは下のボタンを押してください。");
          AutofitHelper.create(timetext);
          AutofitHelper.create(button);
        }
      } else {
        checkingword = true;
        // Only the chosen player sees the minority word; everyone else gets the majority word.
        if (nowplayerturn == wordwolfplayernumber) {
          infotext.setText("あなたのワードは「" + wordwolfword + "」です。\n確認したらボタンを押し、次の人に渡してください。");
        } else {
          infotext.setText("あなたのワードは「" + antiwordwolfword + "」です。\n確認したらボタンを押し、次の人に渡してください。");
        }
        timetext.setText("ワード確認中");
        button.setText("確認完了");
        AutofitHelper.create(timetext);
        AutofitHelper.create(button);
        AutofitHelper.create(infotext);
      }
    }
  }
  private void starttime(){
    // The Handler is created on the UI thread that handled the button press, so the posted
    // Runnable updates views there, while the Timer fires on its own thread.
    checkHandler = new Handler();
    checkTimer = new Timer(false);
    checkTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        checkHandler.post(new Runnable() {
          @Override
          public void run() {
            // The first tick runs at once with seconds at 0, so it becomes -1 and rolls over: 3分0秒
            // shows 2分59秒 right away.
            timeleftsecond--;
            // Checked before the roll-over, so at 0 minutes a drop to 0 or -1 ends the game
            // instead of borrowing a minute.
            if(timeleftsecond<=0&&timeleftminute<=0){
              endgame = true;
              timelayout.setVisibility(View.INVISIBLE);
              whattimetext.setText("終了");
              whattimetext.setTextColor(getResources().getColor(android.R.color.holo_red_light));
              timetext.setText("終了");
              infotext.setText("誰がワードウルフか投票してから\nボタンを押してください。");
              button.setText("投票完了！");
              AutofitHelper.create(timetext);
              AutofitHelper.create(infotext);
              AutofitHelper.create(button);
              checkTimer.cancel();
            }else if(timeleftsecond==-1){
              timeleftminute--;
              timeleftsecond=59;
              timetext.setText(timeleftminute+"分"+timeleftsecond+"秒");
              AutofitHelper.create(timetext);
            }else{
              timetext.setText(timeleftminute+"分"+timeleftsecond+"秒");
              AutofitHelper.create(timetext);
            }
          }
        });
      }
    },0,1000);
  }
  private void startmove(){
    // Only connectivity is checked; with no active network, getActiveNetworkInfo returns null and
    // the player goes home instead of to finishplay.
    ConnectivityManager cm= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if(info!= null && info.isAvailable()){
      Intent intent = new Intent(getApplicationContext(), finishplay.class);
      intent.putExtra("makerid",makerid);
      intent.putExtra("wordid",wordid);
      intent.putExtra("word1",word1);
      intent.putExtra("word2",word2);
      startActivity(intent);
    }else {
      Intent intentBack = new Intent(getApplicationContext(), home.class);
      startActivity(intentBack);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and leads to preplay instead of closing this screen. Like back(), it
    // stops a running countdown.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if(playingnow&&!endgame){checkTimer.cancel();}
      Intent intentBack = new Intent(getApplicationContext(), preplay.class);
      startActivity(intentBack);
      return true;
    }
    return false;
  }
}
