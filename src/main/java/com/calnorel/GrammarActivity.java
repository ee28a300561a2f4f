/*
 * Shows one grammar lesson whose number is read from preferences. The matching local HTML asset is
 * loaded into a WebView with JavaScript and DOM storage on, and the title comes from the grammar
 * table row with that _id. The toolbar star reads and flips that row's selected flag. An
 * interstitial ad is requested on creation; back shows it if it has loaded, and closing it
 * finishes the activity, otherwise back works as usual.
 */
package com.calnorel;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Objects;

public class GrammarActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;
    int iDs;
    int itsSelected;
    SharedPreferences sPref;
    final String SAVE_ID = "dos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow goes through onBackPressed, so it follows the same ad logic as the
        // system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { onBackPressed(); }
        });

        WebView mWebView = findViewById (R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The lesson number picks the asset; with no saved value, 0 gives "index_0.html".
        iDs = sPref.getInt(SAVE_ID, 0);
        String idName = "index_"+iDs;

        mWebView.loadUrl("file:///android_asset/grammar/"+idName+".html");

        nDBHelper = new DbHelper(this);
            try {
                nDb = nDBHelper.getWritableDatabase();
            } catch (SQLException mSQLException)  { throw mSQLException; }
            // Column 1 holds the title and column 2 the selected flag. If no row matches, name
            // stays null and itsSelected stays 0.
            Cursor c1 = nDb.rawQuery("SELECT * FROM grammar WHERE _id ='" + iDs + "'", null);
            c1.moveToFirst();
            String name = null;
            while (!c1.isAfterLast()) {
                name = c1.getString(1);
                itsSelected = c1.getInt(2);
                c1.moveToNext();
            }
            c1.close();
        setTitle(name);

            //готовим рекламу
        mInterstitialAd = new InterstitialAd(this);
        String AD_GRAMMAR = getString(R.string.grammar_ad);
        mInterstitialAd.setAdUnitId(AD_GRAMMAR);
        AdRequest adRequest =    new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Loading is asynchronous, and the listener only matters once an ad is shown and closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            // finish() runs after the ad is closed, so a shown ad replaces the normal back action.
            @Override public void onAdClosed() { finish(); }
            @Override public void onAdFailedToLoad(int errorCode) { }
        });
    }
    @Override
    public void onBackPressed() {
        // If the ad is not loaded yet or failed to load, back works as usual.
        if (mInterstitialAd.isLoaded()) {   mInterstitialAd.show();
        } else { super.onBackPressed();  }
    }

    // The helper opened in onCreate is closed with the activity.
    @Override
    protected void onDestroy() {
        nDBHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grammar_view, menu);

        MenuItem mi = menu.getItem(0);
        // The icon reflects itsSelected as read in onCreate: 0 gives the outline star, anything
        // else the filled star.
        if (itsSelected == 0) {
            mi.setIcon(R.drawable.ic_star_border_white);
        }else{
            mi.setIcon(R.drawable.ic_star_white);
        }
        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.do_selected) {
            // The flag is read again from the table before toggling, so the icon and the write
            // follow the stored value; itsSelected is not updated after the write, and the next
            // click reads it again.
            Cursor c11 = nDb.rawQuery("SELECT * FROM grammar WHERE _id ='" + iDs + "'", null);
            c11.moveToFirst();
            while (!c11.isAfterLast()) {
                itsSelected = c11.getInt(2);
                c11.moveToNext();
            }
            c11.close();
             if (itsSelected == 0) {
                item.setIcon(R.drawable.ic_star_white);
                ContentValues values = new ContentValues();
                values.put("its_selected", 1);
                nDb.update("grammar", values, "_id = ?", new String[]{String.valueOf(iDs)});
             }else{
                item.setIcon(R.drawable.ic_star_border_white);
                ContentValues values = new ContentValues();
                values.put("its_selected", 0);
                nDb.update("grammar", values, "_id = ?", new String[]{String.valueOf(iDs)});
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every link in this same WebView instead of handing it to another app; returning true
     * marks the navigation as handled.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * The request-based overload runs on API 21 and above; the string overload below covers
         * older versions.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
        @SuppressWarnings("deprecation")
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
