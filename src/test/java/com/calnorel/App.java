package com.calnorel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts the app as Android does and reads its database, for the tests. */
final class App {

    private App() {
    }

    /** SplashScreen copies words.db and starts MainActivity, which is then created and shown. */
    static MainActivity start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
        try (Cursor c = db(context).rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
