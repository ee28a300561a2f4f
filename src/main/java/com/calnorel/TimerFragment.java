/*
 * Runs a timed vocabulary quiz. Each round loads ten rows of the slova table into arrays, shows
 * one row's column 1 value and puts its column 2 value on one of three buttons, next to the column
 * 2 values of two other rows. Taps are scored until a one-second tick chain counts 60 down to 0.
 * onCreateView stores place 4 in preferences and calls onGameStart, which builds the WHERE clause
 * from the stored place and category, fills the arrays, starts the clock and calls onGameNext for
 * the first prompt. The dictionary dialog counts matching rows into countSlov, writes a new place
 * and category, then calls onGameStart again. When time runs out, doFinish shows the score and
 * adds lem to the lemons value in settings; onPause halts the ticks and onResume continues them.
 */
package com.calnorel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Serves as the click listener of the three answer buttons only; the dictionary icon and the sound
 * area get their own listeners.
 */
public class TimerFragment extends Fragment implements View.OnClickListener {

    private View v;
    private Button btn1, btn2, btn3;

    /**
     * slovo holds column 1 of the ten loaded rows, shown as the prompt; perevod and proverka both
     * hold column 2 of the same rows, perevod for the right option and proverka for the two others
     * and for answer lookup.
     */
    private String[] slovo, perevod, proverka;
    /**
     * sec drives the countdown, pop counts every tap, da right taps, net wrong taps, lem the
     * score, sum the index of the current prompt, rand2 the first of two other indices, and
     * countSlov the row count set by the dictionary dialog.
     */
    private int sec = 60, pop = 0, countSlov = 0, sum = 0, lem = 0, net = 0, da = 0, rand2;

    private TextView timeView, lemonView, popytkaText;
    private LinearLayout soundL;
    private final Random random = new Random();
    private MediaPlayer mediaPlayer = null;
    private ArrayList<String> slovarTitle, slovarCat;
    /**
     * oneTimer lets onGameStart begin a new tick chain only while it is true; the first tick
     * clears it.
     */
    private boolean itsBack = true, oneTimer=true;
    /**
     * Holds the body of the WHERE clause, LIMIT included, that onGameStart appends to its SELECT.
     */
    private String gde;

    private DbHelper nDBHelper = null;
    private SQLiteDatabase nDb;

    private SharedPreferences sPref;
    private String SAVE_AD = "reklam", SAVE_UR = "urr", SAVE_CAT = "catt", SAVE_AD_LOAD = "rekload";

    private ProgressBar timeProggress;
    /**
     * A posted tick keeps the chain going only while this is true; onPause clears it.
     */
    private boolean stop =true;
    /**
     * One shared handler, so onPause can drop the pending tick with a single call.
     */
    private final Handler timeHandler = new Handler();

    public TimerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_timer, container, false);

        // Writes place 4 each time the view is made, so a fresh screen always starts with
        // unlearned words, whatever place was stored before.
        SetUr(4);

        btn1 = v.findViewById(R.id.button1);
        btn2 = v.findViewById(R.id.button2);
        btn3 = v.findViewById(R.id.button3);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        soundL = v.findViewById(R.id.soundLayout);
        timeView = v.findViewById(R.id.textViewTime);
        lemonView = v.findViewById(R.id.lemonView);
        popytkaText = v.findViewById(R.id.popytkiView);
        timeProggress = v.findViewById(R.id.timeProgressBar);

        nDBHelper = new DbHelper(getContext());

        ImageView showDictionaryBtn = v.findViewById(R.id.showDictionaryBtn2);
        showDictionaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDictionaries();
            }
        });

        // The player is released in onPause and made again in playSound if needed.
        mediaPlayer = new MediaPlayer();
        onGameStart();

        return v;
    }
    private void onGameStart()
    {
        // countSlov is not reset here because the dictionary click sets it just before calling
        // this method.
        pop = 0;
        sec = 60;
        sum = 0;
        lem = 0;
        net = 0;
        da = 0;

        lemonView.setText("0");
        popytkaText.setText("0");

        //БАЗА
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        // SetUr and SetCat use apply(), which updates the in-memory preferences at once, so values
        // written just before this call are read here.
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String otkuda = sPref.getString(SAVE_CAT, "");
        int place = sPref.getInt(SAVE_UR, 4);

        // The offset keeps the ten rows inside the category: countSlov 25 gives nextInt(15),
        // offset 0 to 14, last row at most 24.
        if (place == 0 || place == 1) {
            if (countSlov > 10) {
                gde = "cat = " + DatabaseUtils.sqlEscapeString(otkuda) + " LIMIT " + random.nextInt(countSlov - 10) + ", " + "10";
            } else {
                gde = "cat = " + DatabaseUtils.sqlEscapeString(otkuda) + " LIMIT " + "10";
            }
        }
        // The selected entry is only accepted with 11 or more rows, so nextInt(countSlov - 10)
        // always gets a positive bound here.
        if (place == 3) {
            if (otkuda.equals("3_selected")) {
                if (countSlov > 10) {
                    gde = "selected = 1 LIMIT " + random.nextInt(countSlov - 10) + ", " + "10";
                } else {
                    gde = "selected = 1 LIMIT " + "10";
                }
            }
            if (otkuda.equals("3_learned")) {
                if (countSlov > 10) {
                    gde = "learnd = 1 LIMIT " + random.nextInt(countSlov - 10) + ", " + "10";
                } else {
                    gde = "learnd = 1 LIMIT " + "10";
                }
            }
        }
        if (place == 4) {
            // Place 4 is the default set in onCreateView. It takes ten unlearned rows at a random
            // offset that keeps all ten inside the unlearned words, independent of countSlov.
            int unlearned = (int) DatabaseUtils.queryNumEntries(nDb, "slova", "learnd = 0");
            // Worked example: 30 unlearned rows give nextInt(21), offset 0 to 20; 5 unlearned rows
            // give nextInt(1), offset 0.
            gde = "learnd = 0 LIMIT "+random.nextInt(Math.max(unlearned - 9, 1))+", 10";
        }
        Cursor constCursor = nDb.rawQuery("SELECT * FROM slova WHERE " + gde, null);
        constCursor.moveToFirst();
        slovo = new String[10];
        perevod = new String[10];
        proverka = new String[10];
        // Fills at most ten slots; if the query returns fewer rows, the remaining slots stay null.
        int i = 0;
        String word, translation;
        while (!constCursor.isAfterLast()) {
            word = constCursor.getString(1);
            translation = constCursor.getString(2);
            slovo[i] = word;
            perevod[i] = translation;
            proverka[i] = translation;
            i++;
            constCursor.moveToNext();
        }
        constCursor.close();
        // The helper is closed here; the dictionary clicks and doFinish open it again.
        nDBHelper.close();
        // stop is set before timeEr so the running chain keeps ticking; with oneTimer already
        // false it only gets sec reset to 60 and no second chain is started.
        stop = true;
        timeEr(true, oneTimer);
        onGameNext();
    }

    @Override
    public void onClick(View view) {
        // pop is the divisor of the percentage shown by doFinish.
        pop++;
        Button btn = (Button) view;
        String answer = btn.getText().toString();

        // indexOf returns the first row with equal text, so a tap counts as right only when that
        // first match is the prompt's index sum.
        int answerIndex = Arrays.asList(proverka).indexOf(answer);
        int color = ContextCompat.getColor(Objects.requireNonNull(this.getContext()), R.color.btnGood);
        int redcolor = ContextCompat.getColor(Objects.requireNonNull(this.getContext()), R.color.btnRed);

        if (answerIndex == sum) {
            // Disabled until the next word, so a second tap can't score the same word again.
            btn.setEnabled(false);
            btn.setBackgroundColor(color);
            // A right tap gains two points and a wrong one costs one, so lem can go below zero.
            lem = lem + 2;
            da++;
            lemonView.setText(Integer.toString(lem));

            // After 300 ms the colours are reset, the button is enabled again and the next prompt
            // is drawn.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn1.setBackgroundColor(Color.WHITE);
                    btn2.setBackgroundColor(Color.WHITE);
                    btn3.setBackgroundColor(Color.WHITE);
                    btn.setEnabled(true);
                    onGameNext();
                }
            }, 300);

        } else {
            // One-shot background: red for 1000 ms, then white for 400 ms.
            AnimationDrawable drawable = new AnimationDrawable();
            drawable.addFrame(new ColorDrawable(redcolor), 1000);
            drawable.addFrame(new ColorDrawable(Color.WHITE), 400);
            drawable.setOneShot(true);

            Animation animShuffle = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            btn.startAnimation(animShuffle);

            btn.setBackgroundDrawable(drawable);
            drawable.start();

            lem--;
            lemonView.setText(Integer.toString(lem));
            net++;
            // popytkaText shows the wrong-tap count net, not pop.
            popytkaText.setText(Integer.toString(net));
        }
    }

    private void onGameNext()
    {
        TextView txtView = v.findViewById(R.id.slovoView);
        // slovo.length is 10, so sum is 0 to 9.
        sum =  random.nextInt(slovo.length);
        // The other options come from the half of the array that excludes sum: sum 3 gives rand2 6
        // or 7, and so indices 6,7 or 7,8; sum 8 gives rand2 0 to 3, and so indices up to 4.
        if (sum <=5){
            rand2 =random.nextInt(2)+6;
        }
        if (sum >5){
            rand2 =random.nextInt(4);
        }
        txtView.setText(slovo[sum]);

        //sound
        setSoundWords();

        // rand2 + 1 is at most 8, so both indices stay inside the ten slots.
        String[] oneVar = {perevod[sum], proverka[rand2], proverka[rand2 + 1]};
        SuffleFunc(oneVar);

    }

    private void SuffleFunc(String[] oneVar) {
        // The list is backed by oneVar, so shuffle reorders it in place before it is copied to the
        // buttons.
        List<String> ls = Arrays.asList(oneVar);
        Collections.shuffle(ls);
        String[] shuffled = ls.toArray(new String[ls.size()]);
        btn1.setText(shuffled[0]);
        btn2.setText(shuffled[1]);
        btn3.setText(shuffled[2]);
    }

    /**
     * With both flags true, each call lowers sec and shows sec + 1. Starting from 60, the display
     * reads 60 down to 0 over 61 calls, and the call that brings sec to -2 opens doFinish instead
     * of posting another tick.
     */
    private void timeEr(boolean isStop, boolean canRun){
        if(canRun) {
            oneTimer= false;
            if (isStop) {
                sec--;
                if (sec > -2) {
                    timeView.setText(Integer.toString(sec + 1));
                    timeProggress.setProgress(sec + 1);
                    // The tick reads stop when it runs, so a stop cleared in the meantime ends the
                    // chain without changing sec.
                    timeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeEr(stop,stop);
                        }
                    }, 1000);
                }else{
                    doFinish();
                }
            } else {
                sec=0;
            }
        }
    }


    //FINISH////////////////////////////////////////////////////////////////////////
    private void doFinish(){
        AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(this.getContext()), R.style.PauseDialog).create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
        // The content is set after show(), and the findViewById calls below look inside this
        // layout.
        dialog.setContentView(R.layout.finish_trenajers);

        ImageButton close =dialog.findViewById(R.id.imageButton1);
        ImageButton again =dialog.findViewById(R.id.imageButton2);

        TextView persentFin = dialog.findViewById(R.id.persentFin);
        TextView lems = dialog.findViewById(R.id.lems);
        TextView oshibki = dialog.findViewById(R.id.oshibki);

        // Integer division: 7 right out of 9 taps gives 700 / 9 = 77%, and no taps gives 0%.
        int persent = 0;
        if(pop>0) {
            persent = (da * 100) / pop;
        }
        persentFin.setText(persent + "%");
        lems.setText(""+lem);
        oshibki.setText(""+net);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With itsBack true, the onPause that follows leaving the screen releases the
                // player and closes the helper.
                itsBack = true;
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });

        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The previous chain ended when it called doFinish, so oneTimer is set again to
                // let onGameStart start a new one.
                oneTimer = true;
                onGameStart();
                // Stores SAVE_AD as 1, which onPause reads together with SAVE_AD_LOAD.
                SetRec(1);
            }
        });

        //запишем полученное количество лимонов в базу
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        // The loop adds column 1 of each returned row to lemons, and the row with _id 1 is then
        // updated to that sum plus lem.
        Cursor constCursor = nDb.rawQuery("SELECT * FROM settings WHERE _id = 1", null);
        constCursor.moveToFirst();
        int lemons = 0;
        while (!constCursor.isAfterLast()) {
            lemons = lemons + constCursor.getInt(1);
            constCursor.moveToNext();
        }
        constCursor.close();

        ContentValues cv = new ContentValues();
        // A negative lem lowers the stored total.
        cv.put("lemons", lemons+lem);
        nDb.update("settings", cv, "_id" + " = ?", new String[]{String.valueOf(1)});


    }

    //Список доступных для тренировки словарей

    private void showDictionaries(){
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        // Only rows whose column 2 is below 3 become choices; column 1 gives the title and column
        // 3 the category passed to SetCat.
        Cursor constCursor = nDb.rawQuery("SELECT * FROM slovari", null);
        constCursor.moveToFirst();
        String title,cat;
        slovarTitle= new ArrayList<>();
        slovarCat= new ArrayList<>();
        while (!constCursor.isAfterLast()) {
            title = constCursor.getString(1);
            cat = constCursor.getString(3);
            if (constCursor.getInt(2) < 3) {
                slovarTitle.add(title);
                slovarCat.add(cat);
            }
            constCursor.moveToNext();
        }
        constCursor.close();
        nDBHelper.close();

        AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(this.getContext()), R.style.PauseDialog).create();
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose_tema);

        LinearLayout list = dialog.findViewById(R.id.layoutSlovari);

        // A fixed first entry with a heart icon plays the rows marked selected = 1.
        View sl = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);

        TextView isv = sl.findViewById(R.id.slovarTitle);
        ImageView heart = sl.findViewById(R.id.icPremium);

        isv.setText("Тандалгандар");
        heart.setVisibility(View.VISIBLE);
        heart.setImageResource(R.drawable.ic_heart_wite);

        sl.setId(601100);
        sl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countSlov = 0;
                try {
                    nDb = nDBHelper.getWritableDatabase();
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }
                // At least 11 selected rows are required; otherwise a toast is shown and nothing
                // changes.
                Cursor cu = nDb.rawQuery("SELECT _id FROM slova WHERE selected = 1", null);
                countSlov =  cu.getCount();
                cu.close();
                if(countSlov>=11){
                // stop is cleared here, and onGameStart sets it again in the same call, so the
                // running chain goes on with sec reset to 60.
                stop = false;
                SetUr(3);
                SetCat("3_selected");
                onGameStart();
                dialog.dismiss();
                }else{
                    Toast.makeText(TimerFragment.this.getContext(), " меньше 11!", Toast.LENGTH_SHORT).show();
                }


            }
        });
        list.addView(sl);

        // One view per kept row; index is captured so each click reads its own category.
        for ( int i = 0; i <= slovarTitle.size()-1 ; i++) {
            View sv = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);

            TextView isv2 = sv.findViewById(R.id.slovarTitle);
            isv2.setText(slovarTitle.get(i));

            isv2.setId(i+6000+1);
            sv.setId(i+6000);

            final int index = i;
            sv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cat= slovarCat.get(index);
                    countSlov = 0;
                    try {
                        nDb = nDBHelper.getWritableDatabase();
                    } catch (SQLException mSQLException) {
                        throw mSQLException;
                    }
                    // A round fills all ten slots, so a category needs at least ten rows. With
                    // exactly ten, onGameStart uses a plain LIMIT 10.
                    Cursor cu = nDb.rawQuery("SELECT _id FROM slova WHERE cat = ?", new String[]{cat});
                    countSlov =  cu.getCount();
                    cu.close();
                    if(countSlov>=10){
                    stop =false;
                    // Place 1 makes onGameStart filter by cat.
                    SetUr(1);
                    SetCat(cat);
                    onGameStart();
                    dialog.dismiss();
                    }else{
                        Toast.makeText(TimerFragment.this.getContext(), " меньше 10!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            list.addView(sv);
        }
        dialog.setCancelable(true);
        dialog.show();
    }


    @Override
    public void onPause() {
        // Any tick that still runs after this line sees stop false and does nothing.
        stop=false;
        // The pending tick is dropped, and onResume starts the clock again.
        timeHandler.removeCallbacksAndMessages(null);
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int showAd = sPref.getInt(SAVE_AD, 0);
        int adLoaded = sPref.getInt(SAVE_AD_LOAD, 0);
        if(itsBack) {
            releaseMP();
            nDBHelper.close();
            // When both preference flags are 1, the fragment is popped from the back stack and
            // SAVE_AD is reset to 0.
            if(showAd==1&&adLoaded==1) {
               Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                SetRec(0);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Таймер");
        // A round that onPause stopped before its finish goes on from where it was.
        if(!stop && sec > -2){ stop = true; timeEr(true, true); }
        super.onResume();
    }

    private void setSoundWords() {
        // The asset path is built from the current prompt, so the word must match a file name
        // under sounds in the assets.
        final String soundName = "sounds/" + slovo[sum] + ".mp3";
        // The listener is replaced on every prompt, so a tap plays the word currently shown.
        soundL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = ContextCompat.getColor(Objects.requireNonNull(TimerFragment.this.getContext()), R.color.sound_ellow);
                playSound(getContext(), soundName);
                soundL.setBackgroundColor(color);
                // The sound area is highlighted for 1000 ms after a tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundL.setBackgroundColor(Color.WHITE);
                    }
                }, 1000);
            }
        });
    }

    private void playSound(Context context, String soundFileName) {
        // onPause releases the player, so it is made again when the fragment comes back.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // reset() returns the player to its idle state so a new data source can be set, whatever
        // was played before.
        mediaPlayer.reset();
        // The player starts only once it is prepared.
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(soundFileName)) {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseMP() {
        if (mediaPlayer != null) {
            try {
                // Nulling the field makes playSound build a new player on the next tap.
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the place read by onGameStart: 1 for a category, 3 for selected or learned rows, 4
     * for unlearned rows.
     */
    private void SetUr(int s){
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_UR, s);
        ed.apply();
    }

    /**
     * Stores the category text, or a 3_ value, that onGameStart reads under SAVE_CAT.
     */
    private void SetCat(String s){
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(SAVE_CAT, s);
        ed.apply();
    }

    /**
     * Stores SAVE_AD, which onPause checks before popping the back stack.
     */
    private void SetRec(int s){
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD, s);
        ed.apply();
    }
}
