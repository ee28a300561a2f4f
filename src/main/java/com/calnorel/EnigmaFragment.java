/*
 * Runs a matching round: twelve words from the slova table are shown one at a time, and the player
 * taps each word's translation among twelve shuffled buttons. StartGames builds an SQL filter from
 * the mode and category kept in the MyPref preferences, fills the word arrays and resets the
 * counters. onClick checks each tap against an unshuffled copy of the translations. After the
 * twelfth match, doFinish shows the result and adds the score to the stored total.
 * showDictionaries lets the player pick favourites or a dictionary, which rewrites those
 * preferences and countSlov before it restarts the round.
 */
package com.calnorel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class EnigmaFragment extends Fragment implements View.OnClickListener {

	private final String SAVE_LEM = "lem";
	/**
	 * Preference keys in the MyPref file: SAVE_UR holds the word-set mode StartGames reads,
	 * SAVE_CAT the chosen category, and SAVE_AD and SAVE_AD_LOAD the flags onPause checks.
	 */
	private String SAVE_AD = "reklam";
	private String SAVE_UR = "urr";
	private String SAVE_CAT = "catt";
	private String SAVE_AD_LOAD = "rekload";
	/**
	 * Checked in onPause before the player is released and the ad flags are read.
	 */
	private boolean itsBack = true;

	private DbHelper nDBHelper;
	private SQLiteDatabase nDb;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12;
	/**
	 * Round score: plus 5 per match and minus 2 per miss, so it can drop below zero.
	 */
	private int lem = 0;
	/**
	 * Misses in the round, shown in popytkiView.
	 */
	private int net = 0;
	/**
	 * Words matched so far; it is also the index of the word now on screen, from 0 to 12.
	 */
	private int sum = 0;
	/**
	 * Taps of any kind in the round, used as the divisor of the finish percentage.
	 */
	private int pop = 0;
	/**
	 * Size of the word set picked in the dictionary dialog; StartGames uses it to choose a random
	 * LIMIT offset, and it stays 0 until a pick is made.
	 */
	private int countSlov = 0;
	/**
	 * slovo holds the words in query order, perevod their translations, which SuffleFunc shuffles
	 * in place, and proverka an untouched copy of the translations whose indexes line up with
	 * slovo.
	 */
	private String[] slovo, perevod, proverka;
	private View v;
	private String gde;
	private SharedPreferences sPref;
	private final Random random = new Random();
	private MediaPlayer mediaPlayer = null;
	private LinearLayout soundL;
	private ArrayList<String> slovarTitle;
	private ArrayList<String> slovarCat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_enigma, container, false);
		// Mode 4 (unlearned words) is stored before StartGames reads it, so each newly built view
		// starts from that set rather than the dictionary chosen last.
		SetUr(4);
		soundL = v.findViewById(R.id.soundLayout);
		btn1 = v.findViewById(R.id.button1);
		btn2 = v.findViewById(R.id.button2);
		btn3 = v.findViewById(R.id.button3);
		btn4 = v.findViewById(R.id.button4);
		btn5 = v.findViewById(R.id.button5);
		btn6 = v.findViewById(R.id.button6);
		btn7 = v.findViewById(R.id.button7);
		btn8 = v.findViewById(R.id.button8);
		btn9 = v.findViewById(R.id.button9);
		btn10 = v.findViewById(R.id.button10);
		btn11 = v.findViewById(R.id.button11);
		btn12 = v.findViewById(R.id.button12);

		// One listener, this fragment, serves all twelve answer buttons; onClick tells them apart
		// only by their text.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn11.setOnClickListener(this);
		btn12.setOnClickListener(this);

		ImageView showDictionaryBtn = v.findViewById(R.id.showDictionaryBtn);
		showDictionaryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDictionaries();
			}
		});

		// Created here for playSound; onPause may release it and set the field to null, after
		// which playSound makes a new one.
		mediaPlayer = new MediaPlayer();
		// The buttons and soundL must already be found, because StartGames resets and labels them.
		StartGames();
		return v;
	}

	/**
	 * Modes 0 and 1 draw from one category, mode 3 from favourites or learned words, and mode 4
	 * from unlearned words; the chosen WHERE clause, with its own LIMIT, goes into gde.
	 */
	private void StartGames() {
		sum = 0;
		lem = 0;
		pop = 0;
		net = 0;
		TextView lemonView = v.findViewById(R.id.lemonView);
		TextView popytkiView = v.findViewById(R.id.popytkiView);
		popytkiView.setText("0");
		lemonView.setText("0");

		btn1.setEnabled(true);
		// This clears the green left on solved buttons from the previous round.
		btn1.setBackgroundColor(Color.WHITE);
		btn2.setEnabled(true);
		btn2.setBackgroundColor(Color.WHITE);
		btn3.setEnabled(true);
		btn3.setBackgroundColor(Color.WHITE);
		btn4.setEnabled(true);
		btn4.setBackgroundColor(Color.WHITE);
		btn5.setEnabled(true);
		btn5.setBackgroundColor(Color.WHITE);
		btn6.setEnabled(true);
		btn6.setBackgroundColor(Color.WHITE);
		btn7.setEnabled(true);
		btn7.setBackgroundColor(Color.WHITE);
		btn8.setEnabled(true);
		btn8.setBackgroundColor(Color.WHITE);
		btn9.setEnabled(true);
		btn9.setBackgroundColor(Color.WHITE);
		btn10.setEnabled(true);
		btn10.setBackgroundColor(Color.WHITE);
		btn11.setEnabled(true);
		btn11.setBackgroundColor(Color.WHITE);
		btn12.setEnabled(true);
		btn12.setBackgroundColor(Color.WHITE);

		nDBHelper = new DbHelper(getContext());
		try {
			nDb = nDBHelper.getWritableDatabase();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		String catName = sPref.getString(SAVE_CAT, "");
		int ur = sPref.getInt(SAVE_UR, 4);
		// With more than 12 words the offset runs from 0 to countSlov - 13, so all 12 rows fit;
		// countSlov 20 gives nextInt(8), offsets 0 to 7. The category name is passed through
		// sqlEscapeString because it is spliced into the SQL text.
		if (ur == 0 || ur == 1) {
			if (countSlov > 12) {
				gde = "cat = " + DatabaseUtils.sqlEscapeString(catName) + " LIMIT " + random.nextInt(countSlov - 12) + ", 12";
			} else
				gde = "cat = " + DatabaseUtils.sqlEscapeString(catName) + " LIMIT 12";
		}
		// Within mode 3, the stored category value picks between the favourites and the
		// learned-word set.
		if (ur == 3 && catName.equals("3_selected")) {
			if (countSlov > 12) {
				gde = "selected = 1 LIMIT " + random.nextInt(countSlov - 12) + ", 12";
			} else
				gde = "selected = 1 LIMIT 12";
		}
		if (ur == 3 && catName.equals("3_learned")) {
			if (countSlov > 12) {
				gde = "learnd = 1 LIMIT " + random.nextInt(countSlov - 12) + ", 12";
			} else
				gde = "learnd = 1 LIMIT 12";
		}
		if (ur == 4) {
			// Any offset up to the count of unlearned words less 12 keeps all 12 rows inside them.
			int unlearned = (int) DatabaseUtils.queryNumEntries(nDb, "slova", "learnd = 0");
			// With 30 unlearned words this is nextInt(19), giving offsets 0 to 18; when fewer than
			// 12 remain, the max keeps the bound at 1 so nextInt gets a positive argument.
			gde = "learnd = 0 LIMIT " + random.nextInt(Math.max(unlearned - 11, 1)) + ", 12";
		}

		// gde already ends with its LIMIT clause, so it is appended after WHERE unchanged.
		Cursor c = nDb.rawQuery("SELECT * FROM slova WHERE " + gde, null);
		c.moveToFirst();

		int i = 0;
		slovo = new String[12];
		perevod = new String[12];
		proverka = new String[12];
		// Column 1 is read as the word and column 2 as its translation, which goes into both
		// perevod and proverka; with fewer than 12 rows the remaining entries stay null.
		while (!c.isAfterLast()) {
			slovo[i] = c.getString(1);
			perevod[i] = c.getString(2);
			proverka[i] = c.getString(2);
			i++;
			c.moveToNext();
		}
		c.close();
		nDBHelper.close();

		TextView slovoView = v.findViewById(R.id.slovoView);
		slovoView.setText(slovo[0]);
		// The shown word and the sound link both follow sum, which is 0 here.
		setSoundWords();
		// Only perevod is shuffled, so proverka keeps the query order that onClick compares
		// against.
		SuffleFunc(perevod);
	}

	/**
	 * Arrays.asList is a view over the given array, so the shuffle also reorders the caller's
	 * array; that is why proverka is kept apart. The array needs at least 12 entries, one per
	 * button.
	 */
	private void SuffleFunc(String[] array) {
		List<String> list = Arrays.asList(array);
		Collections.shuffle(list);
		String[] shuffled = list.toArray(new String[list.size()]);
		btn1.setText(shuffled[0]);
		btn2.setText(shuffled[1]);
		btn3.setText(shuffled[2]);
		btn4.setText(shuffled[3]);
		btn5.setText(shuffled[4]);
		btn6.setText(shuffled[5]);
		btn7.setText(shuffled[6]);
		btn8.setText(shuffled[7]);
		btn9.setText(shuffled[8]);
		btn10.setText(shuffled[9]);
		btn11.setText(shuffled[10]);
		btn12.setText(shuffled[11]);
	}

	@Override
	public void onClick(View view) {
		// pop counts every tap, right or wrong.
		pop++;
		TextView lemonView = v.findViewById(R.id.lemonView);
		TextView popytkiView = v.findViewById(R.id.popytkiView);
		TextView slovoView = v.findViewById(R.id.slovoView);
		Button btn = (Button) view;
		String answer = btn.getText().toString();
		// The tapped text is looked up in the unshuffled copy, where its index equals sum only for
		// the translation of the word on screen; a translation present twice matches only its
		// first position.
		int i = Arrays.asList(proverka).indexOf(answer);
		int color = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.btnGood);
		int redColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.btnRed);
		// After three matches, sum is 3 and slovo[3] is shown; tapping the text of proverka[3]
		// passes, turns the button green and disables it so it cannot score twice, and moves on to
		// slovo[4].
		if (i == sum) {
			sum++;
			Animation animUD = AnimationUtils.loadAnimation(Objects.requireNonNull(getContext()), R.anim.swing);
			btn.startAnimation(animUD);
			btn.setBackgroundColor(color);
			btn.setEnabled(false);
			lem = lem + 5;
			lemonView.setText(Integer.toString(lem));
			if (sum < 12) {
				slovoView.setText(slovo[sum]);
				setSoundWords();
			} else {
				doFinish();
			}
		} else {
			// A miss flashes red for 1000 ms and then white for 400 ms in a one-shot frame
			// animation, and the button stays enabled.
			AnimationDrawable frameAnimation = new AnimationDrawable();
			frameAnimation.addFrame(new ColorDrawable(redColor), 1000);//duration in milliseconds
			frameAnimation.addFrame(new ColorDrawable(Color.WHITE), 400);
			frameAnimation.setOneShot(true);
			btn.setBackgroundDrawable(frameAnimation);
			frameAnimation.start();

			Animation animUD = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
			btn.startAnimation(animUD);
			lem = lem - 2;
			net++;
			popytkiView.setText(Integer.toString(net));
			lemonView.setText(Integer.toString(lem));
		}
	}

	/**
	 * Rebinds the sound panel to the word at index sum. The file name is fixed when this runs, so
	 * it must be called again each time sum moves, as onClick and StartGames do; the panel turns
	 * yellow for one second after a tap.
	 */
	private void setSoundWords() {
		String soundName = "sounds/" + slovo[sum] + ".mp3";
		soundL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int color = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.sound_ellow);
				playSound(getContext(), soundName);
				soundL.setBackgroundColor(color);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						soundL.setBackgroundColor(Color.WHITE);
					}
				}, 1000);
			}
		});
	}

	private void doFinish() {
		// Shows a non-cancelable result dialog, then adds the round score to the lemons total in
		// settings row 1.
		final AlertDialog pauseGames = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();
		Objects.requireNonNull(pauseGames.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		pauseGames.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pauseGames.setCancelable(false);
		pauseGames.show();
		// The custom layout is set after show(), once the dialog has built its window, and the
		// views below are looked up in it.
		pauseGames.setContentView(R.layout.finish_trenajers);
		ImageButton close = pauseGames.findViewById(R.id.imageButton1);
		ImageButton again = pauseGames.findViewById(R.id.imageButton2);
		TextView persentFin = pauseGames.findViewById(R.id.persentFin);
		TextView lems = pauseGames.findViewById(R.id.lems);
		TextView oshibki = pauseGames.findViewById(R.id.oshibki);
		// pop is at least 12 here because twelve matching taps were made, and integer division
		// gives the percentage: 12 matches among 15 taps yields 80.
		int persent = 1200 / pop;
		persentFin.setText(persent + "%");
		lems.setText(lem + "");
		oshibki.setText(net + "");

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pauseGames.dismiss();
				// itsBack is set before the back press so that onPause releases the player and
				// checks the ad flags.
				itsBack = true;
				Objects.requireNonNull(getActivity()).onBackPressed();
			}
		});
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pauseGames.dismiss();
				StartGames();
				// Restarting stores 1 under SAVE_AD, which onPause checks together with the
				// ad-loaded flag.
				SetRec(1);
			}
		});
		nDBHelper = new DbHelper(getContext());
		try {
			nDb = nDBHelper.getWritableDatabase();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		// Column 1 of settings row 1 holds the stored total; with lem 45 and a stored 40 the
		// update writes 85, and a negative lem lowers the total.
		Cursor c = nDb.rawQuery("SELECT * FROM settings WHERE _id = 1", null);
		c.moveToFirst();
		int lemons = 0;
		while (!c.isAfterLast()) {
			lemons = lemons + c.getInt(1);
			c.moveToNext();
		}
		c.close();
		ContentValues cv = new ContentValues();
		cv.put("lemons", lem + lemons);
		nDb.update("settings", cv, "_id = ?", new String[]{String.valueOf(1)});
		nDBHelper.close();
	}

	/**
	 * Lists slovari rows whose column 2 is below 3, taking titles from column 1 and category keys
	 * from column 3 into parallel lists, so a row's index finds its key; a favourites row is
	 * placed first.
	 */
	private void showDictionaries() {
		nDBHelper = new DbHelper(getContext());
		try {
			nDb = nDBHelper.getWritableDatabase();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		Cursor cur = nDb.rawQuery("SELECT * FROM slovari", null);
		cur.moveToFirst();

		String title;
		String cat;
		slovarTitle = new ArrayList<>();
		slovarCat = new ArrayList<>();
		while (!cur.isAfterLast()) {
			title = cur.getString(1);
			cat = cur.getString(3);
			if (cur.getInt(2) < 3) {
				slovarTitle.add(title);
				slovarCat.add(cat);
			}
			cur.moveToNext();
		}
		cur.close();
		// The rows below open the helper again for their counts and close it after them.
		nDBHelper.close();

		final AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.PauseDialog).create();
		dialog.show();
		Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_choose_tema);
		final LinearLayout layout = dialog.findViewById(R.id.layoutSlovari);

		final View textView1 = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
		// This local TextView has the same name as the slovarTitle field, so the loop below
		// reaches the list through this.
		final TextView slovarTitle = textView1.findViewById(R.id.slovarTitle);
		final ImageView premIc = textView1.findViewById(R.id.icPremium);
		slovarTitle.setText("Тандалгандар");
		premIc.setVisibility(View.VISIBLE);
		premIc.setImageResource(R.drawable.ic_heart_wite);
		textView1.setId(601100);
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each pick counts its words into countSlov before StartGames runs, which uses the
				// count for its random offset.
				countSlov = 0;
				try {
					nDb = nDBHelper.getWritableDatabase();
				} catch (SQLException mSQLException) {
					throw mSQLException;
				}
				Cursor c = nDb.rawQuery("SELECT _id FROM slova WHERE selected = 1", null);
				countSlov = c.getCount();
				c.close();
				nDBHelper.close();
				// A round takes 12 words, so at least 12 marked words are required.
				if (countSlov >= 12) {
					// apply makes the new values visible in memory at once, so StartGames, called
					// right after, reads the new mode and category.
					SetUr(3);
					SetCat("3_selected");
					StartGames();
					dialog.dismiss();
				} else Toast.makeText(getContext(), " меньше 12!", Toast.LENGTH_SHORT).show();
			}
		});
		layout.addView(textView1);

		for (int i = 0; i <= this.slovarTitle.size() - 1; i++) {
			View textView = getLayoutInflater().inflate(R.layout.slovar_view_on_games, null);
			final TextView titleView = textView.findViewById(R.id.slovarTitle);
			final ImageView premiumIcon = textView.findViewById(R.id.icPremium);
			titleView.setText(this.slovarTitle.get(i));
			titleView.setId(6001 + i);
			textView.setId(6000 + i);
			// A final copy of i lets the listener find this row's category after the loop has
			// moved on.
			final int catIndex = i;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String sCategory = slovarCat.get(catIndex);
					countSlov = 0;
					try {
						nDb = nDBHelper.getWritableDatabase();
					} catch (SQLException mSQLException) {
						throw mSQLException;
					}
					// Here the category is bound as a query argument, while StartGames escapes it
					// into the SQL text.
					Cursor c = nDb.rawQuery("SELECT _id FROM slova WHERE cat = ?", new String[]{sCategory});
					countSlov = c.getCount();
					c.close();
					nDBHelper.close();
					// A round takes 12 words, so a smaller dictionary is refused as favourites are.
					if (countSlov >= 12) {
						SetUr(1);
						SetCat(sCategory);
						StartGames();
						dialog.dismiss();
					} else Toast.makeText(getContext(), " меньше 12!", Toast.LENGTH_SHORT).show();
				}
			});
			layout.addView(textView);
		}
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Stores the word-set mode that StartGames reads; the shown callers write 1 for a dictionary,
	 * 3 for favourites and 4 for unlearned words.
	 */
	private void SetUr(int ur) {
		sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt(SAVE_UR, ur);
		ed.apply();
	}

	/**
	 * Stores the category key, which StartGames reads as a slova cat value in mode 1 and as a set
	 * name in mode 3.
	 */
	private void SetCat(String category) {
		sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(SAVE_CAT, category);
		ed.apply();
	}

	@Override
	public void onPause() {
		sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		int showAd = sPref.getInt(SAVE_AD, 0);
		int adLoaded = sPref.getInt(SAVE_AD_LOAD, 0);
		// When itsBack is set, the player is released; if both ad flags are 1, the fragment is
		// also popped off the back stack and SAVE_AD goes back to 0.
		if (itsBack) {
			releaseMP();
			if (showAd == 1 && adLoaded == 1) {
				Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
				SetRec(0);
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Objects.requireNonNull(getActivity()).setTitle("Энигма");
		super.onResume();
	}

	/**
	 * Writes the SAVE_AD flag: 1 after a restart from the finish dialog, 0 once onPause has acted
	 * on it.
	 */
	private void SetRec(int posRec) {
		sPref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt(SAVE_AD, posRec);
		ed.apply();
	}

	private void playSound(Context context, String path) {
		// the player is released in onPause, so recreate it after the fragment comes back
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		// reset returns a used player to its idle state so a new source can be set; a missing
		// asset or a failed prepare is only printed, and nothing plays.
		mediaPlayer.reset();
		// An asset is a slice of the packaged file, so the offset and length are passed along with
		// the descriptor. The player starts only once it is prepared.
		try (AssetFileDescriptor descriptor = context.getAssets().openFd(path)) {
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling the field after release tells playSound to build a fresh player on the next tap.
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
}
