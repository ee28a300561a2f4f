/*
 * Launches the splash screen under Robolectric and checks that it finishes and starts the main
 * activity. It then stores a lemon count in the settings table and builds the main activity from
 * the captured intent, checking that all five navigation cards are visible and that the count is
 * displayed.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithCardsAndLemonsFromDatabase() {
        // setup() runs the activity through its startup lifecycle, so the splash must already have
        // finished by the time it returns.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ContentValues cv = new ContentValues();
        cv.put("lemons", 42);
        // An update changes only an existing row, so settings row 1 must exist for the later "42"
        // check to pass.
        new DbHelper(splash).getWritableDatabase().update("settings", cv, "_id = 1", null);

        // This runs after the database write, so the main screen reads 42 during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.goGrammar, R.id.goPhrashebook, R.id.goDictionary, R.id.goDostijenia, R.id.goRateapp}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals("42", ((TextView) main.findViewById(R.id.allLemonsView)).getText().toString());
    }
}
