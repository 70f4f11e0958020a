/*
 * Keeps one process-wide ORMLite connection source built over DBHelper and makes DAOs from it.
 * createDao calls init with CXContext.context if init has not run yet, so callers can skip init.
 */
package com.fenlelix.investor.tv.db;

import android.content.Context;

import com.zenmenix.investor.tv.util.CXLogger;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

public class CXDaoManager {
    private static ConnectionSource connectionSource;
    private static DBHelper database;

    public static boolean init(Context context) {
        database = new DBHelper(context);
        connectionSource = new AndroidConnectionSource(database);
        return true;
    }

    @SuppressWarnings("unchecked")
	public static synchronized <D extends Dao<T, ?>, T> D createDao(Class<T> clazz) {
        Dao<?, ?> dao = null;
        try {
            if (connectionSource == null) {
                init(CXContext.context);
            }
            dao = DaoManager.createDao(connectionSource, clazz);
        } catch (Exception e) {
        	CXLogger.e("创建dao时发生异常" + e);
        }
        // The cast is unchecked, so a mismatched D shows up as a ClassCastException where the
        // caller assigns the result.
        return (D) dao;
    }
}
