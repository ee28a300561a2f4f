/*
 * Robolectric tests of MainActivity's main screen: the cards, the timers, the rating counter, the
 * daily alarm and the menus. State lives in row _id 1 of the settings table, which the get and set
 * helpers read and write between launches to steer what the next App.start sees. Delays are driven
 * with App.idleFor, checking each timed effect one second before and at ten seconds. Outgoing
 * intents are checked through the shadow's queue of started activities: assertOpens expects
 * ACTION_VIEW and assertShares expects a chooser wrapping ACTION_SEND.
 */
package com.calnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void cardsOpenSectionsAndBackShowsCards() {
        MainActivity main = App.start();
        FragmentManager fm = main.getSupportFragmentManager();
        // cards and sections are parallel arrays: the card at index i must show the fragment class
        // at index i.
        int[] cards = {R.id.goGrammar, R.id.goPhrashebook, R.id.goDictionary, R.id.goDostijenia, R.id.goRateapp};
        Class<?>[] sections = {FragmentGrammarFav.class, RazgovornikFragment.class, FragmentSlovari.class,
                DostijeniaFragment.class, HelpFragment.class};
        for (int i = 0; i < cards.length; i++) {
            App.click(main, cards[i]);
            assertEquals(sections[i], fm.findFragmentById(R.id.main_conteiner).getClass());
            // Each card adds one back-stack entry, and one back press empties the container.
            assertEquals(1, fm.getBackStackEntryCount());
            main.onBackPressed();
            App.idle();
            assertEquals(0, fm.getBackStackEntryCount());
            assertNull(fm.findFragmentById(R.id.main_conteiner));
        }
    }

    @Test
    public void lemonCounterRefreshesEvery10s() {
        MainActivity main = App.start();
        TextView lemons = main.findViewById(R.id.allLemonsView);
        // Two distinct values, so the second change proves the refresh repeats and did not run
        // once.
        for (int n : new int[]{77, 78}) {
            String before = lemons.getText().toString();
            set(main, "lemons", n);
            // Text still unchanged at 9 seconds and changed at 10 bounds the refresh period to ten
            // seconds.
            App.idleFor(9);
            assertEquals(before, lemons.getText().toString());
            App.idleFor(1);
            assertEquals("" + n, lemons.getText().toString());
        }
    }

    @Test
    public void rateUsCountsEachNewDayOnce() {
        // Read before the launch, since the first start stores this day-of-year.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        MainActivity main = App.start();
        assertEquals(1, get(main, "rate_us"));
        assertEquals(today, get(main, "day"));
        // A second start on the same day leaves the count at 1.
        App.start();
        assertEquals(1, get(main, "rate_us"));
        set(main, "day", today % 365 + 1);
        App.start();
        assertEquals(2, get(main, "rate_us"));
        assertEquals(today, get(main, "day"));
    }

    @Test
    public void rateDialogAfter10sOnCounts2And15And30() {
        MainActivity main = App.start();
        // The stored day already equals today, so each start keeps the count just set: 3 shows no
        // dialog, while 2, 15 and 30 each add one.
        for (int n : new int[]{3, 2, 15, 30}) {
            int shown = ShadowDialog.getShownDialogs().size();
            set(main, "rate_us", n);
            main = App.start();
            App.idleFor(9);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            App.idleFor(1);
            assertEquals(n == 3 ? shown : shown + 1, ShadowDialog.getShownDialogs().size());
            if (n != 3) {
                // The dialog's imOK button must open the app_id link.
                ShadowDialog.getLatestDialog().findViewById(R.id.imOK).performClick();
                assertOpens(main, R.string.app_id);
            }
        }
        // Closed within the 10 seconds, the activity shows no dialog.
        set(main, "rate_us", 2);
        // A dialog scheduled by this launch is dropped if the activity is destroyed before its ten
        // seconds pass.
        ActivityController<MainActivity> closed = App.launch();
        int shown = ShadowDialog.getShownDialogs().size();
        closed.pause().stop().destroy();
        App.idleFor(10);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dailyReminderAt1830OpensApp() {
        MainActivity main = App.start();
        // onCreate schedules it only before 18:00 (real clock); later, make the call an earlier launch made.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18) {
            main.notifyForUser();
        }
        AlarmManager am = main.getSystemService(AlarmManager.class);
        // Exactly one alarm, whichever branch above scheduled it.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        var alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent goes to AlarmReceiver; firing it must post a notification
        // whose tap intent opens SplashScreen.
        assertTarget(AlarmReceiver.class, alarm.operation);

        shadowOf(am).fireAlarm(alarm);
        App.idle();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertTarget(SplashScreen.class, shadowOf(nm).getAllNotifications().get(0).contentIntent);
    }

    @Test
    public void contactMenuCopiesAndRates() {
        MainActivity main = App.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ClipboardManager clip = main.getSystemService(ClipboardManager.class);
        // Parallel arrays: each copy button must put the string at the same index on the
        // clipboard.
        int[] buttons = {R.id.copyEmailBtn, R.id.copyTelegramBtn};
        int[] texts = {R.string.email, R.string.smartisoft_site};
        for (int i = 0; i < 2; i++) {
            // Clears earlier toasts so the check reads the toast from this click.
            ShadowToast.reset();
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(main.getString(texts[i]), clip.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(main.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        }
        dialog.findViewById(R.id.rateUs).performClick();
        assertOpens(main, R.string.app_id);
    }

    @Test
    public void headerAndHelpShareRateAndDeveloperPage() {
        MainActivity main = App.start();
        App.click(main, R.id.rateAppBtn);
        // The header's rateAppBtn shares, while getAppBtn opens the developer page.
        assertShares(main);
        App.click(main, R.id.getAppBtn);
        assertOpens(main, R.string.dev_id);
        // Opens the help section, whose three text links are checked next.
        App.click(main, R.id.goRateapp);
        App.click(main, R.id.textViewRate);
        assertOpens(main, R.string.app_id);
        App.click(main, R.id.textViewRecomend);
        assertShares(main);
        App.click(main, R.id.textViewShare);
        assertShares(main);
    }

    @Test
    public void backPopsDespiteAdFlagAndFinishesOnCards() {
        MainActivity main = App.start();
        App.click(main, R.id.goDictionary);
        SharedPreferences prefs = main.getSharedPreferences("MyPref", 0);
        // Sets the reklam flag before back; the press must still pop the section and reset the
        // flag to 0.
        prefs.edit().putInt("reklam", 1).commit();
        main.onBackPressed();
        App.idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_conteiner));
        assertEquals(0, prefs.getInt("reklam", -1));
        // With no section shown, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The column name is concatenated into the SQL, so callers pass only fixed column names.
     */
    private static int get(MainActivity main, String column) {
        return App.number(main, "SELECT " + column + " FROM settings WHERE _id = 1");
    }

    private static void set(MainActivity main, String column, int value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        App.db(main).update("settings", cv, "_id = 1", null);
    }

    private static void assertTarget(Class<?> target, PendingIntent pending) {
        assertEquals(target.getName(), shadowOf(pending).getSavedIntent().getComponent().getClassName());
    }

    private static void assertOpens(MainActivity main, int uri) {
        // getNextStartedActivity removes the oldest queued start, so each assertion checks one
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(uri), intent.getDataString());
    }

    private static void assertShares(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must contain the app_id string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_id)));
    }
}
