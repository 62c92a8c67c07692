/*
 * Creates the app's six tables when the database file is first opened. On any change of VERSION it
 * drops them, along with two further table names, and builds them again, so every stored row is
 * lost on upgrade. DbControl opens it through the package-private constructor.
 */
package cn.jaltevex.smartSealForHS10.db;

import android.content.Context;
import android.util.Log;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 7;//注意：版本一旦升级，version会根据配置清空应用所有数据（推荐不清空的方法）

    /**
     * The other constructors funnel here; a null factory leaves cursor creation to the library's
     * default.
     */
    private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private DbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * The only constructor reachable outside this class; it fixes the version at VERSION and the
     * factory at null.
     */
    DbHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    /**
     * Called once when the database file does not exist yet; all six statements run on the same
     * handle.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement _id key; SQLite does not enforce varchar lengths, so
        // they only document expected sizes.
        String sql = "create table " + DbConstance.TABLE_NAME + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DbConstance.TYPE + " varchar(4),"
                + DbConstance.TASK_ID + " varchar(40),"
                + DbConstance.USER_ID + " varchar(40),"
                + DbConstance.BACK_ID + " varchar(200),"
                + DbConstance.COMPANY_CODE + " varchar(200),"
                + DbConstance.PATHS + " varchar(100),"
                + DbConstance.DATE + " varchar(20))";

        db.execSQL(sql);

        // The local table's device column is the literal equipSn, the name DbControl reads and
        // writes.
        sql = "create table " + DbConstance.TABLE_WARN + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DbConstance.PROCESSFLAG + " varchar(20),"
                + "equipSn varchar(20),"
                + DbConstance.PROCESSID + " varchar(40),"
                + DbConstance.SEALRECORDID + " varchar(40),"
                + DbConstance.ALARMMSG + " varchar(20),"
                + DbConstance.ALARMTIMESTART + " varchar(20),"
                + DbConstance.ALARMTIMEEND + " varchar(20),"
                + DbConstance.LATITUDE + " varchar(20),"
                + DbConstance.LONGTITUDE + " varchar(20) ,"
                + DbConstance.ALARMLOACATION + " varchar(20),"
                + DbConstance.COMPANY_CODE + " varchar(200))";
        db.execSQL(sql);

        sql = "create table " + DbConstance.TABLE_USER + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DbConstance.USERNAME + " varchar(20),"
                + DbConstance.TELEPHONE + " varchar(20))";
        db.execSQL(sql);

        sql = "create table " + DbConstance.TABLE_APPROVAL_COUNT + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DbConstance.APPROVAL_ID + " varchar(40),"
                + DbConstance.APPROVAL_COUNT + " integer)";
        db.execSQL(sql);

        sql = "create table " + DbConstance.TABLE_UPLOAD_FAILED_COUNT + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                DbConstance.FAILED_ID + " varchar(40),"
                + DbConstance.FAILED_COUNT + " integer)";
        db.execSQL(sql);

        // seal_info's longitude column is literally named longtitude; the names here must stay in
        // step with selectSealInfoData.
        sql = "create table " + DbConstance.TABLE_SEAL_INFO + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sealEquipSN varchar(40),"
                + "sealApplyId varchar(40),"
                + "longtitude varchar(20),"
                + DbConstance.LATITUDE + " varchar(20),"
                + "locationName varchar(40),"
                + "applyType varchar(20),"
                + "authorityTimes varchar(20),"
                + "resultUploadTime varchar(20),"
                + "uniqueIdentifier varchar(40),"
                + DbConstance.SEALRECORDID + " varchar(40),"
                + DbConstance.COMPANY_CODE + " varchar(200),"
                + "loc1 varchar(40),"
                + "loc2 varchar(40),"
                + "loc3 varchar(200),"
                + "loc4 varchar(200))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops run before onCreate because a plain create table fails on a table that still
        // exists. device_user and name_number are dropped too, though onCreate does not create
        // them.
        db.execSQL("drop table if exists " + DbConstance.TABLE_NAME);
        db.execSQL("drop table if exists device_user");
        db.execSQL("drop table if exists name_number");
        db.execSQL("drop table if exists " + DbConstance.TABLE_USER);
        db.execSQL("drop table if exists " + DbConstance.TABLE_WARN);
        db.execSQL("drop table if exists " + DbConstance.TABLE_APPROVAL_COUNT);
        db.execSQL("drop table if exists " + DbConstance.TABLE_UPLOAD_FAILED_COUNT);
        db.execSQL("drop table if exists " + DbConstance.TABLE_SEAL_INFO);
        onCreate(db);
        Log.e("更新数据库成功", oldVersion + "---" + newVersion);
    }
}
