package com.beltelix.android.wordwolfmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreplayTest {
    /**
     * The app's default preferences, shared with the screens under test, so values written here
     * are what the next screen reads.
     */
    private final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void threePlayers() {
        FirebaseDatabase.reset();
        data.edit().putInt("playingmembers", 3).commit();
    }

    /**
     * Writes one complete word node under wordlist/<id>, with word1 and word2 built from the id so
     * that search() can check the word matches its id. latestid becomes id+1: writing ids 0 to 4
     * in order leaves it at 5.
     */
    static void word(int id, int makerid, int nice, int play, int danger) {
        DatabaseReference word = FirebaseDatabase.getInstance().getReference("wordlist/" + id);
        word.child("word1").setValue("りんご" + id);
        word.child("word2").setValue("みかん" + id);
        word.child("nice").setValue(nice);
        word.child("play").setValue(play);
        word.child("makerid").setValue(makerid);
        word.child("danger").setValue(danger);
        word.child("wordid").setValue(id);
        FirebaseDatabase.getInstance().getReference("wordlist/latestid").setValue(id + 1);
    }

    /** Presses ok on a new search screen: the word id that play opens with, or -1 for none found. */
    private int search() {
        preplay screen = Robolectric.buildActivity(preplay.class).setup().get();
        // Cleared after setup and before ok, so any toast seen afterwards comes from this press.
        ShadowToast.reset();
        screen.ok(null);
        // Runs the queued database answers; without it no result arrives and no activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(screen).getNextStartedActivity();
        if (play == null) {
            return -1;
        }
        // Checks that the started activity is play, and that word1 belongs to the same word id
        // that was passed along.
        assertEquals(play.class.getName(), play.getComponent().getClassName());
        assertEquals("りんご" + play.getIntExtra("wordid", -1), play.getStringExtra("word1"));
        return play.getIntExtra("wordid", -1);
    }

    @Test
    public void searchOpensPlayAndTheFiltersAreKept() {
        word(0, 1, 0, 0, 0);
        preplay screen = Robolectric.buildActivity(preplay.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spinnerword)).setSelection(1);
        screen.findViewById(R.id.checkBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.ok(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, play.getIntExtra("wordid", -1));
        assertEquals("みかん0", play.getStringExtra("word2"));
        assertEquals(1, play.getIntExtra("makerid", -1));

        screen = Robolectric.buildActivity(preplay.class).setup().get();
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerword)).getSelectedItemPosition());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox)).isChecked());
        assertEquals(1, screen.wordchoice);
    }

    @Test
    public void searchNeedsThreePlayers() {
        // Two members, one fewer than needed: no play starts, and the toast explains why.
        data.edit().putInt("playingmembers", 2).commit();
        word(0, 1, 0, 0, 0);
        assertEquals(-1, search());
        assertEquals("三人以上のメンバーを選択してください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersPickOnlyTheWordsThatPass() {
        word(0, 5, 20, 200, 1);
        word(1, 5, 20, 200, 2);
        word(2, 5, 10, 100, 0);
        word(3, 7, 9, 99, 0);
        word(4, 5, 0, 0, 0);
        // Word 4 is marked in playedwordnumber4, and userid 7 matches the maker of word 3. No
        // search below expects word 0 or 1. Each search() builds a new screen, so it reads the
        // preferences as they stand at that moment.
        data.edit().putInt("playedwordnumber4", 1).putInt("userid", 7).commit();
        assertEquals(2, search());
        data.edit().putInt("savedgood", 1).commit();
        assertEquals(2, search());
        data.edit().putInt("savedgood", 0).putInt("savedword", 2).commit();
        assertEquals(2, search());
        data.edit().putInt("savedword", 1).commit();
        assertEquals(4, search());
        data.edit().putBoolean("savednoonceplayed", true).commit();
        assertEquals(3, search());
        data.edit().putInt("savedword", 0).putInt("savedmaker", 2).commit();
        assertEquals(3, search());
        // With savedmaker 2 kept, changing userid from 7 to 9 is expected to leave no word
        // passing, so no play starts and the failure toast appears.
        data.edit().putInt("userid", 9).commit();
        assertEquals(-1, search());
        assertEquals("ワードを取得できませんでした。", ShadowToast.getTextOfLatestToast());
        data.edit().putInt("savedword", 1).commit();
        assertEquals(-1, search());
        assertEquals("ワードを取得できませんでした。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWorksOnANewDatabaseAndAfterRandomWindowsMiss() {
        // On the shipped database.json alone, nothing is found. After 30 words are written, word
        // 25, the only one with danger 0, is expected.
        assertEquals(-1, search());
        assertEquals("ワードを取得できませんでした。", ShadowToast.getTextOfLatestToast());
        for (int id = 0; id < 30; id++) {
            word(id, 1, 0, 0, id == 25 ? 0 : 1);
        }
        assertEquals(25, search());
    }

    @Test
    public void afterAFailedSearchOkSearchesAgain() {
        preplay screen = Robolectric.buildActivity(preplay.class).setup().get();
        screen.ok(null);
        shadowOf(Looper.getMainLooper()).idle();
        word(0, 1, 0, 0, 0);
        // The same screen, pressed again after its failed search, finds the word written in
        // between.
        screen.ok(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("wordid", -1));
    }

    @Test
    public void aFinishedSearchHearsNoLaterWords() {
        word(0, 1, 0, 0, 0);
        assertEquals(0, search());
        data.edit().putInt("savedword", 1).commit();
        preplay newest = Robolectric.buildActivity(preplay.class).setup().get();
        newest.ok(null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        // The write posts an update to every child listener still registered. Idling runs those
        // updates, and the test expects none of them to toast or to move knumber from 1.
        word(1, 1, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, newest.knumber);
    }

    @Test
    public void infoHelpAndMembers() {
        preplay screen = Robolectric.buildActivity(preplay.class).setup().get();
        screen.info(null);
        // info starts a view intent, help opens an alert with the title shown, and changemember
        // starts member.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        screen.help(null);
        assertEquals("詳細", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        screen.changemember(null);
        assertEquals(member.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
