/*
 * Runs one of three five-word vocabulary quiz games over a local SQLite database, chosen by an int
 * kept in shared preferences. onCreate loads that game's stored play time and background from the
 * single settings row. startGame then picks five rows from frazy using extras of the launching
 * intent and lists them. The start button switches to question mode: nextWord sets up each
 * question with a 20-second countdown, and goodAnimate or badAnimate record the answer, adjust the
 * row's learnd value and advance sum until endGame shows the results and adds points to settings.
 * Separately, timeEr counts total play seconds into settings while stop is true, and choosing a
 * dictionary relaunches this activity with new extras.
 */
package com.calnorel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * Implements the completion callback so playSound can restore the sound panel's background when a
 * clip ends.
 */
public class GameActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener{
    // игры
    TextView info;
    /**
     * Panel holding the current question; tapping it plays the word's sound, and it slides out and
     * in between words.
     */
    LinearLayout mainSoundLayout;
    /**
     * gameBtn1 to gameBtn3 are looked up only in layouts that have them: all three for game 0 and
     * the first two for game 1, while game 2 uses the two image buttons instead.
     */
    Button gameBtn1;
    Button gameBtn2;
    Button gameBtn3;
    /**
     * Answer buttons of game 2, which shows a word with a translation to accept or reject.
     */
    ImageButton gameImgBtn1;
    ImageButton gameImgBtn2;
    /**
     * Filled by miniTimer as 400 - sec2, so the bar grows while the time for the current word runs
     * out.
     */
    ProgressBar timeProgress;

    /**
     * View whose background setBgGradients swaps; it is looked up again on each call.
     */
    LinearLayout zapasLayout;


    /**
     * Background of main_layout, started in onResume and stopped in onPause.
     */
    private AnimationDrawable animationDrawable;
    MediaPlayer mediaPlayer = null;
    /**
     * perevod, proverka, slovo and mp3 each hold five entries, one per word of the round, filled
     * by startGame from the same frazy row index.
     */
    String[] perevod;
    String[] proverka;
    String[] slovo;
    String []mp3;
    /**
     * Start button; startGame sets its click listener and endGame replaces it with one that
     * restarts the round.
     */
    ImageButton startGame;
    /**
     * Shows the right or wrong icon for about half a second after each answer.
     */
    ImageView isCorrect;
    /**
     * Tail of the SQL query that startGame appends to the frazy select; it keeps its last value
     * when the level extra matches neither branch.
     */
    String gde;
    String titleDictionary;
    /**
     * Loaded in onCreate and loaded again on failure or after each close; what happens on close
     * depends on itsBack.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * slovarTitle, slovarCat and itsPremium are parallel lists built by showDictionaries, with one
     * entry per razgovornik row in _id order.
     */
    ArrayList<String> slovarTitle;
    ArrayList<String> slovarCat;
    ArrayList<Integer> itsPremium;
    /**
     * Row ids of the round's five words, used to write their learnd values back.
     */
    Integer[] getIDS;
    // игры

    private SQLiteDatabase nDb;
    /**
     * Helper opened in onCreate and showDictionaries and closed in onDestroy.
     */
    private DbHelper nDBHelper;
    /** Posts the game timer's ticks, so that onPause can drop a pending one. */
    private final Handler timeHandler = new Handler();

    /**
     * Number of frazy rows in the dictionary picked in the dialog, passed on as the countslov
     * extra.
     */
    private int countSlov;
    /**
     * Result of each word of the current round, 1 for right and 0 for wrong, indexed by sum;
     * endGame reads the first five.
     */
    int[] answerIs;
    SharedPreferences sPref;
    /**
     * Key of the saved game choice in the MyPref preferences; 0, 1 and 2 pick the three layouts.
     */
    final String SAVE_GAME = "gme";
    int gameIs = 0;
    /**
     * Total seconds played in the current game, loaded from settings, counted up by timeEr and
     * shown as m:ss.
     */
    int sec = 600;
    /**
     * Ticks left for the current word; miniTimer counts it down from 400 in 50 ms steps, about 20
     * seconds.
     */
    int sec2 = 400;
    final Random random = new Random();
    /**
     * Index of the current word, 0 to 4; it reaches 5 once the fifth answer is given.
     */
    int sum = 0;
    /**
     * Points of the round: plus 5 per right answer and minus 2 per wrong one, added to the stored
     * total in endGame.
     */
    int lem = 0;
    /**
     * In game 1 it is true when the right translation is on gameBtn1; in game 2 it is true when
     * the shown translation is the word's own.
     */
    boolean checIt = false;
    /**
     * stop is true while the timeEr chain runs, so the start button and onResume don't start a
     * second chain; isLearnd holds each word's learnd value as loaded by startGame.
     */
    boolean stop = false;Integer [] isLearnd;
    /**
     * True while the countdown for the current word should keep ticking; answer clicks clear it so
     * the pending tick ends the chain.
     */
    boolean stop2 = false;
    /**
     * Position, 1 to 3, of the button that carries the right translation in game 0.
     */
    int checkIt2 = 0;
    /**
     * Tells onAdClosed whether the ad was shown on leaving (true) or between rounds (false).
     */
    private boolean  itsBack = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The game comes from preferences, not from the intent; a value other than 0, 1 or 2
        // matches none of the layout branches below.
        gameIs = sPref.getInt(SAVE_GAME, 0);
        nDBHelper = new DbHelper(this);
        // Any SQLException is rethrown unchanged, so the activity cannot open without its
        // database.
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException ex) {
            throw ex;
        }
        // получаем данные из бд в курсор
        int time_game1 = 0, time_game2 = 0, time_game3 = 0, game1_bg = 0,  game2_bg = 0,  game3_bg = 0;
        // Settings live in one row with _id 1, read by column position: columns 4 to 6 hold each
        // game's stored play time and 7 to 9 its background choice, so the table's column order
        // must stay as it is.
        Cursor cursor = nDb.rawQuery("SELECT * FROM settings WHERE _id = 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            time_game1 = cursor.getInt(4);
            time_game2 = cursor.getInt(5);
            time_game3 = cursor.getInt(6);
            game1_bg = cursor.getInt(7);
            game2_bg = cursor.getInt(8);
            game3_bg = cursor.getInt(9);
            cursor.moveToNext();
        }
        cursor.close();
        // Each branch sets sec before calling setBgGradients, because that method also prints the
        // timer from sec; the button lookups differ because each layout has its own set.
        if(gameIs == 0){setContentView(R.layout.activity_game);sec = time_game1;setBgGradients(game1_bg, false);gameBtn1 = findViewById(R.id.gameBtn_1);gameBtn2 = findViewById(R.id.gameBtn_2);gameBtn3 = findViewById(R.id.gameBtn_3); }
        if(gameIs == 1){setContentView(R.layout.activity_game_2);sec = time_game2;setBgGradients(game2_bg, false); gameBtn1 = findViewById(R.id.gameBtn_1);gameBtn2 = findViewById(R.id.gameBtn_2);}
        if(gameIs == 2){setContentView(R.layout.activity_game_3);sec = time_game3;setBgGradients(game3_bg, false);gameImgBtn1 = findViewById(R.id.gameImgBtn_1);gameImgBtn2 = findViewById(R.id.gameImgBtn_2);}

        ImageView backBtn = findViewById(R.id.imageView5);
        backBtn.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onBackPressed();}});

        info = findViewById(R.id.infoView);
        timeProgress = findViewById(R.id.myProgressBar);
        mainSoundLayout = findViewById(R.id.soundLayout);
        answerIs = new int[7];

        // запуск диалога выбора словарей
        ImageButton getSlovarBtn = findViewById(R.id.imageButtonChange);
        getSlovarBtn.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {showDictionaries();}});

        final FrameLayout mainLayout = findViewById(R.id.main_layout);
        final ImageView changeBG = findViewById(R.id.changeBG);
        final LinearLayout closeBG = findViewById(R.id.closeLayout);
        final LinearLayout buttonsBG = findViewById(R.id.bgButtons);


        final Animation fadeInBG = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        final Animation fadeOutBG = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);

        final ImageButton bgAuto = findViewById(R.id.bgAuto);
        final Button bgButton1 = findViewById(R.id.bgButton);
        final Button bgButton2 = findViewById(R.id.bgButton1);
        final Button bgButton3 = findViewById(R.id.bgButton2);
        changeBG.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opening shows the close layout and slides the background buttons in; the icon
                // becomes a close sign until the slide-out ends.
                closeBG.setVisibility(View.VISIBLE);
                buttonsBG.startAnimation(fadeInBG);
                changeBG.setImageResource(R.drawable.ic_close);
            }
        });
        closeBG.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                buttonsBG.startAnimation(fadeOutBG);
                // startAnimation only schedules the animation, so this listener is in place before
                // the end callback fires.
                fadeOutBG.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationEnd(Animation animation) {
                        closeBG.setVisibility(View.GONE);
                        changeBG.setImageResource(R.drawable.ic_change_bg);
                    }
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });
        // 0 is the transparent choice and 1 to 3 pick this game's gradients; true saves the choice
        // to settings.
        bgAuto.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {setBgGradients(0, true);}});
        bgButton1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {setBgGradients(1, true);}});
        bgButton2.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {setBgGradients(2, true);}});
        bgButton3.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {setBgGradients(3, true);}});

        // The main layout's background must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        animationDrawable = (AnimationDrawable) mainLayout.getBackground();
        animationDrawable.setEnterFadeDuration(100);
        animationDrawable.setExitFadeDuration(2000);


        startGame = findViewById(R.id.imageButtonStart);
        isCorrect = findViewById(R.id.isCorrect);

        // One player is reused for every clip; playSound resets it before each use.
        mediaPlayer = new MediaPlayer();

        mInterstitialAd = new InterstitialAd(this);
        String mReklamaId = getString(R.string.games_ad);
        mInterstitialAd.setAdUnitId(mReklamaId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // A failed load is retried at once, so isLoaded may become true later in the round.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            // After an ad shown on leaving, the screen closes; after an ad shown between rounds, a
            // fresh ad is loaded and a new round starts at word 0.
            @Override
            public void onAdClosed() {
                if(itsBack){
                    onBackPressed();
                }else{
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    sum = 0;
                    startGame();
                }
            }
        });

        // при открытии игры запускаем рандом и основную функцию
        startGame();

    }



//при нажатии кнопки нназад закрываем игру и в главное меню
    @Override
    public void onBackPressed() {
        // If an ad is ready it is shown and itsBack is set so that onAdClosed leaves; the activity
        // finishes either way.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            itsBack = true;
        }
        // Clearing stop makes the next pending timeEr tick end the play-time chain.
        stop = false;
        finish();
        super.onBackPressed();
    }

    /**
     * Sets the current game's background from choice bg, shows only the matching check mark and
     * refreshes the timer text; a value outside 0 to 3 changes only the timer text.
     */
    private void setBgGradients(int bg, boolean save){
        // устнавка градиенного фона

        zapasLayout = findViewById(R.id.zapasLayout);

        ImageView chaked1 = findViewById(R.id.chaked);
        ImageView chaked2 = findViewById(R.id.chaked2);
        ImageView chaked3 = findViewById(R.id.chaked3);
        ImageView chaked4 = findViewById(R.id.chaked4);
        if(bg == 0){zapasLayout.setBackgroundColor(Color.TRANSPARENT);chaked1.setVisibility(View.VISIBLE);chaked2.setVisibility(View.INVISIBLE);chaked3.setVisibility(View.INVISIBLE);chaked4.setVisibility(View.INVISIBLE);}
        if(bg == 1){
            if(gameIs == 0) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_1); }
            if(gameIs == 1) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_2);}
            if(gameIs == 2) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_3); }
            chaked1.setVisibility(View.INVISIBLE);chaked2.setVisibility(View.VISIBLE);chaked3.setVisibility(View.INVISIBLE);chaked4.setVisibility(View.INVISIBLE);
        }
        if(bg == 2){
            if(gameIs == 0) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_1_2);}
            if(gameIs == 1) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_2_2);}
            if(gameIs == 2) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_3_2);}
            chaked1.setVisibility(View.INVISIBLE);chaked2.setVisibility(View.INVISIBLE);chaked3.setVisibility(View.VISIBLE);chaked4.setVisibility(View.INVISIBLE);
        }
        if(bg == 3){
            if(gameIs == 0) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_1_3);}
            if(gameIs == 1) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_2_3);}
            if(gameIs == 2) {zapasLayout.setBackgroundResource(R.drawable.bg_gradient_game_3_3);}
            chaked1.setVisibility(View.INVISIBLE);chaked2.setVisibility(View.INVISIBLE);chaked3.setVisibility(View.INVISIBLE);chaked4.setVisibility(View.VISIBLE);
        }

        // добавляем изменение цвета фона в бд что бы в следующий раз подгрузился нужныйS
        if(save){
            ContentValues cv = new ContentValues();
            // The choice is saved only when save is true, so the value loaded in onCreate is not
            // written back.
            if(gameIs == 0){cv.put("game1_bg", bg);nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });}
            if(gameIs == 1){cv.put("game2_bg", bg);nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });}
            if(gameIs == 2){cv.put("game3_bg", bg);nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });}
        }
        

        // set Timer
        TextView timerView  = findViewById(R.id.gameTimer);
        // Worked example: sec 125 gives 2 minutes and 5 seconds, printed as 2:05 because seconds
        // below 10 get a leading zero.
        int minutes = sec / 60;
        int seconds = sec % 60;
        if(seconds < 10) {
            timerView.setText(minutes+":0"+seconds);
        }else{
            timerView.setText(minutes+":"+seconds);
        }
    }


    /**
     * Picks five frazy rows for a round, fills the word arrays, lists the words with empty boxes
     * and wires the start button that switches to question mode.
     */
    private void startGame() {
        // The round's points start from zero; endGame adds them to the stored total.
        lem = 0;
            // указываем к какому словарю сегодня подключиться
        Intent intent = getIntent();
        final String category = intent.getStringExtra("cat");
        titleDictionary = intent.getStringExtra("titleS");
        // Level 1 takes words from one dictionary or from the selected ones; the default, 4, takes
        // five consecutive rows from all of frazy.
        final int urLvl = intent.getIntExtra("ur", 4);
        int countSlovA = intent.getIntExtra("countslov", 5);

        // проверяем уникальность или разнобой
        // ведущая строчка с запросом
        startGame.setEnabled(true);

        String[] gdeArgs = null;
        // The category is bound as an argument, while the offset is written into the text.
        // Example: countslov 12 gives nextInt(7), an offset from 0 to 6, so rows offset to
        // offset+4 stay within the 12. With 5 or fewer words there is no offset.
        if(urLvl == 1 && !category.equals("selected")) {
            gdeArgs = new String[] { category };
            if(countSlovA > 5){
            gde = "WHERE cat = ? LIMIT " + random.nextInt(countSlovA - 5) +", 5";
            }else{
                gde = "WHERE cat = ? LIMIT 5";
            }
        }
        // The selected filter has no placeholder, so gdeArgs stays null.
        if(urLvl == 1 && category.equals("selected")) {
            if(countSlovA > 5){
                gde = "WHERE selected = 1 LIMIT " + random.nextInt(countSlovA - 5) +", 5";
            }else{
                gde = "WHERE selected = 1 LIMIT 5";
            }
        }
        if(urLvl == 4){

            // Counts every frazy row; the offset is drawn from 0 to count-7, so all five rows fit
            // inside the table.
            String query = "SELECT _id FROM frazy";
            Cursor getMax = nDb.rawQuery(query, null);
            int maxSlovo = getMax.getCount(); getMax.close();


            gde = "LIMIT " + random.nextInt(maxSlovo-6) +", 5";
        }

        int x = 0;

        // получаем данные из бд в курсор
        Cursor cursor = nDb.rawQuery("SELECT * FROM frazy  "+gde, gdeArgs);
        cursor.moveToFirst();

        // по 5 слов за игру
        getIDS = new Integer[5];
        slovo = new String[5];
        perevod = new String[5];
        proverka = new String[5];
        isLearnd = new Integer[5];
        mp3 = new String[5];

        // записываем результаты запроса в массив и key словарей
        while (!cursor.isAfterLast()) {
            getIDS[x] = cursor.getInt(0);
            slovo[x] = cursor.getString(1);
            perevod[x] = cursor.getString(2);
            proverka[x] = cursor.getString(2);
            mp3[x] = cursor.getString(3);
            isLearnd[x] = cursor.getInt(6);
            x++;
            cursor.moveToNext();
        }
        cursor.close();
        final LinearLayout wordList = findViewById(R.id.wordList);
        final TextView slovar_title = findViewById(R.id.slovarTitle);

        slovar_title.setText(titleDictionary);

        final TextView slovo1 = findViewById(R.id.slovo_1);
        final TextView slovo2 = findViewById(R.id.slovo_2);
        final TextView slovo3 = findViewById(R.id.slovo_3);
        final TextView slovo4 = findViewById(R.id.slovo_4);
        final TextView slovo5 = findViewById(R.id.slovo_5);

        // Each line starts with an empty box, which endGame replaces with a checked or crossed
        // one.
        slovo1.setText("☐ " + slovo[0]+" - "+perevod[0]);
        slovo2.setText("☐ " + slovo[1]+" - "+perevod[1]);
        slovo3.setText("☐ " + slovo[2]+" - "+perevod[2]);
        slovo4.setText("☐ " + slovo[3]+" - "+perevod[3]);
        slovo5.setText("☐ " + slovo[4]+" - "+perevod[4]);


        final Animation fadeIn1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        final Animation fadeOut1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        startGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play-time chain starts here only if onResume has not already started it.
                if(!stop){ stop = true; timeEr(true); }

                if(gameIs == 0){startGame1(); info.setText(R.string.select_rigt_answer);}
                if(gameIs == 1){startGame2(); info.setText(R.string.select_rigt_answer);}
                if(gameIs == 2){startGame3(); info.setText(R.string.is_it_rigt_translate);}
                wordList.startAnimation(fadeOut1);
                fadeOut1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override  public void onAnimationEnd(Animation animation) {
                        wordList.setVisibility(View.GONE);
                        // Setting it visible and then invisible leaves it hidden until the delayed
                        // slide-in's start callback shows it.
                        mainSoundLayout.setVisibility(View.VISIBLE);
                        mainSoundLayout.setVisibility(View.INVISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override  public void run() { mainSoundLayout.startAnimation(fadeIn1);
                            }
                        }, 200);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                fadeIn1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { mainSoundLayout.setVisibility(View.VISIBLE);
                    }
                    @Override public void onAnimationEnd(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });
    }
    /**
     * Game 0: a button is right when its position equals checkIt2, which nextWord sets; the
     * listeners are set again at each round.
     */
    private void startGame1() {
        gameBtn1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(checkIt2 == 1){ goodAnimate();} else {badAnimate();}
                // Clearing stop2 makes the next miniTimer tick stop the current word's countdown;
                // nextWord starts a new one later.
                stop2 = false;
            }
        });
        gameBtn2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(checkIt2 == 2){ goodAnimate(); }else{ badAnimate(); }
                stop2 = false;
            }
        });
        gameBtn3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(checkIt2 == 3){goodAnimate();}else{badAnimate();}
                stop2 = false;
            }
        });
        nextWord();
    }
    /**
     * Game 1: gameBtn1 is right when checIt is true, and gameBtn2 is right when it is false.
     */
    private void startGame2(){
        gameBtn1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(checIt){ goodAnimate();} else {badAnimate();}
                stop2 = false;
            }
        });
        gameBtn2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(!checIt){ goodAnimate(); }else{ badAnimate(); }
                stop2 = false;
            }
        });
        nextWord();
    }
    /**
     * Game 2: gameImgBtn2 accepts the shown translation and is right when checIt is true;
     * gameImgBtn1 rejects it and is right when checIt is false.
     */
    private void startGame3(){
        gameImgBtn1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(!checIt){ goodAnimate();} else {badAnimate();}
                stop2 = false;
            }
        });
        gameImgBtn2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(checIt){ goodAnimate(); }else{ badAnimate(); }
                stop2 = false;
            }
        });
        nextWord();
    }
    /**
     * Shows question sum for the current game and chooses where the right answer goes, then
     * restarts the countdown and binds the sound tap again.
     */
    private void nextWord(){
        TextView slovoV = findViewById(R.id.slovoMainView);
        TextView numberView = findViewById(R.id.numberView);
        numberView.setText(""+(sum+1));
            if(gameIs == 0){
                slovoV.setText(slovo[sum]);
                // g picks the button for the right translation. arrays lists the four other word
                // indexes, and x, from 0 to 2, takes two neighbours, so the two wrong answers are
                // different words. Example: sum 2, g 1 and x 2 put perevod[2] on gameBtn2,
                // perevod[3] on gameBtn1 and perevod[4] on gameBtn3.
                int g = random.nextInt(3);
                if(g == 0){
                    checkIt2 = 1;
                    gameBtn1.setText(perevod[sum]);
                    if(sum == 0){int x = random.nextInt(3); int [] arrays = {1,2,3,4}; gameBtn2.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 1){int x = random.nextInt(3); int [] arrays = {0,2,3,4}; gameBtn2.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 2){int x = random.nextInt(3); int [] arrays = {0,1,3,4}; gameBtn2.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 3){int x = random.nextInt(3); int [] arrays = {0,1,2,4}; gameBtn2.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 4){int x = random.nextInt(3); int [] arrays = {0,1,2,3}; gameBtn2.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}

                }
                if(g == 1){
                    checkIt2 = 2;
                    gameBtn2.setText(perevod[sum]);
                    if(sum == 0){int x = random.nextInt(3); int [] arrays = {1,2,3,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 1){int x = random.nextInt(3); int [] arrays = {0,2,3,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 2){int x = random.nextInt(3); int [] arrays = {0,1,3,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 3){int x = random.nextInt(3); int [] arrays = {0,1,2,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                    if(sum == 4){int x = random.nextInt(3); int [] arrays = {0,1,2,3}; gameBtn1.setText(perevod[arrays[x]]); gameBtn3.setText(perevod[arrays[x+1]]);}
                }
                if(g == 2){
                    checkIt2 = 3;
                    gameBtn3.setText(perevod[sum]);
                    if(sum == 0){int x = random.nextInt(3); int [] arrays = {1,2,3,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn2.setText(perevod[arrays[x+1]]);}
                    if(sum == 1){int x = random.nextInt(3); int [] arrays = {0,2,3,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn2.setText(perevod[arrays[x+1]]);}
                    if(sum == 2){int x = random.nextInt(3); int [] arrays = {0,1,3,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn2.setText(perevod[arrays[x+1]]);}
                    if(sum == 3){int x = random.nextInt(3); int [] arrays = {0,1,2,4}; gameBtn1.setText(perevod[arrays[x]]); gameBtn2.setText(perevod[arrays[x+1]]);}
                    if(sum == 4){int x = random.nextInt(3); int [] arrays = {0,1,2,3}; gameBtn1.setText(perevod[arrays[x]]); gameBtn2.setText(perevod[arrays[x+1]]);}
                }
            }

            if(gameIs == 1){
                slovoV.setText(slovo[sum]);
                // The single wrong answer is drawn from all four other words, with x from 0 to 3.
                int g = random.nextInt(2);
                if(g == 0){
                    checIt = true;
                    gameBtn1.setText(perevod[sum]);
                    if(sum == 0){int x = random.nextInt(4); int [] arrays = {1,2,3,4}; gameBtn2.setText(perevod[arrays[x]]); }
                    if(sum == 1){int x = random.nextInt(4); int [] arrays = {0,2,3,4}; gameBtn2.setText(perevod[arrays[x]]); }
                    if(sum == 2){int x = random.nextInt(4); int [] arrays = {0,1,3,4}; gameBtn2.setText(perevod[arrays[x]]); }
                    if(sum == 3){int x = random.nextInt(4); int [] arrays = {0,1,2,4}; gameBtn2.setText(perevod[arrays[x]]); }
                    if(sum == 4){int x = random.nextInt(4); int [] arrays = {0,1,2,3}; gameBtn2.setText(perevod[arrays[x]]); }

                }else{
                    checIt = false;
                    gameBtn2.setText(perevod[sum]);
                    if(sum == 0){int x = random.nextInt(4); int [] arrays = {1,2,3,4}; gameBtn1.setText(perevod[arrays[x]]); }
                    if(sum == 1){int x = random.nextInt(4); int [] arrays = {0,2,3,4}; gameBtn1.setText(perevod[arrays[x]]); }
                    if(sum == 2){int x = random.nextInt(4); int [] arrays = {0,1,3,4}; gameBtn1.setText(perevod[arrays[x]]); }
                    if(sum == 3){int x = random.nextInt(4); int [] arrays = {0,1,2,4}; gameBtn1.setText(perevod[arrays[x]]); }
                    if(sum == 4){int x = random.nextInt(4); int [] arrays = {0,1,2,3}; gameBtn1.setText(perevod[arrays[x]]); }
                }
            }

            if(gameIs == 2){
                TextView slovoV2 = findViewById(R.id.slovoPerevod);
                // Half the time the word's own translation is shown, and otherwise one of the four
                // others.
                int g = random.nextInt(2);
                if(g == 0){
                    checIt = true;
                    slovoV.setText(slovo[sum]);
                    slovoV2.setText(perevod[sum]);
                }else{
                    checIt = false;
                    slovoV.setText(slovo[sum]);
                    if(sum == 0){int x = random.nextInt(4); int [] arrays = {1,2,3,4}; slovoV2.setText(perevod[arrays[x]]); }
                    if(sum == 1){int x = random.nextInt(4); int [] arrays = {0,2,3,4}; slovoV2.setText(perevod[arrays[x]]); }
                    if(sum == 2){int x = random.nextInt(4); int [] arrays = {0,1,3,4}; slovoV2.setText(perevod[arrays[x]]); }
                    if(sum == 3){int x = random.nextInt(4); int [] arrays = {0,1,2,4}; slovoV2.setText(perevod[arrays[x]]); }
                    if(sum == 4){int x = random.nextInt(4); int [] arrays = {0,1,2,3}; slovoV2.setText(perevod[arrays[x]]); }
                }
            }

        if(gameIs == 3){
            TextView slovoV2 = findViewById(R.id.slovoPerevod);
            slovoV.setText(slovo[sum]);
            slovoV2.setText(perevod[sum]);
        }
        // stop2 and sec2 are set before miniTimer so the new countdown runs the full 400 ticks.
        stop2 = true;
        sec2 = 400;
        miniTimer(true);
        mainSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sum is read at tap time, so the clip matches the word on screen; the file is
                // looked up under sounds_raz in the app's assets.
                String playZvuk = "sounds_raz/" + mp3[sum] + ".mp3";
                playSound(GameActivity.this, playZvuk);
                // The playing background is set after playSound returns, so the immediate
                // onCompletion call inside it does not undo it; the real end of the clip restores
                // the plain one.
                mainSoundLayout.setBackgroundResource(R.drawable.radius_bg_play_sound);
            }
        });


    }
    /**
     * Handles a right answer: it locks the buttons, shows the right icon, raises the word's learnd
     * by one in frazy and advances sum; after the slide-out it shows the next word or ends the
     * round.
     */
    private void goodAnimate(){

        if(gameIs == 0){gameBtn1.setEnabled(false);gameBtn2.setEnabled(false);gameBtn3.setEnabled(false);}
        if(gameIs == 1){gameBtn1.setEnabled(false);gameBtn2.setEnabled(false);}
        if(gameIs == 2){gameImgBtn1.setEnabled(false);gameImgBtn2.setEnabled(false);}
        if(gameIs == 1){gameBtn1.setEnabled(false);gameBtn2.setEnabled(false);}

        final Animation fadeIn1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        final Animation fadeOut1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        // The result is stored at the current index before sum is advanced below.
        if(sum < 5 && gameIs == 0 || gameIs == 1 || gameIs ==2){
            isCorrect.setImageResource(R.drawable.ic_correct);
            isCorrect.setVisibility(View.VISIBLE);
            answerIs[sum] = 1; }

        // The listeners below are attached before this 500 ms delay runs out, so the slide-out's
        // end is always handled.
        new Handler().postDelayed(new Runnable() {
            @Override  public void run() { mainSoundLayout.startAnimation(fadeOut1);
            }
        }, 500);
        int forBdID = getIDS[sum];

        // если ответ правильный то меняем уровень изучения слова
        ContentValues cv = new ContentValues();
        // This uses the value loaded by startGame, and each word is answered once per round, so
        // the stored learnd rises by one per right answer.
        cv.put("learnd", isLearnd[sum]+1);
        nDb.update("frazy", cv, "_id = ?", new String[] { String.valueOf(forBdID) });

        sum++;
        // After the fifth answer the sound panel stops taking taps until the restart listener in
        // endGame enables it again.
        if(sum >= 5){mainSoundLayout.setEnabled(false);}
        fadeOut1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override  public void onAnimationEnd(Animation animation) {
                isCorrect.setVisibility(View.GONE);
                mainSoundLayout.setVisibility(View.INVISIBLE);
                // sum was advanced before this callback runs, so sum < 5 means words remain.
                if(sum < 5){
                    mainSoundLayout.startAnimation(fadeIn1);
                    nextWord();
                }else{
                    if(gameIs == 0 || gameIs == 1 || gameIs ==2){
                    endGame();
                    }else{
                        showDictionaries();
                    }
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainSoundLayout.setBackgroundResource(R.drawable.radius_bg_wite_transperent);
                mainSoundLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {

                // Buttons come back only after the next word has slid in, so a second quick tap
                // cannot answer the same word twice.
                if(gameIs == 0){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);gameBtn3.setEnabled(true);}
                if(gameIs == 1){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);}
                if(gameIs == 2){gameImgBtn1.setEnabled(true);gameImgBtn2.setEnabled(true);}
                if(gameIs == 1){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);}
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Mirrors goodAnimate for a wrong answer or an expired countdown, storing 0 in answerIs.
     */
    private void badAnimate(){
        if(gameIs == 0){gameBtn1.setEnabled(false);gameBtn2.setEnabled(false);gameBtn3.setEnabled(false);}
        if(gameIs == 1){gameBtn1.setEnabled(false);gameBtn2.setEnabled(false);}
        if(gameIs == 2){gameImgBtn1.setEnabled(false);gameImgBtn2.setEnabled(false);}
        if(gameIs == 1){gameBtn1.setEnabled(false);gameBtn2.setEnabled(false);}

        final Animation fadeIn1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        final Animation fadeOut1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        if(sum < 5 && gameIs == 0 || gameIs == 1 || gameIs ==2){
            isCorrect.setImageResource(R.drawable.ic_not_correct);
            isCorrect.setVisibility(View.VISIBLE);
            answerIs[sum] = 0; }
        new Handler().postDelayed(new Runnable() {
            @Override  public void run() { mainSoundLayout.startAnimation(fadeOut1);
            }
        }, 500);
        // если ответ НЕ правильный то меняем уровень изучения слова ПОНИЗИТЬ
        if(isLearnd[sum] > 4){
            int forBdID = getIDS[sum];
            ContentValues cv = new ContentValues();
            cv.put("learnd", isLearnd[sum]-1);
            nDb.update("frazy", cv, "_id = ?", new String[] { String.valueOf(forBdID) });
        }

            sum++;
        if(sum >= 5){mainSoundLayout.setEnabled(false);}
            fadeOut1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override  public void onAnimationEnd(Animation animation) {
                    isCorrect.setVisibility(View.GONE);
                    mainSoundLayout.setVisibility(View.INVISIBLE);
                    if(sum < 5){

                        mainSoundLayout.startAnimation(fadeIn1);
                        nextWord();
                    }else{
                        if(gameIs == 0 || gameIs == 1 || gameIs ==2){
                            endGame();
                        }else{
                            showDictionaries();
                        }
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            fadeIn1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mainSoundLayout.setBackgroundResource(R.drawable.radius_bg_wite_transperent);
                    mainSoundLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    if(gameIs == 0){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);gameBtn3.setEnabled(true);}
                    if(gameIs == 1){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);}
                    if(gameIs == 2){gameImgBtn1.setEnabled(true);gameImgBtn2.setEnabled(true);}
                    if(gameIs == 1){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);}
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    /**
     * Shows the round's results, stores the points and turns the start button into a restart.
     */
    private void endGame(){
        startGame.setEnabled(true);
        TextView slovo1 = findViewById(R.id.slovo_1);
        TextView slovo2 = findViewById(R.id.slovo_2);
        TextView slovo3 = findViewById(R.id.slovo_3);
        TextView slovo4 = findViewById(R.id.slovo_4);
        TextView slovo5 = findViewById(R.id.slovo_5);
        // Example: three right and two wrong answers give lem = 15 - 4 = 11.
        if(answerIs[0] != 0){slovo1.setText("☑ " + slovo[0]+" - "+perevod[0]); lem+=5;}
        else{slovo1.setText("☒ " + slovo[0]+" - "+perevod[0]); lem-=2;}

        if(answerIs[1] != 0){slovo2.setText("☑ " + slovo[1]+" - "+perevod[1]); lem+=5;}
        else{slovo2.setText("☒ " + slovo[1]+" - "+perevod[1]); lem-=2;}

        if(answerIs[2] != 0){slovo3.setText("☑ " + slovo[2]+" - "+perevod[2]); lem+=5;}
        else{slovo3.setText("☒ " + slovo[2]+" - "+perevod[2]); lem-=2;}

        if(answerIs[3] != 0){slovo4.setText("☑ " + slovo[3]+" - "+perevod[3]); lem+=5;}
        else{slovo4.setText("☒ " + slovo[3]+" - "+perevod[3]); lem-=2;}

        if(answerIs[4] != 0){slovo5.setText("☑ " + slovo[4]+" - "+perevod[4]); lem+=5;}
        else{slovo5.setText("☒ " + slovo[4]+" - "+perevod[4]); lem-=2;}
        // The query matches the single settings row; the loop adds its lemons value to countLem.
        Cursor cursor = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        cursor.moveToFirst();
        int countLem = 0;
        while (!cursor.isAfterLast()) {countLem = countLem + cursor.getInt(0); cursor.moveToNext();}
        cursor.close();

        ContentValues cv = new ContentValues();
        // lem can be negative, so the stored total can fall; five wrong answers take off 10.
        cv.put("lemons", lem+countLem);
        nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });

        final LinearLayout wordList = findViewById(R.id.wordList);
        final Animation fadeIn1 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        mainSoundLayout.setVisibility(View.GONE);
        wordList.startAnimation(fadeIn1);
        fadeIn1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {wordList.setVisibility(View.VISIBLE);}
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // The restart shows a loaded ad, whose close starts the round, or else starts the round at
        // once; startGame enables the button again.
        startGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sum = 0;
                startGame.setEnabled(false);
                mainSoundLayout.setEnabled(true);
                if(gameIs == 0){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);gameBtn3.setEnabled(true);}
                if(gameIs == 1){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);}
                if(gameIs == 2){gameImgBtn1.setEnabled(true);gameImgBtn2.setEnabled(true);}
                if(gameIs == 1){gameBtn1.setEnabled(true);gameBtn2.setEnabled(true);}
                if(mInterstitialAd.isLoaded()){mInterstitialAd.show(); itsBack = false;}else{ startGame();}
            }
        });
    }

    /**
     * Counts sec2 down by one every 50 ms while its argument is true. Each post reads stop2 when
     * it fires, so clearing stop2 ends the chain at the next tick. Example: after 100 ticks, about
     * 5 seconds, the bar shows 100.
     */
    private void miniTimer( final boolean isStop) {
        if (isStop) {
            if (sec2 > 0) {
                sec2--;

                new Handler().postDelayed(new Runnable() { @Override public void run() { miniTimer(stop2); }}, 50);
                timeProgress.setProgress(400-sec2);
            } else {
                // Time is up: the word is scored wrong through badAnimate, which moves on just as
                // a wrong click does.
                stop2 = false;
                badAnimate();
            }
        } else {
            stop2 = false;}
    }

    // диалог выбора словарей с диалогом
    private void showDictionaries(){
        // getWritableDatabase returns the helper's database and opens it again if it was closed.
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException ex) {
            throw ex;
        }

        // Columns are read by position: 1 title, 3 category and 4 premium flag.
        Cursor cursor = nDb.rawQuery("SELECT * FROM razgovornik ORDER BY _id", null);
        cursor.moveToFirst();

        slovarTitle = new ArrayList<String>();
        itsPremium = new ArrayList<Integer>();
        slovarCat = new ArrayList<String>();
        //ИНИЦИАЛИЗАТОР МЕНЮ
        while (!cursor.isAfterLast()) {
                           String get_title = cursor.getString(1);
                           int premium = cursor.getInt(4);
                           String slovarCatName = cursor.getString(3);
                           slovarTitle.add(get_title);
                           itsPremium.add(premium);
                           slovarCat.add(slovarCatName);
            cursor.moveToNext();
        }
        cursor.close();


        // The dialog is shown before setContentView, because AlertDialog installs its own layout
        // when first shown and would replace a layout set earlier.
        final AlertDialog show_slovariDB = new AlertDialog.Builder(this, R.style.PauseDialog).create();
        show_slovariDB.show();
        Objects.requireNonNull(show_slovariDB.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        show_slovariDB.setContentView(R.layout.dialog_choose_tema);


        final LinearLayout catList = show_slovariDB.findViewById(R.id.layoutSlovari);
        final LinearLayout ccBgLayout = show_slovariDB.findViewById(R.id.ccBg);
        if(gameIs == 0){ ccBgLayout.setBackgroundResource(R.drawable.menu_radius_bg_3); }
        if(gameIs == 1){ ccBgLayout.setBackgroundResource(R.drawable.menu_radius_bg_2); }
        if(gameIs == 2){ ccBgLayout.setBackgroundResource(R.drawable.menu_radius_bg_1); }

        // The first entry is the favourites list, built by hand with a heart icon ahead of the
        // dictionary rows.
        final View view = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
        final TextView izbrannyeTitle = view.findViewById(R.id.slovarTitle);
        final ImageView icPremium = view.findViewById(R.id.icPremium);
        izbrannyeTitle.setText(getString(R.string.izbrannye));
        icPremium.setVisibility(View.VISIBLE); icPremium.setImageResource(R.drawable.ic_heart_wite);
        view.setId(601100);
        view.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            countSlov = 0;
                Cursor cursor = nDb.rawQuery("SELECT _id FROM frazy WHERE selected = 1", null);
                countSlov = cursor.getCount();
                cursor.close();

            // нужно указать словарь и перейти в слова
            if(countSlov > 5){
            Intent intent = getIntent();
                intent.putExtra("cat", "selected");
                intent.putExtra("countslov", countSlov);
                intent.putExtra("titleS", getString(R.string.izbrannye));
                intent.putExtra("ur", 1);
                startActivity(intent);
                GameActivity.this.finish();

                }else{
                // With too few selected words, only a short toast appears and the dialog stays
                // open.
                Toast.makeText(getApplicationContext(), getString(R.string.izbrannye)+" 6 дан аз!", Toast.LENGTH_SHORT).show();
            }

        } });
        catList.addView(view);

        // One row view per dictionary, in razgovornik order; finalX lets each click listener read
        // the matching list entries.
        for(int x=0; x <= this.slovarTitle.size()-1; x++){
            final View view2 = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
            final TextView titleView = view2.findViewById(R.id.slovarTitle);
            final ImageView icPremium2 = view2.findViewById(R.id.icPremium);
            titleView.setText(this.slovarTitle.get(x));
            // Only the icon marks premium rows; the click handler below treats every row the same
            // way.
            if(itsPremium.get(x) == 1){icPremium2.setVisibility(View.VISIBLE); }
            titleView.setId(6000+x+1); view2.setId(6000+x);

            final int finalX = x;
            view2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                try {
                    nDb = nDBHelper.getWritableDatabase();
                } catch (SQLException ex) {
                    throw ex;
                }

                // нужно указать словарь и перейти в слова
                String slovarCats = slovarCat.get(finalX);
                String slovarTitle = GameActivity.this.slovarTitle.get(finalX);

                    // Any word count is passed on; with five or fewer words, startGame takes them
                    // from the start without an offset.
                    Cursor cursor = nDb.rawQuery("SELECT _id FROM frazy WHERE cat = ?", new String[] { slovarCats });
                    countSlov = cursor.getCount();
                    cursor.close();
                nDBHelper.close();

                Intent intent = getIntent();
                intent.putExtra("cat", slovarCats);
                intent.putExtra("countslov", countSlov);
                intent.putExtra("titleS", slovarTitle);
                intent.putExtra("ur", 1);
                GameActivity.this.finish();
                startActivity(intent);
            } });
            catList.addView(view2);
        }
        show_slovariDB.setCancelable(true);
    }


    // функция таймер игры
    private void timeEr(final boolean isStop){
        TextView timerView  = findViewById(R.id.gameTimer);
        if(isStop){
            // Counts sec up once a second and writes it to the current game's settings column on
            // each tick, so the next visit resumes from the stored time. The post re-reads stop
            // when it fires, so a back press ends the chain after at most one more tick; onPause
            // also drops the pending tick.
            if(sec >= 0){sec++;
                // Example: sec going from 59 to 60 prints 1:00.
                int minutes = sec / 60;
                int seconds = sec % 60;
                if(seconds < 10) {
                    timerView.setText(minutes+":0"+seconds);

                }else{
                    timerView.setText(minutes+":"+seconds);

                }
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeEr(stop);

                    }
                }, 1000);

                // запись таймера в базу
                ContentValues cv = new ContentValues();
                if(gameIs == 0){cv.put("time_game1", sec);nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });}
                if(gameIs == 1){cv.put("time_game2", sec);nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });}
                if(gameIs == 2){cv.put("time_game3", sec);nDb.update("settings", cv, "_id = ?", new String[] { String.valueOf(1) });}

            }else{timerView.setText("0:00");
            }


        }else{
            // With isStop false the chain ends, and only the current time is shown.
            int minutes = sec / 60;
            int seconds = sec % 60;
            if(seconds < 10) {
                timerView.setText(minutes+":0"+seconds);
            }else{
                timerView.setText(minutes+":"+seconds);

            }
        }
    }

    // функции озвучки текста
    public void playSound(Context context, String path) {
        // reset returns the shared player to its idle state, which setDataSource requires before a
        // new clip.
        mediaPlayer.reset();
        // The descriptor is closed however setDataSource ends, and the player starts only once it
        // is prepared.
        try (AssetFileDescriptor afd = context.getAssets().openFd(path)) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(this);
        // Called directly once, so the panel background is reset even when nothing plays.
        onCompletion(mediaPlayer);
    }
    @Override  public void onCompletion(MediaPlayer mp) { mainSoundLayout.setBackgroundResource(R.drawable.radius_bg_wite_transperent); }
    /**
     * Releases the player and clears the field, so a later call does nothing.
     */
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


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the play-time chain whenever the screen resumes, including right after onCreate,
        // so time counts from before the first round.
        if(!stop) {stop = true;  timeEr(true); }
        if (animationDrawable != null && !animationDrawable.isRunning()) { animationDrawable.start(); }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing stop and dropping the pending tick end the timeEr chain, so onResume starts
        // the only one.
        stop = false;
        timeHandler.removeCallbacksAndMessages(null);
        if (animationDrawable != null && animationDrawable.isRunning()) { animationDrawable.stop(); }
    }
    @Override
    protected void onDestroy() {
        // Releases the shared player and closes the database helper when the activity goes away.
        releaseMP();
        nDBHelper.close();
        super.onDestroy();
    }
}
