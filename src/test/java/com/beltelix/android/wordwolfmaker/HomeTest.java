/*
 * Robolectric tests for the home screen's three big buttons and the report item in its toolbar
 * menu. The activity is built in a field initializer, and JUnit makes a new test-class instance
 * for each test, so each test gets its own screen.
 */
package com.beltelix.android.wordwolfmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final home screen = Robolectric.buildActivity(home.class).setup().get();

    @Test
    public void bigButtonsGreyWhilePressedAndOpenTheirScreensOnRelease() {
        int[][] buttons = {{R.id.makebutton, R.id.makelayout}, {R.id.playbutton, R.id.playlayout}, {R.id.optionbutton, R.id.optionlayout}};
        Class<?>[] screens = {make.class, preplay.class, ranking.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = screen.findViewById(buttons[i][0]);
            // A press turns the button's layout light grey, and the release starts the linked
            // screen. The third button opens ranking.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertEquals(Color.LTGRAY, ((ColorDrawable) screen.findViewById(buttons[i][1]).getBackground()).getColor());
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reportDialogOpensTheBugReportForm() {
        Toolbar toolbar = screen.findViewById(R.id.my_toolbar);
        // Choosing the report menu item opens a dialog whose neutral button starts a VIEW intent
        // on the bug-report form address.
        toolbar.getMenu().performIdentifierAction(R.id.action_report, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申請/報告", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click is handled through the main looper, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals("https://forms.example/bug-report", form.getDataString());
    }
}
