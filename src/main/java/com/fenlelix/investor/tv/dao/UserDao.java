package com.fenlelix.investor.tv.dao;

import com.zenmenix.investor.tv.model.UserInfo;
import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.CXUtils;
import com.fenlelix.investor.tv.db.CXDaoManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class UserDao {
	
	private Dao<UserInfo, Integer> userDao;
	
	public UserDao(){
		this.userDao = CXDaoManager.createDao(UserInfo.class);
	}
	
	/**
	 * Compares account, and the hash of password, with the stored columns. Returns the first
	 * match, or null when there is none or the query fails.
	 */
	public UserInfo login(String account, String password){
		try {
			QueryBuilder<UserInfo, Integer> queryBuilder = userDao.queryBuilder();
			queryBuilder.where().eq("account", account).and().eq("password", CXUtils.hashPassword(account, password));
			List<UserInfo> userInfos = queryBuilder.query();
			if(userInfos.size() > 0){
				return userInfos.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void createUser(UserInfo userInfo){
		String password = userInfo.getPassword();
		try {
			// The row holds a hash of the password only; the object keeps the password.
			userInfo.setPassword(CXUtils.hashPassword(userInfo.getAccount(), password));
			// Upsert: update by id first, and create only when no row changed.
			if(userDao.update(userInfo) == 0){
				userDao.create(userInfo);
			}
		} catch (SQLException e) {
			CXLogger.e("创建用户信息时异常" + e);
		} finally {
			userInfo.setPassword(password);
		}
	}
	
	public void updateUser(UserInfo userInfo){
		try {
			// The affected row count is ignored, so a user that is not stored is not created.
			userDao.update(userInfo);
		} catch (SQLException e) {
			CXLogger.e("更新用户信息时异常" + e);
		}
	}
	
	public UserInfo getUserById(int id){
		try {
			return userDao.queryForId(id);
		} catch (SQLException e) {
			CXLogger.e("获取用户信息时异常" + e);
		}
		return null;
	}
	
	/**
	 * Returns the first user with this identity, or null if there is none or the query fails.
	 */
	public UserInfo getUserByIdentity(int identity){
		try {
			List<UserInfo> userInfos = userDao.queryForEq("identity", identity);
			return userInfos.size() > 0 ? userInfos.get(0) : null;
		} catch (SQLException e) {
			CXLogger.e("获取用户信息时异常" + e);
		}
		return null;
	}

}
