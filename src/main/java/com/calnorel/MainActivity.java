/*
 * Runs the app's home screen: cards that swap section fragments into one container, a back button
 * that may show an interstitial ad first, and a banner and rate-us prompts gated by a daily launch
 * counter. It also sets an evening reminder alarm. State is shared with other screens through the
 * settings row with _id 1 in the database and through the "MyPref" preferences, whose "reklam"
 * flag asks for an ad on the next back press. onCreate opens the database before anything queries
 * it. It then starts a 10-second loop that reloads ads and refreshes the lemons count until
 * onDestroy clears stop.
 */
package com.calnorel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

/**
 * Acts as the single click listener for all five home cards; onClick tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    FragmentGrammarFav fragmentGrammar;
    FragmentSlovari fragmentSlovari;
    RazgovornikFragment fragmentRazgovor;
    DostijeniaFragment fragmentDostijen;
    HelpFragment helpFragment;
    /**
     * Key in MyPref for the flag that lets the next back press show the interstitial: 1 means
     * show, 0 means not.
     */
    private final String SAVE_AD = "reklam";
    /**
     * Key recording the interstitial's load state: 1 after onAdLoaded, 0 after a failed load or a
     * closed ad.
     */
    private final String SAVE_AD_LOAD = "rekload";
    private SharedPreferences sPref;
    private CardView goPR;
    private CardView goPH;
    private CardView goDI;
    private CardView goDO;
    private CardView goRA;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    AlarmManager alarmManager;
    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;
    /**
     * Keeps the timeEr loop alive; onDestroy sets it false, and the next scheduled tick then stops
     * without rescheduling.
     */
    boolean stop = true;
    private final Random random = new Random();
    private LinearLayout rateBg;
    private TextView ratBtn;
    ClipboardManager clipboardManager;
    ClipData clipData;
    /**
     * Number of distinct days the app was opened, as read from the database before today's
     * increment is written.
     */
    private int rateUs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Делаем элемент с id=toolbar шапкой активити
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Стрелка возврата в шапке работает как кнопка "назад"
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // The database is opened here, before the rate-us query and the first timeEr call, since
        // both use nDb.
        nDBHelper = new DbHelper(this);
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        //Создаём фрагменты разделов
        fragmentGrammar = new FragmentGrammarFav();
        fragmentDostijen = new DostijeniaFragment();
        fragmentSlovari = new FragmentSlovari();
        fragmentRazgovor = new RazgovornikFragment();
        helpFragment = new HelpFragment();

        //В переменные вешаем расположение карточек в разметке по их id
        goPR = findViewById(R.id.goGrammar);
        goPH = findViewById(R.id.goPhrashebook);
        goDI = findViewById(R.id.goDictionary);
        goDO = findViewById(R.id.goDostijenia);
        goRA = findViewById(R.id.goRateapp);


        //Подключаем к каждой карточки слушатель нажатий
        goPR.setOnClickListener(this);
        goPH.setOnClickListener(this);
        goDI.setOnClickListener(this);
        goDO.setOnClickListener(this);
        goRA.setOnClickListener(this);

        rateBg = findViewById(R.id.rateBG);
        ratBtn = findViewById(R.id.yesBtn);

        // Инициализируем AdMob и загружаем межстраничную рекламу
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // This one InterstitialAd object is reused: timeEr requests a new ad for it whenever a
        // close or failure has cleared itsReclam.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.main_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Отмечаем в настройках, что реклама загружена
                SetRecLoad(1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clearing itsReclam makes the next timeEr tick request a new ad and reset the
                // show flag.
                itsReclam = false;
                SetRecLoad(0);
            }

            @Override
            public void onAdClosed() {
                itsReclam = false;
                SetRecLoad(0);
            }
        });

        ImageButton rateAppBtn = findViewById(R.id.rateAppBtn);
        ImageButton getAppBtn = findViewById(R.id.getAppBtn);

        rateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OnShare os = new OnShare();
                os.OnClickShare(MainActivity.this);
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


        // The reminder is scheduled only when the app is opened before 18:00. nowHour holds the
        // hour, and day holds the day of the year used by the rate-us counter.
        Calendar today = Calendar.getInstance();
        int nowHour = today.get(Calendar.HOUR_OF_DAY);
        int day = today.get(Calendar.DAY_OF_YEAR);
        if (nowHour < 18) {
            notifyForUser();
        }

        /******************** RATE US ***********************/
        rateUs = 0;
        // Only the row with _id 1 is read; if it is missing, rateUs and storedDay stay 0, the
        // update below changes no row, and no prompt appears.
        Cursor c = nDb.rawQuery("SELECT rate_us,day FROM settings WHERE _id = 1", null);
        c.moveToFirst();
        int storedDay = 0;
        while (!c.isAfterLast()) {
            rateUs += c.getInt(0);
            storedDay += c.getInt(1);
            c.moveToNext();
        }
        c.close();
        // The counter grows at most once per calendar day, compared by day of year alone. Example:
        // stored rate_us 1 and day 40, opened on day 41: the row becomes 2 and 41, but rateUs
        // stays 1 in memory, so this launch shows nothing; a launch on the next day reads 2 and
        // gets the banner check and the dialog.
        if (storedDay != day) {
            ContentValues cv = new ContentValues();
            cv.put("rate_us", rateUs + 1);
            cv.put("day", day);
            nDb.update("settings", cv, "_id = ?", new String[]{String.valueOf(1)});
        }
        if (rateUs >= 2) {
            // The online check waits for ping, so it runs off the UI thread, which then gets its
            // answer for the banner.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean online = isReallyOnline();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBanner(online);
                        }
                    });
                }
            }).start();
            // Since the count only changes once a day, every launch on a day whose stored count is
            // 2, 15 or 30 shows the dialog after ten seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A dialog needs a live window, so a closed activity shows none.
                    if (isFinishing() || isDestroyed()) return;
                    if (rateUs == 2) rateUsDialog();
                    if (rateUs == 15) rateUsDialog();
                    if (rateUs == 30) rateUsDialog();
                }
            }, 10000);
        }

        // Starts the loop with true; later ticks pass whatever the stop field holds when they run.
        timeEr(stop);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nextInt(3) yields 0, 1 or 2, so exactly one branch runs, and the rate banner's
        // background and its button text always get the same color.
        int i = random.nextInt(3);
        if (i == 0) {
            int color = ContextCompat.getColor(this, R.color.red);
            rateBg.setBackgroundColor(color);
            ratBtn.setTextColor(color);
        }
        if (i == 1) {
            int color = ContextCompat.getColor(this, R.color.violet);
            rateBg.setBackgroundColor(color);
            ratBtn.setTextColor(color);
        }
        if (i == 2) {
            int color = ContextCompat.getColor(this, R.color.yellow);
            rateBg.setBackgroundColor(color);
            ratBtn.setTextColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        stop = false;
        super.onDestroy();
    }

    //Условие, что делать при нажатии кнопки назад
    @Override
    public void onBackPressed() {
        // Read before any pop, so it counts the back-stack entries as they stand when back is
        // pressed.
        int i = getSupportFragmentManager().getBackStackEntryCount();
        //Подключаем местное хранилище переменных
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        //Флаг, нужно ли показать рекламу
        int informServiceAd = sPref.getInt(SAVE_AD, 0);
        // When the ad shows, this press neither pops a fragment nor closes the activity; the flag
        // stays 1 until timeEr resets it after the ad closes.
        if (mInterstitialAd.isLoaded() && informServiceAd == 1) {
            //реклама загружена и её нужно показать
            mInterstitialAd.show();

        } else {
            //если стек фрагментов пуст, закрываем активити, иначе возвращаемся к предыдущему фрагменту
            if (i == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
                // Clears the ad flag after leaving a fragment, so the ad shows again only after a
                // screen sets the flag anew.
                SetRec(0);
            }
        }
    }


    //Меод для проверки функционирования интернета
    public boolean isReallyOnline() {
        // waitFor blocks the calling thread until ping exits, which is why onCreate calls this
        // from its own thread. Exit code 0 means one reply arrived. An IO error or an
        // interruption counts as offline.
        Runtime runtime = Runtime.getRuntime();
        try {
            // The host comes from the ping.host system property, with a fixed fallback address; -c
            // 1 sends a single packet.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("ping.host", "8.8.8.8"));
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    //Меод для показа банера на активити
    private void showBanner(boolean online) {

        //Получаем данные об экране устройства пользователя
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // size.y is in pixels and follows the current orientation, which onCreate fixes to
        // portrait.
        int deviceHeight = size.y;
        // Если есть доступ к интернету и высота экрана не меньше 720 пикселей, показываем рекламу
        if (online && deviceHeight >= 720) {
            // Otherwise nothing is changed and no banner request is made.
            LinearLayout bannerLayout = findViewById(R.id.bannerAdLayout);
            //Показываем блок баннера
            bannerLayout.setVisibility(View.VISIBLE);

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // загружаем рекламу в баннер
            mAdView.loadAd(adRequest);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings menu item opens the contact dialog.
        if (id == R.id.action_settings) {
            contactUsDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        //Получаем id нажатой карточки
        int id = view.getId();
        //Транзакция для смены фрагмента
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        // Each branch reuses the fragment instance made in onCreate, and its back-stack name
        // matches its tag.
        if (id == R.id.goGrammar) {
            //показываем фрагмент в контейнере с id = main_conteiner
            fTrans.replace(R.id.main_conteiner, fragmentGrammar, "fragmentGrammar");
            //добавляем транзакцию в стек возврата
            fTrans.addToBackStack("fragmentGrammar");
            //фиксируем транзакцию
            fTrans.commit();
        }

        if (id == R.id.goDictionary) {
            fTrans.replace(R.id.main_conteiner, fragmentSlovari, "fragmentSlovar");
            fTrans.addToBackStack("fragmentSlovar");
            fTrans.commit();
        }


        if (id == R.id.goPhrashebook) {
            fTrans.replace(R.id.main_conteiner, fragmentRazgovor, "fragmentRazgovor");
            fTrans.addToBackStack("fragmentRazgovor");
            fTrans.commit();
        }

        if (id == R.id.goDostijenia) {
            fTrans.replace(R.id.main_conteiner, fragmentDostijen, "fragmentDostijen");
            fTrans.addToBackStack("fragmentDostijen");
            fTrans.commit();
        }

        if (id == R.id.goRateapp) {
            fTrans.replace(R.id.main_conteiner, helpFragment, "helpFragment");
            fTrans.addToBackStack("helpFragment");
            fTrans.commit();
        }


    }



    /**
     * Writes the show-ad flag that onBackPressed reads; apply updates the in-memory value at once
     * and writes to disk in the background.
     */
    private void SetRec(int posRec) {
        //Подключаем доступ к настройкам по названию
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        //пишем под ключом SAVE_AD флаг показа рекламы
        ed.putInt(SAVE_AD, posRec);
        ed.apply();
    }


    /**
     * Records the load state under its own key; the show flag is left untouched.
     */
    private void SetRecLoad(int posRecLoad) {
        //Подключаем доступ к настройкам по названию
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        //пишем под ключом SAVE_AD_LOAD флаг загрузки рекламы
        ed.putInt(SAVE_AD_LOAD, posRecLoad);
        ed.apply();
    }

    /**
     * False after an interstitial failed to load or was closed; timeEr then sets it back to true
     * and requests a new ad.
     */
    boolean itsReclam = true;

    //Периодически перезагружает рекламу и обновляет счётчик лимонов, пока активити не закрыта
    private void timeEr(final boolean isStop) {
        // isStop is the stop field as read when the tick's Runnable runs, so a destroyed activity
        // ends the loop on its next tick.
        if (isStop) {
            if (itsReclam == false) {
                itsReclam = true;
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                SetRec(0);
            }
            TextView allLemonsView = findViewById(R.id.allLemonsView);
            // Keeps the value of the last row returned and shows 0 if there is none.
            Cursor c = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
            c.moveToFirst();
            int allLemons = 0;
            while (!c.isAfterLast()) {
                allLemons = c.getInt(0);
                c.moveToNext();
            }
            c.close();
            allLemonsView.setText("" + allLemons);
            //повторяем каждые 10 секунд
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeEr(stop);
                }
            }, 10000);
        }
    }

    public void notifyForUser() {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);

        // Request code 0 and an identical intent yield the same PendingIntent on each launch, so
        // scheduling again replaces the alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only hour and minute are set; seconds and milliseconds keep the current time's values.
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 30);
        long startTime = calendar.getTimeInMillis();
        // если 18:30 сегодня ещё не наступило, первое напоминание будет завтра
        if (System.currentTimeMillis() < startTime) {
            // From onCreate this always holds, since it is called only before 18:00: opened at
            // 09:15, the first alarm falls tomorrow at 18:30, then roughly daily.
            startTime = startTime + AlarmManager.INTERVAL_DAY;
        }
        // Inexact repeating lets the system shift delivery; RTC_WAKEUP fires by wall-clock time
        // and wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    public void contactUsDialog() {
        AlertDialog pauseDialog = new AlertDialog.Builder(this, R.style.PauseDialog).create();
        Objects.requireNonNull(pauseDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before show, and setContentView after it, once the
        // dialog's window exists.
        pauseDialog.show();
        pauseDialog.setContentView(R.layout.dialog_help_me);

        ImageView copyEmail = pauseDialog.findViewById(R.id.copyEmailBtn);
        ImageView copyTelegram = pauseDialog.findViewById(R.id.copyTelegramBtn);
        // This local shadows the rateUs counter field inside the method.
        LinearLayout rateUs = pauseDialog.findViewById(R.id.rateUs);
        // Kept in fields so the click listeners below can reach it.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        copyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = MainActivity.this.getString(R.string.email);
                // The label "text" only describes the clip; the copied content is the string
                // resource.
                clipData = ClipData.newPlainText("text", text);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        });

        copyTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = MainActivity.this.getString(R.string.smartisoft_site);
                clipData = ClipData.newPlainText("text", text);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        });

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("" + getString(R.string.app_id)));
                startActivity(intent);

            }
        });
    }

    /**
     * Shows the rate-us dialog with one of two random accent colors; its button opens the app_id
     * link.
     */
    public void rateUsDialog() {
        AlertDialog pauseDialog = new AlertDialog.Builder(this, R.style.PauseDialog).create();
        Objects.requireNonNull(pauseDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pauseDialog.show();
        pauseDialog.setContentView(R.layout.dialog_rate_us);

        LinearLayout linearLayout = pauseDialog.findViewById(R.id.dialogBG);
        TextView textView = pauseDialog.findViewById(R.id.imOK);
        // nextInt(2) yields 0 or 1, so exactly one color is applied to both the background and the
        // button text.
        int i = random.nextInt(2);

        if (i == 0) {
            int color = ContextCompat.getColor(this, R.color.violet);
            linearLayout.setBackgroundColor(color);
            textView.setTextColor(color);
        }
        if (i == 1) {
            int color = ContextCompat.getColor(this, R.color.yellow);
            linearLayout.setBackgroundColor(color);
            textView.setTextColor(color);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("" + getString(R.string.app_id)));
                startActivity(intent);
            }
        });
    }


}
