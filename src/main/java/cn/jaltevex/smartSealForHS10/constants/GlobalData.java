/*
 * Holds app-wide settings and connection flags as public static non-final fields, so any code can
 * read or reassign them and each reader sees whatever was last assigned. The values written here
 * are only starting defaults. Many switches are strings such as "0" or "1" rather than booleans,
 * so they must be compared with equals, not ==.
 */
package cn.jaltevex.smartSealForHS10.constants;

public class GlobalData {


    /**
     * These four mode names are not final either, so reassigning one would change the name for
     * every reader.
     */
    public static String BOSSMODE = "bossMode";
    public static String BOSSMODEEND = "bossModeEnd";
    public static String REPLACESEAL = "replaceSeal";
    public static String USESEAL = "useSeal";


    public static String isFlowCode = "0";
    public static boolean isKeyVarify = false;
    public static boolean isConnect = false;
    public static boolean isConnecting = false;
    public static boolean versionV2 = false;
    public static boolean versionV3 = false;
    /**
     * picType is text and picQuality is an int starting at 30, and no range is enforced on either
     * here.
     */
    public static String picType = "webp";
    public static int picQuality = 30;
    public static boolean isNewServer = false;
    /**
     * 0或空 老接口，1 新接口
     */
    public static String isPreCheck = "0";
    public static boolean hasAlarm = false;
    public static String title = "印章管理系统";

    public static String fenceDistance = "0";
    public static String remarkRequired = "0";
    public static String resetPasswordFlag = "1";
    public static String allowGallery = "0";

    public static String adminName = "";
    public static String tel = "";

    public static String appImageLogin = "";
    public static String appImageMain = "";
    public static String appImageEquip = "";
    public static String appImageMainAdmin = "";
    public static String autoPicture = "0";
    public static String strongPassword = "0";

    public static String canSkipPhoto = "1";
    public static String applicantAvatarRequired = "0";

    /**
     * 用于印章列表校验
     */
    public static boolean auditCheckFlag = true;
    public static boolean isInFixMode = false;
    public static String fromOA= "normal";
    public static String randomCodeType = "0";
    public static boolean isReadAgreement = false;
    public static String openSealLifecycle = "0";
    public static String signature = "0";
    public static String serverType = "private";
    public static String selfCheckStatus = "0";

}
