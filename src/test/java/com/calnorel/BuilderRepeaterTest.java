/*
 * Drives the Builder, a spelling game with up to twenty letter buttons and view_button slots, and
 * the Repeater, opened through goWriter with three answer buttons. tap presses the first visible
 * button whose text passes a test. shownWord turns the Builder's shown translation back into its
 * word through the database. The tests trace scores, error counts, remaining-word counts and
 * chooser restarts. App.idleFor(1) stands in for the one-second pause before the next word.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class BuilderRepeaterTest {

    @Test
    public void builderSpellsEachWordFromItsFirstLetterAndAddsTheRoundToLemons() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goBuilder);
        int before = App.number(main, "SELECT lemons FROM settings WHERE _id = 1");
        // A round is four words; the fourth word ends it, so no wait follows that word.
        for (int w = 0; w < 4; w++) {
            String word = shownWord(main);
            if (w == 0) {
                // One wrong letter on the first word sets the error counter to 1.
                tap(main, 20, c -> !c.equals(word.substring(0, 1)));
                assertEquals("1", App.text(main, R.id.popytkiView));
            }
            for (int i = 0; i < word.length(); i++) {
                String letter = word.substring(i, i + 1);
                tap(main, 20, letter::equals);
                // Letter i fills slot view_button(i+1), so the slots spell the word from its first
                // letter.
                assertEquals(word, letter, ((Button) main.findViewById(id(main, "view_button", i))).getText().toString());
            }
            // The slot after the last letter is hidden, which means only as many slots as letters
            // are shown.
            assertEquals(View.GONE, main.findViewById(id(main, "view_button", word.length())).getVisibility());
            if (w < 3) {
                App.idleFor(1);
                // The one error keeps the score 2 below 11 per word. After one word it is 9, and
                // after three it is 31.
                assertEquals(String.valueOf(11 * (w + 1) - 2), App.text(main, R.id.lemonView));
            }
        }
        // Four words give 11 * 4 - 2 = 42, and that amount is added to the stored total.
        App.finished(main, 42, before + 42);
    }

    @Test
    public void builderLeftWithinASecondOfASpelledWordStaysClosed() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goBuilder);
        // String.split("") yields one-character strings, so this spells the whole word. The back
        // press then comes before the one-second pause ends.
        for (String letter : shownWord(main).split("")) tap(main, 20, letter::equals);
        main.onBackPressed();
        App.idleFor(1);
        // goBuilder still showing means the pending next-word step did not reopen the Builder.
        assertTrue(main.findViewById(R.id.goBuilder).isShown());
    }

    @Test
    public void builderChooserStartsANewRoundOnEachPick() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goBuilder);
        // Eleven favourites are enough for the chooser's favourites row to start a round.
        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id <= 11");
        // A spelled word and a wrong letter leave a score and an error on screen before the first pick.
        for (String letter : shownWord(main).split("")) tap(main, 20, letter::equals);
        App.idleFor(1);
        String first = shownWord(main).substring(0, 1);
        tap(main, 20, c -> !c.equals(first));
        tap(main, 20, first::equals);
        for (int pick = 0; pick < 5; pick++) {
            App.click(main, R.id.showDictionaryBtn4);
            App.chooserLists(main, "Тандалгандар");
            ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.layoutSlovari);
            // Picks alternate between the favourites row and the dictionary in row 2. Either way,
            // the new round starts with four words left and zeroed score and errors.
            rows.getChildAt(pick % 2 == 0 ? 0 : 2).performClick();
            App.idle();
            assertEquals("4", App.text(main, R.id.textViewOstatki));
            assertEquals("0", App.text(main, R.id.lemonView));
            assertEquals("0", App.text(main, R.id.popytkiView));
            String word = shownWord(main);
            tap(main, 20, word.substring(0, 1)::equals);
            // The first letter going into slot 1 shows the new word is spelled from its start,
            // with no letters carried over.
            assertEquals(word.substring(0, 1), ((Button) main.findViewById(id(main, "view_button", 0))).getText().toString());
        }
        // A pick in the second after a spelled word starts at 0 and keeps its first word.
        for (String letter : shownWord(main).substring(1).split("")) tap(main, 20, letter::equals);
        App.click(main, R.id.showDictionaryBtn4);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutSlovari)).getChildAt(2).performClick();
        // The word is read before the pause so it can be compared after the pending step has run.
        String word = App.text(main, R.id.slovoView2);
        App.idleFor(1);
        assertEquals("0", App.text(main, R.id.lemonView));
        assertEquals(word, App.text(main, R.id.slovoView2));
    }

    @Test
    public void repeaterChooserStartsEveryWordOfTheNewRoundAtZero() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goWriter);
        // A wrong answer on the first word comes before the right answers.
        String first = App.text(main, R.id.slovoView);
        tap(main, 3, t -> !t.equals(App.translation(main, first)));
        App.idleFor(1);
        // Seven right answers can't all end in learned words, so some word's counter is left above 0.
        for (int i = 0; i < 7; i++) {
            tap(main, 3, App.translation(main, App.text(main, R.id.slovoView))::equals);
            App.idleFor(1);
        }
        App.click(main, R.id.showDictionaryBtn5);
        // The Repeater's chooser titles its favourites row with this exact text.
        App.chooserLists(main, "Тандалганлар");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutSlovari)).getChildAt(2).performClick();
        App.idle();
        assertEquals("0", App.text(main, R.id.lemonView));
        assertEquals("0", App.text(main, R.id.popytkiView));
        // Counts right answers per word in the new round. The remaining count drops only when a
        // word gets its third right answer, which the check inside the loop asserts.
        Map<String, Integer> rights = new HashMap<>();
        while (!"0".equals(App.text(main, R.id.textViewOstatki))) {
            String left = App.text(main, R.id.textViewOstatki);
            String word = App.text(main, R.id.slovoView);
            int count = rights.merge(word, 1, Integer::sum);
            tap(main, 3, App.translation(main, word)::equals);
            App.idleFor(1);
            if (!left.equals(App.text(main, R.id.textViewOstatki))) assertEquals(word, 3, count);
        }
    }

    @Test
    public void repeaterEndsOnceEachOfTenWordsIsAnsweredRightThreeTimes() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goWriter);
        int before = App.number(main, "SELECT lemons FROM settings WHERE _id = 1");
        String first = App.text(main, R.id.slovoView);
        String right = App.translation(main, first);
        // A wrong answer costs 1 lemon, adds 1 error, and leaves the same word on screen.
        tap(main, 3, t -> !t.equals(right));
        App.idleFor(1);
        assertEquals("-1", App.text(main, R.id.lemonView));
        assertEquals("1", App.text(main, R.id.popytkiView));
        assertEquals(first, App.text(main, R.id.slovoView));

        Map<String, Integer> rights = new HashMap<>();
        int answers = 0;
        // The cap of 100 answers stops the loop if no finish dialog ever appears.
        while (ShadowDialog.getLatestDialog() == null && answers < 100) {
            String word = App.text(main, R.id.slovoView);
            // A word shown a fourth time would mean it came back after being learned.
            assertTrue(word + " shown after it was learned", rights.merge(word, 1, Integer::sum) <= 3);
            tap(main, 3, App.translation(main, word)::equals);
            App.idleFor(1);
            answers++;
        }
        // Ten words times three right answers each is 30.
        assertEquals(30, answers);
        assertEquals(10, rights.size());
        // 59 is the -1 from the wrong answer plus 60 for the thirty right answers.
        Dialog finish = App.finished(main, 59, before + 59);

        // The finish dialog's button starts a new round with all ten words left.
        finish.findViewById(R.id.imageButton2).performClick();
        App.idle();
        assertEquals("10", App.text(main, R.id.textViewOstatki));
    }

    @Test
    public void repeaterChooserNeedsElevenFavouritesAndRestartsOnTheChosenDictionary() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goWriter);
        // The chooser is opened before the favourites are marked, so its check must read the count
        // at the moment of the click.
        App.click(main, R.id.showDictionaryBtn5);
        Dialog chooser = ShadowDialog.getLatestDialog();
        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id <= 10");
        chooser.findViewById(601100).performClick();
        App.idle();
        // With ten favourites the click is refused with a toast, and the chooser stays open.
        assertEquals(" меньше 11!", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isShowing());

        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id = 11");
        chooser.findViewById(601100).performClick();
        App.idle();
        assertFalse(chooser.isShowing());
        // With an eleventh favourite the chooser closes, and the first word shown is a favourite.
        assertEquals(1, App.number(main, "SELECT selected FROM slova WHERE slovo = ?", App.text(main, R.id.slovoView)));

        App.click(main, R.id.showDictionaryBtn5);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutSlovari)).getChildAt(2).performClick();
        App.idle();
        // Row 2 is the dictionary whose words have category food.
        assertEquals("food", App.string(main, "SELECT cat FROM slova WHERE slovo = ?", App.text(main, R.id.slovoView)));
    }



    /** The word whose translation the Builder shows. */
    private static String shownWord(MainActivity main) {
        // Takes the first word stored with the shown translation.
        return App.string(main, "SELECT slovo FROM slova WHERE perevod = ?", App.text(main, R.id.slovoView2));
    }

    private static int id(Context context, String name, int index) {
        // index counts from 0 and the view ids from 1: index 0 with "button" names button1.
        return context.getResources().getIdentifier(name + (index + 1), "id", context.getPackageName());
    }

    /** Taps the first shown button among button1..buttonN whose text passes the test. */
    private static void tap(MainActivity main, int count, Predicate<String> which) {
        for (int i = 0; i < count; i++) {
            Button b = main.findViewById(id(main, "button", i));
            // Hidden buttons are skipped, so letters already used or unused slots are never
            // matched.
            if (b.getVisibility() == View.VISIBLE && which.test(b.getText().toString())) {
                b.performClick();
                App.idle();
                return;
            }
        }
        // Failing here keeps a test from silently skipping a step when no button matches.
        throw new AssertionError("no button to tap");
    }
}
