/*
 * Tests the dictionary screens: the tile list, the word list of a dictionary, the favourites and
 * learned lists, and the star that marks favourites up to a limit of 300. open taps every tile
 * whose title belongs to the given category and returns the shown word rows. assertWords compares
 * those rows and the word count with a query in query order. button finds a row's child by type,
 * because the app renumbers those children. MediaPlayer and file descriptors are routed through
 * Robolectric shadows so the played sound can be compared with an asset.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.varunest.sparkbutton.SparkButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @Test
    public void tilesNewFirstColouredWithTeasersOpenTheirWords() {
        MainActivity main = App.open(R.id.goDictionary);
        // 29 dictionaries take the seven colours round more than four times.
        App.db(main).execSQL("INSERT INTO slovari SELECT _id + 15, title || ' 2', ur, cat, 0 FROM slovari WHERE _id <= 14");
        // Tiles are built when the list opens, so the rows inserted before this click are
        // included.
        App.click(main, R.id.goSlovari);
        LinearLayout tiles = main.findViewById(R.id.titlesLayout);
        assertEquals(App.number(main, "SELECT count(*) FROM slovari"), tiles.getChildCount());
        int lastNew = 1;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            int isNew = App.number(main, "SELECT its_new FROM slovari WHERE title = ?", App.text(tile, R.id.slovarTitle));
            // its_new never rises along the list, so new dictionaries come first.
            assertTrue(isNew <= lastNew);
            lastNew = isNew;
            // Colours cycle by position: tile 0 uses slovar1, tile 6 uses slovar7, and tile 7 uses
            // slovar1 again.
            int color = main.getResources().getIdentifier("slovar" + (i % 7 + 1), "color", main.getPackageName());
            assertEquals(main.getColor(color), ((ColorDrawable) tile.getBackground()).getColor());
            assertNotNull(((ImageView) tile.findViewById(R.id.slovarTizer)).getDrawable());
        }
        // The copied rows carry its_new 0, so the list ends on a tile that is not new.
        assertEquals(0, lastNew);

        String title = App.text(tiles.getChildAt(1), R.id.slovarTitle);
        tiles.getChildAt(1).performClick();
        App.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_conteiner) instanceof SlovaViewFragment);
        assertEquals(title, main.getTitle().toString());
        // The word count shown is the number of words in the tapped dictionary's category.
        assertEquals(App.number(main, "SELECT count(*) FROM slova WHERE cat = (SELECT cat FROM slovari WHERE title = ?)",
                title) + "", App.text(main, R.id.allWordsView));
    }

    @Test
    public void wordListShowsWordsCountsAndPlaysTheWord() throws Exception {
        MainActivity main = App.open(R.id.goDictionary, R.id.goSlovari);
        // Two food words become favourites, which the word list shows as 2.
        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id IN (SELECT _id FROM slova WHERE cat = ? LIMIT 2)",
                new Object[]{"food"});
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the app creates, so its data source and state can be checked.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // Each file descriptor becomes "asset@" plus its offset, so the test can build an equal
        // DataSource from the asset it opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        LinearLayout rows = open(main, "food");
        assertEquals("2", App.text(main, R.id.favoriteView));
        String[] words = assertWords(main, rows, "cat = 'food'");

        for (int i = 1; i <= 2; i++) {
            // Not closed: close() needs java.io opened to Robolectric on Java 17.
            AssetFileDescriptor fd = main.getAssets().openFd("sounds/" + words[i] + ".mp3");
            DataSource sound = DataSource.toDataSource("asset@" + fd.getStartOffset());
            // Registering a 1000 ms duration lets the shadow player prepare and play this source.
            ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
            View row = rows.getChildAt(i);
            (i == 1 ? row : button(row, ImageButton.class)).performClick();
            assertEquals(sound, shadowOf(player[0]).getDataSource());
            assertTrue(player[0].isPlaying());
        }
    }

    @Test
    public void favouritesAndLearnedListThoseOfAllCategoriesAndCountTheirFavourites() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goSlovari);
        // Every 40th id becomes a favourite and every 60th learned, so the learned favourites are
        // the multiples of 120.
        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id % ? = 0", new Object[]{40});
        App.db(main).execSQL("UPDATE slova SET learnd = 1 WHERE _id % ? = 0", new Object[]{60});
        LinearLayout favourites = open(main, "3_selected");
        assertWords(main, favourites, "selected = 1");
        String count = "SELECT count(*) FROM slova WHERE selected = 1";
        assertEquals(App.string(main, count), App.text(main, R.id.favoriteView));
        button(favourites.getChildAt(0), SparkButton.class).performClick();
        // Tapping the star in the favourites list keeps the shown count equal to the stored count.
        assertEquals(App.string(main, count), App.text(main, R.id.favoriteView));
        main.onBackPressed();
        App.idle();
        assertWords(main, open(main, "3_learned"), "learnd = 1");
        // In the learned list, the count is the number of favourites among learned words.
        assertEquals(App.string(main, count + " AND learnd = 1"), App.text(main, R.id.favoriteView));
    }

    @Test
    public void starTogglesSelectedUntil300WordsAreSelected() {
        MainActivity main = App.open(R.id.goDictionary, R.id.goSlovari);
        // 299 favourites outside animals means the first animal's star makes 300.
        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id IN (SELECT _id FROM slova WHERE cat <> ? LIMIT ?)",
                new Object[]{"animals", 299});
        View star = button(open(main, "animals").getChildAt(0), SparkButton.class);
        String sql = "SELECT selected FROM slova WHERE _id = (SELECT min(_id) FROM slova WHERE cat = 'animals')";

        star.performClick();
        assertEquals(1, App.number(main, sql));
        assertEquals("1", App.text(main, R.id.favoriteView));
        assertEquals("тандалгандар + 1", ShadowToast.getTextOfLatestToast());
        star.performClick();
        assertEquals(0, App.number(main, sql));
        assertEquals("0", App.text(main, R.id.favoriteView));
        assertEquals("тандалгандар - 1", ShadowToast.getTextOfLatestToast());

        // One more favourite outside animals brings the total to 300, so the star is refused and
        // the word stays unselected.
        App.db(main).execSQL("UPDATE slova SET selected = 1 WHERE _id = (SELECT max(_id) FROM slova WHERE cat <> ? AND selected = 0)",
                new Object[]{"animals"});
        star.performClick();
        assertEquals(0, App.number(main, sql));
        assertEquals("Максимум 300 соз", ShadowToast.getTextOfLatestToast());
    }


    /** Taps the tile of the dictionary with this cat and returns the word rows shown. */
    private static LinearLayout open(MainActivity main, String cat) {
        LinearLayout tiles = main.findViewById(R.id.titlesLayout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Every tile whose title belongs to cat is tapped, and idle runs only after the loop.
            // If no tile matches, nothing opens.
            if (App.number(main, "SELECT count(*) FROM slovari WHERE cat = ? AND title = ?", cat,
                    App.text(tile, R.id.slovarTitle)) == 1) {
                tile.performClick();
            }
        }
        App.idle();
        return main.findViewById(R.id.mainLinerLayout);
    }

    /** Rows and word count match the words the query selects. */
    private static String[] assertWords(MainActivity main, LinearLayout rows, String where) {
        // The caller's text is joined into the SQL, and rows are assumed to follow the query's
        // order.
        try (Cursor c = App.db(main).rawQuery("SELECT slovo, perevod FROM slova WHERE " + where, null)) {
            assertEquals(c.getCount(), rows.getChildCount());
            assertEquals(c.getCount() + "", App.text(main, R.id.allWordsView));
            String[] words = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                words[i] = c.getString(0);
                // Each row shows its word followed by " — ".
                assertEquals(words[i] + " — ", App.text(rows.getChildAt(i), R.id.slovoText));
                assertEquals(c.getString(1), App.text(rows.getChildAt(i), R.id.textPerevod));
            }
            return words;
        }
    }

    /** The app gives the row's sound and star buttons new ids. */
    private static View button(View row, Class<?> type) {
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (type.isInstance(((ViewGroup) row).getChildAt(i))) {
                // The first child of the given type is returned; when none exists, the error names
                // the type.
                return ((ViewGroup) row).getChildAt(i);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

}
