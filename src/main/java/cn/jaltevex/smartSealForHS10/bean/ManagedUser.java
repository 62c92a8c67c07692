/*
 * Read-only holder for one user in the management list: seven string fields with getters and no
 * setters or constructor arguments, so the class itself offers no way to fill them.
 */
package cn.jaltevex.smartSealForHS10.bean;

/**
 * 用户管理列表中的一个用户（用户列表接口 rows 中的一项）
 */
public class ManagedUser {
    private String userId;
    private String userName;
    private String realName;
    private String phone;
    private String avatar;
    private String userType;
    private String department;

    public String getuserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserType() {
        return userType;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * Leaves out avatar; any field that was never filled prints as the word null.
     */
    @Override
    public String toString() {
        return "ManagedUser{userId=" + userId + ", userName=" + userName + ", realName=" + realName
                + ", phone=" + phone + ", userType=" + userType + ", department=" + department + "}";
    }
}
