/*
 * Keeps locally saved login accounts in an SQLite database with two tables of identical layout,
 * one for normal accounts and one for tourist accounts. One shared instance holds the helper and
 * the current database handle. Every public method opens a writable handle, does its work and
 * closes it again. init must run first: it creates both tables, fills defaults into old rows and
 * rewrites normal rows still marked as tourists. Callers then insert or update by username, read
 * accounts back as HYGameUserInfo lists, look up single rows as cursors or delete rows.
 */
package com.nordevik.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row flag (isTourist, isBind, isPhone, isSMRZSuccess) is stored as the text "1" or "0". When
 * a row is read, only "1" becomes true; any other text becomes false.
 */
public class UserDBManager {

    private Context context;
    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one helper
     * and one handle field.
     */
    public static UserDBManager userDBManager;
    /**
     * Stays null until init runs, so every other public method depends on init having been called
     * first.
     */
    private SJBaseDbHelper dbDatabaseHelper;
    /**
     * The current handle is reassigned at the start of each method and closed at its end. Between
     * calls it holds a closed database.
     */
    private SQLiteDatabase db;

    /**
     * Both table names are concatenated directly into the SQL strings below. checkColumnExist
     * spells this table's name out as "USER".
     */
    private static final String TABLE_NAME_Normal = "USER";
    private static final String TABLE_NAME_Tourist = "Tourist";

    /**
     * "if not exists" makes the statement a no-op on an existing database, so it is safe to run on
     * every init. loginTime is text holding epoch milliseconds, and readers convert it back with
     * Long.parseLong.
     */
    private static final String CREATE_TABLE_Normal = "create table if not exists " + TABLE_NAME_Normal +
            "(id integer primary key autoincrement, username text, password text," +
            "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

    /**
     * Uses the same columns as the normal table, so getAllUserInfo can map rows from both tables
     * with identical code.
     */
    private static final String CREATE_TABLE_Tourist = "create table if not exists " + TABLE_NAME_Tourist +
            "(id integer primary key autoincrement, username text, password text," +
            "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

    /**
     * No locking is used here. Two threads calling this method for the first time at the same
     * moment could each build their own instance.
     */
    public static UserDBManager getInstance() {
        if (userDBManager == null) {
            userDBManager = new UserDBManager();
        }
        return userDBManager;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserDBManager() {

    }

    /**
     * Returns false when the path does not exist, and also when any exception is thrown while
     * checking it.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The steps run in a fixed order: create the tables, back-fill the null flag columns, then
     * rewrite old tourist rows. The last step reads those flag columns and would fail on nulls
     * without the back-fill.
     */
    public void init(Context context) {
        this.context = context;

        // The database lives under a "sjsdk" directory below the SDK root path, and its file is
        // named "sjsdk.db".
        String db_path = HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/";

        // Both branches build the helper for the same directory and run both CREATE statements.
        // Whether the file already exists only changes which branch runs, not the result.
        if (fileIsExists(db_path + "sjsdk.db")) {
            dbDatabaseHelper = new SJBaseDbHelper(context, db_path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            // The handle is closed right away. Later methods each open their own handle through
            // the helper kept in dbDatabaseHelper.
            db.close();
        } else {
            dbDatabaseHelper = new SJBaseDbHelper(context, db_path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            db.close();
        }

        // Must run before handleOldTourist, because that method calls equals on isPhone and
        // isSMRZSuccess, and a null value there would throw NullPointerException.
        doSpecialActionToNewColumn();
        handleOldTourist();

    }

    //为isPhone、isSMRZSuccess为空的旧记录补默认值"0"
    private void doSpecialActionToNewColumn(){
        // Only the normal table is scanned. Tourist rows are left unchanged.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int indexIsPhone = cursor.getColumnIndex("isPhone");
            int indexIssmrzSuccess = cursor.getColumnIndex("isSMRZSuccess");
            String isPhone = cursor.getString(indexIsPhone);
            String issmrzSuccess = cursor.getString(indexIssmrzSuccess);
            // When either column is null, both are set to "0". For example, a row with isPhone "1"
            // and isSMRZSuccess null ends up with isPhone "0" and isSMRZSuccess "0". The update is
            // keyed by username, so every row sharing that username is rewritten.
            if (cursor.getString(indexIsPhone) == null || cursor.getString(indexIssmrzSuccess) == null){
                int indexUsername = cursor.getColumnIndex("username");
                String username = cursor.getString(indexUsername);
                db.execSQL("update " + TABLE_NAME_Normal + " set isPhone=? , isSMRZSuccess=? where username=?", new Object[] {"0","0",username});
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * Collects normal-table rows whose isTourist is "1". Usernames exactly 32 characters long are
     * deleted. Every other one is turned into a normal account: its password is set to "0",
     * loginTime to now, isTourist to "0", and its bind, phone and isSMRZSuccess flags are kept.
     */
    private void handleOldTourist() {
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor;
        List<HYGameUserInfo> userInfoList = new ArrayList<HYGameUserInfo>();
        // The rows are first copied into userInfoList, and only then changed. This way no rows are
        // deleted or updated while this cursor is still being walked.
        cursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where isTourist=?", new String[]{"1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int indexUsername = cursor.getColumnIndex("username");
            int indexPassword = cursor.getColumnIndex("password");
            int indexLoginTime = cursor.getColumnIndex("loginTime");
            int indexIsTourist = cursor.getColumnIndex("isTourist");
            int indexIsBind = cursor.getColumnIndex("isBind");
            int indexIsPhone = cursor.getColumnIndex("isPhone");
            int indexIssmrzSuccess = cursor.getColumnIndex("isSMRZSuccess");
            String username = cursor.getString(indexUsername);
            String password = cursor.getString(indexPassword);
            String loginTime = cursor.getString(indexLoginTime);
            String isTourist = cursor.getString(indexIsTourist);
            String isBind = cursor.getString(indexIsBind);
            String isPhone = cursor.getString(indexIsPhone);
            String issmrzSuccess = cursor.getString(indexIssmrzSuccess);
            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            // loginTime must hold digits only. Null or non-numeric text makes Long.parseLong
            // throw, which stops init partway through.
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (issmrzSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            userInfoList.add(userInfo);
            cursor.moveToNext();
        }

        if (cursor != null) {
            if (userInfoList.size() > 0) {
                for (int i = 0; i < userInfoList.size(); i++) {
                    // The test counts characters. For example, a 32-character username is deleted,
                    // while a 31- or 33-character one is kept and rewritten by the update below.
                    if (userInfoList.get(i).getUsername().length() == 32) {
                        db.delete(TABLE_NAME_Normal,"username = ?",new String[] {userInfoList.get(i).getUsername()});
                    } else {
                        // The current time is bound as a decimal string, matching the text format
                        // that the readers parse back with Long.parseLong.
                        db.execSQL("update " + TABLE_NAME_Normal + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                                new Object[] {"0",
                                        System.currentTimeMillis()+"",
                                        "0",
                                        (userInfoList.get(i).isBind() ? "1" : "0"),
                                        (userInfoList.get(i).isPhone() ? "1" : "0"),
                                        (userInfoList.get(i).isSMRZSuccess() ? "1" : "0"),
                                        userInfoList.get(i).getUsername()
                                });

                    }
                }
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Overwrites every column except username, and stamps loginTime with the current epoch
     * milliseconds. If no row has this username, the statement changes nothing and no row is
     * inserted.
     */
    public void updateNormalUserInfo(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update " + TABLE_NAME_Normal + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[] {
                        password,
                        System.currentTimeMillis()+"",
                        isTourist,
                        isBind,
                        isPhone,
                        isSMRZSuccess,
                        username
                });
        db.close();
    }

    /**
     * Same as updateNormalUserInfo, except loginTime is taken from the caller as given. It must be
     * numeric text, or later reads fail in Long.parseLong.
     */
    public void updateNormalUserInfoWithTime(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess,String loginTime) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update " + TABLE_NAME_Normal + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[] {
                        password,
                        loginTime,
                        isTourist,
                        isBind,
                        isPhone,
                        isSMRZSuccess,
                        username
                });
        db.close();
    }

    /**
     * Tourist-table version of updateNormalUserInfo. loginTime is set to the current time, and a
     * missing username changes nothing.
     */
    public void updateTouristUserInfo(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update " + TABLE_NAME_Tourist + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[] {
                        password,
                        System.currentTimeMillis()+"",
                        isTourist,
                        isBind,
                        isPhone,
                        isSMRZSuccess,
                        username,
                });
        db.close();
    }

    /**
     * Tourist-table version of updateNormalUserInfoWithTime. loginTime is written exactly as the
     * caller passes it.
     */
    public void updateTouristUserInfoWithTime(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess,String loginTime) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update " + TABLE_NAME_Tourist + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[] {
                        password,
                        loginTime,
                        isTourist,
                        isBind,
                        isPhone,
                        isSMRZSuccess,
                        username,
                });
        db.close();
    }


    /**
     * Acts as an upsert on the normal table. The username is looked up first; it is inserted with
     * the current time if absent, and otherwise updateNormalUserInfo overwrites the existing row.
     */
    public void addNormalUserInfo(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        // A non-null result is an open cursor on the first matching row. It is only used as a
        // found marker and is closed in the else branch.
        Cursor cursor = searchNormalUserInfoByUserName(username);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("isTourist", isTourist);
            values.put("isBind",isBind);
            values.put("isPhone",isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            // The cursor is closed before the update opens a new handle, so no lookup cursor
            // outlives this call.
            cursor.close();
            updateNormalUserInfo(username,password,isTourist,isBind,isPhone,isSMRZSuccess);
        }
    }


    /**
     * Upsert like addNormalUserInfo, but loginTime comes from the caller for both the insert and
     * the update.
     */
    public void addNormalUserInfoWithTime(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess,String loginTime) {
        Cursor cursor = searchNormalUserInfoByUserName(username);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);
            values.put("isTourist", isTourist);
            values.put("isBind",isBind);
            values.put("isPhone",isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursor.close();
            updateNormalUserInfoWithTime(username,password,isTourist,isBind,isPhone,isSMRZSuccess,loginTime);
        }
    }

    /**
     * Upsert on the tourist table, with loginTime set to the current time. A lookup in the tourist
     * table decides between inserting and calling updateTouristUserInfo.
     */
    public void addTouristUserInfo(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        Cursor cursor = searchTouristUserInfoByUserName(username);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("isTourist", isTourist);
            values.put("isBind",isBind);
            values.put("isPhone",isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursor.close();
            updateTouristUserInfo(username,password,isTourist,isBind,isPhone,isSMRZSuccess);
        }
    }


    /**
     * Tourist-table upsert that keeps the caller's loginTime. An existing username is passed on to
     * updateTouristUserInfoWithTime.
     */
    public void addTouristUserInfoWithTime(String username, String password, String isTourist, String isBind,String isPhone,String isSMRZSuccess,String loginTime) {
        Cursor cursor = searchTouristUserInfoByUserName(username);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);
            values.put("isTourist", isTourist);
            values.put("isBind",isBind);
            values.put("isPhone",isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursor.close();
            updateTouristUserInfoWithTime(username,password,isTourist,isBind,isPhone,isSMRZSuccess,loginTime);
        }
    }

    //将来自xml的user记录写入sqlite，已存在的用户不做改动
    public void addUserInfoFromXml(String username, String password,String loginTime ,  String isTourist, String isBind,String isPhone,String isSMRZSuccess){
        // Unlike the add methods, a found username is left untouched. The cursor is simply closed,
        // so the existing row keeps its password, time and flags.
        Cursor cursor = searchNormalUserInfoByUserName(username);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);
            values.put("isTourist", isTourist);
            values.put("isBind",isBind);
            values.put("isPhone",isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursor.close();
        }
    }

    /**
     * Returns true only when both tables have no rows. The tourist table is checked only after the
     * normal table turns out to be empty.
     */
    public boolean checkTableIsEmpty() {
        db = dbDatabaseHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        // This loop only moves the cursor to its end. The count itself comes from getCount, which
        // gives the number of rows in the result.
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // For example, normal 0 rows and tourist 2 rows gives false, and normal 0 rows and tourist
        // 0 rows gives true.
        if (count == 0) {
            Log.d("kxd", "checkTableIsEmpty user表中没有数据");
            db = dbDatabaseHelper.getWritableDatabase();

            Cursor cursorTourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
            cursorTourist.moveToFirst();
            while (!cursorTourist.isAfterLast()) {
                cursorTourist.moveToNext();
            }
            int countTourist = cursorTourist.getCount();
            cursorTourist.close();
            db.close();

            if (countTourist == 0) {
                Log.d("kxd", "checkTableIsEmpty Tourist表中没有数据");
                return true;
            } else {
                Log.d("kxd", "checkTableIsEmpty Tourist表中有数据, count = " + countTourist);
                return false;
            }
        } else {
            Log.d("kxd", "checkTableIsEmpty user表中有数据, count = " + count);
            return false;
        }
    }

    /**
     * Maps every normal-table row to HYGameUserInfo. It returns null, not an empty list, when the
     * table has no rows, so callers must check for null.
     */
    public List<HYGameUserInfo> getAllNormalUserInfo() {

        List<HYGameUserInfo> userInfoList = new ArrayList<HYGameUserInfo>();

        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int indexUsername = cursor.getColumnIndex("username");
            int indexPassword = cursor.getColumnIndex("password");
            int indexLoginTime = cursor.getColumnIndex("loginTime");
            int indexIsTourist = cursor.getColumnIndex("isTourist");
            int indexIsBind = cursor.getColumnIndex("isBind");
            int indexIsPhone = cursor.getColumnIndex("isPhone");
            int indexIssmrzSuccess = cursor.getColumnIndex("isSMRZSuccess");
            String username = cursor.getString(indexUsername);
            String password = cursor.getString(indexPassword);
            String loginTime = cursor.getString(indexLoginTime);
            String isTourist = cursor.getString(indexIsTourist);
            String isBind = cursor.getString(indexIsBind);
            String isPhone = cursor.getString(indexIsPhone);
            String ismrzSuccess = cursor.getString(indexIssmrzSuccess);
            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            // A null or non-numeric loginTime throws here. Rows written by the add methods always
            // hold a decimal millisecond string.
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (ismrzSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            userInfoList.add(userInfo);
            cursor.moveToNext();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // count comes from the cursor, and it matches the list size because every row was added to
        // the list.
        if (count == 0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            return null;
        } else {
            Log.d("kxd", "getAllUserInfo 表中有数据, count = " + count);
            return userInfoList;
        }
    }


    /**
     * Returns normal-table rows first, then tourist-table rows, in one list. It returns null only
     * when both tables are empty. For example, 3 normal rows and 0 tourist rows gives a list of 3.
     */
    public List<HYGameUserInfo> getAllUserInfo() {

        List<HYGameUserInfo> userInfoList = new ArrayList<HYGameUserInfo>();

        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int indexUsername = cursor.getColumnIndex("username");
            int indexPassword = cursor.getColumnIndex("password");
            int indexLoginTime = cursor.getColumnIndex("loginTime");
            int indexIsTourist = cursor.getColumnIndex("isTourist");
            int indexIsBind = cursor.getColumnIndex("isBind");
            int indexIsPhone = cursor.getColumnIndex("isPhone");
            int indexIssmrzSuccess = cursor.getColumnIndex("isSMRZSuccess");
            String username = cursor.getString(indexUsername);
            String password = cursor.getString(indexPassword);
            String loginTime = cursor.getString(indexLoginTime);
            String isTourist = cursor.getString(indexIsTourist);
            String isBind = cursor.getString(indexIsBind);
            String isPhone = cursor.getString(indexIsPhone);
            String ismrzSuccess = cursor.getString(indexIssmrzSuccess);
            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (ismrzSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            userInfoList.add(userInfo);
            cursor.moveToNext();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();


        // A new handle is opened because the previous one was closed after the normal-table pass.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursorTourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
        cursorTourist.moveToFirst();
        while (!cursorTourist.isAfterLast()) {
            int indexUsername = cursorTourist.getColumnIndex("username");
            int indexPassword = cursorTourist.getColumnIndex("password");
            int indexLoginTime = cursorTourist.getColumnIndex("loginTime");
            int indexIsTourist = cursorTourist.getColumnIndex("isTourist");
            int indexIsBind = cursorTourist.getColumnIndex("isBind");
            int indexIsPhone = cursorTourist.getColumnIndex("isPhone");
            int indexIssmrzSuccess = cursorTourist.getColumnIndex("isSMRZSuccess");
            String username = cursorTourist.getString(indexUsername);
            String password = cursorTourist.getString(indexPassword);
            String loginTime = cursorTourist.getString(indexLoginTime);
            String isTourist = cursorTourist.getString(indexIsTourist);
            String isBind = cursorTourist.getString(indexIsBind);
            String isPhone = cursorTourist.getString(indexIsPhone);
            String ismrzSuccess = cursorTourist.getString(indexIssmrzSuccess);
            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (ismrzSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            userInfoList.add(userInfo);
            cursorTourist.moveToNext();
        }
        int countTourist = cursorTourist.getCount();
        cursorTourist.close();
        db.close();

        // A non-empty list is returned whenever either table has rows. The log line prints the two
        // counts separated by a comma.
        if (count == 0 && countTourist == 0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            return null;
        } else {
            Log.d("kxd", "getAllUserInfo 表中有数据, count = " + count + "," + countTourist);
            return userInfoList;
        }
    }

    /**
     * Returns null when the username has no row. Otherwise it returns the cursor already moved to
     * the first match, and the caller owns it and must close it. The handle field is closed before
     * the method returns either way.
     */
    public Cursor searchNormalUserInfoByUserName(String username) {
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where username=?", new String[]{username});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            db.close();
            return cursor;
        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Tourist-table version of searchNormalUserInfoByUserName, with the same
     * null-or-positioned-cursor result.
     */
    public Cursor searchTouristUserInfoByUserName(String username) {
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Tourist + " where username=?", new String[]{username});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            db.close();
            return cursor;
        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Deletes every normal-table row with this username. A username that is not present deletes
     * nothing.
     */
    public void deleteUserInfo(String username) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Normal, "username = ?", new String[] {username});
        db.close();
    }

    /**
     * Deletes every tourist-table row with this username. The normal table is not touched.
     */
    public void deleteTouristUserInfo(String username) {
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Tourist, "username = ?", new String[] {username});
        db.close();
    }

    //判断某字段是否存在于表中
    private boolean checkColumnExist(SQLiteDatabase db, String columnName){
        // Any exception during the query leaves result false, and the finally block closes the
        // cursor whether or not the query succeeded.
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still reports the table's column names. That is enough
            // for getColumnIndex, which gives -1 when the column is absent.
            cursor = db.rawQuery("SELECT * FROM USER LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    //添加字段
    private void addColumnToTable(SQLiteDatabase db, String columnName) {
        // columnName is concatenated into the statement, so it must be a plain column identifier.
        // The new column is of type text with default 0, and existing rows receive that default.
        db.execSQL("alter table " + TABLE_NAME_Normal + " add " + columnName + " text default 0");
    }

}
