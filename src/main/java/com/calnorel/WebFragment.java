/*
 * Shows one page in a WebView, chosen by the integer stored under "dos" in the "MyPref"
 * preferences. Two reserved values (999 and 4444) open fixed web addresses with their own screen
 * titles. Any other value loads the bundled HTML asset for that grammar topic and takes the title
 * from the matching grammar row. MyWebViewClient sends links that contain a store details path to
 * a market intent. It keeps every other link inside the same WebView.
 */
package com.calnorel;

import android.content.ActivityNotFoundException;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class WebFragment extends Fragment {
	 private String url;
	 /**
	  * iDs holds the id read from preferences; its receives the topic's selection flag from the
	  * query.
	  */
	 int iDs,its;
	 SharedPreferences sPref;
	 final String SAVE_ID = "dos";
	 private DbHelper nDBHelper;
	 private SQLiteDatabase nDb;

	 @Override
	 public View onCreateView(LayoutInflater inflater,
							  ViewGroup container, Bundle savedInstanceSate) {
		 View v = inflater.inflate(R.layout.fragment_web, container, false);
		 WebView webView = v.findViewById(R.id.webView);
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.getSettings().setDomStorageEnabled(true);
		 webView.setWebViewClient(new MyWebViewClient());


		 sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		 // With no stored value the id defaults to 0, which falls to the asset branch.
		 iDs = sPref.getInt(SAVE_ID, 0);
		 String gramHead=null;
		 if(iDs==999) {
			 url = "https://www.youtube.com/watch?v=VIDEO_ID&list=PLAYLIST_ID";
			 requireActivity().setTitle(getString(R.string.app_name));
		 }
		 else if(iDs==4444){
			 url = "https://developer-site.example/";
			 requireActivity().setTitle(getString(R.string.interesting));
		 }
		 else {
			 url = "file:///android_asset/grammar/index_" + iDs + ".html";
			  nDBHelper = new DbHelper(getContext());

			 try {
				 nDb = nDBHelper.getWritableDatabase();
			 } catch (SQLException mSQLexception) {
				 throw mSQLexception;
			 }
			 // The loop keeps the last matching row; if none matches, gramHead stays null.
			 Cursor cursor = nDb.rawQuery("SELECT * FROM grammar WHERE _id ='" + iDs + "'", null);
			 cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 gramHead = cursor.getString(1);
				 its = cursor.getInt(2);
				 cursor.moveToNext();
			 }
			 cursor.close();
			 // The helper is closed as soon as the row is read, so nDb is not used after this
			 // point.
			 nDBHelper.close();

			 requireActivity().setTitle(gramHead);
		 }
		 webView.loadUrl(url);

		 return v;
	 }

	 /**
	  * Both overrides run the same logic. Recent platforms call the WebResourceRequest version,
	  * while older ones call the deprecated String version.
	  */
	 private class MyWebViewClient extends WebViewClient{
		 @Override
		 public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
			 String us = request.getUrl().toString();
			 if(us.contains("/store/apps/details?id=")){
				 // 23 is the length of "/store/apps/details?id=", so a link ending in
				 // "details?id=com.x.y" gives "com.x.y", including any later query text.
				 int ind = us.indexOf("/store/apps/details?id=")+23;
				 String ss = us.substring(ind);
					 try {
						 Intent it = new Intent(Intent.ACTION_VIEW);
						 it.setData(Uri.parse("market://details?id=" + ss));
						 WebFragment.this.startActivity(it);
						 return true;
					 } catch (ActivityNotFoundException anfe) {
						 Intent it = new Intent(Intent.ACTION_VIEW);
						 it.setData(Uri.parse(us));
						 WebFragment.this.startActivity(it);
						 return true;
					 }

			 }
			 else{
				 // Returning true after loading here keeps the navigation in this WebView rather
				 // than handing it to another app.
				 view.loadUrl(request.getUrl().toString());
				 return true;
			 }

		 }

		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 if(url.contains("/store/apps/details?id=")){
				 int ind = url.indexOf("/store/apps/details?id=")+23;
				 String ss = url.substring(ind);
					 try {
						 Intent it = new Intent(Intent.ACTION_VIEW);
						 it.setData(Uri.parse("market://details?id=" + ss));
						 WebFragment.this.startActivity(it);
						 return true;
					 } catch (ActivityNotFoundException anfe) {
						 Intent it = new Intent(Intent.ACTION_VIEW);
						 it.setData(Uri.parse(url));
						 WebFragment.this.startActivity(it);
						 return true;
					 }

			 }
			 else{
				 view.loadUrl(url);
				 return true;
			 }
		 }
	 }

}
