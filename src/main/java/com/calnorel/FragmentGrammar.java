/*
 * Lists every row of the grammar table as an inflated row showing its position, title and a star
 * that sets the row's its_selected flag, and shows how many rows are flagged. onCreateView opens
 * the database and copies ids, titles and flags into parallel lists. It then builds one row per
 * entry and wires each star to a listener that recounts, writes and redisplays the flag count.
 * Tapping a row stores its position in MyPref before starting GrammarActivity. onResume reloads
 * stars and counter from the database, and onDestroyView closes the helper.
 */
package com.calnorel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class FragmentGrammar extends Fragment {

    TextView allLemsView;
    private View v;
    /**
     * Writable database opened in onCreateView and used by the star listeners and onResume; it
     * belongs to nDBHelper and is closed with it in onDestroyView.
     */
    private SQLiteDatabase nDb;
    private DbHelper nDBHelper;
    private Context thisC;
    /**
     * Running row index that gives each view its id: star i gets 5000 + i and row i gets 6000 + i,
     * so the two ranges stay apart while there are at most 1000 rows.
     */
    private int countID = 0;
    /**
     * Each star event and each onResume reload this from the database before changing it, so the
     * shown number follows the table rather than earlier clicks.
     */
    private int countSelecteds = 0;
    private final int STARID = 5000;
    private final String SAVE_ID = "dos";
    private final Random random = new Random();
    private SharedPreferences sPref;
    /**
     * Parallel lists filled in _id order: index i of gTitle, itsSelct and getid describes the same
     * row, and stars uses the same index.
     */
    private ArrayList<String> gTitle;
    private ArrayList<Integer> itsSelct;
    private ArrayList<Integer> getid;
    private ArrayList<SparkButton> stars;


    public FragmentGrammar() {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisC = getContext();
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        //тема создание
        Cursor cursor = nDb.rawQuery("SELECT * FROM grammar ORDER BY _id", null);
        cursor.moveToFirst();
        gTitle = new ArrayList<>();
        itsSelct = new ArrayList<>();
        getid = new ArrayList<>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so the lists stay
        // empty and no rows are added to the layout.
        while (!cursor.isAfterLast()) {
            int _id = cursor.getInt(0);
            String _title = cursor.getString(1);
            int _its_selected = cursor.getInt(2);
            getid.add(_id);
            gTitle.add(_title);
            itsSelct.add(_its_selected);
            cursor.moveToNext();
        }
        cursor.close();
        //тема создание

        //getLemButn
        countSelecteds = 0;
        // The starting counter is the number of flagged rows, for example 3 when three rows have
        // its_selected = 1.
        Cursor cursorBtn = nDb.rawQuery("select _id from grammar WHERE its_selected = 1 ", null);
        countSelecteds = cursorBtn.getCount();
        cursorBtn.close();


        v = inflater.inflate(R.layout.fragment_grammar, container, false);

        ImageButton rateAppb = v.findViewById(R.id.rateAppBtn);
        ImageButton getAppb = v.findViewById(R.id.getAppBtn);


        rateAppb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShare onShare = new OnShare();
                onShare.OnClickShare(getContext());
            }
        });

        getAppb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                // Opens whatever app handles ACTION_VIEW for the Uri parsed from the dev_id string
                // resource.
                appStoreIntent.setData(Uri.parse("" + getString(R.string.dev_id)));
                startActivity(appStoreIntent);
            }
        });


        allLemsView = v.findViewById(R.id.allLemonsView);
        allLemsView.setText("" + countSelecteds);

        LinearLayout linearLayout = v.findViewById(R.id.titlesLayout);
        stars = new ArrayList<>();
        for (int i = 0; i <= gTitle.size() - 1; i++) {
            LayoutInflater inflaterGram = getLayoutInflater();
            View customView = inflaterGram.inflate(R.layout.view_grammar_temy, null);
            TextView numView = customView.findViewById(R.id.num);
            TextView titleView = customView.findViewById(R.id.titleGramar);
            SparkButton sparkButton = customView.findViewById(R.id.spark_button2);

            titleView.setText(gTitle.get(i));
            String num = "" + (i + 1);
            sparkButton.setId(STARID + countID);
            stars.add(sparkButton);
            // Captured per row so the listener always updates this row by its _id, whatever its
            // list position.
            int wordid = getid.get(i);
            //getItsSelect
            if (itsSelct.get(i) == 1) {
                // The listener is attached only after this, so restoring the saved state causes no
                // database write.
                sparkButton.setChecked(true);
            }
            sparkButton.setEventListener(new SparkEventListener() {
                @Override
                public void onEvent(ImageView button, boolean buttonState) {
                    // The count is taken from the database on every toggle, so the 30-row limit is
                    // checked against the table's current flags.
                    countSelecteds = 0;
                    Cursor cursorBtn = nDb.rawQuery("select _id from grammar WHERE its_selected = 1 ", null);
                    countSelecteds = cursorBtn.getCount();
                    cursorBtn.close();
                    if (buttonState) {
                        // Writes only while fewer than 30 rows are already flagged. Otherwise the
                        // database and counter are left unchanged and the star goes out again.
                        if (countSelecteds < 30) {
                            ContentValues cidbut = new ContentValues();
                            cidbut.put("its_selected", 1);
                            nDb.update("grammar", cidbut, "_id = ?", new String[]{String.valueOf(wordid)});
                            countSelecteds++;
                            allLemsView.setText("" + countSelecteds);
                            Toast.makeText(thisC, "тандалгандар + 1", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(thisC, "Максимум 30 соз", Toast.LENGTH_SHORT).show();
                            sparkButton.setChecked(false);
                        }
                    } else {
                        ContentValues cidbut = new ContentValues();
                        cidbut.put("its_selected", 0);
                        nDb.update("grammar", cidbut, "_id = ?", new String[]{String.valueOf(wordid)});
                        // Trace: with 5 flagged rows, unchecking a star writes 0 to that row and
                        // the counter shows 4.
                        countSelecteds--;
                        allLemsView.setText("" + countSelecteds);
                        Toast.makeText(thisC, "тандалгандар - 1", Toast.LENGTH_SHORT).show();
                        sparkButton.setChecked(false);
                    }
                }

                @Override
                public void onEventAnimationEnd(ImageView button, boolean buttonState) {
                }

                @Override
                public void onEventAnimationStart(ImageView button, boolean buttonState) {
                }
            });

            numView.setText(num);
            // nextInt(5) yields 0 to 4; 0 and 1 pick one of two round backgrounds and 2 to 4 keep
            // the layout's own, so about two rows in five are recoloured.
            int color = random.nextInt(5);
            if (color == 0) {
                numView.setBackgroundResource(R.drawable.round_bg_3);
            }
            if (color == 1) {
                numView.setBackgroundResource(R.drawable.round_bg_4);
            }
            customView.setId(6000 + countID);
            // Final copy of i for the click listener; the stored value is the 1-based list
            // position, not the row's _id, so the third row stores 3.
            int finalI = i;
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetID(finalI + 1);
                    Intent it = new Intent(getContext(), GrammarActivity.class);
                    startActivity(it);

                }
            });
            linearLayout.addView(customView);
            countID++;
        }


        return v;
    }

    /**
     * Stores id under key dos in the private MyPref file; apply makes the value visible to readers
     * of these preferences at once and writes to disk in the background, and requireNonNull throws
     * if the fragment is detached.
     */
    private void SetID(int id) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_ID, id);
        ed.apply();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Грамматика");
        // A lesson's own star may have changed the flags, so the counter and the stars are read
        // again from the database.
        Cursor cursorBtn = nDb.rawQuery("select _id from grammar WHERE its_selected = 1 ", null);
        countSelecteds = cursorBtn.getCount();
        ArrayList<Integer> flagged = new ArrayList<>();
        while (cursorBtn.moveToNext()) {
            flagged.add(cursorBtn.getInt(0));
        }
        cursorBtn.close();
        // stars and getid share indices, so star i is checked exactly when getid at i is among the
        // flagged ids.
        for (int i = 0; i <= stars.size() - 1; i++) {
            stars.get(i).setChecked(flagged.contains(getid.get(i)));
        }
        allLemsView.setText("" + countSelecteds);
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }
}
