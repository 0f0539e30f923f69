/*
 * Gives the app one shared SQLite database through the singleton from getInstance. open and
 * release keep a static reference count: the first open fetches the writable database, and the
 * release that brings the count back to zero closes it, so each method that calls open ends with
 * release. Methods that do not call open (getLastLogin, saveLogin, getAttribute and the
 * transaction methods) need the database to be open already. Contact rows live in message_center,
 * keyed by contact and owner, and their chat lines live in message_center_content. The nested
 * helper builds the schema and, on upgrade, either alters the login table or drops most tables and
 * rebuilds them while keeping the two message tables.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import happy.entity.Attribute;
import happy.entity.MessageCenterContent;
import happy.entity.MessageCenterType;
import happy.entity.User;
import happy.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalDatabase {

	/**
	 * Holds the single instance once getInstance has created it.
	 */
	private static LocalDatabase databaseHepler = null;

	private DatabaseHelper databaseOpenHelper;
	/**
	 * Null until the first open; after release closes it, the next open that raises the count from
	 * zero fetches a new handle.
	 */
	private SQLiteDatabase sqLiteDatabase;

	/**
	 * Static count of open calls not yet matched by release. It is shared across all instances,
	 * and only the step from 0 to 1 opens the database.
	 */
	private static AtomicInteger counter = new AtomicInteger();
	/**
	 * Replaced with a new list on each listMessageCenterTypes call; the caller gets this same list
	 * object.
	 */
	private List<MessageCenterType> messageCenterTypes = null;// 当前登录用户的历史联系人列表
	private List<MessageCenterContent> messageCenterContents = null;

	/**
	 * Passing version 2 makes SQLiteOpenHelper run onCreate for a new file and onUpgrade when the
	 * stored version is lower.
	 */
	public LocalDatabase(Context context) {
		databaseOpenHelper = new DatabaseHelper(context, "CrystalLive.db",
				null, 2);
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances; only the first caller's
	 * context is used, and later ones are ignored.
	 */
	public static synchronized LocalDatabase getInstance(Context context) {
		// 锁住LocalDatabase类
		if (databaseHepler == null) {
			databaseHepler = new LocalDatabase(context);
		}
		return databaseHepler;
	}

	/**
	 * Example: open, open, release leaves the count at 1 and the database open; the second release
	 * drops it to 0 and closes it.
	 */
	public synchronized void release() {
		if (counter.decrementAndGet() == 0 && sqLiteDatabase != null
				&& sqLiteDatabase.isOpen()) {
			sqLiteDatabase.close();
		}
	}

	/**
	 * Marks the transaction successful and then ends it, so the changes made since
	 * beginTransaction are committed; this must follow a beginTransaction on the same database.
	 */
	public synchronized void commitTransaction() {
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	/**
	 * Returns the non-guest login with the largest login_time, or null when there is none.
	 */
	public User getLastLogin() {
		Cursor cursor = sqLiteDatabase
				.rawQuery(
						" select user, pass, uid from login where isguest = 0 order by login_time desc ;",
						null);
		// moveToFirst on an empty cursor leaves it after the last row, so the check below yields
		// null.
		cursor.moveToFirst();
		User user = null;
		if (!cursor.isAfterLast()) {
			String account = cursor.getString(cursor
					.getColumnIndexOrThrow("user"));
			String password = cursor.getString(cursor
					.getColumnIndexOrThrow("pass"));
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			user = new User(account, password, uid);
		}
		cursor.close();
		return user;
	}

	/**
	 * Only the call that raises the count to 1 fetches the database; later calls reuse it. Returns
	 * this so calls can be chained.
	 */
	public synchronized LocalDatabase open() {
		if (counter.incrementAndGet() == 1) {
			// 本方法获取可写的数据库,并赋值给db数据库对象
			sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
		}
		return this;
	}

	// 开启事务方法
	public synchronized void beginTransaction() {
		// 开启事务
		sqLiteDatabase.beginTransaction();
	}

	/**
	 * 根据UserId和FromUserId来获取MessageCenterType对象
	 */
	public MessageCenterType findMessageCenterType(int fromUserId, int userId) {
		// Paired with the release before the return.
		open();
		MessageCenterType messageCenterType = null;
		// The ids are embedded as quoted text; SQLite applies the integer affinity of the columns,
		// so the comparison is numeric.
		String sql = " select * from message_center where (from_id = '"
				+ fromUserId + "' and user_id = '" + userId + "'); ";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		// The primary key (from_id, user_id) allows at most one match; with none the result stays
		// null.
		while (cursor.moveToNext()) {
			messageCenterType = new MessageCenterType();
			messageCenterType.setUser_id(cursor.getInt(cursor
					.getColumnIndexOrThrow("user_id")));
			messageCenterType.setFrom_id(cursor.getInt(cursor
					.getColumnIndexOrThrow("from_id")));
			messageCenterType.setFrom_name(cursor.getString(cursor
					.getColumnIndexOrThrow("from_name")));
			messageCenterType.setFrom_head(cursor.getString(cursor
					.getColumnIndexOrThrow("from_head")));
			messageCenterType.setFrom_identification(cursor.getString(cursor
					.getColumnIndexOrThrow("from_identification")));
			messageCenterType.setContent(cursor.getString(cursor
					.getColumnIndexOrThrow("content")));
			messageCenterType.setUnread(cursor.getInt(cursor
					.getColumnIndexOrThrow("unread")));
			// The stored long is passed to Date, which reads it as epoch milliseconds.
			messageCenterType.setRecvtime(new Date(cursor.getLong(cursor
					.getColumnIndexOrThrow("time"))));
		}
		cursor.close();
		release();
		return messageCenterType;
	}

	/**
	 * 获取当前登录用户的历史联系人列表
	 */
	public List<MessageCenterType> listMessageCenterTypes(int userId) {
		open();
		messageCenterTypes = new ArrayList<MessageCenterType>();
		// Newest contact first by time.
		String sql = " select * from message_center where user_id = " + userId
				+ " order by time desc ; ";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			MessageCenterType messageCenterType = new MessageCenterType();
			messageCenterType.setUser_id(cursor.getInt(cursor
					.getColumnIndexOrThrow("user_id")));
			messageCenterType.setFrom_id(cursor.getInt(cursor
					.getColumnIndexOrThrow("from_id")));
			messageCenterType.setFrom_name(cursor.getString(cursor
					.getColumnIndexOrThrow("from_name")));
			messageCenterType.setFrom_head(cursor.getString(cursor
					.getColumnIndexOrThrow("from_head")));
			messageCenterType.setFrom_identification(cursor.getString(cursor
					.getColumnIndexOrThrow("from_identification")));
			messageCenterType.setContent(cursor.getString(cursor
					.getColumnIndexOrThrow("content")));
			messageCenterType.setUnread(cursor.getInt(cursor
					.getColumnIndexOrThrow("unread")));
			messageCenterType.setRecvtime(new Date(cursor.getLong(cursor
					.getColumnIndexOrThrow("time"))));
			messageCenterTypes.add(messageCenterType);
		}
		cursor.close();
		release();
		return messageCenterTypes;
	}

	/**
	 * 保存登录记录
	 */
	public long saveLogin(String user, String pass, long uid, int isguest,
			long loginTime, long addTime) {
		// Sets _id to uid, so replace overwrites an earlier login row for the same uid and keeps
		// one row per account. It throws SQLException on failure and otherwise returns the row id.
		ContentValues content = new ContentValues();
		content.put("_id", uid);
		content.put("user", user);
		content.put("pass", pass);
		content.put("uid", uid);
		content.put("isguest", isguest);
		content.put("login_time", loginTime);
		content.put("add_time", addTime);
		return sqLiteDatabase.replaceOrThrow("login", null, content);
	}

	/**
	 * 根据userId更新该用户所有联系人的未读消息数目
	 */
	public void updateUnreadByUser(int userId, int unreadByUser) {
		// Writes the same unread value to every contact row of the user, for example 0 to clear
		// them all.
		open();
		ContentValues content = new ContentValues();

		content.put("unread", unreadByUser);

		String[] args = { String.valueOf(userId) };
		sqLiteDatabase.update("message_center", content, "user_id=?", args);
		release();
	}

	/**
	 * 获取当前用户的所有属性值
	 */
	public Attribute getAttribute(long uid) {
		// With several rows the last one read wins; with none the Attribute keeps its default
		// field values. Any stored value above 0 becomes true.
		String sql = " select * from set_attribute where uid=" + uid + " ; ";

		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		Attribute attribute = new Attribute();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			boolean msgShake = (cursor.getInt(cursor
					.getColumnIndexOrThrow("msg_shake")) > 0) ? true : false;
			boolean msgSound = (cursor.getInt(cursor
					.getColumnIndexOrThrow("msg_sound")) > 0) ? true : false;
			boolean receiveMsg = (cursor.getInt(cursor
					.getColumnIndexOrThrow("receive_msg")) > 0) ? true : false;
			boolean receiveofflinMg = (cursor.getInt(cursor
					.getColumnIndexOrThrow("receiveofflin_msg")) > 0) ? true
					: false;
			boolean roomVideo = (cursor.getInt(cursor
					.getColumnIndexOrThrow("room_video")) > 0) ? true : false;
			boolean roomVoice = (cursor.getInt(cursor
					.getColumnIndexOrThrow("room_voice")) > 0) ? true : false;
			attribute.msgShake = msgShake;
			attribute.msgSound = msgSound;
			attribute.receiveMsg = receiveMsg;
			attribute.receiveofflinMsg = receiveofflinMg;
			attribute.roomVideo = roomVideo;
			attribute.roomVoice = roomVoice;
			cursor.moveToNext();
		}
		cursor.close();
		return attribute;
	}

	/**
	 * 获取某一个历史联系人的消息内容
	 */
	public List<MessageCenterContent> listMessageCenterContents(int fromId,
			int userId) {
		open();
		// New list stored in the field and returned.
		messageCenterContents = new ArrayList<MessageCenterContent>();
		// Ascending time gives the chat history in the order it happened.
		String sql = " select * from message_center_content where (from_id = '"
				+ fromId
				+ "' and user_id = '"
				+ userId
				+ "') "
				+ " order by time asc"; // 升序
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			MessageCenterContent messageCenterContent = new MessageCenterContent();
			messageCenterContent.setUser_id(cursor.getInt(cursor
					.getColumnIndexOrThrow("user_id")));
			messageCenterContent.setFrom_id(cursor.getInt(cursor
					.getColumnIndexOrThrow("from_id")));
			messageCenterContent.setFrom_name(cursor.getString(cursor
					.getColumnIndexOrThrow("from_name")));
			messageCenterContent.setFrom_head(cursor.getString(cursor
					.getColumnIndexOrThrow("from_head")));
			messageCenterContent.setContent(cursor.getString(cursor
					.getColumnIndexOrThrow("content")));
			messageCenterContent.setRecvtime(new Date(cursor.getLong(cursor
					.getColumnIndexOrThrow("time"))));
			messageCenterContents.add(messageCenterContent);
		}
		cursor.close();
		release();
		return messageCenterContents;
	}

	/**
	 * 保存联系人到数据库中
	 */
	public long saveMessageCenter(int fromId, String fromName,
			String fromHead, String fromIdentification, int userId,
			String content,long time, int unread) {
		// Replace on the key (from_id, user_id) overwrites the existing contact, including its
		// unread count, instead of adding a duplicate.
		open();
		ContentValues values = new ContentValues();

		values.put("from_id", fromId);
		values.put("from_name", fromName);
		values.put("from_head", fromHead);
		values.put("from_identification", fromIdentification);
		values.put("content", content);
		values.put("time", time);
		values.put("unread", unread);
		values.put("user_id", userId);
		long id = sqLiteDatabase.replaceOrThrow("message_center", null, values);
		release();
		return id;

	}

	/**
	 * 保存历史消息到数据库中
	 */
	public long saveMessageCenterContent(int fromId, String fromName,
			String fromHead, int userId, String content, long time) {
		// message_center_content has no primary key or unique constraint, so replace never finds a
		// conflict and each call adds a row.
		open();
		ContentValues values = new ContentValues();
		values.put("from_id", fromId);
		values.put("from_name", fromName);
		values.put("from_head", fromHead);
		values.put("content", content);
		values.put("time", time);
		values.put("user_id", userId);
		long id = sqLiteDatabase.replaceOrThrow("message_center_content",
				null, values);
		release();
		return id;

	}

	/**
	 * 更新某一个联系人的未读数目和最新消息
	 */
	public void updateMessageCenter(int fromId, int userId, int unread,
			String content) {
		// Changes only an existing row for the pair; if none exists, nothing is inserted and no
		// row changes.
		open();
		ContentValues values = new ContentValues();

		values.put("unread", unread);
		values.put("content", content);
		String[] args = { String.valueOf(fromId), String.valueOf(userId) };

		sqLiteDatabase.update("message_center", values,
				"from_id=? and user_id=?", args);
		release();
	}

	/**
	 * 更新某一个联系人的未读数目
	 */
	public void updateUnread(int fromId, int userId, int unread) {
		// Leaves content and time unchanged and sets only the unread count.
		open();
		ContentValues values = new ContentValues();
		values.put("unread", unread);
		String[] args = { String.valueOf(fromId), String.valueOf(userId) };

		sqLiteDatabase.update("message_center", values,
				"from_id=? and user_id=?", args);
		release();
	}

	/**
	 * 删除某一个聊天联系人及其所有聊天记录
	 */
	public void deleteMessageCenter(int fromId, int userId) {
		// Removes the contact row and then every content row for the same pair, using the same
		// argument array for both.
		open();
		String[] args = { String.valueOf(fromId), String.valueOf(userId) };
		sqLiteDatabase.delete("message_center", "from_id=? and user_id=?", args);
		sqLiteDatabase.delete("message_center_content",
				"from_id=? and user_id=?", args);
		release();
	}

	/**
	 * 删除某一个历史聊天联系人的一条聊天记录
	 */
	public void deleteMessageCenterContent(int fromId, int userId, long time) {
		// Deletes only rows whose time equals the stored value exactly, so callers must pass the
		// same long that was saved.
		open();
		String[] args = { String.valueOf(fromId), String.valueOf(userId),
				String.valueOf(time) };
		sqLiteDatabase.delete("message_center_content",
				"from_id=? and user_id=? and time=?", args);
		release();
	}

	/**
	 * 删除整个联系人列表和聊天记录列表
	 */
	public void deleteMessageCenterByUser(int userId) {
		// Clears every contact and chat line owned by the user.
		open();
		String[] args = { String.valueOf(userId) };
		sqLiteDatabase.delete("message_center", "user_id=?", args);
		sqLiteDatabase.delete("message_center_content", "user_id=?", args);
		release();
	}

	/**
	 * Runs schema creation and upgrades when the database is first opened with a version different
	 * from the stored one.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each statement uses IF NOT EXISTS, so onUpgrade can call onCreate after dropping
			// only some tables.
			db.execSQL(" CREATE TABLE IF NOT EXISTS message (_id integer primary key autoincrement, "
					+ " uid integer not null, "
					+ " mid integer not null, "
					+ " title text, "
					+ " content text not null, "
					+ " created_at integer not null, "
					+ " type integer not null, "
					+ " has_read integer default 0, " + " desc text ); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS room_class (_id integer primary key autoincrement, "
					+ " cid integer not null, "
					+ " title text not null, "
					+ " icon_url text, "
					+ " number integer, "
					+ " sort_field integer ); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS room (_id integer primary key autoincrement, "
					+ " rid integer not null, "
					+ " title text not null, "
					+ " icon_url text, "
					+ " member_count integer not null, "
					+ " max_number integer not null default 0, "
					+ " cid integer not null, "
					+ " room_ip text not null, "
					+ " room_port text not null ); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS bicker (_id integer primary key autoincrement, "
					+ " talkid integer not null UNIQUE default 0, "
					+ " rid integer not null, "
					+ " mainuidx varchar(30) not null,"
					+ " title text not null, "
					+ " video_url text not null default '',"
					+ " voice_url text not null default '',"
					+ " play_num integer not null default 0, "
					+ " icon_url text, "
					+ " state integer not null,"
					+ "create_time varchar(30) default ''); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS user (_id integer primary key autoincrement, "
					+ " uid integer not null, "
					+ " login_name text not null, "
					+ " screen_name text, "
					+ " birthday integer, "
					+ " gender integer not null, "
					+ " province text, "
					+ " city text, "
					+ " status text, "
					+ " expiration_date integer not null, "
					+ " level integer not null, "
					+ " frog_level integer not null, "
					+ " experience_value integer not null, "
					+ " upgrade_requirements_value integer not null, "
					+ " point integer not null ); ");

			// The autoincrement _id here is the column saveLogin fills with uid.
			db.execSQL(" CREATE TABLE IF NOT EXISTS login (_id integer primary key autoincrement, "
					+ " user text not null, "
					+ " pass text not null, "
					+ " uid integer not null, "
					+ " isguest integer default 0, "
					+ " add_time integer not null ,"
					+ " login_time integer not null ); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS search_key_word (_id integer primary key autoincrement, "
					+ " uid integer, "
					+ " key_word text not null,"
					+ "flag integer default 0 ); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS set_attribute (_id integer primary key autoincrement, "
					+ " uid integer not null, "
					+ " msg_shake integer not null, "
					+ " msg_sound integer not null, "
					+ " receiveofflin_msg integer not null, "
					+ "receive_msg integer not null, "
					+ " room_video integer not null, "
					+ " room_voice integer not null ); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS face (_id integer primary key autoincrement, "
					+ " hotkey text not null, "
					+ " type integer not null, "
					+ " filepath text not null, " + " name text not null ); ");
			db.execSQL(" CREATE TABLE IF NOT EXISTS bicker_ad (_id integer primary key autoincrement, "
					+ " rid integer not null, "
					+ " message text not null, "
					+ " img_url text, "
					+ " pos integer not null ); ");

			// The unique pair (rid, state) allows only one row for each room and state value.
			db.execSQL(" CREATE TABLE IF NOT EXISTS favorite (_id integer primary key autoincrement, "
					+ " rid integer not null, "
					+ " uid integer not null, "
					+ " state integer not null default 0,"
					+ "CONSTRAINT unique_rid UNIQUE (rid,state)); ");
			db.execSQL(" CREATE TABLE IF NOT EXISTS offline_message ( _id integer primary key autoincrement, "
					+ " touid integer not null, "
					+ " fromuid integer not null, "
					+ " fromname text not null default '', "
					+ " fromsex integer not null default 0, "
					+ " roomid integer not null, "
					+ " type integer default 0, "
					+ " has_read integer default 0, "
					+ " content text not null default '', "
					+ " created_at integer not null default 0); ");
			// Indexes offline messages by recipient and then sender.
			db.execSQL("create index index_idx on offline_message(touid,fromuid);");
			db.execSQL(" CREATE TABLE IF NOT EXISTS bicker_history_ad ( _id integer primary key autoincrement, "
					+ " talkid integer not null, " + " img_url text); ");

			db.execSQL(" CREATE TABLE IF NOT EXISTS bicker_voice_history( _id integer primary key autoincrement, "
					+ " vid integer not null, "
					+ " bid integer not null, "
					+ " uid integer not null, "
					+ " create_time integer not null); ");
			/**
			 * 在数据库中建立一个联系人列表表格，存储当前登录用户的历史联系人
			 */
			db.execSQL(" CREATE TABLE IF NOT EXISTS message_center (from_id integer not null, "
					+ " from_name text not null, "
					+ " from_head text not null, "
					+ " from_identification text not null, "
					+ " user_id integer not null,"
					+ " content text not null,"
					+ " time integer not null,"
					+ " unread integer not null,"
					+ " primary key (from_id, user_id)); ");

			/**
			 * 在数据库中建立一个表，用于存储历史联系人的消息内容
			 */
			db.execSQL(" CREATE TABLE IF NOT EXISTS message_center_content (from_id integer not null, "
					+ " from_name text, "
					+ " from_head text, "
					+ " user_id integer not null, "
					+ " content text not null,"
					+ " time integer not null ); ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.info("king", "onUpgrade  {oldVersion:" + oldVersion
					+ ",newVersion:" + newVersion + "}");
			// Only the upgrade from 30 to 31 keeps existing login rows and adds two columns; any
			// other pair, such as 1 to 2, takes the branch that drops tables.
			if (oldVersion == 30 && newVersion == 31) {
				db.execSQL("ALTER TABLE login ADD isguest integer default 0;");
				db.execSQL("ALTER TABLE login ADD add_time integer default 0;");
			} else {
				// Drops every cached table except message_center and message_center_content, which
				// keep their data.
				db.execSQL("DROP TABLE IF EXISTS message");

				// 缓存中所有的分类
				db.execSQL("DROP TABLE IF EXISTS room_class");

				// 缓存中所有的直播间
				db.execSQL("DROP TABLE IF EXISTS room");

				db.execSQL("DROP TABLE IF EXISTS bicker");

				db.execSQL("DROP TABLE IF EXISTS user");

				// 登录记录表
				db.execSQL("DROP TABLE IF EXISTS login");

				// 搜索历史关键词表
				db.execSQL("DROP TABLE IF EXISTS search_key_word");

				// 属性设置值表
				db.execSQL("DROP TABLE IF EXISTS set_attribute");

				// 频道广告表
				db.execSQL("DROP TABLE IF EXISTS bicker_ad");

				// 收藏主播表
				db.execSQL("DROP TABLE IF EXISTS favorite");

				db.execSQL("DROP TABLE IF EXISTS offline_message");
				db.execSQL("DROP TABLE IF EXISTS bicker_history_ad");
				db.execSQL("DROP TABLE IF EXISTS bicker_voice_history");

				// 联系人列表和消息内容表保留，不存在时才建立
				db.execSQL(" CREATE TABLE IF NOT EXISTS message_center (from_id integer not null, "
						+ " from_name text not null, "
						+ " from_head text not null, "
						+ " from_identification text not null, "
						+ " user_id integer not null,"
						+ " content text not null,"
						+ " time integer not null,"
						+ " unread integer not null,"
						+ " primary key (from_id, user_id)); ");
				db.execSQL(" CREATE TABLE IF NOT EXISTS message_center_content (from_id integer not null, "
						+ " from_name text, "
						+ " from_head text, "
						+ " user_id integer not null, "
						+ " content text not null,"
						+ " time integer not null ); ");
				// Recreates the dropped tables; its message_center statements do nothing because
				// those tables already exist.
				onCreate(db);
			}

		}

	}

}
