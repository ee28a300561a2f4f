package com.calnorel;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The schema comes from the asset file, not from onCreate.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static String DBS_NAME = "words.db"; // название бд

    private static final int DB_VERSION = 12; // Версия базы данных (при её увеличении onUpgrade помечает,
    // что данные из файла нужно заново скопировать в локальную базу данных)

    private static String DB_PATH = ""; // путь к бд

    private SQLiteDatabase nDataBase;
    private final Context nContext;

    private boolean nNeedUpdate = false; // для обновления данных в бд

    public DbHelper(Context context) {
        super(context, DBS_NAME, null, DB_VERSION);

        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";

        this.nContext = context;

        // The copy must come before getReadableDatabase. Otherwise an empty file would be created
        // first, and copyDataBase would skip it as already present.
        copyDataBase();

        // Opening runs the version check. A stored version below DB_VERSION makes onUpgrade set
        // nNeedUpdate, but the file is replaced only when updateDataBase is called.
        this.getReadableDatabase();
    }

    public boolean updateDataBase() throws IOException{
        if (nNeedUpdate){

            File dbFile = new File(DB_PATH + DBS_NAME);

            // copyDataBase skips any existing file, so deleting forces a fresh copy. Everything
            // written to the old file is lost.
            if (dbFile.exists()) dbFile.delete();

            copyDataBase();

            // Cleared so a second call returns false without copying.
            nNeedUpdate = false;

            return true;
        }
        return false;
    }

    private boolean checkDataBase(){
        // проверяем наличие в приложении файла бд
        File dbFile = new File(DB_PATH + DBS_NAME);

        return dbFile.exists();
    }

    private void copyDataBase(){

        // прежде чем копировать файл бд, проверим его наличие внутри приложения
        if(!checkDataBase()){
            // если файл бд отсутствует, то...
            // создаем дефолтную бд, используемую во всем приложении,
            // т.к. если не воспользоваться данным инструментом, то путь
            // к файлу бд не будет существовать и в итоге при копировании файла из assets
            // в специально зарезервированное место для файла бд ничего не получится,
            // в силу причины, что пути к внутренней пямяти не существует

            this.getReadableDatabase();

            // корректно закрываем созданную бд
            this.close();

            try {
                // теперь копируем файл бд в специально зарезервированное место
                copyDBFile();
            } catch (IOException mE){
                // Error is unchecked, so the constructor fails without declaring an exception.
                throw new Error("ErrorCopyingDataBase");
            }

        }
    }

    private void copyDBFile() throws IOException{
        // подготавливаем потоки для записи файла бд
        InputStream mInputStream = nContext.getAssets().open(DBS_NAME);
        OutputStream mOutputStream = new FileOutputStream(DB_PATH + DBS_NAME);

        // записываем файл
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInputStream.read(mBuffer))>0){
            mOutputStream.write(mBuffer, 0, mLength);
        }

        // закрываем потоки
        mOutputStream.flush();
        mOutputStream.close();
        mInputStream.close();
    }

    public boolean openDataBase() throws SQLException {
        // CREATE_IF_NECESSARY gives an empty database if the file is missing. The handle is kept
        // so close() releases it.
        nDataBase = SQLiteDatabase.openDatabase(DB_PATH + DBS_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return nDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (nDataBase != null)
            nDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion)
            nNeedUpdate = true;
    }
}
