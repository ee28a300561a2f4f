/*
 * Robolectric tests of the phrasebook: the topic list, a topic's phrase rows, their sound, copy
 * and star buttons, and GameActivity's quiz rounds, clock and topic chooser. Each test opens
 * MainActivity through App.open with the phrasebook card and a second button, then edits the frazy
 * and settings tables with SQL to set up the case. Game tests build GameActivity from the intent
 * MainActivity queued, so the game gets the extras that screen set. Phrase rows and topic rows are
 * looked up by the fixed view ids the screens give them, such as 6000, 6001 and 5000.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

    @Test
    public void topicsWithTeasersOpenPhrasesWithLearnedIcon() {
        MainActivity main = App.open(R.id.goPhrashebook, R.id.goTems);
        // _id 9 gets 14 - 9 = 5, and _id 10 gets 4; the icons asserted below depend on this split.
        App.db(main).execSQL("UPDATE frazy SET learnd = 14 - _id WHERE _id IN (9, 10)"); // 5 and 4
        ViewGroup titles = main.findViewById(R.id.titlesLayout);
        assertEquals(App.number(main, "SELECT COUNT(*) FROM razgovornik"), titles.getChildCount());
        // The second topic row's title is checked against a literal.
        assertEquals("Таанышуу", App.text(titles.getChildAt(1), R.id.razTitle));
        for (int i = 0; i < titles.getChildCount(); i++) {
            // Every topic row must have a background image.
            assertNotNull(((ImageView) titles.getChildAt(i).findViewById(R.id.imageBG)).getDrawable());
        }
        // The view with id 6001 opens a topic whose phrase count shows 8; its rows then carry ids
        // 6000 and 6001.
        App.click(main, 6001);
        assertEquals("8", App.text(main, R.id.allWordsView));
        View first = main.findViewById(6000);
        assertEquals("What is your name?", App.text(first, R.id.mFraza));
        assertEquals("Как вас зовут?", App.text(first, R.id.mPerevod));
        // learnd 5 must show the yellow learned icon, while learnd 4 shows none.
        ImageView learned = first.findViewById(R.id.imgLearned1);
        assertEquals(R.drawable.ic_learned_yellow, shadowOf(learned.getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) main.findViewById(6001).findViewById(R.id.imgLearned1)).getDrawable());
    }

    @Test
    public void phrasePlaysSoundAndCopies() throws Exception {
        // Maps each asset file descriptor to an "asset@" + offset string, so the player's source
        // can be matched to an asset by its start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the app creates, for the assertions after the click.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        MainActivity main = openTopic2();
        AssetFileDescriptor afd = main.getAssets().openFd("sounds_raz/t2_2.mp3");
        DataSource expected = DataSource.toDataSource("asset@" + afd.getStartOffset());
        // ShadowMediaPlayer needs media info registered for a source before it can prepare it;
        // this gives a 1000 ms clip.
        ShadowMediaPlayer.addMediaInfo(expected, new ShadowMediaPlayer.MediaInfo(1000, 0));
        View row = main.findViewById(6001);
        row.findViewById(R.id.speackBtn).performClick();
        // The speak button of row 6001 must load sounds_raz/t2_2.mp3 and start it.
        assertEquals(expected, player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        row.findViewById(R.id.copyBtn).performClick();
        ClipboardManager clip = main.getSystemService(ClipboardManager.class);
        assertEquals("My name is Aibek.", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copyed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starTogglesSelectedUnder300() {
        MainActivity main = openTopic2();
        // The recursive count runs i from 1000 to 1298, which adds 299 rows flagged in another
        // category.
        App.db(main).execSQL("WITH RECURSIVE n(i) AS (SELECT 1000 UNION ALL SELECT i + 1 FROM n WHERE i < 1298) "
                + "INSERT INTO frazy SELECT i, 'x', 'y', 't', 'other', 1, 0 FROM n"); // 299 favourites elsewhere
        // View 5000 is the star in a phrase row; starring phrase 9 brings the total to 300 and is
        // accepted.
        main.findViewById(6000).findViewById(5000).performClick();
        assertEquals(1, App.number(main, "SELECT selected FROM frazy WHERE _id = 9"));
        // favoriteView shows 1, not 300, so it counts only this topic's favourites.
        assertEquals("1", App.text(main, R.id.favoriteView));
        main.findViewById(6001).findViewById(5000).performClick();
        // At 300 flagged the next star is refused, so starring needs fewer than 300.
        assertEquals("Максимум 300 соз", ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.number(main, "SELECT selected FROM frazy WHERE _id = 10"));
        // Un-starring is not limited and brings the topic count back to 0.
        main.findViewById(6000).findViewById(5000).performClick();
        assertEquals(0, App.number(main, "SELECT selected FROM frazy WHERE _id = 9"));
        assertEquals("0", App.text(main, R.id.favoriteView));
    }

    @Test
    public void roundOfFiveRaisesLowersLearndTimesOutAddsLemons() {
        MainActivity main = App.open(R.id.goPhrashebook, R.id.go5x3);
        // Even ids get learnd 5 and odd ids get 4.
        App.db(main).execSQL("UPDATE frazy SET learnd = 5 - _id % 2"); // 5 or 4
        App.db(main).execSQL("UPDATE settings SET lemons = 10");
        GameActivity game = game(main);
        // The mode that screen starts has a third answer button.
        assertNotNull(game.findViewById(R.id.gameBtn_3)); // mode 0
        game.findViewById(R.id.imageButtonStart).performClick();
        App.idle();
        String learnd = "SELECT learnd FROM frazy WHERE slovo = ?", lemons = "SELECT lemons FROM settings";
        // Four phrases: the first answered right, the next three wrong.
        for (int w = 0; w < 4; w++) { // first right, then wrong
            String shown = App.text(game, R.id.slovoMainView);
            int before = App.number(game, learnd, shown);
            for (int id : new int[]{R.id.gameBtn_1, R.id.gameBtn_2, R.id.gameBtn_3}) {
                String sql = "SELECT COUNT(*) FROM frazy WHERE slovo = ? AND perevod = ?";
                // Clicks the button holding the real translation when w is 0, and otherwise the
                // first button holding a wrong one.
                if ((App.number(game, sql, shown, App.text(game, id)) == 1) == (w == 0)) {
                    game.findViewById(id).performClick();
                    break;
                }
            }
            // A right answer adds 1; a wrong one subtracts 1 only above 4, so 5 becomes 4 and 4
            // stays 4.
            assertEquals(w == 0 ? before + 1 : before > 4 ? before - 1 : before, App.number(game, learnd, shown));
            // One second passes before the next phrase is read.
            App.idleFor(1);
        }
        App.idleFor(19); // the fifth phrase is left unanswered
        assertEquals(10, App.number(game, lemons));
        App.idleFor(4);
        // The expected total after the round ends is 10 + 5 - 4 * 2 = 7.
        assertEquals(10 + 5 - 4 * 2, App.number(game, lemons));
    }

    @Test
    public void clockAndBackgroundStoredPerMode() {
        MainActivity main = App.open(R.id.goPhrashebook, R.id.go5x2);
        // The clock for this mode starts from 125 seconds with background 3.
        App.db(main).execSQL("UPDATE settings SET time_game2 = 125, game2_bg = 3");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GameActivity game = controller.get();
        assertEquals(View.VISIBLE, game.findViewById(R.id.chaked4).getVisibility());
        // setup's resume already counts one second: 125 becomes 126, shown as 2:06.
        assertEquals("2:06", App.text(game, R.id.gameTimer));
        App.idleFor(2);
        // A pause shorter than a tick: the resume counts one second, and only one clock runs on.
        controller.pause().resume();
        App.idleFor(2);
        // Traced: 126, plus 2 idle seconds is 128, plus 1 for the resume is 129, plus 2 is 131,
        // shown as 2:11.
        assertEquals("2:11", App.text(game, R.id.gameTimer));
        game.findViewById(R.id.bgButton).performClick();
        // Only this mode's columns change: time 131 and background 1, while the other modes' time
        // and background columns stay 0.
        assertEquals("131 1 0 0 0 0", App.db(game).compileStatement("SELECT time_game2||' '||game2_bg||' '||time_game1"
                + "||' '||time_game3||' '||game1_bg||' '||game3_bg FROM settings").simpleQueryForString());
    }

    @Test
    public void chooserRestartsOnTopicFavouritesNeedSix() {
        GameActivity game = game(App.open(R.id.goPhrashebook, R.id.go5x1));
        // Five favourites; the chooser entry with id 601100 must refuse them with a toast and
        // start nothing.
        App.db(game).execSQL("UPDATE frazy SET selected = 1 WHERE _id <= 5");
        game.findViewById(R.id.imageButtonChange).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(601100).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("6 дан аз!"));
        assertNull(shadowOf(game).getNextStartedActivity());
        App.db(game).execSQL("UPDATE frazy SET selected = 1 WHERE _id = 6");
        dialog.findViewById(601100).performClick();
        // With a sixth favourite the same entry starts a game with the category "selected".
        assertEquals("selected", shadowOf(game).getNextStartedActivity().getStringExtra("cat"));
        ((ViewGroup) dialog.findViewById(R.id.layoutSlovari)).getChildAt(2).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals("title_2", next.getStringExtra("cat"));
        GameActivity topic = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        assertEquals("Таанышуу", App.text(topic, R.id.slovarTitle));
        assertNotNull(topic.findViewById(R.id.gameImgBtn_1));
        // Drops the first two characters of the slovo_3 text and keeps the part before " - " as
        // the word, which must belong to title_2.
        String word = App.text(topic, R.id.slovo_3).substring(2).split(" - ")[0];
        assertEquals(1, App.number(topic, "SELECT COUNT(*) FROM frazy WHERE cat = 'title_2' AND slovo = ?", word));
    }

    private static MainActivity openTopic2() {
        MainActivity main = App.open(R.id.goPhrashebook, R.id.goTems);
        App.click(main, 6001);
        return main;
    }


    /**
     * Consumes the oldest intent MainActivity queued and runs GameActivity's full setup on it.
     */
    private static GameActivity game(MainActivity main) {
        return Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }


}
