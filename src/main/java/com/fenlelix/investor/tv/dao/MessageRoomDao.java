/*
 * Data-access wrapper over the MessageRoom table, which holds per-user chat room summaries with
 * the latest text, time and unread count. updateRoomByMessage upserts a summary from an incoming
 * MessageInfo, and updateNewsCount and clearNewsCount move the unread counter. clearRoom and
 * deleteRoom also remove the matching message rows through a new MessageDao. Failures are logged
 * and swallowed, and null or -1 is returned where a value is expected.
 */
package com.fenlelix.investor.tv.dao;

import com.zenmenix.investor.tv.model.MessageInfo;
import com.zenmenix.investor.tv.model.MessageRoom;
import com.zenmenix.investor.tv.util.CXLogger;
import com.fenlelix.investor.tv.db.CXDaoManager;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageRoomDao {

    private Dao<MessageRoom, Integer> roomDao;

    public MessageRoomDao() {
        this.roomDao = CXDaoManager.createDao(MessageRoom.class);
    }

    /**
     * Filters on the owner id passed in, not on CXContext.UID.
     */
    public List<MessageRoom> getRoomsById(int privateId) {
        List<MessageRoom> rooms = null;
        try {
            rooms = roomDao.queryForEq("privateId", privateId);
        } catch (SQLException e) {
            CXLogger.e("获取聊天room时发生异常 ： " + e);
        }
        return rooms;
    }

    public int insert(MessageRoom room) {
        int result = -1;
        try {
            // Unlike MessageDao.insert, privateId is not set here, so the caller must fill it in
            // for the UID-filtered queries to see the row.
            result = roomDao.create(room);
        } catch (SQLException e) {
            CXLogger.e("获取我的消息时发生异常 ： " + e);
        }
        return result;
    }
    
    public void clearRoom() {
    	try {
			DeleteBuilder<MessageRoom, Integer> deleteBuilder = roomDao.deleteBuilder();
			// Deletes every room row for every user; if this throws, the message clear below is
			// skipped and the message table is left untouched.
			deleteBuilder.delete();
			
			MessageDao messageDao = new MessageDao();
			messageDao.clearMessage();
		} catch (SQLException e) {
			CXLogger.e("清空房间时发生异常 ： " + e);
		}
    }
    
    public void deleteRoom(int roomId) {
    	try {
			DeleteBuilder<MessageRoom, Integer> deleteBuilder = roomDao.deleteBuilder();
			deleteBuilder.where().eq("roomId", roomId).and().eq("privateId", CXContext.UID);
			// The room row is deleted first, then that room's messages for the current user; an
			// exception here skips the message delete.
			deleteBuilder.delete();
			
			MessageDao messageDao = new MessageDao();
			messageDao.deleteMessage(roomId);
		} catch (SQLException e) {
			CXLogger.e("删除房间时发生异常 ： " + e);
		}
    }
    
    public void updateNewsCount(int roomId) {
    	try {
    		QueryBuilder<MessageRoom, Integer> queryBuilder = roomDao.queryBuilder();
			queryBuilder.where().eq("roomId", roomId).and().eq("privateId", CXContext.UID);
    		List<MessageRoom> rooms = queryBuilder.query();
    		// Only the first matching row is incremented, by reading the count and writing the
    		// whole row back; with no match nothing changes. Example: a newsCount of 4 becomes 5.
    		if(rooms.size() > 0){
    			MessageRoom room = rooms.get(0);
    			room.setNewsCount(room.getNewsCount() + 1);
    			roomDao.update(room);
    		}
		} catch (SQLException e) {
			CXLogger.e("更新未读条数发生异常 ： " + e);
		}
    }
    
    public void clearNewsCount(int roomId) {
    	try {
			UpdateBuilder<MessageRoom, Integer> updateBuilder = roomDao.updateBuilder();
			updateBuilder.updateColumnValue("newsCount", 0);
			updateBuilder.where().eq("roomId", roomId).and().eq("privateId", CXContext.UID);
			updateBuilder.update();
		} catch (SQLException e) {
			CXLogger.e("更新未读条数发生异常 ： " + e);
		}
    }
    
    public List<MessageRoom> getListByRoomId(int roomId) {
    	List<MessageRoom> rooms = null;
		try {
	        // The current user's rooms with this id.
	        rooms = roomDao.queryBuilder().where().eq("RoomId", roomId).and().eq("privateId", CXContext.UID).query();
		} catch (SQLException e) {
			CXLogger.e("获取我的消息时发生异常 ： " + e);
		}
		return rooms;
	}
    
    public void updateRoomByMessage(final MessageInfo message) {
    	// A null message is ignored without logging.
    	if(message != null){
    		try {
				roomDao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						MessageRoom room = new MessageRoom();
						room.setRoomId(message.getRoomId());
						// voice (2) and image (3) messages show a placeholder text
						if(message.getPattern() == 2){
							room.setContent("[语音消息]");
						}else if(message.getPattern() == 3){
							room.setContent("[图片]");
						}else{
							room.setContent(message.getContent());
						}
						// AddTime is taken as epoch milliseconds.
						room.setLatestTime(new Date(message.getAddTime()));
						room.setTitle(message.getUsersName());
						room.setFromId(message.getUsersId());
						room.setNewsCount(0);
						room.setRoomImageUrl(message.getUsersHeadImg());
						room.setPrivateId(CXContext.UID);
						
						// Only content and latestTime are overwritten on an existing row, so its
						// title, sender, image and newsCount are kept; when no row exists for this
						// room and user, the full room is created with newsCount 0.
						UpdateBuilder<MessageRoom, Integer> updateBuilder = roomDao.updateBuilder();
						updateBuilder.updateColumnValue("content", room.getContent());
						updateBuilder.updateColumnValue("latestTime", room.getLatestTime());
						updateBuilder.where().eq("roomId", room.getRoomId())
							.and().eq("privateId", CXContext.UID);
						if(updateBuilder.update() == 0){
							roomDao.create(room);
						}
						return null;
					}
				});
    		} catch (Exception e) {
    			CXLogger.e("保存我的消息是发生异常 ： " + e);
    		}
    	}
    }
    
    public void syncData(final List<MessageRoom> rooms){
    	if(rooms == null || rooms.size() == 0){
    		return;
    	}
    	try {
    		roomDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// update existing rows, insert the ones not yet stored
					for(MessageRoom room : rooms){
						// update matches by the entity id, and rooms are written as given, with no
						// privateId stamped.
						if(roomDao.update(room) == 0){
							roomDao.create(room);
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
