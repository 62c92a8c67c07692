/*
 * Collects server endpoint paths as constants. ROOTURL and CLOUD_MAINTAIN_URL are public static
 * but not final, so they can be reassigned at run time, while every path is final and starts with
 * a slash, making it relative to a base joined in front of it. Paths come in two forms. Ones
 * ending in a slash or in an open query parameter such as page= expect a value appended by
 * concatenation. Ones containing %s or %d are templates for String.format, whose arguments must
 * match each placeholder in order and type.
 */
package cn.jaltevex.smartSealForHS10.constants;

public class UrlConstants {
    /**
     * 根地址
     */
    public static String ROOTURL = "";
    /**
     * Non-final and already a full address, unlike the relative paths below, so prefixing it with
     * ROOTURL would put one address in front of another.
     */
    public static String CLOUD_MAINTAIN_URL = "https://maintain.example";
    public static final String BASE_DATA = "/api/v1/public/system/baseData";
    /**
     * Template with one %s: String.format(DETAIL_NEW, "abc") gives /api/v1/sealApply/detail/abc.
     */
    public static final String DETAIL_NEW = "/api/v1/sealApply/detail/%s";
    /**
     * Ends in a slash, so it expects an identifier appended by concatenation rather than by
     * formatting.
     */
    public static final String BOSSMODE_BEGIN = "/api/v1/equip/bossmode/";
    //身份认证 验证码
    public static final String VERIFY_CODE = "/api/loginUser/selectLoginVerifyCode";
    public static final String LOGIN = "/api/v1/public/login/portable";
    public static final String STAMP = "/api/v1/sealApply/getAuthority";
    public static final String STAMP_RESULT = "/api/v1/sealApply/authority/result/report";
    public static final String STAMP_ROLLBACK = "/api/v1/sealRecord/rollback";
    public static final String FIRMWARE_VERSION = "/api/v1/equip/embedAndFirmware/newVersion";
    public static final String STAMP_ALERT = "/api/v1/equip/equipAlarm";
    //处罚警告信息
    public static final String UPLOAD_ALERT = "/api/v1/equip/equipAlarmOvertime";
    public static final String VERSION = "/api/v1/public/equip/app/newVersion";
    public static final String BUG_REPORT = "/api/v1/public/failure/create";
    public static final String BUG_REVERT = "/api/v1/public/failure/cancel";
    public static final String EQUIP_STATUS = "/api/v1/equip/process";
    public static final String MESSAGE_VERIFY = "/api/v1/user/phoneVerify";
    public static final String SET_SELF_PASS = "/api/v1/user/password";
    public static final String APPLY_STAMP = "/api/v1/seal/apply";
    //临时获取印章
    public static final String APPLY_CLAMENT_STAMP = "/api/v1/seal/criticalApply";
    // 申请资质，老板模式
    public static final String APPLY_BOSS_MODE = "/api/v1/equip/bossmode/apply";
    /**
     * Ends with page= and no value, so the page number must be appended: SEARCH_CHECK + 0 gives
     * .../searchCheck?page=0, and String.format would add nothing because there is no placeholder.
     */
    public static final String SEARCH_CHECK = "/api/v1/sealCheck/searchCheck?page=";
    public static final String SEARCH_CHECK_NEW = "/api/v1/sealCheck/checkOrReview?page=";
    // 审核视图
    public static final String GET_CHECK_DETAIL = "/api/v1/sealCheck/sealCheckDetail/";
    // 审核视图
    public static final String GET_CHECK_DETAIL_NEW = "/api/v1/sealCheck/getSealApplyForCheck/";
    public static final String SEAL_RECOREDS = "/api/v1/sealCheck/sealRecords/";
    public static final String UPLOAD_PIC = "/api/v1/public/file/common/image/upload";
    public static final String UPLOAD_ERROR_LOG = "/api/v1/public/file/appLog/upload";
    public static final String REVIEW_CHECK = "/api/v1/sealCheck/reviewCheck";
    public static final String FIRST_CHECK = "/api/v1/sealCheck/firstCheck";
    public static final String ADD_USER = "/api/v1/user/userManage/add";
    public static final String GET_USERS = "/api/v1/user/userManage/list?page=";
    public static final String RESET_USER_PASS = "/api/v1/user/userManage/passwordReset/";
    public static final String DELETE_USER = "/api/v1/user/userManage/delete/";
    //设置、修改用户信息
    public static final String EDIT_USERINFO = "/api/v1/user/personInfo";
    /**
     * Page size is fixed at 10 in the text and only the page is filled in; %d needs an integer, so
     * passing a string throws IllegalFormatConversionException.
     */
    public static final String GET_ALERT_INFO = "/api/v1/equip/equipAlarmTimeoutList?size=10&page=%d";
    public static final String EDIT_USER_AVATAR = "/api/v1/user/avatarEdit";

    public static final String APPLY_STAMP_REJECTED = "/api/v1/sealApply/rejectDetail/%s";
    public static final String APPLY_STAMP_REJECTED_DELETE = "/api/v1/sealApply/deletePic/%s";
    /**
     * 获取持有印章申请轮次
     * *      -> 被拒绝申请 :   返回被拒绝流程申请详情
     * *      -> 可累加申请 :   后台返回提示语,提示作用
     * *      -> 可新申请单 :   返回新轮次申请详情
     */
    public static final String SEAL_APPLY_AVAILABLE = "/api/v1/public/sealApply/available/%s";
    /**
     * 获得剩余次数
     */
    public static final String GET_STAMP_TIMES = "/api/v1/public/sealApply/authority/";
    /**
     * Same path as GET_STAMP_TIMES in template form: that one needs the id concatenated after its
     * trailing slash, this one needs String.format, and both give the same result for the same id.
     */
    public static final String GET_STAMP_REMAIN_TIMES_NEW = "/api/v1/public/sealApply/authority/%s";

    /**
     * 历史记录
     */
    public static final String HISTORY_LIST = "/api/v1/sealApply/history?page=";
    public static final String HISTORY_LIST_NEW = "/api/v1/sealApply/history?page=%d";
    /**
     * 历史记录 - 搜索
     */
    public static final String HISTORY_SEARCH_NEW = "/api/v1/sealApply/history/search?page=%d";
    /**
     * 获取服务器时间
     */
    public static final String GET_SERVER_TIME = "/api/v1/public/sysDatetime";
    /**
     * 获取印章列表
     */
    public static final String STAMP_LIST = "/api/v1/sealApply/checkedList?size=20&page=%d";
    /**
     * Size is fixed at 20 in the text; with page 2, String.format gives
     * .../checkedList/search?size=20&page=2.
     */
    public static final String STAMP_SEARCH_LIST = "/api/v1/sealApply/checkedList/search?size=20&page=%d";
    public static final String GET_SEAL_LIST = "/api/v1/sealCheck/sealCheckList?page=";
    /**
     * Two placeholders in order, an integer page and then a string for checkOrReviewPage; swapping
     * the arguments makes %d receive a string and throw.
     */
    public static final String GET_SEAL_LIST_NEW = "/api/v1/sealCheck/checkOrReview/history?page=%d&checkOrReviewPage=%s";
    public static final String GET_DEVICE_LIST = "/api/v1/equip/hs";
    public static final String GET_DEVICE_INFO = "/api/v1/equip/regInfo";
    // 设备管理
    public static final String MANAGER_EQUIP_INFO = "/api/v1/sealCheck/ManageEquipInfo?page=";
    public static final String GET_DEVICE_STATE = "/api/v1/equip/status/";
    public static final String GET_DEVICE_STATE_NEW = "/api/v1/equip/status/%s";
    public static final String SEAL_STATUS = "/api/equip/status/update";
    // 设备出入库
    public static final String CHECK_SN = "/api/v1/public/cloud/equip/registable/check";
    // 设备入库
    public static final String ADD_EQUIP = "/api/v1/public/cloud/equip/registable/add";
    public static final String SEAL_APPLY_RECALL = "/api/sealApply/recall/";
    public static final String GET_AUDITOR_SEAL_TIME = "/api/v1/sealCheck/getCountForCheckAndRecheck";
    /**
     * 新增 最新接口 total count
     */
    public static final String GET_AUDITOR_SEAL_TIME_NEW = "/api/v1/sealCheck/countCheckAndReview";
    public static final String GET_STEAL_LIST = "/api/v1/equip/replace/seal/history?page=";
    //更换印章
    public static final String SEAL_CHANGE_APPLY = "/api/v1/equip/replace/seal";
    //更换印章确认
    public static final String SEAL_CHANGE_RESULT = "/api/v1/seal/replace/result";
    //suspend
    public static final String STOP_STAMP = "/api/v1/seal/suspend";
    /**
     * Page and size are written into the text with no placeholder, so as written it asks for page
     * 0 with 10 entries.
     */
    public static final String AUDITOR_BOSS_LIST = "/api/v1/equip/bossmode/apply/history?page=0&size=10";
    public static final String AUDITOR_BOSS_APPROVAL = "/api/v1/equip/bossmode/approve";
    // 老板智印外带申请
    public static final String AUDITOR_BOSS_PC_LIST = "/api/v1/equip/takeout/applyList?page=0&size=10";
    public static final String AUDITOR_BOSS_PC_APPROVAL = "/api/v1/equip/takeout/approve";
    //复审员同意或拒绝更换印章申请
    public static final String AUDITOR_CHANGE_LIST = "/api/v1/equip/replace/seal/history?page=0";
    public static final String AUDITOR_CHANGE_APPROVAL = "/api/v1/equip/replace/approve";
    public static final String UPLOAD_MAC_ADDRESS = "/api/v1/equip/portable/blueTooth/mac";
    //外借印章
    public static final String CLAMENT_TAKE_OUT_APPLY = "/api/v1/equip/emerg";
    public static final String CLAMENT_TAKE_OUT_CHANGE = "/api/v1/equip/emerg/%s";


    // 审批员集合
    public static final String FETCH_AUDITOR_APPROVAL = "/api/v1/sealApply/getAuditors/%s";
    // 获取字典列表
    public static final String FETCH_APPLY_SEAL_TYPE = "/api/v1/sealApply/getSealTypeList";
    // 获取申请理由
    public static final String FETCH_APPLY_SEAL_REASON = "/api/v1/sealApply/getReasonType/%d";
    // 获取审批员
    public static final String FETCH_APPLY_SEAL_APPROVAL = "/api/v1/sealApply/obtainCkecker?sealId=%s&applyReasonTypeId=%s&applyTimes=%s&embedEquipOutFlag=%s&applyType=%s&applyStartTimeReal=%s&applyEndTimeReal=%s";
    public static final String FETCH_FOUR_KEY = "/api/v1/acquireKey/%s";
    public static final String FETCH_MAINTAIN_KEY = "/api/v1/public/equip/secretKeyManage/acquireMkey";
    public static final String VERIFY_MAINTAIN_KEY = "/api/v1/public/equip/secretKeyManage/verifyMkey";
    public static final String FETCH_BUG_REPORT_TYPE = "/api/v1/public/failure/getFailureTypes";
    /**
     * The page goes in through %d while pageSize stays 20, so page 0 gives
     * .../getAll?page=0&pageSize=20.
     */
    public static final String FETCH_MSG_LIST = "/api/v1/public/notice/getAll?page=%d&pageSize=20";
    /**
     * String.format inserts msgId into the query without URL encoding, so a value containing & or
     * spaces would change the query itself.
     */
    public static final String FETCH_MSG_DETAIL = "/api/v1/public/notice/readNotice?msgId=%s";
    public static final String FETCH_UNREAD_MSG = "/api/v1/sealApply/status/count";
    public static final String FETCH_UNREAD_MSG_COUNT = "/api/v1/public/notice/getUnreadCount";
    public static final String FETCH_WORK_KEY = "/api/v1/workKey/%s";

    //重置检测状态
    public static final String RESET_REPAIR_STATUS = "/api/v1/affirmResetRepairStatus/%s";

    //审核不通过再次查看
    public static final String REVIEW_LIST_NEW = "/api/v1/sealApply/review/failedList?page=%d";
    public static final String REVIEW_ILLEGAL_READ = "/api/v1/sealApply/hasRead/%s";
    public static final String FATCH_REPLACE_SEAL_LIST = "/api/sealLifecycle/replaceSeal";
}
