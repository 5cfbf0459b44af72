/*
 * Robolectric tests for make, the screen where a registered player adds a pair of words, and for
 * how profile then shows that player's pairs. Each test empties the database and registers a
 * player through ProfileTest, who becomes user 0, then opens make once it has its Tokyo date. The
 * tests check what a new pair writes under wordlist, words and wordset, and that two players
 * adding at once get separate ids. They also cover the input checks and their toasts, the daily
 * stamina kept coded in preferences, and what happens when the stored account is no longer valid.
 */
package com.beltelix.android.wordwolfmaker;

import static com.beltelix.android.wordwolfmaker.ProfileTest.code;
import static com.beltelix.android.wordwolfmaker.Screens.read;
import static com.beltelix.android.wordwolfmaker.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MakeTest {
    private final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * This is today in Tokyo as yyyyMMdd, the form stored in date fields; its first six characters
     * are the month key in newword paths.
     */
    private final String today = LocalDate.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.BASIC_ISO_DATE);

    @Before
    public void registered() {
        FirebaseDatabase.reset();
        ProfileTest.changename(ProfileTest.open(), "taro");
    }

    /** Opens the make screen once the Tokyo date has come. */
    private make open() {
        make screen = Robolectric.buildActivity(make.class).setup().get();
        // The screen starts with the placeholder 000000 and replaces it once the date arrives.
        // Pressing ok before then gives the time error.
        Screens.until(() -> !screen.datetext.equals("000000"));
        return screen;
    }

    private void press(make screen, String word1, String word2) {
        ((EditText) screen.findViewById(R.id.word1text)).setText(word1);
        ((EditText) screen.findViewById(R.id.word2text)).setText(word2);
        // press does not idle the looper, so two presses can be queued before either finishes; ok
        // adds the idle for a single press.
        screen.ok(null);
    }

    private void ok(make screen, String word1, String word2) {
        press(screen, word1, word2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void makesAPairAndTheProfileShowsIt() {
        make screen = open();
        assertEquals("スタミナ:3/3", text(screen, R.id.hptext));
        ok(screen, "りんご", "みかん");
        assertEquals(home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Stamina starts at 3 and one pair uses one, so the coded limit in preferences now decodes
        // to 2.
        assertEquals(2, (int) code.uncode(data.getString("limit", "")));
        assertEquals("りんご", read("wordlist/0/word1"));
        assertEquals("0", read("wordlist/0/makerid"));
        assertEquals(today, read("wordlist/0/date"));
        assertEquals("0", read("words/allmaker/newword/" + today.substring(0, 6) + "/allgood/0"));
        assertEquals("0", read("users/userid/0/words/allword/allgood/0"));
        // The pair is also stored under wordset by its joined words, pointing at id 0; later pairs
        // are checked against these keys.
        assertEquals("0", read("wordset/りんごとみかん"));
        ok(open(), "いぬ", "ねこ");

        profile mine = ProfileTest.open();
        assertEquals("「りんご」と「みかん」", text(mine, R.id.wordsettext));
        assertEquals("公開中", text(mine, R.id.publictext));
        // bepublic sets a public word's danger flag to 1, which profile shows as private.
        mine.bepublic(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("非公開中", text(mine, R.id.publictext));
        assertEquals("1", read("wordlist/0/danger"));
        mine.next(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("　ワードステータス No.2/2", text(mine, R.id.wordnumbertext));
        assertEquals("「いぬ」と「ねこ」", text(mine, R.id.wordsettext));
        // A second next followed by before, with one idle after both, lands back on the first
        // pair.
        mine.next(null);
        mine.before(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("「りんご」と「みかん」", text(mine, R.id.wordsettext));
    }

    @Test
    public void twoPlayersMakingPairsAtOnceGetIdsOfTheirOwn() {
        // A second user, id 1, is seeded with account 0, a like total and a word counter, so the
        // other make screen can act for it.
        DatabaseReference hanako = FirebaseDatabase.getInstance().getReference("users/userid/1");
        hanako.child("account").setValue(0);
        hanako.child("allnice").setValue(0);
        hanako.child("words/allword/allgood/latestid").setValue(0);
        make other = open();
        other.userid = 1;
        press(open(), "りんご", "みかん");
        press(other, "いぬ", "ねこ");
        // Both writes are in flight before this idle, so each press must get its own id: 0 and 1.
        // That leaves the wordlist counter at 2, one past the last id handed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("りんご", read("wordlist/0/word1"));
        assertEquals("いぬ", read("wordlist/1/word1"));
        assertEquals("2", read("wordlist/latestid"));
        assertEquals("1", read("words/allmaker/allword/allgood/1"));
        assertEquals("1", read("words/allmaker/newword/" + today.substring(0, 6) + "/allgood/1"));
    }

    @Test
    public void aLockedWordStaysLocked() {
        ok(open(), "りんご", "みかん");
        FirebaseDatabase.getInstance().getReference("wordlist/0/danger").setValue(2);
        profile mine = ProfileTest.open();
        assertEquals("ロック中", text(mine, R.id.publictext));
        mine.bepublic(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", read("wordlist/0/danger"));
    }

    @Test
    public void refusesEmptyLongBadExistingAndOfflinePairs() {
        // This pair is seeded in reverse order, so the later りんご, みかん entry is refused as the same
        // pair written the other way round.
        FirebaseDatabase.getInstance().getReference("wordset/みかんとりんご").setValue(0);
        FirebaseDatabase.getInstance().getReference("wordset/いぬとねこ").setValue(0);
        make screen = open();
        ok(screen, "", "みかん");
        assertEquals("単語1を入力していません。", ShadowToast.getTextOfLatestToast());
        // The second word is 31 characters, one over the stated limit of 30.
        ok(screen, "りんご", "0123456789012345678901234567890");
        assertEquals("単語2が長すぎます。(30文字まで)", ShadowToast.getTextOfLatestToast());
        ok(screen, "Mr.りんご", "みかん");
        assertEquals("単語に使えない文字(.#$[]/)が含まれています。", ShadowToast.getTextOfLatestToast());
        ok(screen, "りんご", "みかん");
        assertEquals("そのワードは既にあります。", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion read a toast raised by this press, not the
        // previous identical one.
        ShadowToast.reset();
        ok(screen, "いぬ", "ねこ");
        assertEquals("そのワードは既にあります。", ShadowToast.getTextOfLatestToast());
        // Putting the placeholder date back makes ok stop with the time error.
        screen.datetext = "000000";
        ok(screen, "いぬ", "ねこ");
        assertEquals("時間を取得できませんでした。", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ok(screen, "いぬ", "ねこ");
        assertEquals("ネットワーク接続を確認してください。", ShadowToast.getTextOfLatestToast());
        // None of the refused presses wrote a word.
        assertNull(read("wordlist/0"));
    }

    @Test
    public void staminaHealsOnANewDayRunsOutAndADiamondRestoresIt() {
        // An old last-day stamp with stamina 0 is healed to 3 when the screen opens, and today's
        // date replaces the stamp.
        data.edit().putString("beforeymd", "20000101").putString("limit", code.code(0)).commit();
        make screen = open();
        assertEquals("スタミナ:3/3", text(screen, R.id.hptext));
        assertEquals(today, data.getString("beforeymd", ""));
        // With the stamp now set to today, stamina 0 is kept and ok is refused.
        data.edit().putString("limit", code.code(0)).commit();
        screen = open();
        assertEquals("スタミナ:0/3", text(screen, R.id.hptext));
        ok(screen, "りんご", "みかん");
        assertEquals("一日に登録できる単語数の上限に達しました。", ShadowToast.getTextOfLatestToast());
        // hpplus asks for confirmation, and with no diamonds the positive button only shows a
        // toast.
        screen.hpplus(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ダイヤモンドが足りません。", ShadowToast.getTextOfLatestToast());

        // One diamond, in coded form, pays for a full refill and leaves 0 stored.
        screen.diamond = code.code(1);
        screen.hpplus(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("スタミナ:3/3", text(screen, R.id.hptext));
        assertEquals(0, (int) code.uncode(data.getString("diamond", "")));
        // At full stamina, hpplus is refused with a toast.
        screen.hpplus(null);
        assertEquals("これ以上回復できません！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountThatIsGoneOrOutIsReset() {
        make screen = open();
        // Setting the account to 1 after the screen opened makes ok send the player to profile,
        // clear the stored id and write no word.
        FirebaseDatabase.getInstance().getReference("users/userid/0/account").setValue(1);
        ok(screen, "りんご", "みかん");
        assertEquals(profile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, data.getInt("userid", 0));
        assertNull(read("wordlist/0"));
        data.edit().putInt("userid", 0).commit();
        // Opening the screen again while the account is still 1 redirects to profile straight
        // away.
        screen = open();
        assertEquals(profile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, data.getInt("userid", 0));
        // With no stored id, the screen sends the player to register.
        screen = Robolectric.buildActivity(make.class).setup().get();
        assertEquals(profile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
