package com.calnorel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;
import java.util.Objects;

public class SlovaViewFragment extends Fragment {

    private SQLiteDatabase nDb; //переменная базы данных
    private DbHelper nDBHelper; //переменная создания базы данных
    View v; //создание для подключения View
    private SharedPreferences sPref; //для сохраняемых переменных в телефоне
    private Context thisC;

    private String titleS;
    private int iDs;
    private int ur; //уровень
    private String gde; //для выборки слов
    private String cat; //категория
    private int countID = 0; //для генерации ID

    private ArrayList<String> slovo; //массив для слова
    private ArrayList<String> perevod; //массив для перевода
    private ArrayList<Integer> getid; //массив для ID
    private ArrayList<Integer> selected; //лист для выделенных слов
    private int countSlova; //всего слов
    int allFavor; //сколько в избранном
    private TextView allFavView; //для отображения сколько в избранном
    private int countSelecteds; //для сколько выбрано

    private final int SOUNDID = 6000; //для звуков из разных слов
    private final int STARID = 5000; //для звезд из разных слов
    private int bgColor; //для цветов из разных слов

    private MediaPlayer mediaPlayer = null;  //вопроизведение

    //для сохраняемых переменных
    private final String SAVE_SLOVAR="slovar"; //словарь
    private final String SAVE_AD_LOAD="rekload"; //реклама только одна
    private final String SAVE_COLOR="coolor"; //цвет
    private final String SAVE_AD="reklam"; //на каком фрагменте

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //устанавливаем контес для этого фрагмента
        thisC = getContext();
        mediaPlayer = new MediaPlayer(); //проигрыть звуки

        nDBHelper = new DbHelper(thisC);  //создание базы данных в тек контексте
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        // Shared with the dictionary list, which writes the chosen dictionary id and colour index
        // under these keys before opening this fragment.
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE); // сохраняем основные данные
        iDs = (sPref.getInt(SAVE_SLOVAR,0)); //ID
        bgColor = (sPref.getInt(SAVE_COLOR,0)); //цвет

        // Columns are read by position, so SELECT * relies on slovari keeping the title at 1, the
        // level at 2 and the category at 3. If several rows match, the last one read wins.
        Cursor cursor = nDb.rawQuery("SELECT * FROM slovari WHERE _id="+iDs, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            titleS = cursor.getString(1);
            ur = cursor.getInt(2);
            cat = cursor.getString(3);

            cursor.moveToNext();
        }
        cursor.close();

        //устанавливаем заголовок по выбранному списку
        Objects.requireNonNull(getActivity()).setTitle(titleS);

        //для выбранных списков и условия по порядку
        if (((ur>=0) && (ur<=1))){gde = "cat = '"+cat+"'";}
        // At level 3 the category is not a filter: 3_selected lists every favourite and 3_learned
        // every learned word, whatever their category.
        if ((ur==3) && (cat.equals("3_selected"))){gde = "selected = 1";}
        if ((ur==3) && (cat.equals("3_learned"))){gde = "learnd = 1";}

        //т.к. условие одинаковое может быть в разных местах
        //выборку слов обрабатываем отдельно
        //то есть в зависимости от условия (ур или кат) выборка может быть любой
        Cursor cursor2 = nDb.rawQuery("SELECT * FROM slova WHERE "+ gde , null);
        cursor2.moveToFirst();

        //объявляем листы для работы
        slovo = new ArrayList<>();
        perevod = new ArrayList<>();
        getid = new ArrayList<>();
        selected = new ArrayList<>();

        //функция выборки данных
        while (!cursor2.isAfterLast()) {
            // Columns by position: 0 is _id, 1 the word, 2 the translation and 4 the selected
            // flag, which is 0 or 1.
            int id = cursor2.getInt(0);
            String slov = cursor2.getString(1);
            String perev = cursor2.getString(2);
            int select = cursor2.getInt(4);

            getid.add(id);
            slovo.add(slov);
            perevod.add(perev);
            selected.add(select);

            cursor2.moveToNext();
        }
        //устанавливаем общее число слов
        countSlova = cursor2.getCount();
        cursor2.close();
        //всего в избранное в зависимости
        allFavor = 0;
        // Counts the favourites among the words this list shows: its category's, or at level 3
        // the favourites among all favourites or all learned words.
        Cursor favCount = nDb.rawQuery("SELECT _id FROM slova WHERE selected = 1 AND "+ gde, null);
        allFavor = favCount.getCount();
        favCount.close();

        //объявляем View
        v = inflater.inflate(R.layout.fragment_slova_view, container, false);
        allFavView = v.findViewById(R.id.favoriteView);
        TextView allWordsView = v.findViewById(R.id.allWordsView);
        allFavView.setText(""+ allFavor);
        allWordsView.setText(""+ countSlova);

        //цвета из цветов для меню
        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(0, ResourcesCompat.getColor(getResources(), R.color.slovar1, null));
        colors.add(1, ResourcesCompat.getColor(getResources(), R.color.slovar2, null));
        colors.add(2, ResourcesCompat.getColor(getResources(), R.color.slovar3, null));
        colors.add(3, ResourcesCompat.getColor(getResources(), R.color.slovar4, null));
        colors.add(4, ResourcesCompat.getColor(getResources(), R.color.slovar5, null));
        colors.add(5, ResourcesCompat.getColor(getResources(), R.color.slovar6, null));
        colors.add(6, ResourcesCompat.getColor(getResources(), R.color.slovar7, null));

        //для разметки слов
        final LinearLayout layout = v.findViewById(R.id.mainLinerLayout);
        //генерируем слова
        for (int j = 0; j <= getid.size()-1; j++) {

            // Each row is inflated without a parent and attached to layout at the end of the loop.
            final View slovoView = getLayoutInflater().inflate(R.layout.slovo_view, null);
            ImageButton play = slovoView.findViewById(R.id.imageButtonSound);
            final SparkButton star = slovoView.findViewById(R.id.spark_button2);

            final LinearLayout bg = slovoView.findViewById(R.id.slovoBg);
            TextView text = slovoView.findViewById(R.id.slovoText);
            TextView text2 = slovoView.findViewById(R.id.textPerevod);
            View colors_select = slovoView.findViewById(R.id.coloRs);

            text.setText(slovo.get(j) +" — ");
            text2.setText(perevod.get(j));

            //кнопка слушать с варрент ID
            play.setId(SOUNDID+countID);

            // The sound file is named after the word text. For example, the word "apple" plays
            // assets/sounds/apple.mp3.
            final String soundName = "sounds/" + slovo.get(j) + ".mp3";
            final int color = ContextCompat.getColor(thisC, R.color.yellow);

            //проигрывание звука по клику
            final Handler handler = new Handler();
            slovoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // метод вопроизведения звука
                    playSound(thisC, soundName);
                    //слегка меняет цвет слова
                    bg.setBackgroundColor(colors.get(bgColor));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The row returns to white 800 ms after the tap.
                            bg.setBackgroundColor(Color.WHITE);
                        }
                    }, 800);
                }
            });
            //кнопка слушать
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(thisC, soundName);
                    bg.setBackgroundColor(colors.get(bgColor));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bg.setBackgroundColor(Color.WHITE);
                        }
                    }, 800);                }
            });
            //цвет разметки
            colors_select.setBackgroundColor(colors.get(bgColor));

            star.setId(STARID+countID);
            final int wordId = getid.get(j);

            //проверка на избранное
            if (selected.get(j)==1){star.setChecked(true);}

            star.setColors(color, colors.get(bgColor)); //цвет звездочки, цвет заливки звездочки

            //добавление слова в избранное и удаление из него
            star.setEventListener(new SparkEventListener() {
                @Override
                public void onEvent(ImageView button, boolean buttonState) {

                    //сколько слов уже в избранном
                    Cursor cursor = nDb.rawQuery("select _id from slova WHERE selected = 1 ", null);
                    countSelecteds = cursor.getCount();
                    cursor.close();

                    if (buttonState) {
                        //избранное
                        if (countSelecteds <300){
                        ContentValues editet_slova = new ContentValues(); //устанавливаем значение
                        //значение в нулях и единицах т.к. условие в selected = 1 или selected =0
                        editet_slova.put("selected", 1);
                        // Only this word's row changes, and its _id is passed as a bound argument.
                        nDb.update("slova",editet_slova,"_id = ?",
                                new String[]{String.valueOf(wordId)}); //устанавливаем в базу данных

                        // allFavor is adjusted in memory rather than re-read from the database
                        // after the update.
                        allFavor++;
                        allFavView.setText(""+ allFavor); //добавляем на поле всего в избранном
                        Toast.makeText(thisC, "тандалгандар + 1", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(thisC, "Максимум 300 соз", Toast.LENGTH_SHORT).show();
                            star.setChecked(false);

                        }
                    }
                    else
                    {
                        //удаляем из избранного
                        //значение в нулях и единицах т.к. условие в selected = 1 или selected =0
                        ContentValues editet_slova = new ContentValues();
                        editet_slova.put("selected", 0);
                        nDb.update("slova",editet_slova,"_id = ?",
                                new String[]{String.valueOf(wordId)});

                        allFavor--;
                        allFavView.setText(""+ allFavor); //удаляем на поле всего в избранном
                        Toast.makeText(thisC, "тандалгандар - 1", Toast.LENGTH_SHORT).show();
                        star.setChecked(false);

                    }
                }

                @Override
                public void onEventAnimationEnd(ImageView button, boolean buttonState) {
                }

                @Override
                public void onEventAnimationStart(ImageView button, boolean buttonState) {
                }

            });

            //добавляем разметку в общий макет
            layout.addView(slovoView);
            countID++;

        }

        return v;
    }

    //метод вопроизведения звука
    private void playSound(Context context, String item) {
        // reset returns the player to the idle state, which setDataSource requires once an earlier
        // sound has been loaded.
        mediaPlayer.reset();
        //get a resource descriptor with the file descriptor
        //and pass it to a overloaded setDataSource() function.
        // The player starts only once it is prepared.
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(item)) {
            // Offset and length are passed because the asset descriptor points into the packed APK
            // rather than at a standalone file.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The player is released and nulled here and recreated in onResume, so every resume starts
        // with a fresh MediaPlayer before playSound runs again.
        releaseMP();
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int showAd = sPref.getInt(SAVE_AD,0);
        int adLoaded = sPref.getInt(SAVE_AD_LOAD,0);

        // With both flags at 1, this pause leaves the word list once by popping the back stack.
        // reklam is then reset to 0 so later pauses do not pop again.
        if ((showAd==1)&&(adLoaded==1)){
            //возврат назад и сброс префа
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
            SetRec(0);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }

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

    private void SetRec(int posRec) {
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE); //установили значения
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD,posRec );  //назначаем значения
        ed.apply();
    }


}
