/*
 * Defines fixed string keys for stored login, user, role-flag and device values. All are static
 * final String literals, so they are compile-time constants copied into each class that uses them,
 * and a changed value only reaches those classes when they are recompiled. Every key text here is
 * distinct, so no two names share one key.
 */
package cn.jaltevex.smartSealForHS10.constants;

public class SPConstants {
    public final static String LOGIN_JSON = "login_json";
    public final static String TOKEN = "token";
    public final static String USER_NAME = "user_name";
    public final static String USER_ID = "user_id";
    public final static String REMEMBERUSER = "remember_user";
    public final static String USER_PSW = "user_psw";
    public final static String AVATAR = "user_avatar";
    public final static String REAL_NAME = "real_name";

    public final static String DEPARTMENT = "department";
    /**
     * 权限列表  1 印章审核, 2 印章申请, 3 印章复审 noauth 10 ,4 印章盖印 stamp 15
     */
    public final static String AUTHORITY = "user_authority";
    /**
     * 是否拥有一键高标
     */
    public final static String HQ_UPLOAD = "highQualityUpload";
    public final static String ROLENAME = "role_name";
    /**
     * The key text is upper-case PHONE, unlike the lower-case snake style of most keys, so lookups
     * must go through this constant rather than a retyped string.
     */
    public final static String PHONE = "PHONE";
    public final static String IPADDRESS = "ip_address";
    // 设置过 alias 为 true
    // 退出登录 || 切账号 为 false
    public final static String IS_SET_ALIAS = "is_set_tag";
    /**
     * 审计员标志
     */
    public final static String HAS_CHECK_AUTH = "has_check_auth";
    /**
     * 复审员标志
     */
    public final static String HAS_REVIEW_AUTH = "has_review_auth";
    /**
     * 申请员审核员标志
     */
    public final static String HAS_CHANGE_AUTH = "has_change_auth";
    /**
     * 终审员标志
     */
    public final static String FINAL_CHECK_AUTH = "final_check_auth";
    /**
     * 老板模式标志
     */
    public final static String HAS_BOSS_AUTH = "has_boss_auth";
    public final static String HAS_BOSS_PC_AUTH = "has_boss_pc_auth";
    /**
     * 三员高级权限标志
     */
    public final static String HAS_HIGH_LEVEL = "has_high_level";
    /**
     * 签章设备 虎盾  晶赛
     */
    public final static String EQUIP_TYPE = "equip_type";
    /**
     * ascSn, coreSn and equipSN use camel-case key text, unlike the snake-case style of most keys
     * here.
     */
    public final static String ASC_SN = "ascSn";
    public final static String CORE_SN = "coreSn";
    public final static String SERVER_TYPE = "server_type";
    public final static String CLOUD_ADDRESS = "cloud_address_public";

    public final static String EQUIPSN = "equipSN";
    public final static String RECEIVE_MESSAGE = "receive_message";

    /**
     * 用户类型：管理员 审计员 复审员 普通用户
     */
    public final static String USER_TYPE = "user_type";
    public static final String USER_AGREE = "user_agree";
    public static final String IS_READ_AGREEMENT = "read_agreement";

}
