package com.calnorel;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Achievement screen with 15 tiers. Index i (0–14) must mean the same tier in imageBtn_i, chImgs,
 * cvImgs, forLems and Levels. The thresholds are also written out in the recoloring ifs and in
 * onClick, and all three copies must agree.
 */
public class DostijeniaFragment extends Fragment implements View.OnClickListener {

    private View v; // корневая view фрагмента, для дальнейшего взаимодействия
    private SQLiteDatabase nDb; //для работы с бд
    private DbHelper nDBHelper; //помошник для бд

    private ArrayList<Integer> chImgs; // массив серых картинок
    private ArrayList<Integer> cvImgs; // массив цветных картинок

    /**
     * Read once in onCreateView and then used by onClick. Lemons gained while this view exists do
     * not unlock tiers in onClick until the view is created again.
     */
    private int bdLem = 0; // для хранения заработанных лемонов, полученных из бд, чтоб сравнивать их в дальнейшем в нескольких условиях

    private ArrayList<Integer> forLems; // массив для хранения лимитов лемонов на определенный уровень
    private ArrayList<String> Levels; // массив с уровнями знаний. Каждому лимиту лимонов соответствует свой уровень.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // тащим view-шку для работы с ней
        v =  inflater.inflate(R.layout.fragment_dostijenia, container, false);

        // Находим кнопку "Оцените приложение" и производим настройки на нажатие на неё
        ImageButton rateAppBtn = v.findViewById(R.id.rateAppBtn);
        // Находим кнопку "Все приложения разработчика" и производим настройки на нажатие на неё
        ImageButton getAppBtn = v.findViewById(R.id.getAppBtn);

        rateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // вызываем шэринг
                OnShare share = new OnShare();
                share.OnClickShare(getContext());
            }
        });

        getAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Намерение открыть ссылку
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // задаём ссылку с идентификатором разработчика, дабы перейти на его страницу
                intent.setData(Uri.parse("" + getString(R.string.dev_id)));
                startActivity(intent);
            }
        });

        // считали нужные картинки, которые хотим изменить
        ImageView imageBtn0 = v.findViewById(R.id.imageBtn_0);
        ImageView imageBtn1 = v.findViewById(R.id.imageBtn_1);
        ImageView imageBtn2 = v.findViewById(R.id.imageBtn_2);
        ImageView imageBtn3 = v.findViewById(R.id.imageBtn_3);
        ImageView imageBtn4 = v.findViewById(R.id.imageBtn_4);
        ImageView imageBtn5 = v.findViewById(R.id.imageBtn_5);
        ImageView imageBtn6 = v.findViewById(R.id.imageBtn_6);
        ImageView imageBtn7 = v.findViewById(R.id.imageBtn_7);
        ImageView imageBtn8 = v.findViewById(R.id.imageBtn_8);
        ImageView imageBtn9 = v.findViewById(R.id.imageBtn_9);
        ImageView imageBtn10 = v.findViewById(R.id.imageBtn_10);
        ImageView imageBtn11 = v.findViewById(R.id.imageBtn_11);
        ImageView imageBtn12 = v.findViewById(R.id.imageBtn_12);
        ImageView imageBtn13 = v.findViewById(R.id.imageBtn_13);
        ImageView imageBtn14 = v.findViewById(R.id.imageBtn_14);

        imageBtn0.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn1.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn2.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn3.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn4.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn5.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn6.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn7.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn8.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn9.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn10.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn11.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn12.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn13.setOnClickListener(this); // повесили кнопки на нажатие
        imageBtn14.setOnClickListener(this); // повесили кнопки на нажатие

        chImgs = new ArrayList<>();
        chImgs.add(0, R.drawable.learned_words_ur1_ch);
        chImgs.add(1, R.drawable.learned_words_ur2_ch);
        chImgs.add(2, R.drawable.learned_words_ur3_ch);
        chImgs.add(3, R.drawable.learned_words_ur4_ch);
        chImgs.add(4, R.drawable.learned_words_ur5_ch);
        chImgs.add(5, R.drawable.learned_words_ur6_ch);
        chImgs.add(6, R.drawable.learned_words_ur7_ch);
        chImgs.add(7, R.drawable.learned_words_ur8_ch);
        chImgs.add(8, R.drawable.learned_words_ur9_ch);
        chImgs.add(9, R.drawable.learned_words_ur10_ch);
        chImgs.add(10, R.drawable.learned_words_ur11_ch);
        chImgs.add(11, R.drawable.learned_words_ur12_ch);
        chImgs.add(12, R.drawable.learned_words_ur13_ch);
        chImgs.add(13, R.drawable.learned_words_ur14_ch);
        chImgs.add(14, R.drawable.learned_words_ur15_ch);

        cvImgs = new ArrayList<>();
        cvImgs.add(0, R.drawable.learned_words_ur1);
        cvImgs.add(1, R.drawable.learned_words_ur2);
        cvImgs.add(2, R.drawable.learned_words_ur3);
        cvImgs.add(3, R.drawable.learned_words_ur4);
        cvImgs.add(4, R.drawable.learned_words_ur5);
        cvImgs.add(5, R.drawable.learned_words_ur6);
        cvImgs.add(6, R.drawable.learned_words_ur7);
        cvImgs.add(7, R.drawable.learned_words_ur8);
        cvImgs.add(8, R.drawable.learned_words_ur9);
        cvImgs.add(9, R.drawable.learned_words_ur10);
        cvImgs.add(10, R.drawable.learned_words_ur11);
        cvImgs.add(11, R.drawable.learned_words_ur12);
        cvImgs.add(12, R.drawable.learned_words_ur13);
        cvImgs.add(13, R.drawable.learned_words_ur14);
        cvImgs.add(14, R.drawable.learned_words_ur15);

        // подключение к бд
        nDBHelper = new DbHelper(getContext());

        // получаем возможность работать с бд
        try {
            // The DbHelper built just above may copy the database from assets on first run. nDb is
            // kept for reuse by onResume.
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        bdLem = 0; // счетчик, будет суммировать все лимоны, полученные из бд
        // If no row matches, moveToFirst leaves the cursor after last, the loop never runs, bdLem
        // stays 0 and no tier is recolored. If several rows match, their values are added
        // together.
        Cursor cursor = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            bdLem += cursor.getInt(0); // суммируются полученные из бд значения
            cursor.moveToNext();
        }
        cursor.close();

        // ТЕПЕРЬ ВЫВОДИМ ЦВЕТНЫЕ КАРТИНКИ, ЕСЛИ ДОСТИЖЕНИЕ ПОЛУЧЕНО:

        // проверяем сколько лемонов в бд
        if (bdLem >= 100) imageBtn0.setImageResource(cvImgs.get(0));
        // проверяем сколько лемонов в бд
        if (bdLem >= 500) imageBtn1.setImageResource(cvImgs.get(1));
        // проверяем сколько лемонов в бд
        if (bdLem >= 1000) imageBtn2.setImageResource(cvImgs.get(2));
        // проверяем сколько лемонов в бд
        if (bdLem >= 2000) imageBtn3.setImageResource(cvImgs.get(3));
        // проверяем сколько лемонов в бд
        if (bdLem >= 4000) imageBtn4.setImageResource(cvImgs.get(4));
        // проверяем сколько лемонов в бд
        if (bdLem >= 6000) imageBtn5.setImageResource(cvImgs.get(5));
        // проверяем сколько лемонов в бд
        if (bdLem >= 10000) imageBtn6.setImageResource(cvImgs.get(6));
        // проверяем сколько лемонов в бд
        if (bdLem >= 15000) imageBtn7.setImageResource(cvImgs.get(7));
        // проверяем сколько лемонов в бд
        if (bdLem >= 20000) imageBtn8.setImageResource(cvImgs.get(8));
        // проверяем сколько лемонов в бд
        if (bdLem >= 30000) imageBtn9.setImageResource(cvImgs.get(9));
        // проверяем сколько лемонов в бд
        if (bdLem >= 40000) imageBtn10.setImageResource(cvImgs.get(10));
        // проверяем сколько лемонов в бд
        if (bdLem >= 50000) imageBtn11.setImageResource(cvImgs.get(11));
        // проверяем сколько лемонов в бд
        if (bdLem >= 100000) imageBtn12.setImageResource(cvImgs.get(12));
        // проверяем сколько лемонов в бд
        if (bdLem >= 200000) imageBtn13.setImageResource(cvImgs.get(13));
        // проверяем сколько лемонов в бд
        if (bdLem >= 500000) imageBtn14.setImageResource(cvImgs.get(14));

        // лимиты лемонов и уровни знаний:
        forLems = new ArrayList<>();
        // Same thresholds as the ifs above. The checks use >=, so exactly 100 lemons reaches tier
        // 0. For example, 4500 reaches tiers 0–4 (100, 500, 1000, 2000, 4000), while tier 5 (6000)
        // is not reached.
        forLems.add(0, 100);
        forLems.add(1, 500);
        forLems.add(2, 1000);
        forLems.add(3, 2000);
        forLems.add(4, 4000);
        forLems.add(5, 6000);
        forLems.add(6, 10000);
        forLems.add(7, 15000);
        forLems.add(8, 20000);
        forLems.add(9, 30000);
        forLems.add(10, 40000);
        forLems.add(11, 50000);
        forLems.add(12, 100000);
        forLems.add(13, 200000);
        forLems.add(14, 500000);

        // Label for each tier by index. For example, tier 12 (100000 lemons) shows "студент".
        Levels = new ArrayList<>();
        Levels.add(0, "0 - класс");
        Levels.add(1, "1 - класс");
        Levels.add(2, "2 - класс");
        Levels.add(3, "3 - класс");
        Levels.add(4, "4 - класс");
        Levels.add(5, "5 - класс");
        Levels.add(6, "6 - класс");
        Levels.add(7, "7 - класс");
        Levels.add(8, "8 - класс");
        Levels.add(9, "9 - класс");
        Levels.add(10, "10 - класс");
        Levels.add(11, "11 - класс");
        Levels.add(12, "студент");
        Levels.add(13, "аспирант");
        Levels.add(14, "магистр");

        return v;
    }

    // метод, срабатывающий при нажатии на картинку достижения
    @Override
    public void onClick(View v) {

        // Maps each image to its tier index. The first argument to showIT tells it whether bdLem
        // has reached that tier's threshold.
        switch (v.getId()){

            case R.id.imageBtn_0:
                if (bdLem >= 100){
                    showIT(true, 0);
                } else {
                    showIT(false, 0);
                }
                break;

            case R.id.imageBtn_1:
                if (bdLem >= 500){
                    showIT(true, 1);
                } else {
                    showIT(false, 1);
                }

                break;

            case R.id.imageBtn_2:
                if (bdLem >= 1000){
                    showIT(true, 2);
                } else {
                    showIT(false, 2);
                }

                break;

            case R.id.imageBtn_3:
                if (bdLem >= 2000){
                    showIT(true, 3);
                } else {
                    showIT(false, 3);
                }
                break;

            case R.id.imageBtn_4:
                if (bdLem >= 4000){
                    showIT(true, 4);
                } else {
                    showIT(false, 4);
                }

                break;

            case R.id.imageBtn_5:
                if (bdLem >= 6000){
                    showIT(true, 5);
                } else {
                    showIT(false, 5);
                }

                break;

            case R.id.imageBtn_6:
                if (bdLem >= 10000){
                    showIT(true, 6);
                } else {
                    showIT(false, 6);
                }

                break;

            case R.id.imageBtn_7:
                if (bdLem >= 15000){
                    showIT(true, 7);
                } else {
                    showIT(false, 7);
                }

                break;

            case R.id.imageBtn_8:
                if (bdLem >= 20000){
                    showIT(true, 8);
                } else {
                    showIT(false, 8);
                }

                break;

            case R.id.imageBtn_9:
                if (bdLem >= 30000){
                    showIT(true, 9);
                } else {
                    showIT(false, 9);
                }

                break;

            case R.id.imageBtn_10:
                if (bdLem >= 40000){
                    showIT(true, 10);
                } else {
                    showIT(false, 10);
                }

                break;

            case R.id.imageBtn_11:
                if (bdLem >= 50000){
                    showIT(true, 11);
                } else {
                    showIT(false, 11);
                }

                break;

            case R.id.imageBtn_12:
                if (bdLem >= 100000){
                    showIT(true, 12);
                } else {
                    showIT(false, 12);
                }

                break;

            case R.id.imageBtn_13:
                if (bdLem >= 200000){
                    showIT(true, 13);
                } else {
                    showIT(false, 13);
                }

                break;

            case R.id.imageBtn_14:
                if (bdLem >= 500000){
                    showIT(true, 14);
                } else {
                    showIT(false, 14);
                }

                break;
        }
    }

    // диалоговое окно с картинкой достижения, уровнем и нужным количеством лемонов
    private void showIT(boolean reached, final int pos) {

        // создаем диалоговое окно с собственной темой
        final AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();

        // теперь задаем параметры диалогового окна, чтобы оно было прозрачным
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // убирается заголовок всплывающего окошка
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // разрешается возможность отменить для закрытия окошка
        dialog.setCancelable(true);

        // показывает диалоговое окно
        dialog.show();

        // задаём содержимое, которое будет показываться в окошке
        dialog.setContentView(R.layout.dialog_dostijeniy);

        // тащим элементы из разметки диалогового окна
        ImageView dosImage = dialog.findViewById(R.id.imageDos);
        // These lookups depend on setContentView having run after show(). The custom layout then
        // replaces the one AlertDialog installs when it is shown.
        TextView levelText = dialog.findViewById(R.id.textViewLevel);
        TextView lemonsText = dialog.findViewById(R.id.forLems);
        ImageButton okButton = dialog.findViewById(R.id.imageButtonOk);

        // requireNonNull throws if the fragment is no longer attached to a context.
        int color = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent);
        // pos must be 0–14, or the list lookups here throw IndexOutOfBoundsException.
        lemonsText.setText("" + String.valueOf(forLems.get(pos))); // количество лемонов, нужное для достижения

        levelText.setText(Levels.get(pos));

        // Only reached tiers get the accent color. Each call builds a new dialog, so nothing
        // carries over from an earlier one.
        if (!reached){ // достижение ещё не получено
            dosImage.setImageResource(chImgs.get(pos)); // показываем серую картинку

        } else { // достижение получено

            dosImage.setImageResource(cvImgs.get(pos)); // показываем цветную картинку
            lemonsText.setTextColor(color); // и выделяем количество лемонов цветом

        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                dialog.dismiss(); // закрываем окошко
            }
        });
    }

    /**
     * Reads lemons again on every resume, so the counter follows the current table value, unlike
     * bdLem. Relies on v and nDb set in onCreateView, which runs before onResume.
     */
    @Override
    public void onResume() {
        Objects.requireNonNull(getActivity()).setTitle("Жетишкендиктер"); //  установка названия

        TextView allLemonsText = v.findViewById(R.id.allLemonsView); // разместили счетчик лемонов
        int all = 0; // количество лимонов, полученное из бд
        // If several rows match, the last row's value is shown. With no row the counter shows 0.
        Cursor cursor = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            all = cursor.getInt(0); // берём значение из бд
            cursor.moveToNext();
        }
        cursor.close();

        allLemonsText.setText("" + all); // всё это возвращаем на фрагмент

        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }
}
