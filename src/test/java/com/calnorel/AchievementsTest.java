/*
 * Checks the achievements screen against fifteen lemon thresholds. Each test writes a lemon total
 * into the settings row and opens the card through open. tiles reads every tile as 1 or 0,
 * depending on whether it shows its tier's reached drawable. tap clicks a tile and returns the
 * dialog it opened. An unreached tier's dialog shows the drawable with the "_ch" suffix, and a
 * reached tier's dialog shows the plain one.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    /**
     * Entry i is the minimum lemon total for tier i. That tier's tile is imageBtn_i and its
     * drawable is learned_words_ur(i+1).
     */
    private static final int[] THRESHOLDS = {100, 500, 1000, 2000, 4000, 6000, 10000, 15000, 20000, 30000,
            40000, 50000, 100000, 200000, 500000};

    @Test
    public void tilesShowReachedTiersAndTierOpensItsDialog() {
        MainActivity main = App.start();
        View screen = open(main, 15000);
        assertEquals("15000", ((TextView) screen.findViewById(R.id.allLemonsView)).getText().toString());
        // 15000 meets the first eight thresholds (100 up to 15000 inclusive), so eight 1s are
        // followed by seven 0s.
        assertEquals("111111110000000", tiles(main, screen));

        // Tier 12 needs 100000, which 15000 does not reach, so its dialog shows the "_ch" image.
        Dialog tier = tap(main, screen, 12);
        assertEquals("студент", text(tier, R.id.textViewLevel));
        assertEquals("100000", text(tier, R.id.forLems));
        assertEquals(image(main, 12, "_ch"), resId((ImageView) tier.findViewById(R.id.imageDos)));

        // Tier 7's threshold is exactly 15000, so it counts as reached and shows the plain image.
        tier = tap(main, screen, 7);
        assertEquals("7 - класс", text(tier, R.id.textViewLevel));
        assertEquals("15000", text(tier, R.id.forLems));
        assertEquals(image(main, 7, ""), resId((ImageView) tier.findViewById(R.id.imageDos)));
    }

    @Test
    public void eachTierIsReachedExactlyAtItsThresholdAndNotOneBelow() {
        MainActivity main = App.start();
        for (int i = 0; i < THRESHOLDS.length; i++) {
            // One lemon short of threshold i leaves only tiers 0 to i-1 reached. For example, 99
            // lemons give a string of all 0s.
            View below = open(main, THRESHOLDS[i] - 1);
            assertEquals("below tier " + i, pattern(i), tiles(main, below));
            Dialog tier = tap(main, below, i);
            assertEquals(String.valueOf(THRESHOLDS[i]), text(tier, R.id.forLems));
            assertEquals(image(main, i, "_ch"), resId((ImageView) tier.findViewById(R.id.imageDos)));
            // The dialog is closed and the card left so the next open finds goDostijenia on the
            // main screen again. idle lets the back navigation finish.
            tier.dismiss();
            main.onBackPressed();
            App.idle();

            View at = open(main, THRESHOLDS[i]);
            assertEquals("at tier " + i, pattern(i + 1), tiles(main, at));
            assertEquals(image(main, i, ""), resId((ImageView) tap(main, at, i).findViewById(R.id.imageDos)));
            // The dialog from tap is not kept, so the latest shown dialog is the one closed.
            ShadowDialog.getLatestDialog().dismiss();
            main.onBackPressed();
            App.idle();
        }
    }

    /** Sets settings.lemons, then opens the achievements card and returns its screen. */
    private static View open(MainActivity main, int lemons) {
        // The total is written before the card is opened so the screen reads the new value when it
        // is built.
        ContentValues cv = new ContentValues();
        cv.put("lemons", lemons);
        App.db(main).update("settings", cv, "_id = 1", null);
        App.click(main, R.id.goDostijenia);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_conteiner).requireView();
    }

    /** One character a tile: 1 when it shows its tier's reached image, 0 otherwise. */
    private static String tiles(MainActivity main, View screen) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < THRESHOLDS.length; i++) {
            ImageView tile = screen.findViewById(id(main, "imageBtn_" + i, "id"));
            s.append(resId(tile) == image(main, i, "") ? '1' : '0');
        }
        return s.toString();
    }

    private static String pattern(int reached) {
        // Keeps reached characters of 1s and pads with 0s to fifteen. pattern(3) is "111" followed
        // by twelve 0s; reached may run from 0 to 15.
        return "111111111111111".substring(0, reached) + "000000000000000".substring(reached);
    }

    private static Dialog tap(MainActivity main, View screen, int tier) {
        screen.findViewById(id(main, "imageBtn_" + tier, "id")).performClick();
        App.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static int image(MainActivity main, int tier, String suffix) {
        // Tiers count from 0 but drawables count from 1, so tier 12 with "_ch" is
        // learned_words_ur13_ch.
        return id(main, "learned_words_ur" + (tier + 1) + suffix, "drawable");
    }

    private static int id(MainActivity main, String name, String type) {
        return main.getResources().getIdentifier(name, type, main.getPackageName());
    }

    private static int resId(ImageView view) {
        // Robolectric records the resource id each drawable was loaded from. A tile with no
        // drawable gives 0.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
