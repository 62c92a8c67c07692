/*
 * Holds the database file name and the table and column names that DbHelper uses to build the
 * schema and DbControl uses in its queries and inserts. Changing a value changes the SQL both
 * classes produce. A database already on the device keeps its old names until DbHelper's version
 * rises and its upgrade recreates the tables.
 */
package cn.jaltevex.smartSealForHS10.db;

public class DbConstance {
    public static final String TABLE_SEAL_INFO = "seal_info";
    public static final String TABLE_USER = "user";
    /**
     * Name of the table that stores warning rows, read and written through selectWarningData and
     * insertWarningData.
     */
    public static final String TABLE_WARN = "local";
    /**
     * Name of the table of pending image rows that selectAll, insertData and deleteData work on.
     */
    public static final String TABLE_NAME = "image";
    public static final String DB_NAME = "smart_seal_phone";
    public static final String ID = "_id";
    public static final String TASK_ID = "task_id";
    public static final String USER_ID = "user_id";
    public static final String COMPANY_CODE = "company_code";
    public static final String PATHS = "paths";
    public static final String BACK_ID = "back_id";
    public static final String DATE = "date";

    public static final String USERNAME = "username";
    public static final String TELEPHONE = "telephone";

    public static final String TYPE = "type";

    public static final String CITY = "city";
    public static final String LATITUDE = "latitude";
    /**
     * Holds "longitude" and is used by the local table; the seal_info table instead has a column
     * literally named "longtitude".
     */
    public static final String LONGTITUDE = "longitude";

    public static final String PROCESSFLAG = "processFlag";
    public static final String PROCESSID = "processId";
    public static final String ALARMMSG = "alarmMsg";
    public static final String ALARMTIMESTART = "alarmTimeStart";
    public static final String ALARMTIMEEND = "alarmTimeEnd";
    public static final String ALARMLOACATION = "alarmLocation";
    public static final String ASCSN = "ascSn";
    public static final String SEALRECORDID = "sealRecordId";


    public static final String TABLE_APPROVAL_COUNT = "approval_count";
    public static final String APPROVAL_ID = "approvalId";
    public static final String APPROVAL_COUNT = "approvalCount";

    public static final String TABLE_UPLOAD_FAILED_COUNT = "failed_count";
    public static final String FAILED_ID = "failedId";
    public static final String FAILED_COUNT = "failedCount";
}
