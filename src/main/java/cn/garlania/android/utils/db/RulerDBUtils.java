/*
 * Reads and writes rows of the t_Ruler table, each describing a ruler command with its target,
 * start and end, age and application. Writes go through BaseApplication.getDatabase() or the data
 * provider's update, and reads go through the provider's query methods. insert and update expect
 * the range under the JSON keys from and to, which land in the start and end columns, while both
 * searches return it as start and end. A searched object therefore cannot be passed back
 * unchanged. Every method catches all exceptions and logs to standard output instead of throwing.
 */
package cn.garlania.android.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garlania.android.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * @category 尺子操作命令的增删改查
 *
 */
public class RulerDBUtils {

	/**
	 * Prefix for the console log lines each method prints.
	 */
	private static String TAG = "RulerDBUtils";

	/**
	 * 插入数据
	 * @param info
	 * @return
	 */
	public static boolean insert(JSONObject info) {
		boolean result = true;
		try {
			SQLiteDatabase mdb = BaseApplication.getDatabase();
			String sql = "insert into t_Ruler  (targetName,targetId,start,end,command,commandName,age,application,application_id) values (?,?,?,?,?,?,?,?,?)";
			// Values bind positionally to the column list above; getString throws for any absent
			// key, which sends control to the catch, so no row is written and false comes back.
			mdb.execSQL(sql, new String[]{info.getString("targetName"), info.getString("targetId"), info.getString("from"), info.getString("to"),info.getString("command"),info.getString("commandName"),info.getString("age"),info.getString("application"),info.getString("application_id")});
			System.out.println(TAG + "插入成功");
		} catch (Exception e) {
			System.out.println(TAG + "插入失败" + e);
			result = false;
		}
		return result;
	}

	/**
	 * 删除数据
	 * @return
	 */
	public static boolean Delete() {

		boolean result = true;
		try {
			SQLiteDatabase mdb = BaseApplication.getDatabase();
			// No where clause: every ruler row is removed.
			String sql = "delete from t_Ruler";
			mdb.execSQL(sql);
			System.out.println(TAG + "删除成功");
		} catch (Exception e) {
			System.out.println(TAG + "删除失败" + e);
			result = false;
		}
		return result;
		
	}

	/**
	 * 查询
	 * @return
	 */
	public static List<JSONObject> search() {
		StringBuilder sql = new StringBuilder();
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			sql = sql.append("select * from t_Ruler" );
			System.out.println("sql=========" + sql);
			Cursor cursor = BaseApplication.getDataProvider().query(sql.toString());
			// Each row becomes its own JSONObject; an exception partway through returns the rows
			// already added.
			while (cursor.moveToNext()) {
				JSONObject info = new JSONObject();
				info.put("targetName", cursor.getString(cursor.getColumnIndex("targetName")));
				info.put("targetId", cursor.getString(cursor.getColumnIndex("targetId")));
				info.put("start", cursor.getString(cursor.getColumnIndex("start")));
				info.put("end", cursor.getString(cursor.getColumnIndex("end")));
				info.put("command", cursor.getString(cursor.getColumnIndex("command")));
				info.put("commandName", cursor.getString(cursor.getColumnIndex("commandName")));
				info.put("age", cursor.getString(cursor.getColumnIndex("age")));
				info.put("application", cursor.getString(cursor.getColumnIndex("application")));
				info.put("application_id", cursor.getString(cursor.getColumnIndex("application_id")));
				list.add(info);
			}
			cursor.close();
			System.out.println(TAG + "查询成功==" + list.toString());
		} catch (Exception e) {
			System.out.println(TAG + "查询失败" + e);
		}
		return list;
	}

	/**
	 * 查询
	 * @return
	 */
	public static JSONObject search(String age,String command) {
		StringBuilder sql = new StringBuilder();
		JSONObject info = new JSONObject();
		try {
			sql = sql.append("select * from t_Ruler where age = ? and command = ? " );
			System.out.println("sql=========" + sql);
			// The command argument is bound with =1 appended, so search("5", "up") matches only
			// rows whose age is 5 and whose command column holds up=1.
			Cursor cursor = BaseApplication.getDataProvider().queryByParams(sql.toString(), new String[]{age,command+"=1"});
			// All matching rows write into the same object, so the last row's values win; with no
			// match an empty object is returned.
			while (cursor.moveToNext()) {
				info.put("targetName", cursor.getString(cursor.getColumnIndex("targetName")));
				info.put("targetId", cursor.getString(cursor.getColumnIndex("targetId")));
				info.put("start", cursor.getString(cursor.getColumnIndex("start")));
				info.put("end", cursor.getString(cursor.getColumnIndex("end")));
				info.put("command", cursor.getString(cursor.getColumnIndex("command")));
				info.put("commandName", cursor.getString(cursor.getColumnIndex("commandName")));
				info.put("age", cursor.getString(cursor.getColumnIndex("age")));
				info.put("application", cursor.getString(cursor.getColumnIndex("application")));
				info.put("application_id", cursor.getString(cursor.getColumnIndex("application_id")));
			}
			cursor.close();
			System.out.println(TAG + "查询成功==" + info.toString());
		} catch (Exception e) {
			System.out.println(TAG + "查询失败" + e);
		}
		return info;
	}

	/**
	 * 更新操作
	 * @param info
	 * @return
	 */
	public static boolean update(JSONObject info) {
		boolean result = true;
		try {
			// Neither age nor command is changed, since they only select the rows; the provider's
			// result is ignored, so true comes back even when no row matched.
			ContentValues conVal = new ContentValues();
			conVal.put("targetName", info.getString("targetName"));
			conVal.put("targetId", info.getString("targetId"));
			conVal.put("start", info.getString("from"));
			conVal.put("end", info.getString("to"));
			conVal.put("commandName", info.getString("commandName"));
			conVal.put("application", info.getString("application"));
			conVal.put("application_id", info.getString("application_id"));
			// Takes the keys insert takes, and changes the t_Ruler rows with that age and command,
			// the pair search(age, command) looks up; a missing key returns false.
			BaseApplication.getDataProvider().update("t_Ruler", conVal, " age = ? and command = ?", new String[]{info.getString("age"), info.getString("command")});
			System.out.println(TAG + "更新成功！！！！");
		} catch (Exception e) {
			System.out.println(TAG + "更新失败！！！！" + e);
			result = false;
		}
		return result;

	}

}
