/*
 * Creates the app's SQLite schema of three tables: saved locations with a position and name, media
 * entries keyed by location text, and typed BLOB properties keyed by location text. The WeatherDb
 * passed in is only stored.
 */
package com.zalvira.beweather.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class WeatherDbHelper extends SQLiteOpenHelper {

    final WeatherDb db;

    public WeatherDbHelper(WeatherDb db, Context context, String dbName) {
        // Schema version 5; raising it makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, dbName, null, 5);
        this.db = db;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase
                .execSQL("CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL, location TEXT NOT NULL, name TEXT NOT NULL)");
        sqLiteDatabase
                .execSQL("CREATE TABLE location_media (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT NOT NULL, url TEXT NOT NULL, name TEXT NOT NULL,viewer INTEGER NOT NULL)");
        sqLiteDatabase
                .execSQL("CREATE TABLE location_properties (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT NOT NULL, value BLOB NOT NULL, type TEXT NOT NULL, name TEXT NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops all three tables and recreates them empty, so every stored
        // location, media row and property is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS location");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS location_media");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS location_properties");
        onCreate(sqLiteDatabase);
    }
}
