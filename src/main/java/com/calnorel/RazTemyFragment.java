/*
 * Lists the phrasebook topics from the razgovornik table as inflated cards, each with a title and
 * a teaser image chosen by its category. A tap writes the topic's category and title to the shared
 * "MyPref" preferences. It also sets the ad flag that MainActivity's back press reads, then swaps
 * in FrazyViewFragment on the back stack. onResume clears that flag and refreshes the lemons count
 * from the settings row. The database helper opened in onCreateView is closed in onDestroyView.
 */
package com.calnorel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public class RazTemyFragment extends Fragment {
    View rootView;
    FrazyViewFragment frazyViewFragment;
    /**
     * Keys in MyPref; the category and title keys carry the chosen topic, and "reklam" is the same
     * ad flag MainActivity uses.
     */
    private final String SAVE_CAT = "catt";
    private final String SAVE_TITLE = "tit";
    private final String SAVE_AD = "reklam";
    private SharedPreferences sPref;
    private ArrayList<String> slovarTitle;
    private ArrayList<String> slovarCat;
    private ArrayList<Integer> iDs;
    private ArrayList<Integer> itsNew;

    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_raz_temy, container, false);
        // One FrazyViewFragment serves every topic; it gets no arguments here, only the preference
        // values written on click.
        frazyViewFragment = new FrazyViewFragment();
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        ImageButton rateAppBtn = rootView.findViewById(R.id.rateAppBtn);
        ImageButton getAppBtn = rootView.findViewById(R.id.getAppBtn);

        rateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OnShare os = new OnShare();
                os.OnClickShare(getContext());
            }
        });

        getAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("" + getString(R.string.dev_id)));
                startActivity(intent);
            }
        });



        // Columns are read by index, so the table's column order must be id, title, new flag, then
        // category.
        Cursor c = nDb.rawQuery("SELECT * FROM razgovornik ORDER BY _id", null);
        c.moveToFirst();
        slovarTitle = new ArrayList<>();
        slovarCat = new ArrayList<>();
        itsNew = new ArrayList<>();
        iDs = new ArrayList<>();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String title = c.getString(1);
            int isNew = c.getInt(2);
            String cat = c.getString(3);
            iDs.add(id);
            slovarTitle.add(title);
            slovarCat.add(cat);
            itsNew.add(isNew);
            c.moveToNext();
        }
        c.close();
        LinearLayout linearLayout = rootView.findViewById(R.id.titlesLayout);
        // Each row gets its own inflated card, with an id set from 6000 upward by position: the
        // first card gets 6000, the third 6002.
        for (int i = 0; i <= slovarTitle.size() - 1; i++) {
            View view = getLayoutInflater().inflate(R.layout.raz_tama_view, null);
            ImageView imageView = view.findViewById(R.id.imageBG);
            TextView textView = view.findViewById(R.id.razTitle);
            textView.setText(slovarTitle.get(i));
            // The teaser is found by category name on the classpath: category "food" loads
            // /assets/slovar_tizers/food.jpg; an IO error only logs, leaving the image as
            // inflated.
            String path = "/assets/slovar_tizers/"+slovarCat.get(i)+".jpg";
            try (InputStream is = getClass().getResourceAsStream(path)) {
                Drawable drawable = Drawable.createFromStream(is, null);
                imageView.setImageDrawable(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
            view.setId(6000 + i);
            // The loop index is copied to a final local so the listener can capture it.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Preferences are written before the commit, so the topic and flag are already
                    // in place when the topic screen opens. A flag of 1 lets MainActivity's back
                    // press show an interstitial.
                    SetRec(1);
                    SetCat(slovarCat.get(position));
                    SetTitle(slovarTitle.get(position));
                    FragmentTransaction fTrans = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    fTrans.replace(R.id.main_conteiner, frazyViewFragment, "frazyViewFragment");
                    fTrans.addToBackStack("frazyViewFragment");
                    fTrans.commit();
                }
            });
            linearLayout.addView(view);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // при возвращении обновляем счётчик лимонов из БД
        SetRec(0);
        TextView allLemonsView = rootView.findViewById(R.id.allLemonsView);
        Cursor c = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        c.moveToFirst();
        int allLemons = 0;
        while (!c.isAfterLast()) {
            allLemons = c.getInt(0);
            c.moveToNext();
        }
        c.close();
        allLemonsView.setText("" + allLemons);
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }

    private void SetRec(int posRec) {
        //Подключаем доступ к настройкам по названию
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        //пишем под ключом SAVE_AD флаг показа рекламы
        ed.putInt(SAVE_AD, posRec);
        ed.apply();
    }

    private void SetCat(String cat) {
        //Подключаем доступ к настройкам по названию
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        //пишем под ключом SAVE_CAT выбранную категорию
        ed.putString(SAVE_CAT, cat);
        ed.apply();
    }

    private void SetTitle(String title) {
        //Подключаем доступ к настройкам по названию
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        //пишем под ключом SAVE_TITLE выбранный заголовок
        ed.putString(SAVE_TITLE, title);
        ed.apply();
    }
}
