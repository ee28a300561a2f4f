/*
 * Robolectric tests that drive the grammar screens through their views and check the results
 * against the grammar table in the app's own database. Each test starts MainActivity with
 * App.start and often sets its_selected directly through App.db. It then clicks cards, rows and
 * star buttons, and asserts on the fragment in main_conteiner, the row titles, the asset URL the
 * WebView loaded and the stored flags. Expected titles come from the database rather than
 * literals, so the tests follow whatever data ships. The helpers at the end locate the shown
 * fragment, a row's title and a row's star.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.varunest.sparkbutton.SparkButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {

    /**
     * Reads one topic's flag; callers pass the _id as a string argument and compare the result as
     * an int.
     */
    private static final String SELECTED = "SELECT its_selected FROM grammar WHERE _id = ?";

    @Test
    public void grammarHomeListsFavouritesAndRowOpensTopicInWebFragment() {
        MainActivity main = App.start();
        ContentValues cv = new ContentValues();
        cv.put("its_selected", 1);
        // Flags only topics 3 and 5, so the favourites list must show exactly two rows, in id
        // order.
        App.db(main).update("grammar", cv, "_id IN (3, 5)", null);
        App.click(main, R.id.goGrammar);

        Fragment home = shown(main);
        assertTrue(home instanceof FragmentGrammarFav);
        ViewGroup rows = home.requireView().findViewById(R.id.titlesLayout);
        assertEquals(2, rows.getChildCount());
        assertEquals(App.string(main, "SELECT title FROM grammar WHERE _id = ?", String.valueOf(3)), rowTitle(rows, 0));
        assertEquals(App.string(main, "SELECT title FROM grammar WHERE _id = ?", String.valueOf(5)), rowTitle(rows, 1));
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.allTemaGrammar).getVisibility());

        rows.getChildAt(0).performClick();
        // Lets the fragment transaction started by the row click run before shown reads the
        // container.
        App.idle();
        Fragment web = shown(main);
        assertTrue(web instanceof WebFragment);
        assertEquals(App.string(main, "SELECT title FROM grammar WHERE _id = ?", String.valueOf(3)), main.getTitle().toString());
        WebView page = web.requireView().findViewById(R.id.webView);
        // Row 0 holds topic 3, so the page loaded is index_3.html.
        assertEquals("file:///android_asset/grammar/index_3.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void allTopicsListEveryTopicWithStarAndRowOpensGrammarActivity() {
        MainActivity main = App.start();
        ViewGroup rows = allTopics(main);
        // The loop assumes ids run from 1 to the count without gaps, with row i showing id i + 1.
        int topics = App.number(main, "SELECT COUNT(*) FROM grammar");
        assertEquals(topics, rows.getChildCount());
        for (int i = 0; i < topics; i++) {
            assertEquals(App.string(main, "SELECT title FROM grammar WHERE _id = ?", String.valueOf(i + 1)), rowTitle(rows, i));
            assertTrue(star(rows, i) instanceof SparkButton);
        }
        rows.getChildAt(topics - 1).performClick();
        // No fragment is swapped here; the click starts GrammarActivity, and its intent is taken
        // from the shadow's queue.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GrammarActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grammarActivityShowsStoredTopicAndStarTogglesItsSelected() throws Exception {
        MainActivity main = App.start();
        // The fourth row is topic 4, hence its title and index_4.html below.
        allTopics(main).getChildAt(3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Builds the lesson from the captured intent so it receives whatever extras the list put
        // in it.
        GrammarActivity lesson = Robolectric.buildActivity(GrammarActivity.class, next).setup().get();

        assertEquals(App.string(main, "SELECT title FROM grammar WHERE _id = ?", String.valueOf(4)), lesson.getTitle().toString());
        WebView page = lesson.findViewById(R.id.webView);
        assertEquals("file:///android_asset/grammar/index_4.html", shadowOf(page).getLastLoadedUrl());
        // AssetManager.open throws if index_4.html is absent, which fails the test.
        lesson.getAssets().open("grammar/index_4.html").close();
        // Two clicks of the same menu item: the first stores 1, the second stores 0 again.
        shadowOf(lesson).clickMenuItem(R.id.do_selected);
        assertEquals(1, App.number(main, SELECTED, "4"));
        shadowOf(lesson).clickMenuItem(R.id.do_selected);
        assertEquals(0, App.number(main, SELECTED, "4"));
    }

    @Test
    public void starsOfBothListsFlagTopicOnlyBelow30FlaggedAndUnstarClearsIt() {
        MainActivity main = App.start();
        // Adds ids 9 to 31 unflagged; the count of 31 asserted below then requires ids 1 to 8 to
        // exist already.
        for (int id = 9; id <= 31; id++) {
            App.db(main).execSQL("INSERT INTO grammar VALUES (?, ?, 0)", new Object[]{id, "Topic " + id});
        }
        // The favourites list and the all-topics list are expected to show different refusal
        // texts, indexed by pass.
        String[] refusals = {main.getString(R.string.max_30_gramar), "Максимум 30 соз"};
        for (int list = 0; list < 2; list++) {
            // Each pass starts with all 31 topics flagged, so the star clicks below walk the count
            // 31, 30, 29, 30, and the last click is refused.
            App.db(main).execSQL("UPDATE grammar SET its_selected = 1");
            ViewGroup rows;
            if (list == 0) {
                App.click(main, R.id.goGrammar);
                rows = shown(main).requireView().findViewById(R.id.titlesLayout);
            } else {
                rows = allTopics(main);
            }
            assertEquals(31, rows.getChildCount());

            star(rows, 0).performClick();   // un-star: 30 flagged
            assertEquals(0, App.number(main, SELECTED, "1"));
            star(rows, 1).performClick();   // un-star: 29 flagged
            star(rows, 0).performClick();   // 29 flagged: accepted
            assertEquals(1, App.number(main, SELECTED, "1"));
            star(rows, 1).performClick();   // 30 flagged: refused
            assertEquals(refusals[list], ShadowToast.getTextOfLatestToast());
            assertEquals(0, App.number(main, SELECTED, "2"));
            // The refused click leaves the total at 30, so a star is accepted only while fewer
            // than 30 topics are flagged.
            assertEquals(30, App.number(main, "SELECT COUNT(*) FROM grammar WHERE its_selected = 1"));
            // Returns to the cards, so the second pass can open its list from the main screen
            // again.
            main.onBackPressed();
            App.idle();
        }
    }

    @Test
    public void allTopicsListShowsTheFlagsALessonChangedOnReturn() {
        // A controller is kept so MainActivity can be stopped while the lesson runs and restarted
        // afterwards.
        ActivityController<MainActivity> back = App.launch();
        MainActivity main = back.get();
        App.db(main).execSQL("UPDATE grammar SET its_selected = 1 WHERE _id <= 2");
        ViewGroup rows = allTopics(main);
        View list = shown(main).requireView();
        // Inside the all-topics fragment this view shows the flagged count: 2 after flagging ids 1
        // and 2.
        assertEquals("2", App.text(list, R.id.allLemonsView));
        rows.getChildAt(3).performClick();
        back.pause().stop();
        Intent next = shadowOf(main).getNextStartedActivity();
        GrammarActivity lesson = Robolectric.buildActivity(GrammarActivity.class, next).setup().get();
        shadowOf(lesson).clickMenuItem(R.id.do_selected);
        lesson.finish();
        // Restarting on the same views must refresh them: the lesson's star raises the count to 3.
        back.restart().start().resume();
        App.idle();

        assertEquals("3", App.text(list, R.id.allLemonsView));
        // The click is expected to clear the flag the lesson set, dropping the count back to 2.
        star(rows, 3).performClick();
        assertEquals(0, App.number(main, SELECTED, "4"));
        assertEquals("2", App.text(list, R.id.allLemonsView));
    }

    /**
     * The all-topics list is reached only through the favourites home and its allTemaGrammar
     * button.
     */
    private static ViewGroup allTopics(MainActivity main) {
        App.click(main, R.id.goGrammar);
        shown(main).requireView().findViewById(R.id.allTemaGrammar).performClick();
        App.idle();
        Fragment all = shown(main);
        assertTrue(all instanceof FragmentGrammar);
        return all.requireView().findViewById(R.id.titlesLayout);
    }

    private static Fragment shown(MainActivity main) {
        // Returns null when the container is empty.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_conteiner);
    }

    private static String rowTitle(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.titleGramar)).getText().toString();
    }

    private static View star(ViewGroup rows, int i) {
        // Depends on the row layout placing the star as its third child.
        return ((ViewGroup) rows.getChildAt(i)).getChildAt(2);
    }

}
