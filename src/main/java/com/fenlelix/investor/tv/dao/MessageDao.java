/*
 * Data-access wrapper over the MessageInfo table, built through CXDaoManager. update,
 * deleteMessage and getListByRoomId filter on privateId = CXContext.UID, and insert and syncData
 * stamp that id on rows before writing them, so the filtered reads can find them. getAllMyMessages
 * matches toId instead, and clearMessage empties the whole table. Each method catches failures,
 * logs them through CXLogger and returns null, -1 or nothing.
 */
package com.fenlelix.investor.tv.dao;

import com.zenmenix.investor.tv.model.MessageInfo;
import com.zenmenix.investor.tv.util.CXLogger;
import com.fenlelix.investor.tv.db.CXDaoManager;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageDao {

    private Dao<MessageInfo, Integer> messageDao;

    public MessageDao() {
        this.messageDao = CXDaoManager.createDao(MessageInfo.class);
    }

    public List<MessageInfo> getAllMyMessages() {
        List<MessageInfo> messages = null;
        try {
            // Matches on toId rather than privateId; returns null if the query throws, so callers
            // must check for null as well as an empty list.
            messages = messageDao.queryForEq("toId", CXContext.UID);
        } catch (SQLException e) {
            CXLogger.e("获取我的消息时发生异常 ： " + e);
        }
        return messages;
    }
    
    public void update(MessageInfo message) {
        try {
			UpdateBuilder<MessageInfo, Integer> updateBuilder = messageDao.updateBuilder();
			updateBuilder.updateColumnValue("status", message.getStatus());
			// Rows are matched by AddTime among the current user's messages.
			updateBuilder.where().eq("AddTime", message.getAddTime()).and().eq("privateId", CXContext.UID);
			updateBuilder.update();
        } catch (SQLException e) {
            CXLogger.e("更新我的消息时发生异常 ： " + e);
        }
    }

    public int insert(MessageInfo message) {
        // Stays -1 when create throws; otherwise holds the row count that create returns.
        int result = -1;
        try {
        	// The owner is stamped here so that getListByRoomId, update and deleteMessage can find
        	// the row later.
        	message.setPrivateId(CXContext.UID);
            result = messageDao.create(message);
        } catch (SQLException e) {
            CXLogger.e("获取我的消息时发生异常 ： " + e);
        }
        return result;
    }
    
    public void clearMessage() {
    	try {
			DeleteBuilder<MessageInfo, Integer> deleteBuilder = messageDao.deleteBuilder();
			// No where clause is set, so every message row of every user is deleted.
			deleteBuilder.delete();
		} catch (SQLException e) {
			CXLogger.e("清空消息时发生异常 ： " + e);
		}
    }
    
    /**
     * Removes only the current user's messages in the given room; MessageRoomDao.deleteRoom calls
     * it after deleting the room row.
     */
    public void deleteMessage(int roomId) {
    	try {
			DeleteBuilder<MessageInfo, Integer> deleteBuilder = messageDao.deleteBuilder();
			deleteBuilder.where().eq("RoomId", roomId).and().eq("privateId", CXContext.UID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			CXLogger.e("删除消息时发生异常 ： " + e);
		}
    }
    
    public List<MessageInfo> getListByRoomId(int roomId) {
    	List<MessageInfo> messages = null;
		try {
			QueryBuilder<MessageInfo, Integer> queryBuilder = messageDao.queryBuilder();
			queryBuilder.where().eq("RoomId", roomId).and().eq("privateId", CXContext.UID);
	        messages = queryBuilder.query();
		} catch (SQLException e) {
			CXLogger.e("获取我的消息时发生异常 ： " + e);
		}
		return messages;
	}
    
    public void syncData(final List<MessageInfo> messages){
    	if(messages == null || messages.size() == 0){
    		return;
    	}
    	try {
			// callBatchTasks runs all the updates and creates as one batch; an exception from any
			// message stops the loop and is logged once below.
			messageDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// update existing rows, insert the ones not yet stored
					for(MessageInfo message : messages){
						// The owner is set as insert sets it. update matches by id. Zero rows
						// changed means the message is new, so it is inserted.
						message.setPrivateId(CXContext.UID);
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
