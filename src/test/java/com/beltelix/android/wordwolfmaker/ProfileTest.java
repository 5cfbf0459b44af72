package com.beltelix.android.wordwolfmaker;

import static com.beltelix.android.wordwolfmaker.Screens.read;
import static com.beltelix.android.wordwolfmaker.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Used only to read the stored diamond string back as a number.
     */
    static final code code = new code();
    private final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void newDatabase() {
        FirebaseDatabase.reset();
    }

    /** Opens the profile once the Tokyo date has come. */
    static profile open() {
        profile screen = Robolectric.buildActivity(profile.class).setup().get();
        // Screens.until idles the main looper every 10 ms and fails with "timed out" if the date
        // text has not changed within 30 seconds.
        Screens.until(() -> !screen.datetext.equals("000000"));
        return screen;
    }

    /** Types the name into the nickname dialog and presses 登録/変更. */
    private static void press(profile screen, String name) {
        screen.changename(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text field is found by searching its window's view tree, not by an id.
        edit(dialog.getWindow().getDecorView()).setText(name);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void changename(profile screen, String name) {
        // press() does not idle, so the database work it starts stays queued; changename() adds
        // the idle that lets it finish.
        press(screen, name);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void registersAndChangesTheNickname() {
        profile screen = open();
        assertEquals("登録", text(screen, R.id.changenametext));
        changename(screen, "taro");
        assertEquals("名前:taro", text(screen, R.id.nametext));
        assertEquals("変更", text(screen, R.id.changenametext));
        assertEquals(0, data.getInt("userid", -1));
        // The name index maps taro to "0a". latestid reads "1" because Screens.read turns numbers
        // into their digits.
        assertEquals("0a", read("users/name/taro"));
        assertEquals("1", read("users/latestid"));
        assertEquals("プレイ数:0回", text(screen, R.id.allplaytext));

        changename(screen, "jiro");
        // Renaming removes the old index entry, and writes the new name under the same user id 0
        // and into the preferences.
        assertNull(read("users/name/taro"));
        assertEquals("jiro", read("users/userid/0/name"));
        assertEquals("jiro", data.getString("name", ""));
    }

    @Test
    public void twoPlayersRegisteringAtOnceGetIdsOfTheirOwn() {
        profile other = open();
        press(open(), "taro");
        // Both presses are queued before a single idle, so their database callbacks interleave.
        // The expected ids 0 and 1, with latestid 2, show that neither registration took the
        // other's id.
        press(other, "jiro");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("taro", read("users/userid/0/name"));
        assertEquals("jiro", read("users/userid/1/name"));
        assertEquals("2", read("users/latestid"));
    }

    @Test
    public void takenEmptyLongAndBadNamesAreRefused() {
        FirebaseDatabase.getInstance().getReference("users/name/hanako").setValue("0a");
        profile screen = open();
        changename(screen, "hanako");
        assertEquals("既に登録されています。", ShadowToast.getTextOfLatestToast());
        changename(screen, "");
        assertEquals("入力してください", ShadowToast.getTextOfLatestToast());
        // 25 characters, one over the 24 allowed by the toast's limit.
        changename(screen, "0123456789012345678901234");
        assertEquals("長すぎます。(24文字まで)", ShadowToast.getTextOfLatestToast());
        changename(screen, "[taro]");
        assertEquals("名前に使えない文字(.#$[]/)が含まれています。", ShadowToast.getTextOfLatestToast());
        // None of the four refused names registers a user: userid stays at its default -1 and
        // latestid stays "0".
        assertEquals(-1, data.getInt("userid", -1));
        assertEquals("0", read("users/latestid"));
    }

    @Test
    public void aSavedWordThatIsGoneShowsLocked() {
        // The preferences list one saved word, id 5, which this test never writes to the database.
        data.edit().putInt("mywordslatestid", 1).putInt("mywordsid0", 5).commit();
        profile screen = open();
        // open() waits only for the date. This idle lets the lookup of word 5 answer, after which
        // 0 plays and the locked text are expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("プレイ回数:0回", text(screen, R.id.wordplaytext));
        assertEquals("ロック中", text(screen, R.id.publictext));
    }

    @Test
    public void rewardedVideoAddsOneDiamond() {
        profile screen = open();
        screen.adddiamond(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) code.uncode(data.getString("diamond", "")));
        assertEquals("所持ダイヤ数:1個", text(screen, R.id.diamondtext));
    }
}
