/*
 * Runs DbHelper's database update once at launch, then opens MainActivity and closes itself.
 */
package com.calnorel;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class SplashScreen extends AppCompatActivity {

    private DbHelper nDBHelper; //переменная создания базы данных
    private SQLiteDatabase nDb; //переменная базы данных
    boolean bdUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nDBHelper = new DbHelper(this);  //создание базы данных в тек контексте
        try {
            // The update runs on the calling thread, so MainActivity is started only after it
            // returns.
            bdUpdated = nDBHelper.updateDataBase();
        } catch (IOException e) {
            // An IOException becomes an unchecked Error, which stops the app instead of
            // continuing.
            throw new Error("UnableToUpdateDatabase");
        }
        Intent i = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(i);
        // Finishing drops the splash screen, so Back from MainActivity does not return here.
        finish();
    }
}
