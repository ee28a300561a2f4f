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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class SlovariTemsFragment extends Fragment {

    View v; //создание для подключения View
    private SQLiteDatabase nDb; //переменная базы данных
    private DbHelper nDBHelper; //переменная создания базы данных
    private SharedPreferences sPref; //для сохраняемых переменных в телефоне
    private int countID = 0; //для генерации ID

    //для списков слов
    ArrayList<String> slovarTitle; //листы для заголовков
    ArrayList<String> slovarCat; //листы для категории
    ArrayList<Integer> itsNew; //листы для сортировки нового
    ArrayList<Integer> iDs; //листы для ид

    private SlovaViewFragment slovaViewFragment; //переменная для вызова фрагмента слов

    //для сохраняемых переменных
    final String SAVE_SLOVAR = "slovar"; //сохраненный список
    final String SAVE_COLOR = "coolor"; //сохраненный цвет
    final String SAVE_AD = "reklam"; //меняем реклама это или нет

    private final Random random = new Random(); //для рандома


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        nDBHelper = new DbHelper(getContext());  //создание базы данных в тек контексте
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        //фрагмент со словами выбранного словаря
        slovaViewFragment = new SlovaViewFragment();

        // Dictionaries flagged as new come first. Columns are read by position: 0 is id, 1 title,
        // 3 category and 4 the new flag.
        Cursor cursor = nDb.rawQuery("SELECT * FROM slovari ORDER BY its_new DESC", null);
        cursor.moveToFirst();

        //объявялем листы
        slovarTitle = new ArrayList<>();
        slovarCat = new ArrayList<>();
        itsNew = new ArrayList<>();
        iDs = new ArrayList<>();

        //вытягиваем данные из базы данных
        while (!cursor.isAfterLast()) {
            int _ids = cursor.getInt(0);
            String txt = cursor.getString(1);
            String cat = cursor.getString(3);
            int its_new = cursor.getInt(4);

            iDs.add(_ids);
            slovarTitle.add(txt);
            slovarCat.add(cat);
            itsNew.add(its_new);

            cursor.moveToNext();
        }
        cursor.close(); //закрываем курсор

        //цвета для словарей через res/values/colors
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(0, ResourcesCompat.getColor(getResources(), R.color.slovar1, null));
        colors.add(1, ResourcesCompat.getColor(getResources(), R.color.slovar2, null));
        colors.add(2, ResourcesCompat.getColor(getResources(), R.color.slovar3, null));
        colors.add(3, ResourcesCompat.getColor(getResources(), R.color.slovar4, null));
        colors.add(4, ResourcesCompat.getColor(getResources(), R.color.slovar5, null));
        colors.add(5, ResourcesCompat.getColor(getResources(), R.color.slovar6, null));
        colors.add(6, ResourcesCompat.getColor(getResources(), R.color.slovar7, null));

        //инициализация View
        v=inflater.inflate(R.layout.fragment_slovari_tems, container, false);

        final ImageButton rate = v.findViewById(R.id.rateAppBtn);
        final ImageButton get = v.findViewById(R.id.getAppBtn);

        //кнопка рейтинга
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new OnShare().OnClickShare(getContext());

            }
        });
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the URI held in dev_id with whatever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dev_id)+""));
                startActivity(browserIntent);
            }
        });

        //счётчик цвета словаря
        int counter = 0;
        //создание ветки для разметки слова
        final LinearLayout layout = v.findViewById(R.id.titlesLayout);
        for (int a = 0; a <=slovarTitle.size()-1; a++){
            //инициализация View фрагмента slovar_view
            final View slovarView = getLayoutInflater().inflate(R.layout.slovar_view, null);
            //связываемся с элементами разметки
            LinearLayout bgStyle = slovarView.findViewById(R.id.slovarViewBg);
            TextView title = slovarView.findViewById(R.id.slovarTitle);
            ImageView tizer = slovarView.findViewById(R.id.slovarTizer);
            //читтаем название темы
            title.setText(slovarTitle.get(a));
            //через потоки загружаем тезер из папки assets/slovar_tizers/
            String path = "/assets/slovar_tizers/"+slovarCat.get(a)+".png";
            try (InputStream ims = getClass().getResourceAsStream(path)) {
                tizer.setImageDrawable(Drawable.createFromStream(ims, null));
            } catch (IOException e) {
                e.printStackTrace();
            }
            //цвета словарей повторяются через каждые 7 словарей
            if (a == 7) counter = 0;
            if (a == 14) counter = 0;
            if (a == 21) counter = 0;
            if (counter == colors.size()) counter = 0;
            bgStyle.setBackgroundColor(colors.get(counter));
            counter++;
            //уст ID
            slovarView.setId(countID + 6000);

            //клик для перехода на фрагмент SlovaViewFragment
            //final для использования во внутреннем классе
            final int finalA = a;
            final int finalCounter = counter;
            slovarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are written before the transaction because SlovaViewFragment
                    // reads the dictionary id and colour in onCreateView. apply updates the
                    // in-memory values at once, so the new view sees them.
                    SetID(iDs.get(finalA)); //метод для установки ID в преф
                    // counter was already incremented after colouring this tile, so subtracting
                    // one gives the index it used. For the first tile, colour 0 is used,
                    // finalCounter is 1, and 0 is stored.
                    SetColor(finalCounter -1); //метод для установки цвета в преф
                    // Sets reklam to 1 for the check in SlovaViewFragment.onPause.
                    SetRec(1);

                    //переходим на другой фрагмент и добавляем его в стэк
                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.main_conteiner, slovaViewFragment, "slovaViewFragment");
                    ft.addToBackStack("slovaViewFragment");
                    ft.commit();

                }
            });

            //добавляем разметку в общий макет
            layout.addView(slovarView);
            countID++;

        }

        return v;
    }

    //метод для сохранения ID в преф
    private void SetID(int id) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_SLOVAR,id );
        ed.apply();
    }
    //метод для сохранения цвета в преф
    private void SetColor(int colorSelected) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_COLOR,colorSelected );
        ed.apply();
    }

    //из 1 в 0 реклама
    private void SetRec(int posRec) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE); //установили значения
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD,posRec );  //назначаем значения
        ed.apply();
    }

    @Override
    public void onResume() {
        // The title is set on every resume because the word list replaces it with the title of its
        // dictionary.
        Objects.requireNonNull(getActivity()).setTitle("Создуктор");

        //Для отображения всего лимонов
        TextView allLemonsView = v.findViewById(R.id.allLemonsView); //всё лимонов
        int allLemons = 0; //переменная
        // Only the settings row with _id 1 is read. If that row is missing, the view shows 0.
        Cursor cursor = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null); //запрос
        cursor.moveToFirst(); //устанавливаем курсор
        while (!cursor.isAfterLast()) {
            allLemons = cursor.getInt(0); //вытаскиваем число лимонов

            cursor.moveToNext();
        }
        cursor.close();
        allLemonsView.setText(""+allLemons);
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }
}
