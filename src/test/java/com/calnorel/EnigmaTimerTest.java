package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EnigmaTimerTest {

    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
            R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12};

    @Test
    public void enigmaScoresTwelvePicksInOrderAndAddsRoundToLemons() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goEnigma);
        setLemons(main, 7);
        pick(main, 12, false);
        assertEquals("-2", App.text(main, R.id.lemonView));
        assertEquals("1", App.text(main, R.id.popytkiView));
        Set<String> words = new HashSet<>();
        for (int n = 0; n < 12; n++) {
            assertNull(ShadowDialog.getLatestDialog());
            assertTrue(words.add(App.text(main, R.id.slovoView)));
            pick(main, 12, true);
        }
        assertEquals("58", App.text(main, R.id.lemonView));
        App.finished(main, 58, 65);
    }

    @Test
    public void enigmaChooserRestartsOnCategory() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goEnigma);
        pick(main, 12, false);
        String cat = App.string(main, "SELECT cat FROM slovari LIMIT 1 OFFSET 2");
        chooserRow(main, R.id.showDictionaryBtn, 3).performClick();
        App.idle();
        assertEquals("0", App.text(main, R.id.popytkiView));
        assertEquals(1, App.number(main, "SELECT count(*) FROM slova WHERE slovo = ? AND cat = ?",
                App.text(main, R.id.slovoView), cat));
        for (int id : BUTTONS) {
            assertEquals(1, App.number(main, "SELECT count(*) FROM slova WHERE perevod = ? AND cat = ?",
                    App.text(main, id), cat));
        }
    }

    @Test
    public void timerScoresPicksAndFinishesAfterSixtySeconds() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goTimer);
        setLemons(main, 7);
        Set<String> choices = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            choices.add(App.text(main, BUTTONS[i]));
        }
        assertEquals(3, choices.size());
        assertTrue(choices.contains(App.translation(main, App.text(main, R.id.slovoView))));
        pick(main, 3, false);
        assertEquals("-1", App.text(main, R.id.lemonView));
        assertEquals("1", App.text(main, R.id.popytkiView));
        pick(main, 3, true);
        assertEquals("1", App.text(main, R.id.lemonView));
        for (int left = 59; left >= 0; left--) {
            App.idleFor(1);
            assertEquals(String.valueOf(left), App.text(main, R.id.textViewTime));
        }
        assertNull(ShadowDialog.getLatestDialog());
        App.idleFor(1);
        App.finished(main, 1, 8);
    }

    @Test
    public void choosersStartFavouritesOnlyWithEnoughForARound() {
        MainActivity main = App.start();
        App.click(main, R.id.goDictionary);
        // Enigma's round takes 12 words; the Timer's favourites row asks for 11.
        int[][] games = {{R.id.goEnigma, R.id.showDictionaryBtn, 12, 12}, {R.id.goTimer, R.id.showDictionaryBtn2, 3, 11}};
        for (int[] game : games) {
            App.db(main).execSQL("UPDATE slova SET selected = (_id < ?)", new Object[]{game[3]});
            App.click(main, game[0]);
            pick(main, game[2], false);
            String shown = App.text(main, R.id.slovoView);
            chooserRow(main, game[1], 0).performClick();
            App.idle();
            App.chooserLists(main, "Тандалгандар");
            assertEquals(" меньше " + game[3] + "!", ShadowToast.getTextOfLatestToast());
            assertEquals("1", App.text(main, R.id.popytkiView));
            assertEquals(shown, App.text(main, R.id.slovoView));
            if (game[0] == R.id.goTimer) {
                String clock = App.text(main, R.id.textViewTime);
                App.idleFor(1);
                assertNotEquals("the clock runs on after the refusal", clock, App.text(main, R.id.textViewTime));
            }

            App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id = ?", new Object[]{game[3]});
            chooserRow(main, game[1], 0).performClick();
            App.idle();
            assertEquals("0", App.text(main, R.id.popytkiView));
            assertEquals(1, App.number(main, "SELECT selected FROM slova WHERE slovo = ?", App.text(main, R.id.slovoView)));
            for (int i = 0; i < game[2]; i++) {
                assertEquals(1, App.number(main, "SELECT count(*) FROM slova WHERE selected = 1 AND perevod = ?",
                        App.text(main, BUTTONS[i])));
            }
            main.onBackPressed();
            App.idle();
        }
    }

    /** Clicks the button with the shown word's translation (right) or another one (wrong). */
    private static void pick(MainActivity main, int count, boolean right) {
        String answer = App.translation(main, App.text(main, R.id.slovoView));
        for (int i = 0; i < count; i++) {
            Button b = main.findViewById(BUTTONS[i]);
            if (b.isEnabled() && b.getText().toString().equals(answer) == right) {
                b.performClick();
                App.idle();
                return;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " button for " + answer);
    }

    private static android.view.View chooserRow(MainActivity main, int button, int row) {
        App.click(main, button);
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout rows = chooser.findViewById(R.id.layoutSlovari);
        assertNotNull(rows);
        return rows.getChildAt(row);
    }

    private static void setLemons(MainActivity main, int lemons) {
        ContentValues cv = new ContentValues();
        cv.put("lemons", lemons);
        App.db(main).update("settings", cv, "_id = 1", null);
    }
}
