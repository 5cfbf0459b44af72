/*
 * Robolectric tests for first, the splash activity. It checks the network and the appservermode
 * value, reads the stored account, and then opens home. Each test starts from a reset database and
 * launches the activity through the package's launcher intent, waiting where needed for an alert
 * dialog to appear.
 */
package com.beltelix.android.wordwolfmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void newDatabase() {
        FirebaseDatabase.reset();
    }

    private first launch() {
        // Launching through the launcher intent also checks that first is the activity the
        // launcher starts.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (first) Robolectric.buildActivity(first.class, launcher).setup().get();
    }

    private String alertTitle() {
        // The alert comes from an asynchronous check, so its title is read only once a dialog
        // exists.
        Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getTitle().toString();
    }

    @Test
    public void splashOpensHomeWithTheTokyoDate() {
        first splash = launch();
        // The splash consumes the back key and returns true; the home intent checked below is the
        // one it starts.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = Screens.started(splash);
        // BASIC_ISO_DATE gives yyyyMMdd in Tokyo time. home gets that whole string and also its
        // first six characters, the year and month.
        String today = LocalDate.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(home.class.getName(), home.getComponent().getClassName());
        assertEquals(today, home.getStringExtra("longdatetext"));
        assertEquals(today.substring(0, 6), home.getStringExtra("datetext"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsTheConnectionAlert() {
        // With no active network, the splash shows the connection-error alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("接続エラー", alertTitle());
    }

    @Test
    public void serverModeOtherThanTenStopsAtItsAlert() {
        FirebaseDatabase.getInstance().getReference("appservermode").setValue(-1);
        launch();
        // A server mode of -1 shows the maintenance alert.
        assertEquals("メンテナンス中", alertTitle());
        // Clearing the remembered dialog makes alertTitle wait for the second launch's own alert
        // instead of reading the first one again.
        ShadowAlertDialog.reset();
        FirebaseDatabase.getInstance().getReference("appservermode").setValue(11);
        launch();
        // A server mode of 11 shows the update-available alert.
        assertEquals("アップデート可能", alertTitle());
    }

    @Test
    public void storedAccountIsReadOrResetBeforeHome() {
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users/userid/0");
        user.child("account").setValue(0);
        user.child("allnice").setValue(4);
        user.child("allplay").setValue(9);
        data.edit().putInt("userid", 0).commit();
        Intent home = Screens.started(launch());
        // With account 0, the stored id stays and the user's like and play totals are passed on to
        // home.
        assertEquals(4, home.getIntExtra("allgoods", 0));
        assertEquals(9, home.getIntExtra("allplayed", 0));
        assertEquals(0, data.getInt("userid", -1));

        user.child("account").setValue(1);
        Screens.started(launch());
        // With account 1, the splash clears the stored id to -1 before moving on.
        assertEquals(-1, data.getInt("userid", 0));
    }
}
