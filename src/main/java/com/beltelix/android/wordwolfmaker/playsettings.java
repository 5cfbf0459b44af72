/*
 * Shows a screen with a toolbar and a banner ad, and routes its options menu to the profile
 * screen, the home screen or a report dialog. The dialog's two form buttons open web pages through
 * ACTION_VIEW, and the third button only closes it. toast() keeps one Toast in a static field so
 * each new message replaces the previous one.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class playsettings extends AppCompatActivity {

  private AdView mAdView;
  /**
   * Static so it is shared by every instance of this screen; toast() cancels whatever it holds
   * before showing a new one, so rapid calls do not queue messages.
   */
  private static Toast t;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playsettings);

    Toolbar toolbar = findViewById(R.id.my_toolbar);
    toolbar.setTitle("　ホーム");
    setSupportActionBar(toolbar);

    // Initializes the ads SDK with the app id from resources before the banner's first request.
    MobileAds.initialize(this, getString(R.string.admobid));
    mAdView = findViewById(R.id.adView);
    AdRequest adRequest=new AdRequest.Builder()
            .build();
    mAdView.loadAd(adRequest);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Handled items return true so the event stops here; any other item goes to the default
    // handling.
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

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void goreport(){
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    // ダイアログタイトルを指定します。
    alertDialogBuilder.setTitle("申請/報告");

    // Both form buttons hand their URI to whichever app handles ACTION_VIEW for web links; the
    // positive button has no listener and only dismisses the dialog.
    alertDialogBuilder.setNegativeButton("称号を申請", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://forms.example/title-request");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
      }
    });
    alertDialogBuilder.setNeutralButton("バグを報告", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://forms.example/bug-report");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
      }
    });
    alertDialogBuilder.setMessage("このアプリを紹介するサイト、または動画を作った方は称号をゲットすることができます！\nまた、バグがあった場合「バグを報告」から報告お願いします。");

    // 肯定ボタンを設定します。
    alertDialogBuilder.setPositiveButton("閉じる", null);
    // ダイアログを表示します。
    alertDialogBuilder.show();
  }
  private void goprofile(){
    Intent intent = new Intent(getApplicationContext(), profile.class);
    startActivity(intent);
  }
  private void gohome(){
    Intent intent = new Intent(getApplicationContext(), home.class);
    startActivity(intent);
  }

  public void toast(final String text) {
    if(t!=null)t.cancel();
    t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
    t.show();
  }
}
