/*
 * Keeps an Android app's local SQLite store: saved IP strings, group rows with account and
 * password, saved login collections, per-camera video-quality settings, per-device key records,
 * alarm proof names, account passwords, camera and channel names, and two plain ID lists. onCreate
 * builds every table with CREATE TABLE IF NOT EXISTS, and onUpgrade just reruns it. The data
 * methods take the SQLiteDatabase from the caller instead of opening one, so the caller picks
 * readable or writable access, transactions and closing. Methods that return a Cursor leave
 * closing it to the caller, while the boolean has… methods and every Write… method close the
 * cursors they open. Each Write… method queries for a matching row, closes that cursor, then
 * updates the row if one was found or inserts a new one.
 */
package my.fun.cam.account_wiseye;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Every table and column name is a private constant, and all SQL in the class is built from them.
 * Changing a constant changes the schema only for databases created afterwards, because onUpgrade
 * never alters a table that already exists.
 */
public class dbHelper extends SQLiteOpenHelper{

	/**
	 * Schema version number exposed as a constant; SQLiteOpenHelper calls onUpgrade when the
	 * version passed to the constructor is higher than the one stored in the database file.
	 */
	public static final int myVersion = 13;
	
	private static final String IP_TB_NAME = "table_ip";
    private static final String IP_CONTENT = "ip_content";
    /**
     * Key column of the IP, group, collection and video-quality tables; _id is the column name
     * Android's CursorAdapter requires, so cursors from these tables can feed such an adapter.
     */
    private static final String ID = "_id";
    private static final String GROUP_ID_TB_NAME = "table_group_id";
    private static final String GROUP_ID_CONTENT = "group_id_content";
    /**
     * Shared by the group table and the collection table, so both store account and password under
     * the same column names.
     */
    private static final String ACCOUNT_CONTENT = "account_content";
    private static final String PASSWORD_CONTENT = "password_content";
    
    private static final String COLLECTION_INFO_DB_NAME = "table_collection_info";
    private static final String COLLECTION_INFO_GROUPNAME_CONTENT = "info_groupname_content";
    private static final String COLLECTION_INFO_NICK_NAME = "info_nick_name_content";
    
    private static final String VIDEO_QUALITY_TABLE_NAME = "table_video_quality";
    private static final String VIDEO_QUALITY_CAMID = "video_quality_camid";
    private static final String VIDEO_QUALITY_CODERATE = "video_quality_coderate";
    private static final String VIDEO_QUALITY_FRAMERATE = "video_quality_framerate";
    private static final String VIDEO_QUALITY_DYNAMICADJUST = "video_quality_dynamicadjust";
    private static final String VIDEO_QUALITY_RP = "video_quality_rp";
    
    private static final String CAMERA_PCS_KEY_TABLE_NAME = "table_camera_pcs_key";
    /**
     * Integer primary key in the key table but a plain, non-unique column in the alarm-proof
     * table.
     */
    private static final String DB_NVTID = "nvtid"; 
    private static final String DB_KEY1 = "key1";    
    private static final String DB_KEY2 = "key2";    
    private static final String DB_PCS_TYPE = "pcstype"; 
    private static final String DB_EXPIRY_TIME = "expirytime"; 
    
    private static final String CAMERA_ALARM_PROOF_TABLE_NAME = "table_camera_alarm_proof";    
    private static final String DB_PROOF = "proofName";
    
    private static final String ACCOUNT_PASSWORD_TABLE_NAME = "table_account_password";
    /**
     * Primary key of the password table, so each account ID holds at most one password row.
     */
    private static final String DB_ACCOUNT_ID = "accountID";    
    private static final String DB_ACCOUNT_PASSWORD = "accountPassword";  
    
    private static final String ACCOUNT_CAMERA_LIST_TABLE_NAME = "table_account_camera";
    private static final String DB_ACCOUNT_CAMERA_ID = "cameraID";    
    private static final String DB_ACCOUNT_CAMERA_NAME = "cameraName"; 

    private static final String ACCOUNT_AD_LIST_TABLE_NAME = "table_account_ad";
    /**
     * Primary key of the ad table, so inserting an ID that is already stored is rejected.
     */
    private static final String DB_ACCOUNT_AD_ID = "adID";    
    
    /**
     * Both channel-name tables have no primary key; one name per camera and channel (or module) is
     * kept only by the check-then-write logic in WriteChannelName and WriteChannelName2.
     */
    private static final String ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME = "table_module_name";
    private static final String DB_CHANNEL_NAME = "channelName";    
    private static final String DB_CHANNEL_ID = "channelID";  
    
    private static final String ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2 = "table_module_id_name";
    private static final String DB_MODULE_ID = "moduleID";    
    
    /**
     * Reuses the cameraID column name; this table has that single column as its primary key.
     */
    private static final String ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME = "table_account_camera_own";

	/**
	 * name is the database file name and version the schema version SQLiteOpenHelper compares
	 * against the stored one; a null name gives an in-memory database.
	 */
	public dbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_SERVICE_STATUS = "CREATE TABLE IF NOT EXISTS " + IP_TB_NAME
				 + "(" + ID + " integer primary key autoincrement, "
				 + IP_CONTENT + " varchar)";
		db.execSQL(CREATE_TABLE_SERVICE_STATUS);
		
		String CREATE_TABEL_GROUP_ID = "CREATE TABLE IF NOT EXISTS " + GROUP_ID_TB_NAME
				+ "(" + ID + " integer primary key, "
				+ GROUP_ID_CONTENT + " varchar, "
				+ ACCOUNT_CONTENT + " varchar, "
				+ PASSWORD_CONTENT + " varchar)";
		db.execSQL(CREATE_TABEL_GROUP_ID);
		
		String CREATE_TABLE_INFO_COLEECTION = "CREATE TABLE IF NOT EXISTS " + COLLECTION_INFO_DB_NAME
				+ "(" + ID + " integer primary key, "
				+ COLLECTION_INFO_GROUPNAME_CONTENT + " varchar, "
				+ ACCOUNT_CONTENT+ " varchar, "
				+ PASSWORD_CONTENT + " varchar, "
				+ COLLECTION_INFO_NICK_NAME + " varchar)";
		db.execSQL(CREATE_TABLE_INFO_COLEECTION);
		
		String CREATE_TABLE_VIDEO_QUALITY = "CREATE TABLE IF NOT EXISTS " + VIDEO_QUALITY_TABLE_NAME
				+ "(" + ID + " integer primary key autoincrement, "
				+ VIDEO_QUALITY_CAMID + " varchar, "
				+ VIDEO_QUALITY_CODERATE + " Integer, "
				+ VIDEO_QUALITY_FRAMERATE + " Integer, "
				+ VIDEO_QUALITY_DYNAMICADJUST + " Integer, "
				+ VIDEO_QUALITY_RP + " varchar)";
		db.execSQL(CREATE_TABLE_VIDEO_QUALITY);
		
		// nvtid is an INTEGER PRIMARY KEY and so aliases the rowid; inserting an nvtid that
		// already exists fails, which is why WriteCloudKeyInfo looks for the row before choosing
		// update or insert.
		String TableCameraKey = "CREATE TABLE IF NOT EXISTS "+CAMERA_PCS_KEY_TABLE_NAME
				+ "("+DB_NVTID+" Integer primary key not null, "
				+ DB_KEY1 +" varchar, "
				+ DB_KEY2 +" varchar, "
				+ DB_PCS_TYPE +" Integer, "
				+ DB_EXPIRY_TIME +" Integer)";
		db.execSQL(TableCameraKey);
		
		// No key or unique constraint; duplicate (nvtid, proof) pairs are kept out only by the
		// lookup in WriteCameraAlarmProof.
		String TableCameraAlarmProof = "CREATE TABLE IF NOT EXISTS "+CAMERA_ALARM_PROOF_TABLE_NAME
				+ "("+DB_NVTID+" Integer, "
				+ DB_PROOF +" varchar)";
		db.execSQL(TableCameraAlarmProof);
		
		String TableAccountPassword = "CREATE TABLE IF NOT EXISTS "+ACCOUNT_PASSWORD_TABLE_NAME
				+"("+DB_ACCOUNT_ID+" varchar primary key not null, "
				+DB_ACCOUNT_PASSWORD+" varchar)";
		db.execSQL(TableAccountPassword);

		String TableAccountCamera = "CREATE TABLE IF NOT EXISTS "+ACCOUNT_CAMERA_LIST_TABLE_NAME
				+"("+DB_ACCOUNT_CAMERA_ID+" varchar primary key not null, "
				+DB_ACCOUNT_CAMERA_NAME+" varchar)";
		db.execSQL(TableAccountCamera);
		
		String TableAD = "CREATE TABLE IF NOT EXISTS "+ACCOUNT_AD_LIST_TABLE_NAME
				+"("+DB_ACCOUNT_AD_ID+" varchar primary key not null)";
		db.execSQL(TableAD);
		
		String TableChannelName = "CREATE TABLE IF NOT EXISTS "+ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME
				+"("+DB_ACCOUNT_CAMERA_ID+" varchar,"
				+DB_CHANNEL_ID+" Integer,"
				+DB_CHANNEL_NAME+" varchar)";
		db.execSQL(TableChannelName);
		
		String TableChannelName2 = "CREATE TABLE IF NOT EXISTS "+ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2
				+"("+DB_ACCOUNT_CAMERA_ID+" varchar,"
				+DB_MODULE_ID+" Integer,"
				+DB_CHANNEL_NAME+" varchar)";
		db.execSQL(TableChannelName2);
		
		String TableOwnCamera = "CREATE TABLE IF NOT EXISTS "+ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME
				+"("+DB_ACCOUNT_CAMERA_ID+" varchar primary key not null)";
		db.execSQL(TableOwnCamera);
		
		Log.e("myu","create sql db");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("myu","update sql db");
		onCreate(db);
	}
	
	//GroupID account password
	public Cursor getAllAccounts(SQLiteDatabase db, String GroupID) {
		String sql = "select " + ID + "," 
				+ ACCOUNT_CONTENT + ","
				+ PASSWORD_CONTENT + " from " 
				+ GROUP_ID_TB_NAME
				+ " where " + GROUP_ID_CONTENT + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(GroupID) });
	}
	
	/**
	 * Prefix match on the account. For example, account "cam" with group "g1" matches "cam" and
	 * "cam01" in g1, and an empty account matches every non-null account in the group. SQLite LIKE
	 * ignores ASCII case, and % or _ inside the account act as wildcards.
	 */
	public Cursor getAccounts(SQLiteDatabase db, String GroupID, String account) {
		String sql = "select " + ID + "," 
				+ ACCOUNT_CONTENT + ","
				+ PASSWORD_CONTENT + " from " 
				+ GROUP_ID_TB_NAME
				+ " where " + GROUP_ID_CONTENT + " = ?"
				+ " and " + ACCOUNT_CONTENT + " like ?";
		return db.rawQuery(sql, new String[] { String.valueOf(GroupID), account + "%" });
	}
	
	//IP
	public Cursor getAllIPs(SQLiteDatabase db) {
		// Columns come back as _id then ip_content.
		String sql = "select * from " + IP_TB_NAME; 
		return db.rawQuery(sql, null);
	}
	public Cursor getIP(SQLiteDatabase db, String ip) {
		String sql = "select * from " + IP_TB_NAME
				+ " where " + IP_CONTENT + " like ?";
		return db.rawQuery(sql, new String[] { ip + "%" });
	}
	
	//GroupID account password
	public Cursor getAllGroupIDs(SQLiteDatabase db) {
		String sql = "select * from " + GROUP_ID_TB_NAME;
		return db.rawQuery(sql, null);
	}

	// 分组查询
	public Cursor getGroupID(SQLiteDatabase db, String group_id) {
		String sql = "select * from " + GROUP_ID_TB_NAME
				+ " where " + GROUP_ID_CONTENT	+ " like ? group by " + GROUP_ID_CONTENT;
				Log.i("", sql);
		return db.rawQuery(sql, new String[] { group_id + "%" });
	}

	/**
	 * Sets the account on every row of the group, not on a single row, so a group holding several
	 * accounts ends up with all of them equal.
	 */
	public void updateAccount(SQLiteDatabase db, String groupID, String account) {
		String sql = "update " + GROUP_ID_TB_NAME + " set "
				+ ACCOUNT_CONTENT + " = ?"
				+ " where " + GROUP_ID_CONTENT + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(groupID) });
	}
	
	/**
	 * Same as the two-argument form but also overwrites the password on every row of the group.
	 */
	public void updateAccount(SQLiteDatabase db, String groupID, String account, String password) {
		String sql = "update " + GROUP_ID_TB_NAME + " set "
				+ ACCOUNT_CONTENT + " = ?" + " ,"
				+ PASSWORD_CONTENT + " = ?"
				+ " where " + GROUP_ID_CONTENT + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(password), String.valueOf(groupID) });
	}
	
	/**
	 * No uniqueness on the IP column, so calling this twice stores two rows; hasIP is the check
	 * available before inserting. The row id returned by insert is dropped.
	 */
	public void InsertIP(SQLiteDatabase db, String ip){
		ContentValues value = new ContentValues();
		value.put(IP_CONTENT, ip);
		db.insert(IP_TB_NAME, null, value);
	}
	
	/**
	 * Inserts a group row with null account and password; hasGroupID and getGroupID find it, while
	 * hasAccount never does.
	 */
	public void InsertGroupID(SQLiteDatabase db, String groupID){
		ContentValues value = new ContentValues();
		value.put(GROUP_ID_CONTENT, groupID);
		db.insert(GROUP_ID_TB_NAME, null, value);
	}
	
	public void insertAccount(SQLiteDatabase db, String groupID, String account){
		ContentValues value = new ContentValues();
		value.put(GROUP_ID_CONTENT, groupID);
		value.put(ACCOUNT_CONTENT, account);
		db.insert(GROUP_ID_TB_NAME, null, value);
	}
	
	/**
	 * Adds a new row even when the same account already exists in the group; hasAccount is the
	 * check that avoids duplicates.
	 */
	public void insertAccount(SQLiteDatabase db, String groupID, String account, String password){
		ContentValues value = new ContentValues();
		value.put(GROUP_ID_CONTENT, groupID);
		value.put(ACCOUNT_CONTENT, account);
		value.put(PASSWORD_CONTENT, password);
		db.insert(GROUP_ID_TB_NAME, null, value);
	}
	
	/**
	 * Targets rows matching both account and group exactly. A non-null password is bound as given;
	 * a null password takes the second branch, which writes the SQL NULL literal and binds only
	 * the two match values.
	 */
	public void updatePassword(SQLiteDatabase db, String GroupID, String account, String password) {
		if (password != null) {
			String sql = "update " + GROUP_ID_TB_NAME
					+ " set " + PASSWORD_CONTENT + " = " 
					+ "?" 
					+ " where " + ACCOUNT_CONTENT + " = ?" + " "
					+ " and " + GROUP_ID_CONTENT + " = ?";
			db.execSQL(sql, new Object[] { password, String.valueOf(account), String.valueOf(GroupID) });
		}else {
			String sql = "update " + GROUP_ID_TB_NAME
					+ " set " + PASSWORD_CONTENT + " = " 
					+ "null"
					+ " where " + ACCOUNT_CONTENT + " = ?" + " "
					+ " and " + GROUP_ID_CONTENT + " = ?";
			db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(GroupID) });
		}
	}

	// Clears the account and password of matching rows instead of deleting them
	public void DeleteAccount(SQLiteDatabase db, String groupID, String account){
		// Because the rows stay, hasGroupID still returns true for the group afterwards while
		// hasAccount returns false for that account.
		String sql = "update " + GROUP_ID_TB_NAME
				+ " set " + ACCOUNT_CONTENT + " = " + "null"
				+ ", "+ PASSWORD_CONTENT + " = " + "null" 
				+ " where " + ACCOUNT_CONTENT + " = ?"
				+ " and " + GROUP_ID_CONTENT + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(groupID) });
	}
	
	public void DeleteIP(SQLiteDatabase db, String ip){
		String sql = "delete from " + IP_TB_NAME
				+ " where " + IP_CONTENT + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(ip) });
	}
	/**
	 * Removes every row of the group, accounts included.
	 */
	public void DeleteGroupID(SQLiteDatabase db, String group_id){
		String sql = "delete from " + GROUP_ID_TB_NAME
				+ " where " + GROUP_ID_CONTENT + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(group_id) });
	}

	/**
	 * True when at least one row matches both the exact account and the group; the cursor is
	 * closed before returning. String.valueOf turns a null argument into the text "null", so a
	 * null account matches only rows holding that text, not rows with a SQL NULL.
	 */
	public boolean hasAccount(SQLiteDatabase db, String GroupID, String account) {
		String sql = "select * from " + GROUP_ID_TB_NAME
				+ " where " + ACCOUNT_CONTENT + " = ?" + " " 
				+ " and " + GROUP_ID_CONTENT + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(GroupID) });
		boolean result;
		if (c.getCount() > 0) {
			result = true;
		} else {
			result = false;
		} 
		c.close();
		return result;
	}
	
	/**
	 * Returns a cursor rather than a boolean: one row per match whose only column is the password,
	 * null for rows stored without one; an empty cursor means the account is not in the group. The
	 * caller must close it.
	 */
	public Cursor hasPassword(SQLiteDatabase db, String GroupID, String account){
		String sql = "select " + PASSWORD_CONTENT + " from " + GROUP_ID_TB_NAME
				+ " where " + ACCOUNT_CONTENT + " = ?"
				+ " and " + GROUP_ID_CONTENT + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(GroupID) });
	}
	
	/**
	 * True when at least one stored IP equals the argument exactly; unlike getIP this is not a
	 * prefix match.
	 */
	public boolean hasIP(SQLiteDatabase db, String ip) {
		String sql = "select * from " + IP_TB_NAME
				+ " where " + IP_CONTENT + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(ip) });
		boolean result;
		if (c.getCount() > 0) {
			result = true;
		} else {
			result = false;
		} 
		c.close();
		return result;
	}

	/**
	 * True when any row carries this exact group ID, including rows whose account has been
	 * cleared.
	 */
	public boolean hasGroupID(SQLiteDatabase db, String groupID) {
		String sql = "select * from " + GROUP_ID_TB_NAME
				+ " where " + GROUP_ID_CONTENT + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(groupID) });
		boolean result;
		if (c.getCount() > 0) {
			result = true;
		} else {
			result = false;
		} 
		c.close();
		return result;
	}

	/**
	 * Returns the new _id, or -1 when the insert fails; callers can keep that id for
	 * updateCollectInfo, DeleteCollectInfo and getCollectInfoById.
	 */
	public long insertCollectInfo(SQLiteDatabase db, String groupName, String userName, String pwd, String NickName){
		ContentValues value = new ContentValues();
		value.put(COLLECTION_INFO_GROUPNAME_CONTENT, groupName);
		value.put(ACCOUNT_CONTENT, userName);
		value.put(PASSWORD_CONTENT, pwd);
		value.put(COLLECTION_INFO_NICK_NAME, NickName);
		return db.insert(COLLECTION_INFO_DB_NAME, null, value);
	}
	
	/**
	 * The bind array follows the SET order, not the parameter order: groupName, userName,
	 * NickName, pwd, then id. The id is bound as text and the integer affinity of _id makes "5"
	 * match row 5.
	 */
	public void updateCollectInfo(SQLiteDatabase db, String groupName, String userName, String pwd, String NickName,String id){
		String sql = "update " + COLLECTION_INFO_DB_NAME + " set "
				+ COLLECTION_INFO_GROUPNAME_CONTENT + " = ?" + " ,"
				+ ACCOUNT_CONTENT + " = ?" + " ,"
				+ COLLECTION_INFO_NICK_NAME + " = ?" + " ,"
				+ PASSWORD_CONTENT + " = ?"
				+ " where " + ID + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(groupName), String.valueOf(userName),
				String.valueOf(NickName), String.valueOf(pwd), String.valueOf(id) });
	}
	
	public Cursor getAllCollectInfo(SQLiteDatabase db) {
		String sql = "select * from " + COLLECTION_INFO_DB_NAME; 
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Deletes the row with this _id; an id that matches nothing deletes nothing and raises no
	 * error.
	 */
	public void DeleteCollectInfo(SQLiteDatabase db, String id){
		String sql = "delete from " + COLLECTION_INFO_DB_NAME
				+ " where " + ID + " = ?";
		Log.e("myu", sql);
		db.execSQL(sql, new Object[] { String.valueOf(id) });
	}
	
	public Cursor getCollectInfoById(SQLiteDatabase db, String id) {
		String sql = "select * from " + COLLECTION_INFO_DB_NAME
				+ " where " + ID + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(id) });
	}
	
	/**
	 * Exact match on the group name; several collection rows may share one.
	 */
	public Cursor getCollectInfoByGroupname(SQLiteDatabase db, String groupname) {
		String sql = "select * from " + COLLECTION_INFO_DB_NAME
				+ " where " + COLLECTION_INFO_GROUPNAME_CONTENT + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(groupname) });
	}
	
	/**
	 * True when any collection row has this exact group name.
	 */
	public boolean hasCollectGroupName(SQLiteDatabase db, String GroupName) {
		String sql = "select * from " + COLLECTION_INFO_DB_NAME
				+ " where " + COLLECTION_INFO_GROUPNAME_CONTENT + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(GroupName) });
		boolean result;
		if (c.getCount() > 0) {
			result = true;
		} else {
			result = false;
		} 
		c.close();
		return result;
	}
	
	/**
	 * True when any collection row has this exact nick name; nick names carry no unique
	 * constraint, so the caller decides what a true result means.
	 */
	public boolean hasCollectInfo(SQLiteDatabase db, String NickName) {
		String sql = "select * from " + COLLECTION_INFO_DB_NAME
				+ " where " + COLLECTION_INFO_NICK_NAME + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(NickName) });
		boolean result;
		if (c.getCount() > 0) {
			result = true;
		} else {
			result = false;
		} 
		c.close();
		return result;
	}
	
	/**
	 * result starts false and is set true only when the query returns at least one row.
	 */
	public boolean hasVideoQualityCamID(SQLiteDatabase db, String camid) {
		boolean result = false;
		try{
			String sql = "select * from " + VIDEO_QUALITY_TABLE_NAME
					+ " where " + VIDEO_QUALITY_CAMID + " = ?";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(camid) });
			if (c.getCount() > 0) {
				result = true;
			} else {
				result = false;
			} 
			c.close();
		}catch (Exception e) {
			// a failed query counts as not found
		}
		return result;
	}
	
	/**
	 * camid has no unique constraint, so a second insert for the same camera adds another row;
	 * deleteVideoQuality removes all rows for that camera.
	 */
	public void insertVideoQuality(SQLiteDatabase db, String camid, int coderate,int framerate, int dynamicadjust, String rp){
		ContentValues value = new ContentValues();
		value.put(VIDEO_QUALITY_CAMID, camid);
		value.put(VIDEO_QUALITY_CODERATE, coderate);
		value.put(VIDEO_QUALITY_FRAMERATE, framerate);
		value.put(VIDEO_QUALITY_DYNAMICADJUST, dynamicadjust);
		value.put(VIDEO_QUALITY_RP, rp);
		db.insert(VIDEO_QUALITY_TABLE_NAME, null, value);
	}
	
	public void deleteVideoQuality(SQLiteDatabase db, String camid){
		String sql = "delete from " + VIDEO_QUALITY_TABLE_NAME
				+ " where " + VIDEO_QUALITY_CAMID + " = ?";
		db.execSQL(sql, new Object[] { String.valueOf(camid) });
	}
	
	/**
	 * Columns come back as _id, camid, coderate, framerate, dynamicadjust, rp; several rows are
	 * possible for one camera.
	 */
	public Cursor selectVideoQuality(SQLiteDatabase db, String camdid){
		String sql = "select * from " + VIDEO_QUALITY_TABLE_NAME
				+ " where " + VIDEO_QUALITY_CAMID + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(camdid) });
	}
	
	/**
	 * Adds the (nvtID, proof) pair only when it is not stored yet. For example, writing (7, "a")
	 * twice leaves one row, while (7, "b") adds a second row for device 7. nvtID is an int, so it
	 * is joined into the SQL text and only the proof is bound.
	 */
	public void WriteCameraAlarmProof(SQLiteDatabase db, int nvtID, String proof){
		String sql="select * from "+CAMERA_ALARM_PROOF_TABLE_NAME
				+ " where "+DB_NVTID+"="+nvtID +" and "+DB_PROOF+"=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(proof) });
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		if(!isExist){
			ContentValues value = new ContentValues();
			value.put(DB_NVTID, nvtID);
			value.put(DB_PROOF, proof);
			db.insert(CAMERA_ALARM_PROOF_TABLE_NAME, null, value);
		}
	}
	
	/**
	 * Builds the condition "nvtid=?" and binds the camera text; the column's integer affinity lets
	 * text such as "7" match the stored integer 7. Rows come back as nvtid, proofName.
	 */
	public Cursor GetCameraAlarmProof(SQLiteDatabase db,String camera){
	
		String sqlCam = "";
		sqlCam += DB_NVTID;
		sqlCam += "=" + "?";
		String sql = "select * from " + CAMERA_ALARM_PROOF_TABLE_NAME
				+ " where "+ sqlCam;
		return db.rawQuery(sql, new String[] { String.valueOf(camera) });
	}
	
	/**
	 * nvtid is the table's primary key, so the cursor holds at most one row, with columns nvtid,
	 * key1, key2, pcstype, expirytime.
	 */
	public Cursor GetCloudKeyInfo(SQLiteDatabase db,int nvtID){ 
	
		String sql = "select * from " + CAMERA_PCS_KEY_TABLE_NAME
				+ " where "+ DB_NVTID + " = " + "\"" + nvtID + "\"";
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Keyed on nvtid. An existing row gets its expiry time, both keys and type replaced, with the
	 * two keys bound as parameters; otherwise a full new row is inserted. Integer affinity stores
	 * the numeric values as integers.
	 */
	public void WriteCloudKeyInfo(SQLiteDatabase db,int nvtID, String key1,String key2,int pcsType,int expiryTime){
		String sql = "select * from "+CAMERA_PCS_KEY_TABLE_NAME
				+ " where nvtid = "+nvtID;
		Cursor c = db.rawQuery(sql, null);
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		if(isExist)
		{
			String sqlUpdate = "update " + CAMERA_PCS_KEY_TABLE_NAME + " set "
					+ DB_EXPIRY_TIME + " = " + "\"" + expiryTime + "\"" + " ,"
					+ DB_KEY1 + " = ?" + " ,"
					+ DB_KEY2 + " = ?" + " ,"
					+ DB_PCS_TYPE + " = " + "\"" + pcsType + "\""
					+ " where " + DB_NVTID + " = " + "\"" + nvtID + "\"";
			db.execSQL(sqlUpdate, new Object[] { String.valueOf(key1), String.valueOf(key2) });
		}else
		{
			ContentValues value = new ContentValues();
			value.put(DB_NVTID, nvtID);
			value.put(DB_KEY1, key1);
			value.put(DB_KEY2, key2);
			value.put(DB_PCS_TYPE, pcsType);
			value.put(DB_EXPIRY_TIME, expiryTime);
			db.insert(CAMERA_PCS_KEY_TABLE_NAME, null, value);
		}
	}
	
	/**
	 * Returns a cursor whose only column is the camera name; cameraID is the primary key, so it
	 * holds zero or one row.
	 */
	public Cursor GetAccountCameraName(SQLiteDatabase db,String cameraID){
		
		String sql = "select " + DB_ACCOUNT_CAMERA_NAME + " from " + ACCOUNT_CAMERA_LIST_TABLE_NAME
				+ " where "+ DB_ACCOUNT_CAMERA_ID + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
	}
	
	/**
	 * Upsert keyed on cameraID: an existing row gets the new name, otherwise a row is inserted.
	 */
	public void WriteAccountCameraName(SQLiteDatabase db,String cameraID, String cameraName){
		String sql = "select * from "+ACCOUNT_CAMERA_LIST_TABLE_NAME
				+ " where "+DB_ACCOUNT_CAMERA_ID+" = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		if(isExist)
		{
			String sqlUpdate = "update " + ACCOUNT_CAMERA_LIST_TABLE_NAME + " set "
					+ DB_ACCOUNT_CAMERA_NAME + " = ? "
					+ " where " + DB_ACCOUNT_CAMERA_ID + " = ?";
			db.execSQL(sqlUpdate, new Object[] { String.valueOf(cameraName), String.valueOf(cameraID) });
		}else
		{
			ContentValues value = new ContentValues();
			value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
			value.put(DB_ACCOUNT_CAMERA_NAME, cameraName);
			db.insert(ACCOUNT_CAMERA_LIST_TABLE_NAME, null, value);
		}
	}
	
	/**
	 * Zero or one row, whose only column is the password, because the account ID is the primary
	 * key.
	 */
	public Cursor GetAccountPassword(SQLiteDatabase db,String accountID){
		
		String sql = "select " + DB_ACCOUNT_PASSWORD + " from " + ACCOUNT_PASSWORD_TABLE_NAME
				+ " where "+ DB_ACCOUNT_ID + " = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(accountID) });
	}
	
	/**
	 * Upsert keyed on the account ID: an existing row gets the new password, otherwise the pair is
	 * inserted.
	 */
	public void WriteAccountPassword(SQLiteDatabase db,String accountID ,String accountPassword){
		String sql = "select * from "+ACCOUNT_PASSWORD_TABLE_NAME
				+ " where "+DB_ACCOUNT_ID+" = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(accountID) });
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		if(isExist)
		{
			String sqlUpdate = "update " + ACCOUNT_PASSWORD_TABLE_NAME + " set "
					+ DB_ACCOUNT_PASSWORD + " = ? "
					+ " where " + DB_ACCOUNT_ID + " = ?";
			db.execSQL(sqlUpdate, new Object[] { String.valueOf(accountPassword), String.valueOf(accountID) });
		}else
		{
			ContentValues value = new ContentValues();
			value.put(DB_ACCOUNT_ID, accountID);
			value.put(DB_ACCOUNT_PASSWORD, accountPassword);
			db.insert(ACCOUNT_PASSWORD_TABLE_NAME, null, value);
		}
	}
	
	/**
	 * Deletes every row; calling this before a run of insertAD calls replaces the whole list.
	 */
	public void clearAD(SQLiteDatabase db){
		db.delete(ACCOUNT_AD_LIST_TABLE_NAME, null, null);

	}
	
	/**
	 * insert returns the new row id, or -1 when it fails, for example when the ID is already
	 * stored as a primary key; that value only goes to the log.
	 */
	public void insertAD(SQLiteDatabase db,String adID){
		ContentValues value = new ContentValues();
		value.put(DB_ACCOUNT_AD_ID, adID);
		long ret = db.insert(ACCOUNT_AD_LIST_TABLE_NAME, null, value);
		Log.e("myu","insertAD"+ret);
	}
	
	/**
	 * Deletes every row, so a following run of insertOwnCamera rebuilds the list from scratch.
	 */
	public void clearOwnCamera(SQLiteDatabase db){
		db.delete(ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME, null, null);

	}
	
	/**
	 * A camera ID that is already stored breaks the primary key, so insert returns -1 and the row
	 * is not added.
	 */
	public void insertOwnCamera(SQLiteDatabase db,String adID){
		ContentValues value = new ContentValues();
		value.put(DB_ACCOUNT_CAMERA_ID, adID);
		db.insert(ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME, null, value);
	}
	
	/**
	 * Fills the caller's list in place: it is cleared first, then each row's first column (the
	 * camera ID, the table's only column) is appended in query order. An empty table leaves the
	 * list empty.
	 */
	public void getOwnCamera(SQLiteDatabase db,ArrayList<String> cameraList)
	{
		cameraList.clear();
		String sql = "select * from " + ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME;
		Cursor tmpCursor = db.rawQuery(sql, null);
		if(tmpCursor!=null && tmpCursor.getCount()>0)
		{
			tmpCursor.moveToFirst();
			while (!tmpCursor.isAfterLast()) {
				cameraList.add(tmpCursor.getString(0));
				tmpCursor.moveToNext();
			}
		}
		if (tmpCursor != null) tmpCursor.close();
	}
	
	/**
	 * Same pattern as getOwnCamera: the list is cleared, then filled with each stored ad ID from
	 * column 0.
	 */
	public void getAD(SQLiteDatabase db,ArrayList<String> adList)
	{
		adList.clear();
		String sql = "select * from " + ACCOUNT_AD_LIST_TABLE_NAME;
		
		Cursor tmpCursor = db.rawQuery(sql, null);
		if(tmpCursor!=null && tmpCursor.getCount()>0)
		{
			tmpCursor.moveToFirst();
			while (!tmpCursor.isAfterLast()) {
				adList.add(tmpCursor.getString(0));
				tmpCursor.moveToNext();
			}
		}
		if (tmpCursor != null) tmpCursor.close();
	}
	
	/**
	 * The camera ID is bound while the int channelID is joined into the SQL text; the cursor's
	 * only column is the channel name.
	 */
	public Cursor GetChannelName(SQLiteDatabase db,String cameraID,int channelID){
		
		String sql = "select " + DB_CHANNEL_NAME + " from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME
				+ " where "+ DB_ACCOUNT_CAMERA_ID + " = ?" + " and " + DB_CHANNEL_ID + " = " + channelID;
		return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
	}
	
	/**
	 * Upsert keyed on the camera and channel pair. For example, writing (camA, 2, "Door") then
	 * (camA, 2, "Gate") leaves one row named "Gate", while (camA, 3, …) adds a separate row.
	 */
	public void WriteChannelName(SQLiteDatabase db,String cameraID ,int channelID,String channelName){
		String sql = "select " + DB_CHANNEL_NAME + " from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME
				+ " where "+ DB_ACCOUNT_CAMERA_ID + " = ?" + " and " + DB_CHANNEL_ID + " = " + channelID;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		if(isExist)
		{
			String sqlUpdate = "update " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME + " set "
					+ DB_CHANNEL_NAME + " = ? "
					+ " where " + DB_ACCOUNT_CAMERA_ID + " = ?" + " and " + DB_CHANNEL_ID + " = " + channelID;
			db.execSQL(sqlUpdate, new Object[] { String.valueOf(channelName), String.valueOf(cameraID) });
		}else
		{
			ContentValues value = new ContentValues();
			value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
			value.put(DB_CHANNEL_ID, channelID);
			value.put(DB_CHANNEL_NAME, channelName);
			db.insert(ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME, null, value);
		}
	}
	
	/**
	 * Same lookup as GetChannelName, but in the second table, keyed on a long module ID instead of
	 * a channel ID.
	 */
	public Cursor GetChannelName2(SQLiteDatabase db, String cameraID, long moduleID){
		Log.e("myu","GetChannelName2 "+cameraID+" "+moduleID);
		String sql = "select " + DB_CHANNEL_NAME + " from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2
				+ " where "+ DB_ACCOUNT_CAMERA_ID + " = ?" + " and " + DB_MODULE_ID + " = " + moduleID;
		return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
	}
	
	/**
	 * Upsert keyed on the camera and module pair: an existing row gets the new name, otherwise
	 * camera, module and name are inserted as a new row.
	 */
	public void WriteChannelName2(SQLiteDatabase db,String cameraID ,long moduleID,String channelName){
		Log.e("myu","WriteChannelName2 "+cameraID+" "+moduleID+" "+channelName);
		String sql = "select " + DB_CHANNEL_NAME + " from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2
				+ " where "+ DB_ACCOUNT_CAMERA_ID + " = ?" + " and " + DB_MODULE_ID + " = " + moduleID;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
		boolean isExist = false;
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		if(isExist)
		{
			String sqlUpdate = "update " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2 + " set "
					+ DB_CHANNEL_NAME + " = ? "+" where " 
					+ DB_ACCOUNT_CAMERA_ID + " = ?" + " and " + DB_MODULE_ID + " = " + moduleID;
			db.execSQL(sqlUpdate, new Object[] { String.valueOf(channelName), String.valueOf(cameraID) });
		}else
		{
			ContentValues value = new ContentValues();
			value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
			value.put(DB_MODULE_ID, moduleID);
			value.put(DB_CHANNEL_NAME, channelName);
			db.insert(ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2, null, value);
		}
	}
	
}
