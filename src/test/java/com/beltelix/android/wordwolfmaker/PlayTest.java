/*
 * Robolectric tests for play, the round screen, started with a word pair and four saved members of
 * whom three are checked. One helper passes the phone round the checked players and records the
 * word each one sees; another runs the timer to its end. The tests then check the answer text and
 * the screen that follows, both online and offline.
 */
package com.beltelix.android.wordwolfmaker;

import static com.beltelix.android.wordwolfmaker.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private play screen;

    @Before
    public void threeCheckedMembersOfFour() {
        SharedPreferences.Editor data = PreferenceManager.getDefaultSharedPreferences(app).edit();
        String[] names = {"A", "B", "X", "C"};
        for (int i = 0; i < names.length; i++) {
            // Member 2, X, is unchecked, so turns go only to A, B and C, and playingmembers is
            // stored as 3 to match.
            data.putString("membername" + i, names[i]).putBoolean("membercheck" + i, i != 2);
        }
        data.putInt("membernumbers", 4).putInt("playingmembers", 3).commit();
        Intent intent = new Intent(app, play.class).putExtra("wordid", 7).putExtra("makerid", 2)
                .putExtra("word1", "りんご").putExtra("word2", "みかん");
        screen = Robolectric.buildActivity(play.class, intent).setup().get();
    }

    /** Hands the phone round; gives the name of the player whose word differs from the others'. */
    private String turns() {
        List<String> words = new ArrayList<>();
        for (String name : new String[] {"A", "B", "C"}) {
            assertEquals(name + "さんのターン", text(screen, R.id.timetext));
            // The first ok shows this player's word, and the second hides it before the next turn.
            screen.ok(null);
            words.add(text(screen, R.id.infotext));
            screen.ok(null);
        }
        // Exactly two distinct words among three players means one player holds the other word.
        assertEquals(2, new HashSet<>(words).size());
        for (int i = 0; i < words.size(); i++) {
            // The minority word occurs only once, so its index gives that player's name.
            if (Collections.frequency(words, words.get(i)) == 1) {
                return new String[] {"A", "B", "C"}[i];
            }
        }
        throw new AssertionError(words.toString());
    }

    /** Runs the countdown down with minus, then waits for the vote prompt. */
    private void countdown() {
        assertEquals("プレイ中", text(screen, R.id.whattimetext));
        screen.plus(null);
        // One plus raises the timer to 4 minutes. Minus is then pressed five times, and the wait
        // below runs until the status shows the end.
        assertEquals(4, screen.timeleftminute);
        for (int i = 0; i < 5; i++) {
            screen.minus(null);
        }
        Screens.until(() -> text(screen, R.id.whattimetext).equals("終了"));
        assertEquals("誰がワードウルフか投票してから\nボタンを押してください。", text(screen, R.id.infotext));
    }

    @Test
    public void aRoundShowsTheWordsCountsDownAndAnswers() {
        String minority = turns();
        countdown();
        screen.ok(null);
        // After the vote, ok names the minority player found by turns, followed by the majority
        // word.
        assertTrue(text(screen, R.id.infotext).startsWith("少数派は" + minority + "さんでした！！\n多数派ワード:"));
        screen.ok(null);
        // A further ok passes the word id, the maker id and the words on to finishplay.
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(finishplay.class.getName(), result.getComponent().getClassName());
        assertEquals(7, result.getIntExtra("wordid", -1));
        assertEquals(2, result.getIntExtra("makerid", -1));
        assertEquals("みかん", result.getStringExtra("word2"));
    }

    @Test
    public void offlineTheRoundEndsAtHomeAndBackGoesHome() {
        turns();
        countdown();
        screen.ok(null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network, the round ends at home instead of finishplay.
        screen.ok(null);
        assertEquals(home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.back(null);
        assertEquals(home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
