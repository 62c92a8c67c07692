/*
 * Read-only holder for a version-check reply: four string fields with getters only, so even the
 * new-version flag is text and must be compared as a string.
 */
package cn.jaltevex.smartSealForHS10.bean;

/**
 * App版本检查的返回数据
 */
public class VersionBean {

    private String hasNewVersion; // "1"表示有新版本
    private String softwareVersion;
    private String versionDescribe; // 更新内容，以"|"分行
    private String downloadUrl; // 私有云时为相对地址

    public String getHasNewVersion() {
        return hasNewVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getVersionDescribe() {
        return versionDescribe;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
