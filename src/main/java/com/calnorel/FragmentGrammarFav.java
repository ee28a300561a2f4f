/*
 * Lists the grammar topics whose its_selected flag is 1 as tappable rows. Each row has a number
 * badge, a title and a SparkButton star. Turning a star on or off writes the flag back to the
 * grammar table and updates the count label. Tapping a row stores its _id in the "MyPref"
 * preferences and swaps WebFragment into main_conteiner. The database opened in onCreateView stays
 * open until onDestroyView and is shared by every row listener, and countSelecteds is shared by
 * those listeners and onResume.
 */
package com.calnorel;

import android.content.ContentValues;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;
import java.util.Random;

public class FragmentGrammarFav extends Fragment {
private Context thisC;
private  DbHelper nDBHelper;
private  SQLiteDatabase nDb;
private ArrayList<String> gTitle;
private ArrayList<Integer> getid,itsSelct;
/**
 * countID numbers the rows to build unique view ids; changeBG cycles through badge positions to
 * pick backgrounds.
 */
private  int countID = 0,countSelecteds=0,changeBG=0;
private WebFragment webFragment;
private FragmentGrammar fragmentGrammar;
TextView allLemsView;
private final Random random = new Random();


    public FragmentGrammarFav()
{

}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate)
    {
        thisC=this.getContext();
        nDBHelper = new DbHelper(getContext());
        // The catch rethrows the same exception, so a failure to open the database still ends view
        // creation.
        try {nDb = nDBHelper.getWritableDatabase();} catch (SQLException mSQLexception) {throw mSQLexception;}
        // The getInt(0), getString(1) and getInt(2) reads below rely on SELECT * returning _id,
        // title and flag in that column order.
        Cursor nCursor = nDb.rawQuery("SELECT * FROM grammar WHERE its_selected = 1 ORDER BY _id", null);
        // On an empty result isAfterLast() is true at once, so the loop adds nothing and no rows
        // are built.
        nCursor.moveToFirst();
        gTitle = new ArrayList<>();
        itsSelct = new ArrayList<>();
        getid = new ArrayList<>();
          while (!nCursor.isAfterLast()) {
                int id = nCursor.getInt(0);
                String gram_title = nCursor.getString(1);
                int gram_sel =  nCursor.getInt(2);
                getid.add(id);
                gTitle.add(gram_title);
                itsSelct.add(gram_sel);
                nCursor.moveToNext();
            }
            nCursor.close();

            countSelecteds = 0;
           // The filter matches the query above, so this count equals gTitle.size() when the view
           // is built.
           Cursor select = nDb.rawQuery("select _id from grammar WHERE its_selected = 1 ",null);
        countSelecteds = select.getCount();
        select.close();
      View v = inflater.inflate(R.layout.fragment_grammar_fav, container, false);

        // These instances are made once per view, so every row tap reuses the same WebFragment.
        webFragment = new WebFragment();
        fragmentGrammar = new FragmentGrammar();
        ImageButton aboutBtn = v.findViewById(R.id.rateAppBtn);
        ImageButton getAppBtn = v.findViewById(R.id.getAppBtn);
        TextView allTemaGrammar = v.findViewById(R.id.allTemaGrammar);
        aboutBtn.setOnClickListener(view -> new OnShare().OnClickShare(requireContext()));
        getAppBtn.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.dev_id)+""));
            startActivity(intent);

        });
        allTemaGrammar.setOnClickListener(view -> {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.main_conteiner, fragmentGrammar,"fragmentGrammar");
            fragmentTransaction.addToBackStack("fragmentGrammar");
            fragmentTransaction.commit();
        });


       allLemsView = v.findViewById(R.id.allLemonsView);
        allLemsView.setText(""+countSelecteds);
        LinearLayout ll = v.findViewById(R.id.titlesLayout);

        // The three lists were filled in step, so index i refers to one topic in each of them.
        for(int i=0;i<= gTitle.size()-1;i++){
            View view = getLayoutInflater().inflate(R.layout.view_grammar_temy, null);
            TextView bt = view.findViewById(R.id.num);
            TextView tV = view.findViewById(R.id.titleGramar);
            SparkButton sp = view.findViewById(R.id.spark_button2);
            tV.setText(gTitle.get(i));
            // The addition runs before the concatenation, so i = 0 gives "1" and i = 4 gives "5".
            String gr = i + 1+"";
            // Row ids are offset by countID, so the third row's star gets 5002 and its container
            // gets 6002 below.
            sp.setId(countID + 5000);
             final int wordId = getid.get(i);
            int selecIT = itsSelct.get(i);
                    // Only flagged rows were loaded, so this always checks the star on first
                    // display.
                    if(selecIT==1){
                           sp.setChecked(true);
                    }
                    sp.setEventListener(new SparkEventListener() {
                        @Override
                        public void onEvent(ImageView button, boolean buttonState) {
                            // The count is read again from the table rather than the field, so the
                            // limit check sees the stored state.
                            countSelecteds = 0;
                            Cursor sel = nDb.rawQuery("select _id from grammar WHERE its_selected = 1 ",null);
                            countSelecteds = sel.getCount();
                            sel.close();
                            if (buttonState) {
                                // The flag is set only while fewer than 30 rows are already
                                // flagged; otherwise the toast is shown and the star goes out.
                                if(countSelecteds<30) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("its_selected",1);
                                    nDb.update("grammar", cv, "_id = ?", new String[]{String.valueOf(wordId)});
                                    // The field and label follow the update without a new query,
                                    // so 29 flagged rows become 30.
                                    countSelecteds++;
                                    allLemsView.setText(countSelecteds+"");
                                    Toast.makeText(thisC, getString(R.string.favorites) + " +1", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(thisC, getString(R.string.max_30_gramar), Toast.LENGTH_SHORT).show();
                                    sp.setChecked(false);
                                }

                            } else {
                                ContentValues cv = new ContentValues();
                                cv.put("its_selected",0);
                                nDb.update("grammar", cv, "_id = ?", new String[]{String.valueOf(wordId)});
                                // The counter is lowered to match the cleared flag, so 12 becomes
                                // 11 on screen.
                                countSelecteds--;
                                allLemsView.setText(countSelecteds+"");
                                Toast.makeText(thisC, getString(R.string.favorites) + " -1", Toast.LENGTH_SHORT).show();
                                sp.setChecked(false);
                            }
                        }
                        @Override
                        public void onEventAnimationEnd(ImageView button, boolean buttonState) {

                        }

                        @Override
                        public void onEventAnimationStart(ImageView button, boolean buttonState) {

                        }
                    });

            bt.setText(gr);
            // A badge only takes this random draw (round_bg_3 or round_bg_4) when its row's
            // changeBG value is 1, 2 or 4.
            int rnd = random.nextInt(2);
            if(changeBG==1||changeBG==2||changeBG==4||changeBG==5) {
                if (rnd == 0) {
                    bt.setBackgroundResource(R.drawable.round_bg_3);
                }
                if (rnd == 1) {
                    bt.setBackgroundResource(R.drawable.round_bg_4);
                }
            }
            changeBG++;
            // Because changeBG returns to 0 once it reaches 5, it cycles 0 to 4, so the 2nd, 3rd
            // and 5th rows of every five get a random background. The other rows keep the layout's
            // own background.
            if (changeBG>=5)changeBG=0;

            view.setId(6000 + countID);
            view.setOnClickListener(clicked->{
            // Stores the topic's _id under "dos". apply() updates the in-memory value at
            // once, so WebFragment sees it when the committed transaction creates its view.
            SetID(wordId);
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.main_conteiner, webFragment, "webFragment");
            fragmentTransaction.addToBackStack("webFragment");
            fragmentTransaction.commit();
            // Also sets "reklam" to 1 in the same preferences file each time a topic is opened.
            SetRec();

            });
            ll.addView(view);
            countID++;
        }

        return v;
    }

   /**
    * Writes the topic _id under "dos", the key WebFragment reads to choose its page.
    */
   private void SetID(int id){
       SharedPreferences.Editor ed = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
       ed.putInt("dos", id);
       ed.apply();
   }
    @Override
    public void onResume() {
        requireActivity().setTitle(R.string.grammar);
        // Shows the field's count, which reflects any star toggles made while this view was alive.
        allLemsView.setText(""+countSelecteds);
        super.onResume();
    }

    // The helper opened in onCreateView is closed with its view; a new view opens its own.
    @Override
    public void onDestroyView() {
        nDBHelper.close();
        super.onDestroyView();
    }

    /**
     * Stores the "reklam" flag as 1; SetID and SetRec use the same "MyPref" file.
     */
    private void SetRec(){
        SharedPreferences.Editor ed=  requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        ed.putInt("reklam", 1);
        ed.apply();
    }


}
