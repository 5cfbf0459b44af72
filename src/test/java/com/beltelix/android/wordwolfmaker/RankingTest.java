/*
 * Checks that the ranking screen lists every user stored under users/userid, highest score first.
 * The screen opens on three seeded users, and idling the main looper lets the database answers
 * fill the list. The test then reads the texts and the icon of the first and last rows from the
 * adapter.
 */
package com.beltelix.android.wordwolfmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * Writes one user with play and good-rating totals derived from the score: a score of 120
     * gives allplay 60 and allnice 12, the figures expected in bob's row.
     */
    private void user(int id, String name, int score, int title) {
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users/userid/" + id);
        user.child("name").setValue(name);
        user.child("score").setValue(score);
        user.child("allplay").setValue(score / 2);
        user.child("allnice").setValue(score / 10);
        user.child("title").setValue(title);
    }

    @Test
    public void listsUsersByScoreHighestFirst() {
        // This class has no @Before, so the shared in-memory tree is reset here before seeding.
        FirebaseDatabase.reset();
        user(0, "ann", 30, 0);
        user(1, "bob", 120, 2);
        user(2, "cy", 70, 1);
        ranking screen = Robolectric.buildActivity(ranking.class).setup().get();
        // The database answers arrive through callbacks posted to the main looper, so the list is
        // empty until this idle.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1位: bob", ((TextView) first.findViewById(R.id.item)).getText().toString());
        assertEquals("スコア:120/総プレイ回数:60回/総高評価数12回",
                ((TextView) first.findViewById(R.id.textView1)).getText().toString());
        // bob has title 2, and his row is expected to show the youtube drawable.
        assertEquals(R.drawable.youtube, shadowOf(((ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // Position 2 is the last of three rows. ann, with the lowest score of 30, ranks below cy's
        // 70.
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("3位: ann", ((TextView) last.findViewById(R.id.item)).getText().toString());
    }
}
