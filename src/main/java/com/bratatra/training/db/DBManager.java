/*
 * Keeps one writable database, opened in the constructor, that every method shares. add saves
 * question AVObjects into trainingWrong, query maps the rows back into Question objects, and clear
 * deletes every row. closeDB ends use of the database, so it must be the last call on an instance.
 */
package com.bratatra.training.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.avos.avoscloud.AVObject;
import com.bratatra.training.response.Question;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * All rows go in as one transaction. If an insert throws, endTransaction runs without the
	 * success flag and no rows from this call are kept. The null first value lets AUTOINCREMENT
	 * assign _id. The bound values must follow the table's column order.
	 */
	public void add(List<AVObject> trainings) {
		db.beginTransaction(); // 开始事务
		try {
			for (int i = 0; i < trainings.size(); i++) {
				// objectId goes into the UNIQUE questionId column; with OR IGNORE, a list of three
				// where one is already stored adds two rows.
				db.execSQL("INSERT OR IGNORE INTO trainingWrong VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { trainings.get(i).getObjectId(), 
						trainings.get(i).getString("questionTitle"),
						trainings.get(i).getString("optionA"),
						trainings.get(i).getString("optionB"),
						trainings.get(i).getString("optionC"),
						trainings.get(i).getString("optionD"),
						trainings.get(i).getString("answer"),
						trainings.get(i).getString("knowlege"),
						trainings.get(i).getString("questionType"),
						trainings.get(i).getString("type"),
						trainings.get(i).getString("label")});
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
			Log.i("插入成功", "插入成功");
		} finally {
			db.endTransaction(); // 结束事务
		}

	}

	// 清空数据
	public void clear() {
		// A null where clause removes all rows, but SQLite's AUTOINCREMENT counter is not reset,
		// so new _id values continue after the old highest.
		db.delete("trainingWrong", null, null);
	}

	// 查询所有数据
	public List<Question> query() {
		ArrayList<Question> questions = new ArrayList<Question>();
		Cursor c = queryTheCursor();
		// The cursor starts before the first row, so an empty table yields an empty list;
		// questionId is not copied into Question, only _id.
		while (c.moveToNext()) {
			Question question = new Question();
			question.set_id(c.getInt(c.getColumnIndex("_id")));
			question.setTitle(c.getString(c.getColumnIndex("questionTitle")));
			question.setOptionA(c.getString(c.getColumnIndex("optionA")));
			question.setOptionB(c.getString(c.getColumnIndex("optionB")));
			question.setOptionC(c.getString(c.getColumnIndex("optionC")));
			question.setOptionD(c.getString(c.getColumnIndex("optionD")));
			question.setAnswer(c.getString(c.getColumnIndex("answer")));
			question.setKnowlege(c.getString(c.getColumnIndex("knowlege")));
			question.setQuestionType(c.getString(c
					.getColumnIndex("questionType")));
			question.setLabel(c.getString(c.getColumnIndex("label")));
			question.setType(c.getString(c.getColumnIndex("type")));
			questions.add(question);
		}
		c.close();
		return questions;
	}

	// 查询所有数据
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as query does.
		Cursor c = db.rawQuery("SELECT * FROM trainingWrong", null);
		return c;
	}

	// 关闭数据库
	public void closeDB() {
		// Only the database is closed; any later add, clear or query on this instance fails.
		db.close();
	}
}
