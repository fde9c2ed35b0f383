/*
 * Opens weiwan.db at schema version 1 and, on first open, creates three tables: praises per event
 * and user, star ratings per game and user, and download entries. onUpgrade does nothing, so
 * raising the version keeps existing tables unchanged.
 */
package com.lantarix.weiwan.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context) {
		super(context, "weiwan.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE eventPraise(id INTEGER PRIMARY KEY AUTOINCREMENT, EventID INTEGER, UserID VARCHAR(20))");
		db.execSQL("CREATE TABLE gameStars(id INTEGER PRIMARY KEY AUTOINCREMENT, GameID INTEGER, UserID VARCHAR(20), stars VARCHAR(20))");
		db.execSQL("CREATE TABLE downloads(id INTEGER PRIMARY KEY AUTOINCREMENT,DownloadID LONG, GameID INTEGER,"
				+ "GameName VARCHAR(50), Status INTEGER ,Totalsize VARCHAR(50), Image VARCHAR(100) , Downloadaddr VARCHAR(200) , Filename VARCHAR(50))");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
