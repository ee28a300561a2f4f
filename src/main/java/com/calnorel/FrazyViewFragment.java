/*
 * Lists the phrases of one category and lets the user play, copy and star each one. Phrases of the
 * category saved in preferences are read from the frazy table into parallel lists, and one
 * inflated row is built per phrase. Each row has its text, translation, a learned marker and play,
 * copy and star controls. A star writes the selected flag back to the table and moves the
 * favourite counter shown on screen. The shared MediaPlayer is created in onCreateView and
 * onResume and released in onPause, and the database helper is closed in onDestroyView.
 */
package com.calnorel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;
import java.util.Objects;

public class FrazyViewFragment extends Fragment {
    private TextView allFavView;
    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;
    private String cat, titleS;
    /**
     * getid, slovo, perevod, mp3, selected and itsLearnd are parallel lists: index i in each holds
     * the same cursor row, in query order.
     */
    private ArrayList<Integer> getid;
    private ArrayList<String> slovo, perevod, mp3;
    private ArrayList<Integer> selected;
    private ArrayList<Integer> itsLearnd;
    private int countSelecteds, countSlova, countID;
    int allFavor;
    View rootView;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * Offsets added to a counter or row index to form view ids; for example, the fourth row (i =
     * 3) gets id 6003.
     */
    private final int SOUNDID= 6000, STARID = 5000;
    private MediaPlayer mp = null;
    private SharedPreferences sPref;
    /**
     * Preference keys: the category and title read on creation, and two ad flags read in onPause.
     */
    private final String SAVE_AD_LOAD = "rekload", SAVE_AD = "reklam", SAVE_CAT = "catt", SAVE_TITLE="tit";
    private String gde;
    private Context thisC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sPref =  Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Category and title come from preferences, with fixed defaults when the keys are absent.
        cat = sPref.getString(SAVE_CAT, "title_1");
        titleS = sPref.getString(SAVE_TITLE, "Разговорник");
        getActivity().setTitle(titleS);
        rootView = inflater.inflate(R.layout.fragment_slova_view, container, false);
        thisC = getContext();
        mp = new MediaPlayer();
        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {          throw mSQLException;         }
        // Columns are read by position, so the code relies on this column order: 0 id, 1 phrase, 2
        // translation, 3 sound base name, 5 selected flag, 6 learned counter; column 4 is not
        // read.
        Cursor c3 = nDb.rawQuery("SELECT * FROM frazy WHERE cat=?", new String[]{cat});
        // On an empty result the cursor is already after last, so the loop adds nothing, no rows
        // are built and countSlova is 0.
        c3.moveToFirst();
        slovo = new ArrayList<>();
        perevod = new ArrayList<>();
        mp3 = new ArrayList<>();
        getid = new ArrayList<>();
        selected = new ArrayList<>();
        itsLearnd = new ArrayList<>();
        while (c3.isAfterLast() == false) {
            int id = c3.getInt(0);
            String slovo1 = c3.getString(1);
            String perevod1 = c3.getString(2);
            String mp31 = c3.getString(3);
            int select1 = c3.getInt(5);
            int its_learned1 = c3.getInt(6);
            getid.add(id);
            slovo.add(slovo1);
            perevod.add(perevod1);
            mp3.add(mp31);
            selected.add(select1);
            itsLearnd.add(its_learned1);
            c3.moveToNext();
        }
        countSlova = c3.getCount();
        c3.close();
        allFavor = 0;
        // Favourites are counted only within this category and shown beside the category total.
        Cursor c4 = nDb.rawQuery("SELECT _id FROM frazy WHERE selected = 1 AND cat =?", new String[]{cat});
        allFavor = c4.getCount();
        c4.close();
        allFavView = rootView.findViewById(R.id.favoriteView);
        TextView allExampleView = rootView.findViewById(R.id.allWordsView);
        allFavView.setText("" + allFavor);
        allExampleView.setText("" + countSlova);
        LinearLayout mainLinerLayout = rootView.findViewById(R.id.mainLinerLayout);
        for (int i = 0; i <= slovo.size()-1; i++) {
            //создаем из слов с разметкой
            View view = getLayoutInflater().inflate(R.layout.frazy_view, null);
            final TextView mFraza = view.findViewById(R.id.mFraza);
            final TextView mPerevod = view.findViewById(R.id.mPerevod);
            ImageView learnedImg = view.findViewById(R.id.imgLearned1);
            ImageView speackBtn = view.findViewById(R.id.speackBtn);
            ImageView copyBtn = view.findViewById(R.id.copyBtn);
            final SparkButton spbFrazy = view.findViewById(R.id.spark_button2);
            final LinearLayout btnsLayout = view.findViewById(R.id.btnsLayout);
            mFraza.setText(slovo.get(i));
            mPerevod.setText(perevod.get(i));
            //проверяем выучено или нет
            if (itsLearnd.get(i)>= 5) {
                learnedImg.setImageResource(R.drawable.ic_learned_yellow);
            }
            //по кнопке озвучиваем
            final int finalI = i;
            speackBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            // The button strip is highlighted, then restored after 1000 ms by a Handler posting
            // back to the main thread.
            btnsLayout.setBackgroundResource(R.drawable.radius_two_bg_ellow_2);
            // The asset path comes from the sound column; a value "a12" gives
            // "sounds_raz/a12.mp3".
            String str = "sounds_raz/"+mp3.get(finalI)+".mp3";
            playSound(thisC , str);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
            public void run() {
                btnsLayout.setBackgroundResource(R.drawable.radius_two_bg_ellow);
            }
            }, 1000);
            } } );
            //по кнопке копируем
            clipboardManager = (android.content.ClipboardManager)  Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    btnsLayout.setBackgroundResource(R.drawable.radius_two_bg_ellow_3);
                    // Only the phrase is copied, not its translation.
                    clipData = ClipData.newPlainText("text", slovo.get(finalI));
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(thisC, "copyed", Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            btnsLayout.setBackgroundResource(R.drawable.radius_two_bg_ellow);
                        }
                    }, 250);
                    } } );
            //добавляем иконки звездочки и назначаем id
            spbFrazy.setId(countID+STARID);
            // wordId is the table's _id, used as the update key; it differs from the list index i.
            final int wordId = getid.get(i);
            //вставляем избранное, или нет
            if (selected.get(i) == 1) {
                    spbFrazy.setChecked(true);
                }
            spbFrazy.setEventListener(new SparkEventListener(){
                @Override public void onEvent(ImageView button, boolean buttonState) {  //workflow при нажатии звездочки
                    // This query has no category filter, so the 300 limit is counted over every
                    // category, while allFavor counts only this one.
                    Cursor c5 = nDb.rawQuery("select _id from frazy WHERE selected = 1 ",null);
                    countSelecteds = c5.getCount();
                    c5.close();
                    if (buttonState) { //если нажали и звездочка зажглась
                        // A phrase can be added only while the table holds fewer than 300 selected
                        // rows.
                        if (countSelecteds < 300) {
                            allFavor = allFavor + 1;
                            allFavView.setText("" + allFavor);
                            ContentValues values = new ContentValues();
                            values.put("selected", 1);
                            nDb.update("frazy", values, "_id = ?", new String[]{String.valueOf(wordId)});
                            Toast.makeText(thisC, "тандалгандар + 1", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(thisC, "Максимум 300 соз", Toast.LENGTH_SHORT).show();
                            spbFrazy.setChecked(false);
                        }
                    } else{     //если нажали и звездочка погасла
                        // Unstarring lowers the counter and clears the flag for this _id only.
                        allFavor = allFavor - 1;
                        allFavView.setText("" + allFavor);
                        ContentValues values = new ContentValues();
                        values.put("selected", 0);
                        nDb.update("frazy", values, "_id = ?", new String[]{String.valueOf(wordId)});
                        Toast.makeText(thisC, "тандалгандар - 1", Toast.LENGTH_SHORT).show();
                        spbFrazy.setChecked(false);
                    }
                }
                @Override public void onEventAnimationEnd(ImageView button, boolean buttonState) { }
                @Override public void onEventAnimationStart(ImageView button, boolean buttonState) { }
            });
            //мы создали блоки из слов, идем ниже
            view.setId(SOUNDID+i);
            mainLinerLayout.addView(view);
        }
        return rootView;
    }
    /**
     * Plays an asset through the shared player. reset() comes first so a player that has already
     * played can take a new data source. Failures to open or prepare are only printed, and the
     * player starts only once it is prepared.
     */
    private void playSound(Context context, String nameFile) {
        mp.reset();
        // openFd works only on assets stored uncompressed in the package; otherwise it throws and
        // the catch prints the error.
        try (AssetFileDescriptor afd = context.getAssets().openFd(nameFile)) {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        // onPause releases the player and sets it to null, so a fresh one is created here before
        // the next playSound call.
        if (mp == null) {
            mp = new MediaPlayer();
        }
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }
    @Override
    public void onPause() {
        // Releasing first stops any sound as soon as the fragment leaves the screen.
        releaseMP();
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int showAd = sPref.getInt(SAVE_AD, 0);    //берем флаг показа рекламы
        int adLoaded = sPref.getInt(SAVE_AD_LOAD, 0); //берем флаг загрузки рекламы
        // Only when both ad flags are 1 is the fragment popped; SAVE_AD is then reset to 0 so a
        // later pause does not pop again while it stays 0.
        if (showAd == 1 && adLoaded == 1) { //сли разрешили показ
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();//закрываем фрагмент
        SetRec(0);
        }
        super.onPause();
    }
    private void releaseMP() {
        if (mp != null) {
            try {
                mp.release();
                mp = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes only the SAVE_AD flag; apply saves in the background without blocking the caller.
     */
    private void SetRec(int posRec){
        sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(SAVE_AD, posRec);
        editor.apply();
    }
}
