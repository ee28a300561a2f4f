/*
 * Shows a menu of five cards, plus share and store buttons and a counter taken from the settings
 * table. Each card replaces the content of main_conteiner with one child fragment and adds the
 * change to the back stack. onCreateView opens the database and creates the child fragments anew
 * each time the view is built. onResume reloads the counter whenever the menu is shown, and
 * onDestroyView closes the helper.
 */
package com.calnorel;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

public class FragmentSlovari extends Fragment {

    /**
     * Child screens created in onCreateView and handed to the card listeners; a fresh set is made
     * whenever the view is rebuilt, for example after returning through the back stack.
     */
    private EnigmaFragment enigmaFragment;
    private SlovariTemsFragment slovariTemsFragment;
    private RepeaterFragment writerFragment;
    private BuilderFragment builderFragment;
    private TimerFragment timerFragment;
    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;

    /**
     * Inflated layout kept so onResume can find the counter view in it.
     */
    View v;



    public FragmentSlovari() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nDBHelper = new DbHelper(getContext());
        try {
            // A failure to open the database is rethrown unchanged, so onCreateView fails instead
            // of returning a view with no database.
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        v = inflater.inflate(R.layout.fragment_slovari, container, false);

        slovariTemsFragment = new SlovariTemsFragment();
        enigmaFragment = new EnigmaFragment();
        timerFragment = new TimerFragment();
        builderFragment = new BuilderFragment();
        writerFragment = new RepeaterFragment();

        CardView slovariCard = v.findViewById(R.id.goSlovari);
        CardView enigmaCard = v.findViewById(R.id.goEnigma);
        CardView timerCard = v.findViewById(R.id.goTimer);
        CardView builderCard = v.findViewById(R.id.goBuilder);
        CardView writerCard = v.findViewById(R.id.goWriter);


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

        slovariCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                // replace removes this menu's view and addToBackStack records the change, so
                // pressing back pops it and rebuilds the menu.
                transaction.replace(R.id.main_conteiner, slovariTemsFragment, "slovariTemsFragment");
                transaction.addToBackStack("slovariTemsFragment");
                transaction.commit();
            }

        });
        enigmaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_conteiner, enigmaFragment, "enigmaFragment");
                transaction.addToBackStack("enigmaFragment");
                transaction.commit();
                // Four of the five cards also record 1 under reklam; the dictionary card does not.
                // commit only schedules the transaction on the main thread, so this preference is
                // set before the new fragment is shown.
                SetRec(1);
            }
        });
        timerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_conteiner, timerFragment, "timerFragment");
                transaction.addToBackStack("timerFragment");
                transaction.commit();
                SetRec(1);
            }
        });
        builderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_conteiner, builderFragment, "builderFragment");
                transaction.addToBackStack("builderFragment");
                transaction.commit();
                SetRec(1);
            }
        });
        writerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_conteiner, writerFragment, "writerFragment");
                transaction.addToBackStack("writerFragment");
                transaction.commit();
                SetRec(1);
            }
        });



        return v;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Создуктор");
        //getLemBut
        TextView allLemsView =v.findViewById(R.id.allLemonsView) ;
        int countLemons = 0;
        // Reads the lemons column of settings row 1; the loop keeps the last value read, so lemons
        // = 12 shows 12, and a missing row leaves the counter at 0.
        Cursor settingsCursor = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        settingsCursor.moveToFirst();
        while (!settingsCursor.isAfterLast()) {
            countLemons = settingsCursor.getInt(0);
            settingsCursor.moveToNext();
        }
        settingsCursor.close();
        //getLemBut
        allLemsView.setText("" + countLemons);
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }
    /**
     * Writes posRec under key "reklam" in the same MyPref file that FragmentGrammar uses for "dos".
     */
    private void SetRec(int posRec) {


        // requireNonNull throws if the fragment is no longer attached; apply writes to disk in the
        // background.
        SharedPreferences sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("reklam", posRec);
        ed.apply();
    }
}
