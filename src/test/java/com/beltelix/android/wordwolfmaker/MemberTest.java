/*
 * Robolectric test for member, the screen that keeps the list of player names and marks which of
 * them take part. It adds names, checks and deletes rows, pages through the list and clears all
 * checks. After each step it reads the row texts and the counters.
 */
package com.beltelix.android.wordwolfmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private member screen = Robolectric.buildActivity(member.class).setup().get();

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void add(String name) {
        ((EditText) screen.findViewById(R.id.newmembertext)).setText(name);
        screen.add(null);
    }

    @Test
    public void addsChecksDeletesPagesAndClears() {
        add("");
        assertEquals("入力してください", ShadowToast.getTextOfLatestToast());
        // A 24-character name is refused with the too-long toast.
        add("012345678901234567890123");
        assertEquals("長すぎます。(24文字まで)", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"A", "B", "C", "D", "E", "F"}) {
            add(name);
        }
        // Six names with none checked give 0 of 6 playing, and at four rows to a page they fill
        // two pages.
        assertEquals("0/6", text(R.id.playingmembertext));
        assertEquals("1/2", text(R.id.pagetext));

        // Rows 2 and 3 hold B and C.
        screen.findViewById(R.id.checkbox2).performClick();
        screen.findViewById(R.id.checkbox3).performClick();
        assertEquals("2/6", text(R.id.playingmembertext));

        // Deleting A moves B up to row 1 with its check.
        screen.delete1(null);
        assertEquals("B", text(R.id.nametext1));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox1)).isChecked());
        assertEquals("E", text(R.id.nametext4));
        assertEquals("2/5", text(R.id.playingmembertext));
        // Deleting a checked member lowers the playing count.
        screen.delete2(null);
        assertEquals("D", text(R.id.nametext2));
        assertEquals("1/4", text(R.id.playingmembertext));
        // Four members fit on one page, so the pager drops to 1/1.
        assertEquals("1/1", text(R.id.pagetext));

        add("G");
        // The fifth member, G, starts page 2, and the rows after it show the unregistered
        // placeholder.
        screen.next(null);
        assertEquals("2/2", text(R.id.pagetext));
        assertEquals("G", text(R.id.nametext1));
        assertEquals("未登録", text(R.id.nametext2));
        screen.before(null);
        assertEquals("B", text(R.id.nametext1));

        // kaijyo unchecks every member, leaving 0 of 5 playing.
        screen.kaijyo(null);
        assertEquals("0/5", text(R.id.playingmembertext));
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox1)).isChecked());
    }
}
