/*
 * Login user record that can be passed between components as a Parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, string by string, with the two
 * lists read by createStringArrayList where writeStringList wrote them. Any field that is added or
 * moved must change in both places together, or every later field is read from the wrong slot.
 * There are no setters, and the public no-argument constructor leaves every field null, so values
 * come from parsing, as PersonCenterFragment does with Gson.
 */
package cn.jaltevex.smartSealForHS10.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 登录用户信息（登录返回的userLogin）
 */
public class UserBean implements Parcelable {
    private String id;
    private String userType;
    private String avatar;
    private String realName;
    private String department;
    private String username;
    private String phone;
    private String roleName;
    private String receiveMsg; // 是否接收消息 "1"/"0"
    private List<String> authorityName; // 权限名称
    private String finalCheckAuthFlag;
    private List<String> authority; // 权限列表
    private String equipRepairStatus; // "1"表示设备维修中
    private String passwordStatus; // "0"表示密码过期

    protected UserBean(Parcel in) {
        this.id = in.readString();
        this.userType = in.readString();
        this.avatar = in.readString();
        this.realName = in.readString();
        this.department = in.readString();
        this.username = in.readString();
        this.phone = in.readString();
        this.roleName = in.readString();
        this.receiveMsg = in.readString();
        // A list written as null by writeStringList comes back as null here, not as an empty list.
        this.authorityName = in.createStringArrayList();
        this.finalCheckAuthFlag = in.readString();
        this.authority = in.createStringArrayList();
        this.equipRepairStatus = in.readString();
        this.passwordStatus = in.readString();
    }

    /**
     * Gives Gson a no-argument constructor; every field stays null until Gson fills it from the
     * JSON.
     */
    public UserBean() {
    }

    /**
     * Parcelable requires a static field named CREATOR; Android looks it up by that name to
     * rebuild instances from a Parcel.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUserType() {
        return userType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRealName() {
        return realName;
    }

    public String getDepartment() {
        return department;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getReceiveMsg() {
        return receiveMsg;
    }

    public List<String> getAuthorityName() {
        return authorityName;
    }

    public String getFinalCheckAuthFlag() {
        return finalCheckAuthFlag;
    }

    public List<String> getAuthority() {
        return authority;
    }

    public String getEquipRepairStatus() {
        return equipRepairStatus;
    }

    public String getPasswordStatus() {
        return passwordStatus;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userType);
        dest.writeString(this.avatar);
        dest.writeString(this.realName);
        dest.writeString(this.department);
        dest.writeString(this.username);
        dest.writeString(this.phone);
        dest.writeString(this.roleName);
        dest.writeString(this.receiveMsg);
        dest.writeStringList(this.authorityName);
        dest.writeString(this.finalCheckAuthFlag);
        dest.writeStringList(this.authority);
        dest.writeString(this.equipRepairStatus);
        dest.writeString(this.passwordStatus);
    }
}
