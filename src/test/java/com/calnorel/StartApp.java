package com.calnorel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as Android does, from the launcher activity, and prints what the
 * main screen shows. The README's start command runs it; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = App.start();
        System.out.println("Started: " + main.getClass().getSimpleName());
        for (int id : new int[]{R.id.goGrammar, R.id.goPhrashebook, R.id.goDictionary, R.id.goDostijenia, R.id.goRateapp}) {
            System.out.println("Card: " + texts(main.findViewById(id)));
        }
        System.out.println("Lemons: " + App.text(main, R.id.allLemonsView));
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
