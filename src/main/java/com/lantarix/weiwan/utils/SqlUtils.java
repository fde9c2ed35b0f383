/*
 * Reads and writes the tables created by SQLiteHelper. The praise methods record and count rows
 * for the current BaseApp user, open and close the database on each call, and do nothing without a
 * logged-in user. The download methods insert, update, delete and filter download rows and report
 * whether anything was affected. They keep the opened database in the db field.
 */
package com.lantarix.weiwan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.model.bean.User;

import java.util.ArrayList;
import java.util.List;

public class SqlUtils {
	private SQLiteHelper helper;
	private SQLiteDatabase db;

	public SqlUtils(Context context) {
		helper = new SQLiteHelper(context);
	}

	public void setGameStart(String gameStart) {
	}

	public float getGameStart(String gameStart) {
		return 0;
	}

	public void setEventPraise(String eventId) {
		// Integer.valueOf throws NumberFormatException for non-numeric text, before any database
		// work is done.
		int EventID = Integer.valueOf(eventId);
		User user = BaseApp.getInstance().user;
		if (user != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The null first value lets AUTOINCREMENT assign the id. Each call adds a row, so
			// repeated praises by one user are counted separately.
			db.execSQL("INSERT INTO eventPraise VALUES (null, ?, ?)", new Object[] { EventID, user.userid });
			db.close();
		}
	}

	public int getEventPraise(String eventId) {
		int num = 0;
		User user = BaseApp.getInstance().user;
		if (user != null) {
			SQLiteDatabase db = helper.getReadableDatabase();
			// COUNT(*) always returns one row, so num becomes the number of matching rows, 0 when
			// there are none.
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM eventPraise WHERE EventID=? and UserID=?", new String[] { eventId, user.userid });
			if (cursor.moveToNext()) {
				num = cursor.getInt(0);
			}
			cursor.close();
			db.close();
		}
		return num;
	}

	/**
	 * 插入数据
	 * @param downloadBean
	 * @return
	 */
	public boolean insert(DownloadBean downloadBean){
		ContentValues cv = new ContentValues();
		cv.put("DownloadID", downloadBean.getDownloadid());
		cv.put("GameID", downloadBean.getGameid());
		cv.put("GameName", downloadBean.getGamename());
		cv.put("Status", downloadBean.getStatus());
		cv.put("Totalsize",downloadBean.getTotalsize());
		cv.put("Image", downloadBean.getImage());
		cv.put("Downloadaddr", downloadBean.getDownloadaddr());
		cv.put("Filename", downloadBean.getFilename());
		db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on error, which becomes false.
		return db.insert("downloads", null, cv) == -1 ? false : true;
	}
	
	/**
	 * 修改数据
	 * @param downloadBean
	 * @return
	 */
	public boolean  modify(DownloadBean downloadBean){
		ContentValues cv = new ContentValues();
		cv.put("Status", downloadBean.getStatus());
		cv.put("Totalsize",downloadBean.getTotalsize());
		db = helper.getWritableDatabase();
		// Only Status and Totalsize change. Rows are matched by DownloadID, and false means no row
		// had that id.
		int count = db.update("downloads", cv, "DownloadID=?", new String[]{String.valueOf(downloadBean.getDownloadid())});
		return  count >0 ? true : false ;
	}
	
	/**
	 * 删除下载表里面的数据  
	 * @return
	 */
	public boolean deletedownloadsByGameid(int gameid){
		db = helper.getWritableDatabase();
		int count = db.delete("downloads", "GameID=?", new String[]{String.valueOf(gameid)});
		return  count >0 ? true : false ;
	}
	
	/**
	 * 删除下载表里面的数据  
	 * @return
	 */
	public boolean delete(DownloadBean downloadBean){
		db = helper.getWritableDatabase();
		int count = db.delete("downloads", "DownloadID=?", new String[]{String.valueOf(downloadBean.getDownloadid())});
		return  count >0 ? true : false ;
	}
	
	/**
	 * 读取数据
	 * @param downloadBean
	 * @return
	 */
	public List <DownloadBean> search (DownloadBean downloadBean){
		/*一个空对象，用来接受查询数据*/
		DownloadBean downloadBeans = null ;
		/*用来装对象的链表*/
		List <DownloadBean> downloadBeans_lists = new ArrayList<DownloadBean>();
		/*用来做动态 SQL*/
        StringBuffer SQLsb = new StringBuffer();
        // where 1=1 lets each filter be appended with AND whether or not an earlier one was. A
        // null bean returns every row.
        SQLsb.append("select * from downloads where 1=1 ");
        /*动态 SQL 的绑定参数*/
        List<String> args = new ArrayList<String>();
        
        if(downloadBean != null){
        	// A 0 or null field adds no filter. Example: status 2 and gameid 5 with the rest unset
        	// give ... AND Status =2 AND GameID =5. Numbers go into the text directly, while the
        	// file name is bound as a LIKE pattern matching any name that contains it.
        	if (downloadBean.getStatus()!= 0) {
            	SQLsb.append(" AND Status  =").append(downloadBean.getStatus());
    		}
    		if (downloadBean.getDownloadid()!= 0) {
    			SQLsb.append(" AND DownloadID  =").append(downloadBean.getDownloadid());
    		}
    		if (downloadBean.getGameid()!= 0) {
    			SQLsb.append(" AND GameID  =").append(downloadBean.getGameid());
    		}
    		if (downloadBean.getFilename()!= null) {
    			SQLsb.append(" AND Filename  like ?");
    			args.add("%" + downloadBean.getFilename() + "%");
    		}
        }
		db = helper.getReadableDatabase();
		Cursor cur = db.rawQuery(SQLsb.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()])) ;
		// No matching rows gives an empty list, never null.
		if(cur == null || !cur.moveToFirst()){
			return downloadBeans_lists;
		}
		do{
			// Columns are read by position in CREATE TABLE order: id, DownloadID, GameID,
			// GameName, Status, Totalsize, Image, Downloadaddr, Filename. A schema change must
			// keep that order or update these indexes.
			int id = cur.getInt(0)  ;
			long downloadid = cur.getLong(1) ;
			int gameid      = cur.getInt(2) ;
			String  gamename  = cur.getString(3) ;
			int  status     = cur.getInt(4) ;
			String  totalsize   = cur.getString(5) ;
			String  image       = cur.getString(6) ;
			String  downloadaddr = cur.getString(7) ;
			String  filename      = cur.getString(8) ;
			downloadBeans = new DownloadBean(id, downloadid, gameid, gamename, status, totalsize, image, downloadaddr, filename) ;
	    	downloadBeans_lists.add(downloadBeans) ;
		}while(cur.moveToNext()) ;
    	return downloadBeans_lists;
	}
}
