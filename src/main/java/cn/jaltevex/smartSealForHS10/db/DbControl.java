/*
 * Gives the whole app one lazily built object over a single writable database, turning table rows
 * into beans and method arguments into rows. Image rows are written one per file and read back in
 * random order; warning and seal_info rows are read whole and deleted by id or key. Users are kept
 * in an _id order that updateId rewrites so the latest comes first. approval_count and
 * failed_count hold one counter per id, which callers must create with an insert before the update
 * methods can raise it.
 */
package cn.jaltevex.smartSealForHS10.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.bean.SealInfoBean;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide wrapper over one writable database opened from the application context. Every write
 * builds its own local ContentValues.
 */
public class DbControl {
    /**
     * Opened once in the constructor and shared by every method; nothing here reopens it.
     */
    private SQLiteDatabase db;
    /**
     * The single instance, built on the first getInstance call.
     */
    private static DbControl dbControl;

    private DbControl(Context context) {
        // Opening the writable database makes DbHelper create the tables on first use or rebuild
        // them after a version change, so the schema exists before any query here.
        db = new DbHelper(context, DbConstance.DB_NAME).getWritableDatabase();
    }

    /**
     * The second null check inside the lock stops a thread that waited for the lock from building
     * a second instance.
     */
    public static DbControl getInstance() {
        if (dbControl == null) {
            synchronized (DbControl.class) {
                if (dbControl == null) {
                    dbControl = new DbControl(SmartSeal.getInstance());
                }
            }
        }
        return dbControl;
    }

    /**
     * Returns every image row as an ImageBean, ordered by SQLite's random(), so the order differs
     * from call to call; an empty table gives an empty list. Columns are found by name, so the
     * projection order does not matter.
     */
    public List<ImageBean> selectAll() {
        List<ImageBean> mListData = new ArrayList<>();

        Cursor cursor = db.query(DbConstance.TABLE_NAME,
                new String[]{
                        DbConstance.ID,
                        DbConstance.TYPE,
                        DbConstance.TASK_ID,
                        DbConstance.USER_ID,
                        DbConstance.PATHS,
                        DbConstance.BACK_ID,
                        DbConstance.COMPANY_CODE,
                        DbConstance.DATE
                },
                null, null, null, null, "random()", null);

        while (cursor.moveToNext()) {
            ImageBean bean = new ImageBean();
            bean.setId(cursor.getInt(cursor.getColumnIndex(DbConstance.ID)));
            bean.setTaskId(cursor.getString(cursor.getColumnIndex(DbConstance.TASK_ID)));
            bean.setType(cursor.getString(cursor.getColumnIndex(DbConstance.TYPE)));
            bean.setUserId(cursor.getString(cursor.getColumnIndex(DbConstance.USER_ID)));
            bean.setPaths(cursor.getString(cursor.getColumnIndex(DbConstance.PATHS)));
            bean.setBackId(cursor.getString(cursor.getColumnIndex(DbConstance.BACK_ID)));
            bean.setCompanyCode(cursor.getString(cursor.getColumnIndex(DbConstance.COMPANY_CODE)));
            bean.setDate(cursor.getString(cursor.getColumnIndex(DbConstance.DATE)));

            mListData.add(bean);
        }
        cursor.close();
        return mListData;
    }


    /**
     * Reads back every field that the live alarm upload sends, with the row id for deleting it.
     */
    public List<WarnBean> selectWarningData() {
        List<WarnBean> mListData = new ArrayList<>();

        Cursor cursor = db.query(DbConstance.TABLE_WARN, new String[]{
                        DbConstance.ID,
                        DbConstance.PROCESSFLAG,
                        "equipSn",
                        DbConstance.PROCESSID,
                        DbConstance.SEALRECORDID,
                        DbConstance.ALARMTIMESTART,
                        DbConstance.ALARMTIMEEND,
                        DbConstance.ALARMMSG,
                        DbConstance.LATITUDE,
                        DbConstance.LONGTITUDE,
                        DbConstance.ALARMLOACATION,
                        DbConstance.COMPANY_CODE,
                },
                null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            WarnBean bean = new WarnBean();
            bean.setId(cursor.getInt(cursor.getColumnIndex(DbConstance.ID)));
            bean.setProcessFlag(cursor.getString(cursor.getColumnIndex(DbConstance.PROCESSFLAG)));
            // equipSn is a literal column name with no constant, matching the one
            // insertWarningData and DbHelper use.
            bean.setEquipSn(cursor.getString(cursor.getColumnIndex("equipSn")));
            bean.setProcessId(cursor.getString(cursor.getColumnIndex(DbConstance.PROCESSID)));
            bean.setSealRecordId(cursor.getString(cursor.getColumnIndex(DbConstance.SEALRECORDID)));
            bean.setAlarmTimeStart(cursor.getString(cursor.getColumnIndex(DbConstance.ALARMTIMESTART)));
            bean.setAlarmTimeEnd(cursor.getString(cursor.getColumnIndex(DbConstance.ALARMTIMEEND)));
            bean.setAlarmMsg(cursor.getString(cursor.getColumnIndex(DbConstance.ALARMMSG)));
            bean.setLatitude(cursor.getString(cursor.getColumnIndex(DbConstance.LATITUDE)));
            bean.setLongitude(cursor.getString(cursor.getColumnIndex(DbConstance.LONGTITUDE)));
            bean.setAlarmLocation(cursor.getString(cursor.getColumnIndex(DbConstance.ALARMLOACATION)));
            bean.setCompanyCode(cursor.getString(cursor.getColumnIndex(DbConstance.COMPANY_CODE)));

            mListData.add(bean);
        }
        cursor.close();
        return mListData;
    }


    /**
     * Returns all seal_info rows without their _id, so callers remove them through deleteSealInfo
     * by sealApplyId or deleteSealInfoByRecordId by sealRecordId. Most column names are literals
     * that must match DbHelper's create statement, and "longtitude" here is a different name from
     * the value of the constant LONGTITUDE.
     */
    public List<SealInfoBean> selectSealInfoData() {
        List<SealInfoBean> mListData = new ArrayList<>();

        Cursor cursor = db.query(DbConstance.TABLE_SEAL_INFO, new String[]{
                        "sealEquipSN",
                        "sealApplyId",
                        "longtitude",
                        DbConstance.LATITUDE,
                        "locationName",
                        "applyType",
                        "authorityTimes",
                        "resultUploadTime",
                        "uniqueIdentifier",
                        DbConstance.SEALRECORDID,
                        DbConstance.COMPANY_CODE,
                        "loc1",
                        "loc2",
                        "loc3",
                        "loc4",
                },
                null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            SealInfoBean bean = new SealInfoBean();

            bean.setSealEquipSN(cursor.getString(cursor.getColumnIndex("sealEquipSN")));
            bean.setSealApplyId(cursor.getString(cursor.getColumnIndex("sealApplyId")));
            bean.setLongtitude(cursor.getString(cursor.getColumnIndex("longtitude")));
            bean.setLatitude(cursor.getString(cursor.getColumnIndex(DbConstance.LATITUDE)));
            bean.setLocationName(cursor.getString(cursor.getColumnIndex("locationName")));
            bean.setApplyType(cursor.getString(cursor.getColumnIndex("applyType")));
            bean.setAuthorityTimes(cursor.getString(cursor.getColumnIndex("authorityTimes")));
            bean.setResultUploadTime(cursor.getString(cursor.getColumnIndex("resultUploadTime")));
            bean.setUniqueIdentifier(cursor.getString(cursor.getColumnIndex("uniqueIdentifier")));
            bean.setSealRecordId(cursor.getString(cursor.getColumnIndex(DbConstance.SEALRECORDID)));
            bean.setCompany_code(cursor.getString(cursor.getColumnIndex(DbConstance.COMPANY_CODE)));
            bean.setLoc1(cursor.getString(cursor.getColumnIndex("loc1")));
            bean.setLoc2(cursor.getString(cursor.getColumnIndex("loc2")));
            bean.setLoc3(cursor.getString(cursor.getColumnIndex("loc3")));
            bean.setLoc4(cursor.getString(cursor.getColumnIndex("loc4")));

            mListData.add(bean);
        }

        cursor.close();
        return mListData;
    }


    /**
     * Adds one row without looking for an existing telephone, so two calls with the same number
     * give two rows; hasUserByTele lets a caller check first. The autoincrement _id puts the new
     * row first in selectRecentUsers.
     */
    public void insertUserData(String name, String telephone) {
        ContentValues values = new ContentValues();
        values.put(DbConstance.USERNAME, name);
        values.put(DbConstance.TELEPHONE, telephone);
        db.insert("user", null, values);
    }

    /**
     * Returns up to ten users, newest _id first, each as "name telephone".
     */
    public List<String> selectRecentUsers() {
        List<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from user order by _id desc limit 10", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(DbConstance.USERNAME));
            String telephone = cursor.getString(cursor.getColumnIndex(DbConstance.TELEPHONE));
            // A null name or telephone appears as the text "null" in the joined string.
            list.add(name + " " + telephone);
        }
        cursor.close();
        return list;
    }

    /**
     * Moves the user with this telephone to the top of the _id order used by selectRecentUsers, e.g.
     * max 7 gives that row _id 8. On an empty table max(_id) reads as 0, so the row gets 1.
     */
    public void updateId(String telephone) {
        int maxId = 0;
        Cursor cursor = db.rawQuery("select max(_id) from user", null);
        // max(_id) always yields exactly one row, so this loop runs once and maxId ends as that
        // value.
        while (cursor.moveToNext()) {
            maxId = cursor.getInt(0);
        }
        // The new id is bound as text; the select has to run before this update so the value lies
        // above every existing _id.
        db.execSQL("update user set _id=? where telephone=?", new Object[]{(maxId + 1) + "", telephone});
        cursor.close();
    }

    /**
     * Renames every row that has this telephone; if the number is unknown no row matches and
     * nothing changes.
     */
    public void updateName(String name, String telephone) {
        db.execSQL("update user set username=? where telephone=?", new Object[]{name, telephone});
    }

    /**
     * Returns null when no row has this telephone; if several do, the last one the cursor returns
     * wins.
     */
    public String getNameByTele(String telephone) {
        String name = null;
        Cursor cursor = db.rawQuery("select username from user where telephone=?", new String[]{telephone});
        while (cursor.moveToNext()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }


    /**
     * True as soon as one row matches; the cursor is closed on both paths.
     */
    public boolean hasUserByTele(String telephone) {
        Cursor cursor = db.rawQuery("select * from user where telephone=?", new String[]{telephone});
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Returns approval ids from the lowest approvalCount to the highest, logging each one; rows
     * with equal counts come in whatever order SQLite returns them.
     */
    public ArrayList<String> getApprovalsOrderByCount() {
        Cursor cursor = db.rawQuery("select approvalId from approval_count order by approvalCount asc", null);
        ArrayList<String> idList = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String approvalId = cursor.getString(cursor.getColumnIndex(DbConstance.APPROVAL_ID));
            idList.add(approvalId);
            LogUtil.d("------------------------APPROVAL_ID:" + approvalId);
        }
        cursor.close();
        return idList;
    }

    /**
     * Reads the stored count and writes it back plus one, e.g. 3 becomes 4. With no row for this
     * id the read leaves 0 and the update matches nothing, so insertApprovalCountData must create
     * the row first; hasApprovaled tells which call applies.
     */
    public void updateApprovalCount(String approvalId) {
        int approvalCount = 0;
        Cursor cursor = db.rawQuery("select approvalCount from approval_count where approvalId=?", new String[]{approvalId});
        while (cursor.moveToNext()) {
            approvalCount = cursor.getInt(0);
        }
        cursor.close();
        db.execSQL("update approval_count set approvalCount=? where approvalId=?", new Object[]{(approvalCount + 1) + "", approvalId});
    }

    /**
     * True when approval_count already has a row for this id, so updateApprovalCount rather than
     * insertApprovalCountData applies.
     */
    public boolean hasApprovaled(String approvalId) {
        Cursor cursor = db.rawQuery("select * from approval_count where approvalId=?", new String[]{approvalId});
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * The int id is sent as text to match the varchar failedId column that insertFailedCountData
     * fills.
     */
    public boolean hasFailed(int failedId) {
        Cursor cursor = db.rawQuery("select * from failed_count where failedId=?", new String[]{failedId + ""});
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Returns 0 when no row exists for this id; rows created by insertFailedCountData start at 1.
     */
    public int getFailedCount(int failedId) {
        int failedCount = 0;
        Cursor cursor = db.rawQuery("select failedCount from failed_count where failedId=?", new String[]{failedId + ""});
        while (cursor.moveToNext()) {
            failedCount = cursor.getInt(0);
        }
        cursor.close();
        return failedCount;
    }

    /**
     * Same read-then-write as updateApprovalCount: count 1 becomes 2, and without a row the update
     * changes nothing.
     */
    public void updateFailedCount(int failedId) {
        int failedCount = 0;
        Cursor cursor = db.rawQuery("select failedCount from failed_count where failedId=?", new String[]{failedId + ""});
        while (cursor.moveToNext()) {
            failedCount = cursor.getInt(0);
        }
        cursor.close();
        db.execSQL("update failed_count set failedCount=? where failedId=?", new Object[]{(failedCount + 1) + "", failedId});
    }

    /**
     * Counts seal_info rows with this sealApplyId by stepping through the cursor; 0 when none
     * match.
     */
    public int failRecordCounts(String sealApplyId) {
        int count = 0;
        Cursor cursor = db.rawQuery("select * from seal_info where sealApplyId=?", new String[]{sealApplyId});
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * Removes the counter row, so a later failure for this id starts again at 1 through
     * insertFailedCountData.
     */
    public void deleteUploadCount(int failedId) {
        db.execSQL("delete from failed_count where failedId=?", new Object[]{failedId});
    }

    /**
     * Starts a new counter at 1, counting this first use; no check for an existing row is made
     * here.
     */
    public void insertApprovalCountData(String approvalId) {
        ContentValues values = new ContentValues();
        values.put(DbConstance.APPROVAL_ID, approvalId);
        values.put(DbConstance.APPROVAL_COUNT, 1);
        db.insert("approval_count", null, values);
    }

    /**
     * Starts the failure counter at 1 without looking for an existing row; hasFailed tells whether
     * one is there.
     */
    public void insertFailedCountData(int failedId) {
        ContentValues values = new ContentValues();
        values.put(DbConstance.FAILED_ID, failedId);
        values.put(DbConstance.FAILED_COUNT, 1);
        db.insert("failed_count", null, values);
    }

    public void insertWarningData(String processFlag, String ascSn, String processId, String sealRecordId,
                                  String alarmMsg, String alarmTimeStart, String alarmTimeEnd,
                                  String latitude, String longitude, String alarmLocation) {
        ContentValues values = new ContentValues();
        values.put(DbConstance.PROCESSFLAG, processFlag);
        // the warning table stores the device serial in the equipSn column
        values.put("equipSn", ascSn);
        values.put(DbConstance.PROCESSID, processId);
        values.put(DbConstance.SEALRECORDID, sealRecordId);
        values.put(DbConstance.ALARMMSG, alarmMsg);
        values.put(DbConstance.ALARMTIMESTART, alarmTimeStart);
        values.put(DbConstance.ALARMTIMEEND, alarmTimeEnd);
        values.put(DbConstance.LATITUDE, latitude);
        values.put(DbConstance.LONGTITUDE, longitude);
        values.put(DbConstance.ALARMLOACATION, alarmLocation);
        // company_code is filled from SmartSeal's getIp value, not from an argument, the same as
        // in the image inserts.
        values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
        db.insert(DbConstance.TABLE_WARN, null, values);
    }

    /**
     * Writes one image row; date is the current time in milliseconds as text, and company_code
     * comes from getIp.
     */
    public void insertData(String type, String task_id, String userId, String backId, String paths) {
        ContentValues values = new ContentValues();
        values.put(DbConstance.TYPE, type);
        values.put(DbConstance.TASK_ID, task_id);

        values.put(DbConstance.USER_ID, userId);
        values.put(DbConstance.BACK_ID, backId);
        values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
        values.put(DbConstance.DATE, String.valueOf(System.currentTimeMillis()));
        values.put(DbConstance.PATHS, paths);

        db.insert(DbConstance.TABLE_NAME, null, values);
    }

    /**
     * Inserts caller-built values into any named table; the keys must match that table's columns
     * as created in DbHelper.
     */
    public void insertData(String tableName, ContentValues values) {
        this.db.insert(tableName, null, values);
    }

    /**
     * Writes one image row per file whose applyDocPicId is empty and skips the rest, so the list
     * may yield fewer rows than files. Each row takes its own timestamp, so rows from one call can
     * carry different dates.
     */
    public void insertData(String type, String task_id, String userId,
                           String backId, List<LocalImageHelper.LocalFile> fiels) {
        for (int i = 0; i < fiels.size(); i++) {
            if (TextUtils.isEmpty(fiels.get(i).getApplyDocPicId())) {
                ContentValues values = new ContentValues();
                values.put(DbConstance.TYPE, type);
                values.put(DbConstance.TASK_ID, task_id);

                values.put(DbConstance.USER_ID, userId);

                // a backId of "0" means none was assigned, so each file gets its own random one
                String fileBackId = TextUtils.equals("0", backId) ? UUID.randomUUID().toString() : backId;

                values.put(DbConstance.BACK_ID, fileBackId);
                values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
                values.put(DbConstance.DATE, String.valueOf(System.currentTimeMillis()));
                values.put(DbConstance.PATHS, fiels.get(i).getPath());

                db.insert(DbConstance.TABLE_NAME, null, values);
            }
        }
    }

    /**
     * Pairs each file with the backId at the same index, so backIds needs at least as many entries
     * as the file list; unlike the overload above, no file is skipped.
     */
    public void insertData(String type, String task_id, String userId,
                           List<String> backIds, List<LocalImageHelper.LocalFile> fiels) {
        for (int i = 0; i < fiels.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DbConstance.TYPE, type);
            values.put(DbConstance.TASK_ID, task_id);

            values.put(DbConstance.USER_ID, userId);

            values.put(DbConstance.BACK_ID, backIds.get(i));
            values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
            values.put(DbConstance.DATE, String.valueOf(System.currentTimeMillis()));
            values.put(DbConstance.PATHS, fiels.get(i).getPath());

            db.insert(DbConstance.TABLE_NAME, null, values);
        }
    }


    /**
     * Deletes one image row by the _id that selectAll put in the bean.
     */
    public void deleteData(int id) {
        String[] args = new String[]{id + ""};
        db.delete(DbConstance.TABLE_NAME, "_id=?", args);
    }

    /**
     * Removes every seal_info row with this apply id, which may be several, as failRecordCounts
     * can show.
     */
    public void deleteSealInfo(String sealApplyId) {
        String[] args = new String[]{sealApplyId};
        db.delete(DbConstance.TABLE_SEAL_INFO, "sealApplyId=?", args);
    }

    public void deleteSealInfoByRecordId(String sealRecordId) {
        String[] args = new String[]{sealRecordId};
        db.delete(DbConstance.TABLE_SEAL_INFO, "sealRecordId=?", args);
    }

    /**
     * Deletes all warning rows sharing this processId; deleteWarnDataById removes a single row by
     * the _id from selectWarningData.
     */
    public void deleteWarnData(String processId) {
        String[] args = new String[]{processId + ""};
        db.delete(DbConstance.TABLE_WARN, "processId=?", args);
    }

    public void deleteWarnDataById(int id) {
        String[] args = new String[]{id + ""};
        db.delete(DbConstance.TABLE_WARN, "_id=?", args);
    }

    /**
     * Closes the shared database; dbControl is not reset, so getInstance keeps returning this
     * instance over the closed handle.
     */
    public void close() {
        db.close();
    }
}
