/*
 * Runs a spelling drill. A round loads five word and translation rows from the slova table, shows
 * one translation, and the player rebuilds the word by tapping shuffled letter buttons into answer
 * slots. gameOnReStart builds the query from the mode and category saved in the MyPref
 * preferences, fills slovo and perevod, resets all 40 buttons and hands one word to gameOnStart,
 * which lays out the slots and letters. onClick checks each tap and, after a finished word,
 * schedules gameOnReStart again until doFinish shows the score dialog and adds the round's lemons
 * to the settings row. showDictionaries lets the player pick a category or the selected list,
 * which saves the mode, calls newRound and starts over.
 */
package com.calnorel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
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

public class BuilderFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences sPref;
    private DbHelper nDBHelper;

    /**
     * Reopened by gameOnReStart, doFinish, showDictionaries and the chooser rows; every query in
     * the class goes through it.
     */
    private SQLiteDatabase nDb;

    /**
     * Index into slovo of the word being shown. gameOnReStart passes it to gameOnStart and then
     * increments it, so while a word is spelled it is one past that word's index, and onClick ends
     * the round when it reads 4.
     */
    private byte sum = 0;
    /**
     * Taps judged by onClick, right or wrong, except a word's final letter; it is the denominator
     * of the finish percentage.
     */
    private byte pop = 0;
    /**
     * Index of the next answer slot to fill; onClick sets it back to 0 when a word is complete.
     */
    private byte num = 0;
    /**
     * Round score: plus 11 per finished word and minus 2 per wrong tap in WrongAnimate, so it can
     * go below zero; doFinish adds it to the stored lemons.
     */
    private int lem = 0;
    /**
     * Word count of the selection picked in the chooser; gameOnReStart uses it for the random
     * LIMIT offset in modes 0, 1 and 3.
     */
    private int countSlov = 0;
    /**
     * Wrong taps, shown live in popytkiView and again in the finish dialog.
     */
    private int net = 0;
    /**
     * Right taps, the numerator of the finish percentage.
     */
    private int da = 0;

    /**
     * Parallel lists: slovarCat.get(s) is the category of the dictionary titled
     * slovarTitle.get(s).
     */
    private ArrayList<String> slovarTitle;
    private ArrayList<String> slovarCat;

    /**
     * When true, onPause may pop the back stack; the replay button clears it and the close button
     * sets it.
     */
    private boolean itsBack = true;

    /**
     * The current word after the leading-empty split, so element 0 is "" and the letter for slot t
     * is at t + 1.
     */
    private String[] slovoMassivProverka;
    /**
     * WHERE clause tail with its LIMIT; gameOnReStart overwrites it only in the branch matching
     * the saved mode and category.
     */
    private String gde;
    private View rootView;
    /** Posts a spelled word's delayed restart, so that a new round can drop it. */
    private final Handler restartHandler = new Handler();
    /**
     * Five words and their translations from one query, index-aligned; entries the query does not
     * fill stay null.
     */
    private String[] slovo;
    private String[] perevod;
    /**
     * Keys in MyPref: SAVE_AD is written by SetRec, SAVE_UR holds the mode (1 or 0 by category, 3
     * with a 3_ marker, 4 for unlearned words), SAVE_CAT holds the category or marker, and
     * SAVE_AD_LOAD is only read in this class.
     */
    private String SAVE_AD = "reklam";
    private String SAVE_UR = "urr";
    private String SAVE_CAT = "catt";
    private String SAVE_AD_LOAD = "rekload";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_builder, container, false);

        // Saves mode 4 so the gameOnReStart below draws unlearned words; apply() updates the
        // in-memory preferences at once, so that later read already sees it.
        SetUr(4);

        // The helper has to exist before gameOnReStart opens the database.
        nDBHelper = new DbHelper(getContext());


        SetUr(4);
        ImageView showBtn = rootView.findViewById(R.id.showDictionaryBtn4);
        showBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDictionaries();
            }
        });

        // sum is still 0 here, so the first word of the loaded set is shown.
        gameOnReStart();
        return rootView;
    }



    /**
     * Lays out one word: shows perevod[sum] and the count of later words, leaves as many answer
     * slots as letters and one more letter button than letters, then shuffles the letters onto the
     * buttons. The sum parameter hides the field. For "cat" the split has four elements, so slots
     * 0 to 2 and buttons 0 to 3 stay visible, and SuffleFunc hides the button that gets the empty
     * element.
     */
    public void gameOnStart(byte sum) {
        ArrayList<Button> btArr = new ArrayList<Button>();
        btArr.add(0, rootView.findViewById(R.id.button1));
        btArr.add(1, rootView.findViewById(R.id.button2));
        btArr.add(2, rootView.findViewById(R.id.button3));
        btArr.add(3, rootView.findViewById(R.id.button4));
        btArr.add(4, rootView.findViewById(R.id.button5));
        btArr.add(5, rootView.findViewById(R.id.button6));
        btArr.add(6, rootView.findViewById(R.id.button7));
        btArr.add(7, rootView.findViewById(R.id.button8));
        btArr.add(8, rootView.findViewById(R.id.button9));
        btArr.add(9, rootView.findViewById(R.id.button10));
        btArr.add(10, rootView.findViewById(R.id.button11));
        btArr.add(11, rootView.findViewById(R.id.button12));
        btArr.add(12, rootView.findViewById(R.id.button13));
        btArr.add(13, rootView.findViewById(R.id.button14));
        btArr.add(14, rootView.findViewById(R.id.button15));
        btArr.add(15, rootView.findViewById(R.id.button16));
        btArr.add(16, rootView.findViewById(R.id.button17));
        btArr.add(17, rootView.findViewById(R.id.button18));
        btArr.add(18, rootView.findViewById(R.id.button19));
        btArr.add(19, rootView.findViewById(R.id.button20));
        ArrayList<Button> bArr = new ArrayList<Button>();
        bArr.add(0, rootView.findViewById(R.id.view_button1));
        bArr.add(1, rootView.findViewById(R.id.view_button2));
        bArr.add(2, rootView.findViewById(R.id.view_button3));
        bArr.add(3, rootView.findViewById(R.id.view_button4));
        bArr.add(4, rootView.findViewById(R.id.view_button5));
        bArr.add(5, rootView.findViewById(R.id.view_button6));
        bArr.add(6, rootView.findViewById(R.id.view_button7));
        bArr.add(7, rootView.findViewById(R.id.view_button8));
        bArr.add(8, rootView.findViewById(R.id.view_button9));
        bArr.add(9, rootView.findViewById(R.id.view_button10));
        bArr.add(10, rootView.findViewById(R.id.view_button11));
        bArr.add(11, rootView.findViewById(R.id.view_button12));
        bArr.add(12, rootView.findViewById(R.id.view_button13));
        bArr.add(13, rootView.findViewById(R.id.view_button14));
        bArr.add(14, rootView.findViewById(R.id.view_button15));
        bArr.add(15, rootView.findViewById(R.id.view_button16));
        bArr.add(16, rootView.findViewById(R.id.view_button17));
        bArr.add(17, rootView.findViewById(R.id.view_button18));
        bArr.add(18, rootView.findViewById(R.id.view_button19));
        bArr.add(19, rootView.findViewById(R.id.view_button20));
        TextView slovoView = rootView.findViewById(R.id.slovoView2);
        slovoView.setText(perevod[sum]);
        TextView ost = rootView.findViewById(R.id.textViewOstatki);
        // slovo always has length 5, so this shows 4 minus the index: 4 for the first word and 1
        // while the word at index 3 is spelled.
        ost.setText(""+((slovo.length-1) - sum));
        String slo = slovo[sum];
        // A space before each letter makes the split start with an empty element, as split("")
        // did before Java 8: "cat" gives "", "c", "a", "t".
        slovoMassivProverka = slo.replaceAll("", " ").split(" ");
        // A separate split, because SuffleFunc reorders mass in place and slovoMassivProverka must
        // keep the letters in word order.
        String[] mass = slo.replaceAll("", " ").split(" ");
        int massLeght = mass.length;
        // The slot count leaves out the empty element, hence the start at length minus 1.
        for(int t=massLeght-1; t<=bArr.size()-1; t++) {
            bArr.get(t).setVisibility(View.GONE);
        }
        // Letter buttons keep one extra place for the empty element, which SuffleFunc hides.
        for(int b=massLeght; b<=btArr.size()-1; b++) {
            btArr.get(b).setVisibility(View.GONE);
        }

        SuffleFunc(mass, btArr);
    }

    /**
     * Loads a new set of five words for the saved mode and category, makes every slot "*" and
     * every letter button visible, then shows the word at sum and advances sum. It runs at
     * creation, after each finished word, on replay and after a chooser pick.
     */
    private void gameOnReStart() {
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String cata = sPref.getString(SAVE_CAT, "");
        int ur = sPref.getInt(SAVE_UR, 4);

        // Modes 0 and 1 read the saved category, quoted by sqlEscapeString. With more than 10
        // words the offset is random below countSlov minus 10, so with 15 words it lies in 0 to 4
        // and all five rows exist; with 10 or fewer the first five rows are read.
        if(ur==0||ur==1) {
            if(countSlov>10) {
                gde = "cat = "+DatabaseUtils.sqlEscapeString(cata)+" LIMIT "+ new Random().nextInt(countSlov-10) +", 5";
            } else {
                gde = "cat = "+DatabaseUtils.sqlEscapeString(cata)+" LIMIT " +  5;
            }
        }
        // The two mode 3 markers apply the same offset rule to rows flagged selected or learnd.
        if(ur==3&&cata.equals("3_selected")) {
            if(countSlov>10) {
                gde = "selected = 1 LIMIT "+ new Random().nextInt(countSlov-10) +", 5";
            } else {
                gde = "selected = 1 LIMIT " +  5;
            }
        }
        if(ur==3&&cata.equals("3_learned")) {
            if(countSlov>10) {
                gde = "learnd = 1 LIMIT "+ new Random().nextInt(countSlov-10) +", 5";
            } else {
                gde = "learnd = 1 LIMIT " +  5;
            }
        }
        // Unlearned words are read from a random offset that keeps all five rows inside them.
        if(ur==4) {
            int unlearned = (int) DatabaseUtils.queryNumEntries(nDb, "slova", "learnd = 0");
            // With 12 unlearned words nextInt(8) gives offsets 0 to 7, so the last row read is at
            // most the 12th; with 5 or fewer the bound is 1 and the offset is 0.
            gde = "learnd = 0 LIMIT "+ new Random().nextInt(Math.max(unlearned - 4, 1)) +", 5";
        }

        String query = "SELECT * FROM slova WHERE " + gde;

        @SuppressLint("Recycle") Cursor c = nDb.rawQuery(query,null);

        c.moveToFirst();
        slovo = new String[5];
        perevod = new String[5];
        int i = 0;
        // Column 1 is the word and column 2 its translation; LIMIT 5 caps the rows at five, so i
        // stays within the arrays.
        while (!c.isAfterLast()) {
            String word = c.getString(1);
            String perev = c.getString(2);
            slovo[i] = word;
            perevod[i] = perev;
            i++;
            c.moveToNext();
        }
        c.close();
        ArrayList<Button> btArr = new ArrayList<Button>();
        btArr.add(0, rootView.findViewById(R.id.button1));
        btArr.add(1, rootView.findViewById(R.id.button2));
        btArr.add(2, rootView.findViewById(R.id.button3));
        btArr.add(3, rootView.findViewById(R.id.button4));
        btArr.add(4, rootView.findViewById(R.id.button5));
        btArr.add(5, rootView.findViewById(R.id.button6));
        btArr.add(6, rootView.findViewById(R.id.button7));
        btArr.add(7, rootView.findViewById(R.id.button8));
        btArr.add(8, rootView.findViewById(R.id.button9));
        btArr.add(9, rootView.findViewById(R.id.button10));
        btArr.add(10, rootView.findViewById(R.id.button11));
        btArr.add(11, rootView.findViewById(R.id.button12));
        btArr.add(12, rootView.findViewById(R.id.button13));
        btArr.add(13, rootView.findViewById(R.id.button14));
        btArr.add(14, rootView.findViewById(R.id.button15));
        btArr.add(15, rootView.findViewById(R.id.button16));
        btArr.add(16, rootView.findViewById(R.id.button17));
        btArr.add(17, rootView.findViewById(R.id.button18));
        btArr.add(18, rootView.findViewById(R.id.button19));
        btArr.add(19, rootView.findViewById(R.id.button20));
        ArrayList<Button> bArr = new ArrayList<Button>();
        bArr.add(0, rootView.findViewById(R.id.view_button1));
        bArr.add(1, rootView.findViewById(R.id.view_button2));
        bArr.add(2, rootView.findViewById(R.id.view_button3));
        bArr.add(3, rootView.findViewById(R.id.view_button4));
        bArr.add(4, rootView.findViewById(R.id.view_button5));
        bArr.add(5, rootView.findViewById(R.id.view_button6));
        bArr.add(6, rootView.findViewById(R.id.view_button7));
        bArr.add(7, rootView.findViewById(R.id.view_button8));
        bArr.add(8, rootView.findViewById(R.id.view_button9));
        bArr.add(9, rootView.findViewById(R.id.view_button10));
        bArr.add(10, rootView.findViewById(R.id.view_button11));
        bArr.add(11, rootView.findViewById(R.id.view_button12));
        bArr.add(12, rootView.findViewById(R.id.view_button13));
        bArr.add(13, rootView.findViewById(R.id.view_button14));
        bArr.add(14, rootView.findViewById(R.id.view_button15));
        bArr.add(15, rootView.findViewById(R.id.view_button16));
        bArr.add(16, rootView.findViewById(R.id.view_button17));
        bArr.add(17, rootView.findViewById(R.id.view_button18));
        bArr.add(18, rootView.findViewById(R.id.view_button19));
        bArr.add(19, rootView.findViewById(R.id.view_button20));
        // All slots and buttons are made visible again because the previous word left some hidden
        // and gameOnStart only hides the surplus for the new one.
        for(int x=0; x<=bArr.size()-1; x++) {
            bArr.get(x).setVisibility(View.VISIBLE);
            bArr.get(x).setText("*");

        }
        for(int n=0; n<=btArr.size()-1; n++) {
            btArr.get(n).setVisibility(View.VISIBLE);

        }


        // Post-increment: the word at the current sum is shown and the field moves one ahead,
        // which is the value onClick tests against 4.
        gameOnStart(sum++);
    }
    /**
     * Handles taps on the letter buttons, which SuffleFunc registers with this fragment.
     */
    @Override
    public void onClick(View v) {
        // lastSlot is the last answer slot's index. A tap while num equals it fills that slot and
        // ends the word; any earlier tap is checked against slovoMassivProverka[num + 1], because
        // slot t holds element t + 1 of the split.
        final int lastSlot = slovoMassivProverka.length-2;
        ArrayList<Button> bArr = new ArrayList<Button>();
        bArr.add(0, rootView.findViewById(R.id.view_button1));
        bArr.add(1, rootView.findViewById(R.id.view_button2));
        bArr.add(2, rootView.findViewById(R.id.view_button3));
        bArr.add(3, rootView.findViewById(R.id.view_button4));
        bArr.add(4, rootView.findViewById(R.id.view_button5));
        bArr.add(5, rootView.findViewById(R.id.view_button6));
        bArr.add(6, rootView.findViewById(R.id.view_button7));
        bArr.add(7, rootView.findViewById(R.id.view_button8));
        bArr.add(8, rootView.findViewById(R.id.view_button9));
        bArr.add(9, rootView.findViewById(R.id.view_button10));
        bArr.add(10, rootView.findViewById(R.id.view_button11));
        bArr.add(11, rootView.findViewById(R.id.view_button12));
        bArr.add(12, rootView.findViewById(R.id.view_button13));
        bArr.add(13, rootView.findViewById(R.id.view_button14));
        bArr.add(14, rootView.findViewById(R.id.view_button15));
        bArr.add(15, rootView.findViewById(R.id.view_button16));
        bArr.add(16, rootView.findViewById(R.id.view_button17));
        bArr.add(17, rootView.findViewById(R.id.view_button18));
        bArr.add(18, rootView.findViewById(R.id.view_button19));
        bArr.add(19, rootView.findViewById(R.id.view_button20));

        Button btn = ((Button) v);
        String simv = btn.getText().toString();
        if(lastSlot!=num) {
            // A right letter fills slot num and hides its button, so with repeated letters each
            // button can be used once.
            if(simv.equals(slovoMassivProverka[num+1])) {

                bArr.get(num).setText(simv);
                btn.setVisibility(View.GONE);
                num++;
                pop++;
                da++;
            } else {
                // A wrong button stays visible and can be tapped again; each miss costs 2 lemons
                // through WrongAnimate.
                WrongAnimate(btn);

                net++;
                pop++;
                TextView popytki = rootView.findViewById(R.id.popytkiView);
                popytki.setText(Integer.toString(net));
            }
        } else {
            // The last tap is not compared: each right tap hides one of the word's buttons and the
            // empty one was hidden from the start, so only the final letter's button is still
            // visible. That tap adds to neither pop nor da.
            bArr.get(num).setText(simv);
            btn.setVisibility(View.GONE);
            num=0;
            // Trace from newRound: the words at index 0, 1, 2 and 3 are shown, and sum is 4 while
            // the one at index 3 is spelled, so the round ends after four words and slovo[4] is
            // not shown.
            if(sum!=4) {
                // The one-second delay keeps the finished word on screen before gameOnReStart
                // resets the slots. Each completed word adds 11 to lem. A fragment left in that
                // second has no activity, so nothing more is done.
                restartHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (getActivity() == null) return;
                        gameOnReStart();
                        lem = lem+11;
                        TextView lemons = rootView.findViewById(R.id.lemonView);
                        lemons.setText(Integer.toString(lem));
                    }
                }, 1000L);
            }

            else {
                // The last word's 11 is added before doFinish, so both the dialog and the stored
                // total include it.
                lem = lem+11;
                doFinish();
            }
        }
    }

    /**
     * Marks a wrong tap: shakes the button, shows red for 1000 ms then green for 400 ms once, and
     * takes 2 from lem. A one-shot animation stops on its last frame, so the green stays as the
     * button's background.
     */
    private void WrongAnimate(Button button) {
        int classRed = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.btnRed);
        int classGreen = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.btnGood);

        AnimationDrawable animationDrawable = new AnimationDrawable();
        ColorDrawable r_color = new ColorDrawable(classRed);
        ColorDrawable g_color = new ColorDrawable(classGreen);
        animationDrawable.addFrame(r_color, 1000);
        animationDrawable.addFrame(g_color, 400);
        animationDrawable.setOneShot(true);
        Animation shake = AnimationUtils.loadAnimation(Objects.requireNonNull(getContext()), R.anim.shake);
        button.startAnimation(shake);
        button.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
        lem = lem-2;
    }


    /**
     * Shuffles in place, since Arrays.asList writes through to str (mass from gameOnStart), puts
     * one element on each of the first str.length buttons, registers this fragment as their
     * listener and hides the button showing the empty element. For "cat" four buttons get c, a, t
     * and "" in random order.
     */
    private void SuffleFunc(String[] str, ArrayList<Button> btArr) {
        List<String> list = Arrays.asList(str);
        Collections.shuffle(list);
        str = list.toArray(new String[0]);
        int coutButton = str.length-1;
        for(int b=0; b<=coutButton; b++) {
            btArr.get(b).setText(str[b]);
        }
        for(int j=0; j<=coutButton; j++) {
            String simv = btArr.get(j).getText().toString();
            btArr.get(j).setOnClickListener(this);
            if(simv.equals("")) {
                btArr.get(j).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends a round: shows the non-cancelable score dialog and, right away rather than on a button
     * press, adds lem to the lemons stored in settings row 1.
     */
    private void doFinish() {

        final AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.finish_trenajers);

        final ImageButton close = dialog.findViewById(R.id.imageButton1);
        final ImageButton again = dialog.findViewById(R.id.imageButton2);

        TextView persent = dialog.findViewById(R.id.persentFin);
        TextView lems = dialog.findViewById(R.id.lems);
        TextView oshibki = dialog.findViewById(R.id.oshibki);
        // Share of judged taps that were right, rounded down: 12 right out of 15 gives 80; with no
        // taps it is 0 and no division runs.
        int result = ((pop > 0) ? (da * 100) / pop : 0);
        persent.setText(result+"%");
        lems.setText(""+lem);
        oshibki.setText(""+net);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With itsBack true, onPause may pop the back stack if both ad flags are 1.
                itsBack = true;
                Objects.requireNonNull(getActivity()).onBackPressed();

            }

        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // newRound has to run before gameOnReStart so that sum is 0 and the first word of
                // the new set is shown.
                newRound();

                dialog.dismiss();
                // itsBack false keeps onPause from popping, while SetRec(1) below sets the SAVE_AD
                // flag.
                itsBack = false;
                gameOnReStart();
                SetRec(1);

            }

        });

        // A fresh helper and connection are opened for the settings read and update.
        nDBHelper.close();
        nDBHelper = new DbHelper(getContext());

        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        @SuppressLint("Recycle") Cursor c = nDb.rawQuery("SELECT * FROM settings WHERE _id = 1",null);
        c.moveToFirst();
        int lemons = 0;
        // Sums column 1 over the rows with _id 1; the update then writes that sum plus lem into
        // lemons, so a negative lem lowers the total.
        while (!c.isAfterLast()) {
            lemons = lemons+c.getInt(1);
            c.moveToNext();
        }
        c.close();
        ContentValues cv = new ContentValues();
        cv.put("lemons", lemons+lem);
        nDb.update("settings", cv, "_id = ?", new String[] {String.valueOf(1)});
    }

    /** Counters go back to zero before a round starts, from the replay button or a chooser pick. */
    private void newRound() {
        pop = 0;
        num = 0;
        sum = 0;
        lem = 0;
        net = 0;
        da = 0;
        ((TextView)rootView.findViewById(R.id.lemonView)).setText("0");
        ((TextView)rootView.findViewById(R.id.popytkiView)).setText("0");
        // A word spelled just before keeps neither its restart nor its 11 for the new round.
        restartHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the chooser dialog: a first row for words flagged selected, then one row per slovari
     * entry whose column 2 is below 3, titled from column 1 and tied to the category in column 3.
     * A pick checks the word count, saves mode and category, then restarts through newRound and
     * gameOnReStart; with too few words it only shows a toast and the dialog stays open.
     */
    private void showDictionaries() {

        nDBHelper.close();
        nDBHelper = new DbHelper(getContext());

        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        @SuppressLint("Recycle") Cursor c = nDb.rawQuery("SELECT * FROM slovari",null);
        c.moveToFirst();
        slovarTitle = new ArrayList<String>();
        slovarCat = new ArrayList<String>();
        while (!c.isAfterLast()) {
            String title = c.getString(1);
            String categ = c.getString(3);
            if (c.getInt(2) < 3) {
                slovarTitle.add(title);
                slovarCat.add(categ);
            }
            c.moveToNext();
        }
        c.close();

        final AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_choose_tema);
        LinearLayout vL = dialog.findViewById(R.id.layoutSlovari);

        View rowViewSelected = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
        TextView titleSelected = rowViewSelected.findViewById(R.id.slovarTitle);
        ImageView selectedImg = rowViewSelected.findViewById(R.id.icPremium);
        titleSelected.setText("Тандалгандар");
        selectedImg.setVisibility(View.VISIBLE);
        selectedImg.setImageResource(R.drawable.ic_heart_wite);

        rowViewSelected.setId(601100);


        rowViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countSlov = 0;
                try {
                    nDb = nDBHelper.getWritableDatabase();
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }
                @SuppressLint("Recycle") Cursor cursor = nDb.rawQuery("SELECT _id FROM slova WHERE selected = 1",null);
                countSlov = cursor.getCount();
                cursor.close();
                // Mode 3 needs at least 11 flagged words, so gameOnReStart always takes its
                // random-offset branch; with exactly 11, nextInt(1) gives offset 0.
                if(countSlov<11) {

                    Toast.makeText(getContext(), " меньше 11!", Toast.LENGTH_SHORT).show();
                } else {
                    // Mode and category are saved before gameOnReStart, which reads them back from
                    // the preferences.
                    SetUr(3);
                    SetCat("3_selected");
                    newRound();
                    gameOnReStart();
                    dialog.dismiss();
                }
            }
        });

        vL.addView(rowViewSelected);
        for(int s=0; s<=slovarTitle.size()-1; s++) {
            View rowView = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
            TextView titleview = rowView.findViewById(R.id.slovarTitle);
            ImageView imageView = rowView.findViewById(R.id.icPremium);
            titleview.setText(slovarTitle.get(s));
            // Rows get ids 6000, 6001 and so on, and each title gets its row's id plus 1.
            titleview.setId(6000+s+1);
            rowView.setId(6000+s);
            // A final copy, so each row's listener keeps its own index.
            final int catIndex = s;

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String category = slovarCat.get(catIndex);
                    countSlov = 0;
                    try {
                        nDb = nDBHelper.getWritableDatabase();
                    } catch (SQLException mSQLException) {
                        throw mSQLException;
                    }
                    // The category is bound as a query argument here, whereas gameOnReStart
                    // escapes it into the query text.
                    @SuppressLint("Recycle") Cursor cursor = nDb.rawQuery("SELECT _id FROM slova WHERE cat = ?",new String[] {category});
                    countSlov = cursor.getCount();
                    cursor.close();
                    // A round loads five words, so a smaller category is not started.
                    if(countSlov<5) {
                        Toast.makeText(getContext(), " меньше 5!", Toast.LENGTH_SHORT).show();
                    } else {
                        SetUr(1);
                        SetCat(category);
                        newRound();
                        gameOnReStart();
                        dialog.dismiss();
                    }
                }
            });
            vL.addView(rowView);
        }
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * When itsBack is true and both ad flags in MyPref are 1, pops the back stack and sets SAVE_AD
     * back to 0 before the normal pause.
     */
    @Override
    public void onPause() {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int showAd = sPref.getInt(SAVE_AD, 0);
        int adLoaded = sPref.getInt(SAVE_AD_LOAD, 0);

        if(itsBack&&showAd==1&&adLoaded==1)
        {
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
            SetRec(0);
        }

        super.onPause();

    }

    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Тамгалар");
        super.onResume();
    }

    /**
     * SetUr, SetCat and SetRec each write one MyPref key with apply(), which changes the in-memory
     * value at once and the file later, so a read right after sees the new value.
     */
    private void SetUr(int ur) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_UR, ur);
        ed.apply();

    }


    private void SetCat(String cat) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(SAVE_CAT, cat);
        ed.apply();

    }

    /**
     * SAVE_AD becomes 1 after a replay and 0 after onPause pops the back stack.
     */
    private void SetRec(int posRec) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD, posRec);
        ed.apply();

    }

}
