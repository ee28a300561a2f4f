package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does and reads its database, for the tests. */
final class App {

    private App() {
    }

    /** SplashScreen copies words.db and starts MainActivity, which is then created and shown. */
    static MainActivity start() {
        return launch().get();
    }

    /** As start(), keeping the controller that moves MainActivity through its lifecycle. */
    static ActivityController<MainActivity> launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Starts the app and clicks the given cards in turn, as a user opens a screen. */
    static MainActivity open(int... cards) {
        MainActivity main = start();
        for (int card : cards) {
            click(main, card);
        }
        return main;
    }

    /** Clicks a view of the main screen or a section, then runs what the click posted. */
    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static SQLiteDatabase db(Context context) {
        return new DbHelper(context).getWritableDatabase();
    }

    /** The first column of the first row of a query, as an int. */
    static int number(Context context, String sql, String... args) {
        return Integer.parseInt(string(context, sql, args));
    }

    /** The first column of the first row of a query. */
    static String string(Context context, String sql, String... args) {
        try (Cursor c = db(context).rawQuery(sql, args)) {
            if (!c.moveToFirst()) throw new AssertionError("no row: " + sql);
            return c.getString(0);
        }
    }

    static String translation(Context context, String slovo) {
        return string(context, "SELECT perevod FROM slova WHERE slovo = ?", slovo);
    }

    /** Asserts that a round's finish dialog shows its lemons and that the stored total is updated. */
    static Dialog finished(Context context, int roundLemons, int storedLemons) {
        Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue(finish.isShowing());
        assertEquals(String.valueOf(roundLemons), ((TextView) finish.findViewById(R.id.lems)).getText().toString());
        assertEquals(storedLemons, number(context, "SELECT lemons FROM settings WHERE _id = 1"));
        return finish;
    }

    /** Asserts that the open game chooser lists its favourites row, then each dictionary below level 3. */
    static void chooserLists(Context context, String favourites) {
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.layoutSlovari);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The choosers renumber each title view, so it is read as its row's first child.
            titles.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        List<String> expected = new ArrayList<>(List.of(favourites));
        try (Cursor c = db(context).rawQuery("SELECT title FROM slovari WHERE ur < 3 ORDER BY _id", null)) {
            while (c.moveToNext()) expected.add(c.getString(0));
        }
        assertEquals(expected, titles);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
