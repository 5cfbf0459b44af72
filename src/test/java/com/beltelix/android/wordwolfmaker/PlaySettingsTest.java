/*
 * Checks that an explicit intent resolves to playsettings and that the person item in its toolbar
 * menu opens profile.
 */
package com.beltelix.android.wordwolfmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaySettingsTest {
    @Test
    public void opensFromAnIntentAndItsMenuGoesToProfile() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, playsettings.class);
        // resolveActivity gives null for an activity the manifest does not declare, so this
        // assertion fails first in that case.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        playsettings screen = Robolectric.buildActivity(playsettings.class, intent).setup().get();
        ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_person, 0);
        assertEquals(profile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
