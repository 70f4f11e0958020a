/*
 * Data-access wrapper over the MyMessage table: getAllMyMessages reads the rows whose toId equals
 * CXContext.UID, and syncData upserts a list in one batch. Failures are logged, and the read then
 * returns null.
 */
package com.fenlelix.investor.tv.dao;

import com.zenmenix.investor.tv.model.MyMessage;
import com.zenmenix.investor.tv.util.CXLogger;
import com.fenlelix.investor.tv.db.CXDaoManager;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class MyMessageDao {

    private Dao<MyMessage, Integer> messageDao;

    public MyMessageDao() {
        this.messageDao = CXDaoManager.createDao(MyMessage.class);
    }

    public List<MyMessage> getAllMyMessages() {
        List<MyMessage> messages = null;
        try {
            messages = messageDao.queryForEq("toId", CXContext.UID);
        } catch (SQLException e) {
            CXLogger.e("获取我的消息时发生异常 ： " + e);
        }
        return messages;
    }
    
    public void syncData(final List<MyMessage> messages){
    	// Null or empty input returns without opening a batch.
    	if(messages == null || messages.size() == 0){
    		return;
    	}
    	try {
			messageDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// update existing rows, insert the ones not yet stored
					for(MyMessage message : messages){
						// Messages are written as given, without stamping an owner id as
						// MessageDao.syncData does.
						if(messageDao.update(message) == 0){
							messageDao.create(message);
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			 CXLogger.e("保存我的消息是发生异常 ： " + e);
		}
    }

}
