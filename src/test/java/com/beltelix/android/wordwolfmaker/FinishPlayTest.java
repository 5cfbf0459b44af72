/*
 * Robolectric tests for finishplay, the end-of-round screen, run against a reset database seeded
 * with one maker and one word. Each test opens the screen as a player who has just played that
 * word and lets the main looper run the database callbacks. It then checks the texts shown and the
 * values written under users, words, wordlist and badwords. Together the tests cover counting a
 * play, liking and reporting a word, the one-rating-per-phone rule, the maker's own word, and the
 * share and play-again buttons.
 */
package com.beltelix.android.wordwolfmaker;

import static com.beltelix.android.wordwolfmaker.Screens.read;
import static com.beltelix.android.wordwolfmaker.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinishPlayTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(app);

    /** Maker 1, hanako, with word 0 one like short of 10 and one play short of 100. */
    @Before
    public void aWordAtTheEdgeOfRankingUp() {
        // Resetting the database first keeps values written by one test out of the next.
        FirebaseDatabase.reset();
        DatabaseReference maker = FirebaseDatabase.getInstance().getReference("users/userid/1");
        maker.child("name").setValue("hanako");
        maker.child("allnice").setValue(9);
        maker.child("allplay").setValue(99);
        maker.child("words/allword/nicegood/latestid").setValue(0);
        PreplayTest.word(0, 1, 9, 99, 0);
        FirebaseDatabase.getInstance().getReference("wordlist/0/date").setValue(20261217);
        // The player on this phone is user 0 rather than the maker, so opening the screen counts
        // the play.
        data.edit().putInt("userid", 0).commit();
    }

    private finishplay open() {
        Intent intent = new Intent(app, finishplay.class).putExtra("wordid", 0).putExtra("makerid", 1)
                .putExtra("word1", "りんご0").putExtra("word2", "みかん0");
        finishplay screen = Robolectric.buildActivity(finishplay.class, intent).setup().get();
        // Idling the main looper lets the database reads and writes started while the screen opens
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void countsThePlayAndALikeRanksTheWordUp() {
        finishplay screen = open();
        assertEquals("ワードセット:りんご0とみかん0", text(screen, R.id.wordsettext));
        assertEquals("ワードメーカー:hanakoさん", text(screen, R.id.wordmakertext));
        assertEquals("総プレイ回数:100回", text(screen, R.id.playedtext));
        assertEquals("hanakoさんの全単語総プレイ回数:100回", text(screen, R.id.allplayedtext));
        // Opening the screen alone takes plays from 99 to 100. The word is then listed by its id 0
        // in the popular-word lists for all makers and for the maker.
        assertEquals("145", read("users/userid/1/score"));
        assertEquals("0", read("words/allmaker/popularword/allgood/0"));
        assertEquals("0", read("users/userid/1/words/popularword/allgood/0"));

        // One like takes the count from 9 to 10 and the score from 145 to 150. The word id then
        // appears in the nicegood lists, including the maker's monthly new-word list.
        screen.good(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("高評価数:10回", text(screen, R.id.goodstext));
        assertEquals("10", read("users/userid/1/allnice"));
        assertEquals("150", read("users/userid/1/score"));
        assertEquals("0", read("words/allmaker/allword/nicegood/0"));
        assertEquals("0", read("words/allmaker/newword/202612/nicegood/0"));
        assertEquals("0", read("words/allmaker/popularword/nicegood/0"));
        assertEquals("0", read("users/userid/1/words/newword/202612/nicegood/0"));
    }

    @Test
    public void aWordIsCountedAndRatedOncePerPhone() {
        open().good(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A second visit on the same phone still shows 100 plays, so the play was counted only
        // once.
        finishplay again = open();
        assertEquals("総プレイ回数:100回", text(again, R.id.playedtext));
        again.good(null);
        assertEquals("もう既に評価しています。", ShadowToast.getTextOfLatestToast());
        again.bad(null);
        assertEquals("もう既に評価しています。", ShadowToast.getTextOfLatestToast());
        // Neither a second like nor a report after a like changes the stored count.
        assertEquals("10", read("wordlist/0/nice"));
    }

    @Test
    public void aReportGoesToBadwords() {
        finishplay screen = open();
        screen.bad(null);
        assertEquals("不適切報告しました", text(screen, R.id.goodbutton));
        // A report stores the word id under badwords and replaces the good button's text. The like
        // pressed after it leaves the count at 9.
        assertEquals("0", read("badwords/0"));
        screen.good(null);
        assertEquals("9", read("wordlist/0/nice"));
    }

    @Test
    public void theMakerCannotCountOrRateOwnWord() {
        // Making this phone's user the maker, id 1, turns off counting and rating for the word.
        data.edit().putInt("userid", 1).commit();
        finishplay screen = open();
        assertEquals("総プレイ回数:99回", text(screen, R.id.playedtext));
        screen.good(null);
        assertEquals("自分に高評価できません。", ShadowToast.getTextOfLatestToast());
        screen.bad(null);
        assertEquals("自分を不適切として報告できません。", ShadowToast.getTextOfLatestToast());
        // The refused report writes nothing under badwords.
        assertNull(read("badwords/0"));
    }

    @Test
    public void shareAndAgain() {
        finishplay screen = open();
        screen.share(null);
        // share starts a chooser that wraps the send intent, so the shared text is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("ワードウルフメーカー:"));
        screen.again(null);
        assertEquals(preplay.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
