/*
 * Opens the local SQLite database investor.db through ORMLite. When the database is first created,
 * it builds tables for UserInfo, MessageInfo, MyMessage and MessageRoom from their annotated
 * classes.
 */
package com.fenlelix.investor.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenmenix.investor.tv.model.MessageInfo;
import com.zenmenix.investor.tv.model.MessageRoom;
import com.zenmenix.investor.tv.model.MyMessage;
import com.zenmenix.investor.tv.model.UserInfo;
import com.zenmenix.investor.tv.util.CXLogger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库，建立用户、消息、我的消息和聊天室四张表
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "investor.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade, which leaves the existing tables
	 * as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// The tables are created in this order inside one try block. If one fails, the error is
		// logged and the later tables are not created.
		try {
			TableUtils.createTable(connectionSource, UserInfo.class);
			TableUtils.createTable(connectionSource, MessageInfo.class);
			TableUtils.createTable(connectionSource, MyMessage.class);
			TableUtils.createTable(connectionSource, MessageRoom.class);
		} catch (SQLException e) {
			CXLogger.e("创建数据库时发生异常" + e);
		}
	}

	/**
	 * 只有版本 1，无需升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
