/*
 * Opens the SQLite database "bratatra.db" and creates the trainingWrong table, which stores saved
 * questions one row per question id.
 */
package com.bratatra.training.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 构造方法，创建数据库
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Fixes the file name and schema version 1 used by DBManager.
	 */
	public DBHelper(Context context) {
		super(context, "bratatra.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建trainingWrong表

		db.execSQL("CREATE TABLE trainingWrong(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "questionId VARCHAR UNIQUE, questionTitle TEXT,"
				+ "optionA TEXT, optionB TEXT,"
				+ "optionC TEXT,optionD TEXT,"
				+ "answer VARCHAR,knowlege TEXT,"
				+ "questionType VARCHAR,type VARCHAR,label TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when a helper is opened with a version above the stored one, adding the
		// "other" column.
		db.execSQL("ALTER TABLE trainingWrong ADD COLUMN other STRING");
	}

}
