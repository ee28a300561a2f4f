/*
 * Exercises the answer-button games: Enigma's twelve buttons, the Timer's three buttons and
 * sixty-second clock, and the Writer and Builder where noted. The tests cover scoring, finishing,
 * chooser refusals and restarts, pause and resume, and sound playback. pick taps the first enabled
 * button whose text does or does not match the shown word's translation. chooserRow opens a game's
 * chooser and returns one of its rows. setLemons writes the stored total so finished totals can be
 * predicted.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EnigmaTimerTest {

    /**
     * Kept in button order, so pick and the loops check button1 up to the count given.
     */
    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
            R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12};

    @Test
    public void enigmaScoresTwelvePicksInOrderAndAddsRoundToLemons() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goEnigma);
        // Starting from 7 stored lemons, the round's 58 makes a stored total of 65.
        setLemons(main, 7);
        // A wrong pick costs 2 lemons and adds 1 error.
        pick(main, 12, false);
        assertEquals("-2", App.text(main, R.id.lemonView));
        assertEquals("1", App.text(main, R.id.popytkiView));
        Set<String> words = new HashSet<>();
        for (int n = 0; n < 12; n++) {
            assertNull(ShadowDialog.getLatestDialog());
            // Each of the twelve words is new within the round, and no finish dialog appears
            // before the last pick.
            assertTrue(words.add(App.text(main, R.id.slovoView)));
            pick(main, 12, true);
        }
        // From -2, the twelve right picks reach 58.
        assertEquals("58", App.text(main, R.id.lemonView));
        App.finished(main, 58, 65);
    }

    @Test
    public void enigmaChooserRestartsOnCategory() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goEnigma);
        pick(main, 12, false);
        // Chooser row 3 is taken to be the third dictionary, after the favourites row.
        String cat = App.string(main, "SELECT cat FROM slovari LIMIT 1 OFFSET 2");
        chooserRow(main, R.id.showDictionaryBtn, 3).performClick();
        App.idle();
        assertEquals("0", App.text(main, R.id.popytkiView));
        assertEquals(1, App.number(main, "SELECT count(*) FROM slova WHERE slovo = ? AND cat = ?",
                App.text(main, R.id.slovoView), cat));
        // Every one of the twelve buttons shows a translation from the chosen category.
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
        // The three choices are distinct, and one of them is the shown word's translation.
        assertTrue(choices.contains(App.translation(main, App.text(main, R.id.slovoView))));
        pick(main, 3, false);
        assertEquals("-1", App.text(main, R.id.lemonView));
        assertEquals("1", App.text(main, R.id.popytkiView));
        pick(main, 3, true);
        // From -1 a right pick reaches 1, and errors stay at 1.
        assertEquals("1", App.text(main, R.id.lemonView));
        for (int left = 59; left >= 0; left--) {
            App.idleFor(1);
            // The clock drops once a second from 59 to 0.
            assertEquals(String.valueOf(left), App.text(main, R.id.textViewTime));
        }
        assertNull(ShadowDialog.getLatestDialog());
        App.idleFor(1);
        // No dialog appears at 0; one more second finishes the round, adding 1 to the stored 7 to
        // make 8.
        App.finished(main, 1, 8);
    }

    @Test
    public void choosersStartFavouritesOnlyWithEnoughForARound() {
        MainActivity main = App.start();
        App.click(main, R.id.goDictionary);
        // Enigma's round takes 12 words; the Timer's favourites row asks for 11.
        int[][] games = {{R.id.goEnigma, R.id.showDictionaryBtn, 12, 12}, {R.id.goTimer, R.id.showDictionaryBtn2, 3, 11}};
        for (int[] game : games) {
            // selected = (_id < n) marks ids 1 to n-1, one short of what the game needs.
            App.db(main).execSQL("UPDATE slova SET selected = (_id < ?)", new Object[]{game[3]});
            App.click(main, game[0]);
            // A wrong pick leaves an error and a word that must survive the refused pick.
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
                // The clock keeps running after the refusal.
                assertNotEquals("the clock runs on after the refusal", clock, App.text(main, R.id.textViewTime));
            }

            // Marking id n supplies the missing favourite, so the next pick is accepted.
            App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id = ?", new Object[]{game[3]});
            chooserRow(main, game[1], 0).performClick();
            App.idle();
            assertEquals("0", App.text(main, R.id.popytkiView));
            assertEquals(1, App.number(main, "SELECT selected FROM slova WHERE slovo = ?", App.text(main, R.id.slovoView)));
            for (int i = 0; i < game[2]; i++) {
                assertEquals(1, App.number(main, "SELECT count(*) FROM slova WHERE selected = 1 AND perevod = ?",
                        App.text(main, BUTTONS[i])));
            }
            // Going back returns to the section so the next game can be opened.
            main.onBackPressed();
            App.idle();
        }
    }

    @Test
    public void timerGoesOnAfterAPauseAndFinishes() {
        ActivityController<MainActivity> app = App.launch();
        MainActivity main = app.get();
        App.click(main, R.id.goDictionary);
        App.click(main, R.id.goTimer);
        App.idleFor(5);
        int left = Integer.parseInt(App.text(main, R.id.textViewTime));
        app.pause();
        App.idleFor(3);
        app.resume();
        // After three paused seconds the clock shows only one less than before the pause, and it
        // then counts on from there.
        assertEquals(String.valueOf(left - 1), App.text(main, R.id.textViewTime));
        App.idleFor(1);
        assertEquals(String.valueOf(left - 2), App.text(main, R.id.textViewTime));
        // left - 1 more seconds reach 0 with no dialog; the next second finishes with 0 lemons,
        // which leaves the stored total at 0.
        App.idleFor(left - 1);
        assertNull(ShadowDialog.getLatestDialog());
        App.idleFor(1);
        App.finished(main, 0, 0);
    }

    @Test
    public void gamesDrawTheirFirstRoundFromTheUnlearnedWordsLeft() {
        MainActivity main = App.open(R.id.goDictionary);
        // Only the last twelve ids stay unlearned, exactly enough for Enigma's twelve buttons.
        App.db(main).execSQL("UPDATE slova SET learnd = (_id <= (SELECT max(_id) - 12 FROM slova))");
        // Each game with the number of answer buttons it shows; the Builder shows one translation.
        int[][] games = {{R.id.goEnigma, 12}, {R.id.goTimer, 3}, {R.id.goWriter, 3}, {R.id.goBuilder, 0}};
        for (int[] game : games) {
            App.click(main, game[0]);
            // Math.max gives the Builder, with no answer buttons, its one shown translation to
            // check.
            for (int i = 0; i < Math.max(game[1], 1); i++) {
                assertEquals(1, App.number(main, "SELECT count(*) FROM slova WHERE learnd = 0 AND perevod = ?",
                        App.text(main, game[1] == 0 ? R.id.slovoView2 : BUTTONS[i])));
            }
            main.onBackPressed();
            App.idle();
        }
    }

    @Test
    public void choosersRefuseADictionaryTooSmallForARound() {
        MainActivity main = App.open(R.id.goDictionary);
        // Each game's chooser button and the words its round takes, largest first, as food only shrinks.
        int[][] games = {{R.id.goEnigma, R.id.showDictionaryBtn, 12}, {R.id.goTimer, R.id.showDictionaryBtn2, 10},
                {R.id.goWriter, R.id.showDictionaryBtn5, 10}, {R.id.goBuilder, R.id.showDictionaryBtn4, 5}};
        for (int[] game : games) {
            // Moves every food word past the first n-1 into 'words'. With sizes checked largest
            // first, each game's step only shrinks food.
            App.db(main).execSQL("UPDATE slova SET cat = 'words' WHERE cat = 'food' AND _id NOT IN "
                    + "(SELECT _id FROM slova WHERE cat = 'food' LIMIT ?)", new Object[]{game[2] - 1});
            App.click(main, game[0]);
            chooserRow(main, game[1], 2).performClick();
            App.idle();
            assertEquals(" меньше " + game[2] + "!", ShadowToast.getTextOfLatestToast());
            Dialog chooser = ShadowDialog.getLatestDialog();
            assertTrue(chooser.isShowing());
            if (game[0] == R.id.goTimer) {
                String clock = App.text(main, R.id.textViewTime);
                App.idleFor(1);
                assertNotEquals("the clock runs on after the refusal", clock, App.text(main, R.id.textViewTime));
            }
            // Moving one word back gives food exactly n words, so row 2 is accepted and the
            // chooser closes.
            App.db(main).execSQL("UPDATE slova SET cat = 'food' WHERE _id = (SELECT min(_id) FROM slova WHERE cat = 'words')");
            ((LinearLayout) chooser.findViewById(R.id.layoutSlovari)).getChildAt(2).performClick();
            App.idle();
            assertFalse(chooser.isShowing());
            main.onBackPressed();
            App.idle();
        }
    }

    @Test
    public void gameSoundsStartOnlyAPreparedPlayerAfterAPause() {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // As on a device, a call in the wrong state puts the player into its error state.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player[0] = shadow;
        });
        ActivityController<MainActivity> app = App.launch();
        MainActivity main = app.get();
        // The suffix keeps any word from matching a file under sounds/.
        App.db(main).execSQL("UPDATE slova SET slovo = slovo || ' (no sound)'");
        App.click(main, R.id.goDictionary);
        for (int game : new int[]{R.id.goEnigma, R.id.goTimer, R.id.goWriter}) {
            App.click(main, game);
            // Pausing and resuming before the sound tap is the case being tested.
            app.pause().resume();
            App.click(main, R.id.soundLayout);
            // A start call on a player that is not prepared would leave it in ERROR under the
            // emulated behaviour.
            assertNotEquals(ShadowMediaPlayer.State.ERROR, player[0].getState());
            main.onBackPressed();
            App.idle();
        }
    }

    /** Clicks the button with the shown word's translation (right) or another one (wrong). */
    private static void pick(MainActivity main, int count, boolean right) {
        // The right answer is read from the database for the word currently shown.
        String answer = App.translation(main, App.text(main, R.id.slovoView));
        for (int i = 0; i < count; i++) {
            Button b = main.findViewById(BUTTONS[i]);
            // Disabled buttons are skipped, and right chooses between a button that matches the
            // answer and one that does not.
            if (b.isEnabled() && b.getText().toString().equals(answer) == right) {
                b.performClick();
                App.idle();
                return;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " button for " + answer);
    }

    private static android.view.View chooserRow(MainActivity main, int button, int row) {
        // The chooser button is clicked first, so the latest dialog is this game's chooser.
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
