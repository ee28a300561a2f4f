/*
 * Runs a ten-word vocabulary drill inside a fragment. onGameStart loads up to ten rows from the
 * slova table into parallel arrays, nextSlovo shows one word with three shuffled translation
 * buttons, and onClick scores each tap. A word counts as learned after three right answers and
 * drops out of the index pool; once all ten are learned, nextSlovo calls doFinish, which shows a
 * result dialog and adds the round's score to the settings row. The query mode and category are
 * kept in SharedPreferences through SetUr and SetCat, and showDictionaries picks them. The fields
 * sum, num and the per-position counters are shared by onClick and nextSlovo.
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
 * Implements View.OnClickListener so the three answer buttons all share the onClick below. The
 * sound row and the dictionary icon use their own anonymous listeners.
 */
public class RepeaterFragment extends Fragment implements View.OnClickListener {

    private TextView popytkaText, lemonView;
    private Button btn1, btn2, btn3;
    private TextView slovoView;
    private TextView ostatkiView;

    private ArrayList<String> slovarTitle;
    private ArrayList<String> slovarCat;

    /**
     * Parallel arrays of length 10 indexed by word position. slovo holds column 1 of each row and
     * perevod holds column 2. proverka is a second copy of column 2, searched by onClick to turn a
     * button's text back into a position.
     */
    private String[] proverka, slovo, perevod;
    private LinearLayout soundL;
    private View v;
    /**
     * sum is the position on screen now, pop counts every tap, num counts words learned this
     * round, lem is the running score, net counts wrong taps and da counts right taps. countSlov
     * is the size of the chosen category, set by the dialog in showDictionaries.
     */
    private int sum = 0;
    private int pop = 0;
    private int num = 0;
    private int lem = 0;
    private int countSlov = 0;
    private int net = 0;
    private int da = 0;

    /**
     * Holds the Integer positions still in play. Entries are removed by value, never by index,
     * because the list shrinks as words are learned.
     */
    private ArrayList<Integer> index;

    /**
     * Right-answer counters for positions 0..9, reset to 0 when they reach 3 and when a round starts.
     */
    private byte sl_1 = 0;
    private byte sl_2 = 0;
    private byte sl_3 = 0;
    private byte sl_4 = 0;
    private byte sl_5 = 0;
    private byte sl_6 = 0;
    private byte sl_7 = 0;
    private byte sl_8 = 0;
    private byte sl_9 = 0;
    private byte sl_10 = 0;
    /**
     * When true, onPause releases the player and closes the helper. The restart button in doFinish
     * sets it to false so a new round keeps both.
     */
    private boolean itsBack = true;

    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;
    private SharedPreferences sPref;
    /**
     * Keys into the "MyPref" preferences file: the flag read and reset by onPause and SetRec, the
     * query mode read by onGameStart, and the category string.
     */
    private String SAVE_AD = "reklam";
    private String SAVE_UR = "urr";
    private String SAVE_CAT = "catt";
    /**
     * The WHERE tail built by onGameStart, including its LIMIT clause. gdeArgs supplies the value
     * for the single ? placeholder in the category mode and is null when there is none.
     */
    private String gde;
    private String[] gdeArgs;
    /**
     * Start index of the two wrong answers; nextSlovo reads proverka[rnd2] and proverka[rnd2 + 1].
     */
    private int rnd2;

    private final Random random = new Random();
    private MediaPlayer mediaPlayer = null;

    /**
     * Wires the views and listeners, then starts a round right away. onGameStart and nextSlovo
     * need lemonView, popytkaText, slovoView and the buttons, so these must be found first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Инфлейт layout
        v = inflater.inflate(R.layout.fragment_repeater, container, false);

        popytkaText = v.findViewById(R.id.popytkiView);

        lemonView = v.findViewById(R.id.lemonView);
        soundL = v.findViewById(R.id.soundLayout);

        btn1 = v.findViewById(R.id.button1);
        btn2 = v.findViewById(R.id.button2);
        btn3 = v.findViewById(R.id.button3);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        slovoView = v.findViewById(R.id.slovoView);

        nDBHelper = new DbHelper(getContext());

        // Stores mode 4 every time the view is created, so entering the screen always starts on
        // unlearned words, whatever mode was chosen before.
        SetUr(4);
        ImageView showDictionaryBtn5 = v.findViewById(R.id.showDictionaryBtn5);
        showDictionaryBtn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDictionaries();
            }
        });
        mediaPlayer = new MediaPlayer();
        onGameStart();

        return v;
    }

    /**
     * Resets every counter and the index pool, picks the rows for the stored mode, fills the three
     * arrays and draws the first word. The dictionary dialog calls it after storing a new mode and
     * category, and the restart button in doFinish calls it too.
     */
    private void onGameStart() {
        pop = 0;
        num = 0;
        sum = 0;
        lem = 0;
        net = 0;
        da = 0;
        sl_1 = sl_2 = sl_3 = sl_4 = sl_5 = sl_6 = sl_7 = sl_8 = sl_9 = sl_10 = 0;
        lemonView.setText("0");
        popytkaText.setText("0");
        index = new ArrayList<>();
        // Word positions still in play, 9 down to 0, refilled for every round. nextSlovo picks one
        // at random each turn.
        index.add(0, 9);
        index.add(1, 8);
        index.add(2, 7);
        index.add(3, 6);
        index.add(4, 5);
        index.add(5, 4);
        index.add(6, 3);
        index.add(7, 2);
        index.add(8, 1);
        index.add(9, 0);

        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        // Mode and category come from preferences, so SetUr and SetCat must run before this call
        // for a new choice to apply. apply() updates the in-memory values at once, so the read
        // here sees them.
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String cat = sPref.getString(SAVE_CAT, "");
        int ur = sPref.getInt(SAVE_UR, 4);
        if (ur == 0 | ur == 1) {
            // Offset example: with countSlov = 25, nextInt(15) gives 0 to 14, so the ten rows end
            // at most at row 23 of the 25. With exactly 10 words, the LIMIT 10 branch takes them
            // all.
            if (countSlov > 10)
                gde = "cat = ? LIMIT " + random.nextInt(countSlov - 10) + ", 10";
            else
                gde = "cat = ? LIMIT 10";
            gdeArgs = new String[]{cat};
        }
        // The selected and learned modes both put no placeholder in the query, so gdeArgs is
        // cleared to null.
        if (ur == 3 && cat.equals("3_selected")) {
            if (countSlov > 10)
                gde = "selected = 1 LIMIT " + random.nextInt(countSlov - 10) + ", 10";
            else
                gde = "selected = 1 LIMIT 10";
            gdeArgs = null;
        }
        if (ur == 3 && cat.equals("3_learned")) {
            if (countSlov > 10)
                gde = "learnd = 1 LIMIT " + random.nextInt(countSlov - 10) + ", 10";
            else
                gde = "learnd = 1 LIMIT 10";
            gdeArgs = null;
        }
        if (ur == 4) {
            // Default mode: unlearned words from a random offset that keeps all 10 rows inside
            // them.
            int unlearned = (int) DatabaseUtils.queryNumEntries(nDb, "slova", "learnd = 0");
            // Example: 30 unlearned rows give nextInt(21), an offset from 0 to 20, so the last row
            // read is at most row 29. With 5 unlearned rows, max(-4, 1) is 1, so the offset is 0
            // and nextInt never gets a bound of zero or less.
            gde = "learnd = 0 LIMIT " + random.nextInt(Math.max(unlearned - 9, 1)) + ", 10";
            gdeArgs = null;
        }
        // The LIMIT caps the cursor at ten rows, which keeps rad inside the ten-slot arrays.
        Cursor cCatItems = nDb.rawQuery("SELECT * FROM slova WHERE " + gde, gdeArgs);

        cCatItems.moveToFirst();

        slovo = new String[10];
        perevod = new String[10];
        proverka = new String[10];

        int rad = 0;
        while (!cCatItems.isAfterLast()) {

            slovo[rad] = cCatItems.getString(1);
            perevod[rad] = cCatItems.getString(2);
            proverka[rad] = cCatItems.getString(2);

            rad++;
            cCatItems.moveToNext();
        }
        cCatItems.close();

        // This text is replaced right away by nextSlovo, which writes slovo of the drawn position
        // into the same view.
        slovoView.setText(perevod[0]);
        ostatkiView = v.findViewById(R.id.textViewOstatki);
        // Shows 10 here, because the arrays always have length 10 whatever the number of rows
        // read.
        ostatkiView.setText("" + slovo.length);

        nextSlovo();
    }

    /**
     * Maps the tapped text back to a position with indexOf, which returns the lowest matching
     * position, or -1 when nothing matches; -1 hits no case and the tap is ignored. A tap is right
     * only when that position equals sum. Example: with sum = 4, the third right tap on perevod[4]
     * brings sl_5 to 3, so num goes up, sl_5 resets and 4 leaves the pool.
     */
    @Override
    public void onClick(View v) {
        Button info = (Button) v;
        String answer = info.getText().toString();
        int vr = Arrays.asList(proverka).indexOf(answer);
        switch (vr) {

            case 0:
                if (vr == sum) {
                    sl_1 = (byte) (sl_1 + 1);
                    if (sl_1 == 3) {
                        num = num + 1;
                        sl_1 = 0;
                        // Integer.valueOf makes this remove(Object), which deletes the value 0; a
                        // plain int would call remove(int) and delete whatever sits at list index
                        // 0.
                        index.remove(Integer.valueOf(0));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 1:
                if (vr == sum) {
                    sl_2 = (byte) (sl_2 + 1);
                    if (sl_2 == 3) {
                        num = num + 1;
                        sl_2 = 0;
                        index.remove(Integer.valueOf(1));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 2:
                if (vr == sum) {
                    sl_3 = (byte) (sl_3 + 1);
                    if (sl_3 == 3) {
                        num = num + 1;
                        sl_3 = 0;
                        index.remove(Integer.valueOf(2));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 3:
                if (vr == sum) {
                    sl_4 = (byte) (sl_4 + 1);
                    if (sl_4 == 3) {
                        num = num + 1;
                        sl_4 = 0;
                        index.remove(Integer.valueOf(3));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 4:
                if (vr == sum) {
                    sl_5 = (byte) (sl_5 + 1);
                    if (sl_5 == 3) {
                        num = num + 1;
                        sl_5 = 0;
                        index.remove(Integer.valueOf(4));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 5:
                if (vr == sum) {
                    sl_6 = (byte) (sl_6 + 1);
                    if (sl_6 == 3) {
                        num = num + 1;
                        sl_6 = 0;
                        index.remove(Integer.valueOf(5));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 6:
                if (vr == sum) {
                    sl_7 = (byte) (sl_7 + 1);
                    if (sl_7 == 3) {
                        num = num + 1;
                        sl_7 = 0;
                        index.remove(Integer.valueOf(6));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 7:
                if (vr == sum) {
                    sl_8 = (byte) (sl_8 + 1);
                    if (sl_8 == 3) {
                        num = num + 1;
                        sl_8 = 0;
                        index.remove(Integer.valueOf(7));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 8:
                if (vr == sum) {
                    sl_9 = (byte) (sl_9 + 1);
                    if (sl_9 == 3) {
                        num = num + 1;
                        sl_9 = 0;
                        index.remove(Integer.valueOf(8));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
            case 9:
                if (vr == sum) {
                    sl_10 = (byte) (sl_10 + 1);
                    if (sl_10 == 3) {
                        num = num + 1;
                        sl_10 = 0;
                        index.remove(Integer.valueOf(9));
                    }
                    pPravelno(info);
                } else {
                    nePravelno(info);
                }
                break;
        }
    }

    /**
     * A right tap adds two to the score, tints the button, and after 300 ms clears all three
     * buttons to white and draws the next word. A wrong tap does not advance, so the same word
     * stays until it is answered right.
     */
    private void pPravelno(Button sender) {
        // Disabled until the next word, so a second tap can't score the same answer again.
        sender.setEnabled(false);
        sender.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.btnGood));
        da = da + 1;
        pop = pop + 1;
        lem = lem + 2;
        lemonView.setText(Integer.toString(lem));
        // Runs the delayed step on the looper of the calling thread, which here is the UI thread
        // of the click.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn1.setBackgroundColor(Color.WHITE);
                btn2.setBackgroundColor(Color.WHITE);
                btn3.setBackgroundColor(Color.WHITE);
                sender.setEnabled(true);
                nextSlovo();
            }
        }, 300);
    }

    /**
     * A wrong tap shakes the button and fades it red for 1000 ms and then white for 400 ms, played
     * once. It subtracts one from the score, which can go below zero, and shows net, the count of
     * wrong taps, in popytkaText.
     */
    private void nePravelno(Button sender) {
        int colorFrom = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.btnRed);
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(new ColorDrawable(colorFrom), 1000);
        animationDrawable.addFrame(new ColorDrawable(Color.WHITE), 400);
        animationDrawable.setOneShot(true);
        Animation shake = AnimationUtils.loadAnimation(Objects.requireNonNull(getContext()), R.anim.shake);
        sender.startAnimation(shake);

        sender.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
        lem = lem - 1;
        lemonView.setText(Integer.toString(lem));
        pop = pop + 1;
        net = net + 1;
        popytkaText.setText(Integer.toString(net));
    }

    /**
     * Updates the remaining count and progress bar, ends the round when nothing is left, or else
     * draws a random position from the pool and fills the buttons. The local num declared below
     * shadows the field; from there on it means the drawn position.
     */
    private void nextSlovo() {
        TextView mSlovo = v.findViewById(R.id.slovoView);
        TextView mOstatki = v.findViewById(R.id.textViewOstatki);
        ProgressBar pBar = v.findViewById(R.id.progressBarOst);

        // Words still to learn, minus one. With num words learned out of 10, dlin = 9 - num, so
        // num = 3 shows 7 remaining, and num = 10 gives -1, which ends the round before a word
        // is drawn from the emptied index.
        int dlin = (slovo.length - 1) - num;
        pBar.setProgress(dlin + 1);
        mOstatki.setText("" + (dlin + 1));
        if (dlin == -1) {
            doFinish();
            return;
        }

        // Draws uniformly from the positions still in the pool, so the same word can come up
        // several times in a row.
        int rn = random.nextInt(index.size());
        int num = index.get(rn);

        // two wrong answers are taken from the other half of the word list
        if (num <= 5) {
            // rnd2 is 6 or 7, so the wrong answers come from positions 6 and 7 or 7 and 8. For num
            // > 5, rnd2 is 0 to 3, giving a pair between 0 and 4. Either way neither wrong answer
            // sits at the drawn position.
            rnd2 = random.nextInt(2) + 6;
        }
        if (num > 5) {
            rnd2 = random.nextInt(4);
        }

        // sum must be set before setSoundWords, which builds the sound path from slovo[sum], and
        // before the next tap, which onClick compares against it.
        sum = num;
        mSlovo.setText(slovo[num]);
        String[] answer = {perevod[num], proverka[rnd2], proverka[rnd2 + 1]};
        setSoundWords();
        SuffleFunc(answer);
    }

    /**
     * Arrays.asList wraps the array, so shuffle reorders the three answers in place before they go
     * onto the buttons.
     */
    private void SuffleFunc(String[] list) {
        List<String> ar = Arrays.asList(list);
        Collections.shuffle(ar);

        String[] shuffled = ar.toArray(new String[ar.size()]);
        btn1.setText(shuffled[0]);
        btn2.setText(shuffled[1]);
        btn3.setText(shuffled[2]);
    }

    /**
     * Replaces the sound row listener for each new word, so a tap always plays the asset for the
     * word on screen. The row turns yellow for one second while the sound plays.
     */
    private void setSoundWords() {
        //Sound in btn LinearLayout
        final String soundName = "sounds/" + slovo[sum] + ".mp3";
        soundL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int colorFrom = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.sound_ellow);
                playSound(getContext(), soundName);
                soundL.setBackgroundColor(colorFrom);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundL.setBackgroundColor(Color.WHITE);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, with accuracy, score and wrong taps, then adds the
     * round's score to the lemons column of settings row 1. Accuracy is da * 100 / pop with
     * integer division; since a full round needs 30 right taps, 30 right out of 36 taps shows 83%.
     */
    private void doFinish() {
        final AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.finish_trenajers);

        ImageButton close = dialog.findViewById(R.id.imageButton1);
        ImageButton again = dialog.findViewById(R.id.imageButton2);
        TextView persentFinish = dialog.findViewById(R.id.persentFin);
        TextView lemons = dialog.findViewById(R.id.lems);
        TextView oshibki = dialog.findViewById(R.id.oshibki);

        int persent = 0;
        if (pop > 0) {
            persent = (da * 100) / pop;
        }
        persentFinish.setText(persent + "%");
        lemons.setText("" + lem);
        oshibki.setText("" + net);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Setting itsBack before onBackPressed lets the onPause it triggers release the
                // player and close the helper.
                itsBack = true;
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop = 0;
                num = 0;
                sum = 0;
                lem = 0;
                net = 0;
                da = 0;
                dialog.dismiss();
                // Keeps the player and helper open through the pause around the restart, and
                // stores 1 under the SAVE_AD key.
                itsBack = false;
                onGameStart();
                SetRec(1);
            }
        });

        // The helper is closed and made again before the settings read, so this write goes through
        // a freshly opened database.
        nDBHelper.close();
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        String[] id = new String[1];
        id[0] = Integer.toString(1);
        Cursor cursorSettings = nDb.rawQuery("SELECT * FROM settings WHERE _id = 1", null);
        cursorSettings.moveToFirst();
        int lemRecord = 0;
        // Sums column 1 over the rows with _id = 1. A negative lem lowers the stored total.
        while (!cursorSettings.isAfterLast()) {
            lemRecord = lemRecord + cursorSettings.getInt(1);
            cursorSettings.moveToNext();
        }
        cursorSettings.close();
        ContentValues newValues = new ContentValues();

        newValues.put("lemons", lem + lemRecord);
        nDb.update("settings", newValues, "_id = ?", id);
    }

    /**
     * Builds a chooser from a fixed first entry for words marked selected, followed by one entry
     * per slovari row whose column 2 is below 3. The chosen entry's words are counted, and only if
     * there are enough does it store the mode and category and start a new round.
     */
    private void showDictionaries() {

        nDBHelper.close();
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        Cursor cslovari = nDb.rawQuery("SELECT * FROM slovari", null);

        cslovari.moveToFirst();

        slovarTitle = new ArrayList<>();
        slovarCat = new ArrayList<>();
        while (!cslovari.isAfterLast()) {
            String title = cslovari.getString(1);
            String cat = cslovari.getString(3);

            // Column 3 of slovari is the category key matched against slova.cat. Level-3 rows
            // are word lists, not dictionaries, so the chooser leaves them out.
            if (cslovari.getInt(2) < 3) {
                slovarTitle.add(title);
                slovarCat.add(cat);
            }
            cslovari.moveToNext();
        }
        cslovari.close();

        final AlertDialog dialog2 = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();
        dialog2.show();
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.setContentView(R.layout.dialog_choose_tema);
        LinearLayout line = dialog2.findViewById(R.id.layoutSlovari);
        View btnTag = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
        TextView slovTit = btnTag.findViewById(R.id.slovarTitle);
        ImageView heart = btnTag.findViewById(R.id.icPremium);
        slovTit.setText("Тандалганлар");
        heart.setVisibility(View.VISIBLE);
        heart.setImageResource(R.drawable.ic_heart_wite);

        // The fixed entry needs at least 11 selected words. With 11, onGameStart takes the
        // countSlov > 10 branch and nextInt(1) gives offset 0.
        btnTag.setId(601100);
        btnTag.setOnClickListener(new View.OnClickListener() {
            //Выбираем категорию на которую кликнули и устанавливаем эту категорию в параметр селект
            @Override
            public void onClick(View v) {
                countSlov = 0;

                try {
                    nDb = nDBHelper.getWritableDatabase();
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }
                Cursor nCount4 = nDb.rawQuery("SELECT _id FROM slova WHERE selected = 1", null);
                countSlov = nCount4.getCount();
                nCount4.close();
                if (countSlov >= 11) {
                    SetUr(3);
                    SetCat("3_selected");
                    onGameStart();
                    dialog2.dismiss();
                } else Toast.makeText(getContext(), " меньше 11!", Toast.LENGTH_SHORT).show();
            }
        });
        line.addView(btnTag);

        for (int q = 0; q <= slovarTitle.size() - 1; q++) {

            // Copied into a final local so each listener keeps its own loop index.
            final int catIndex = q;

            View Tag = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
            TextView catTitle = Tag.findViewById(R.id.slovarTitle);
            catTitle.setText(slovarTitle.get(q));

            // Each entry gets the id 6000 plus its index, and its title view gets that id plus
            // one.
            int i = q + 6000;
            catTitle.setId(i + 1);
            Tag.setId(i);

            Tag.setOnClickListener(new View.OnClickListener() {
                //Выбираем категорию на которую кликнули и устанавливаем эту категорию в параметр селект
                @Override
                public void onClick(View v) {

                    String category = slovarCat.get(catIndex);

                    countSlov = 0;
                    try {
                        nDb = nDBHelper.getWritableDatabase();
                    } catch (SQLException mSQLException) {
                        throw mSQLException;
                    }
                    // The count feeds the offset in onGameStart. A round fills all 10 positions,
                    // so a category needs at least 10 words; with exactly 10 it takes them all.
                    Cursor nCount = nDb.rawQuery("SELECT _id FROM slova WHERE cat = ?", new String[]{category});
                    countSlov = nCount.getCount();
                    nCount.close();

                    if (countSlov >= 10) {
                        SetUr(1);
                        SetCat(category);
                        onGameStart();
                        dialog2.dismiss();
                    } else Toast.makeText(getContext(), " меньше 10!", Toast.LENGTH_SHORT).show();
                }
            });

            line.addView(Tag);

        }
        dialog2.setCancelable(true);
        dialog2.show();
    }

    /**
     * Does the cleanup only when itsBack is true. In that case, if both the SAVE_AD value and
     * "rekload" are 1, it pops the back stack and resets SAVE_AD to 0.
     */
    @Override
    public void onPause() {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int showAd = sPref.getInt(SAVE_AD, 0);
        int adLoaded = sPref.getInt("rekload", 0);
        if (itsBack) {
            releaseMP();
            nDBHelper.close();
            if (showAd == 1) {
                if (adLoaded == 1) {
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                    SetRec(0);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Репитер");
        super.onResume();
    }

    // A restarted round leaves itsBack false, so the player and the helper are released here.
    @Override
    public void onDestroy() {
        releaseMP();
        nDBHelper.close();
        super.onDestroy();
    }

    /**
     * Plays a file from the app's assets. reset() clears any previous source, since setDataSource
     * on a player that already has one would fail. Any error, such as an asset that does not
     * exist, is printed and no sound plays.
     */
    private void playSound(Context context, String str) {
        // onPause releases the player, so it is made again when the fragment comes back.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();

        // The player starts only once it is prepared.
        try (AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(str)) {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing the field lets playSound make a new player later and keeps a second call from
     * releasing the same one.
     */
    private void releaseMP() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the query mode read by onGameStart. Here 1 is a category, 3 is the selected or
     * learned lists and 4 is unlearned words.
     */
    private void SetUr(int ur) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_UR, ur);
        ed.apply();
    }

    /**
     * The stored category is either a slovari column 3 value, used with mode 1, or one of the two
     * fixed mode 3 strings that onGameStart checks.
     */
    private void SetCat(String category) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(SAVE_CAT, category);
        ed.apply();
    }

    //Сохраняем данные
    private void SetRec(int posRec) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD, posRec);
        ed.apply();
    }
}
