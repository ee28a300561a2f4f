/*
 * Builds a menu screen that lets the user open the topics screen or launch GameActivity in one of
 * three modes, and shows a lemon count read from the database. The database is opened in
 * onCreateView, queried in onResume and closed in onDestroyView, so onResume depends on a view
 * having been created first. Each game card writes its mode number to shared preferences before
 * starting GameActivity.
 */
package com.calnorel;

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

public class RazgovornikFragment extends Fragment {


    /**
     * Created once per view in onCreateView and reused by every click on the topics card.
     */
    private RazTemyFragment razTemyFragment;

    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;

    View rootView;



    private SharedPreferences sPref;
    /**
     * Preference key under which setGame stores the chosen mode, 0, 1 or 2.
     */
    private final String SAVE_GAME = "gme";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        nDBHelper = new DbHelper(getContext());
        // Rethrowing the same exception means a database that cannot be opened stops view creation
        // rather than leaving nDb null.
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        razTemyFragment = new RazTemyFragment();
        rootView = inflater.inflate(R.layout.fragment_razgovornik, container, false);


//рейтинг
        ImageButton rateAppButton = rootView.findViewById(R.id.rateAppBtn);
        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnShare rateApp = new OnShare();
                rateApp.OnClickShare(getContext());
            }


        });

        ImageButton getAppButton = rootView.findViewById(R.id.getAppBtn);
        getAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dev_id string resource is parsed as the URI that ACTION_VIEW opens.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + getString(R.string.dev_id)));
                startActivity(browserIntent);
            }
        });
//рейтинг

        //кнопки переходов

        CardView goTemsCard = rootView.findViewById(R.id.goTems);
        CardView go5x3Card = rootView.findViewById(R.id.go5x3);


        CardView go5x2Card = rootView.findViewById(R.id.go5x2);
        CardView go5x1Card = rootView.findViewById(R.id.go5x1);

        goTemsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment is detached. The topics fragment replaces
                // whatever fills main_conteiner, and the back stack entry lets Back return to this
                // menu.
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_conteiner, razTemyFragment, "razTemyFragment");
                transaction.addToBackStack("razTemyFragment");
                transaction.commit();
            }
        });

        go5x3Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is saved before startActivity, so it is in the preferences by the time
                // GameActivity starts: 0 for the 5x3 card, 1 for 5x2, 2 for 5x1.
                setGame(0);
                Intent intent = new Intent(getContext(), GameActivity.class);
                startActivity(intent);
            }
        });

        go5x2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGame(1);
                Intent intent = new Intent(getContext(), GameActivity.class);
                startActivity(intent);
            }
        });

        go5x1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGame(2);
                Intent intent = new Intent(getContext(), GameActivity.class);
                startActivity(intent);
            }
        });








        //кнопки переходов




        return rootView;
    }

    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Суйлошмо");
        TextView allLemonsView = rootView.findViewById(R.id.allLemonsView);
        // Reads lemons from the row with _id 1. If that row is missing, the loop never runs and
        // the count shown stays 0.
        Cursor cSettings = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        int allLemons = 0;
        cSettings.moveToFirst();
        while (!cSettings.isAfterLast()){
            allLemons = cSettings.getInt(0);
            cSettings.moveToNext();
        }
        cSettings.close();


        // Appending "" turns the int into a String, because setText(int) would treat the number as
        // a string resource id.
        allLemonsView.setText(allLemons+"");
        super.onResume();

    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }

    private void setGame(int s){
        // Writes to the private "MyPref" file. apply updates the in-memory values at once and
        // saves them to disk in the background.
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_GAME, s);
        ed.apply();
    }
}
