/*
 * Describes one seal usage record as private fields with accessors and no logic. It includes a
 * location, picture references and an isChecked flag that callers can toggle. The location is held
 * in primitive doubles, so an unset coordinate reads as 0.0 rather than null. Picture identifiers
 * and paths are each single Strings.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class AuditorSealRecordsBean {

    private String sealRecordId;
    private String operator;
    private String status;
    private String sealDocPic;
    private String result;
    private String resultUploadTime;
    private String docmentPicId;
    private String picUploadTime;
    private String sealApplyId;
    /**
     * Primitive doubles default to 0.0, so a record with no location reads as 0.0, 0.0, which is a
     * valid coordinate pair. The spelling longtitude carries into getLongtitude and setLongtitude.
     */
    private double longtitude;
    private double latitude;
    private String locationName;
    private String sealRecordsPicPath;//证明材料

    /**
     * Held as one String rather than a list, so any splitting into separate ids happens outside
     * this class.
     */
    private String picIds;//证明材料Ids
    /**
     * Exposed through isChecked() and setChecked(boolean), so by JavaBeans naming the property is
     * checked, not isChecked. It reads false until set.
     */
    private boolean isChecked;

    public String getPicIds() {
        return picIds;
    }

    public void setPicIds(String picIds) {
        this.picIds = picIds;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    public String getSealRecordId() {
        return sealRecordId;
    }

    public void setSealRecordId(String sealRecordId) {
        this.sealRecordId = sealRecordId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSealDocPic() {
        return sealDocPic;
    }

    public void setSealDocPic(String sealDocPic) {
        this.sealDocPic = sealDocPic;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultUploadTime() {
        return resultUploadTime;
    }

    public void setResultUploadTime(String resultUploadTime) {
        this.resultUploadTime = resultUploadTime;
    }

    /**
     * Returns the String field typed as Object. Callers must cast it or call toString to use it as
     * text, and it is null when unset.
     */
    public Object getDocmentPicId() {
        return docmentPicId;
    }

    public void setDocmentPicId(String docmentPicId) {
        this.docmentPicId = docmentPicId;
    }

    public String getPicUploadTime() {
        return picUploadTime;
    }

    public void setPicUploadTime(String picUploadTime) {
        this.picUploadTime = picUploadTime;
    }

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getSealRecordsPicPath() {
        return sealRecordsPicPath;
    }

    public void setSealRecordsPicPath(String sealRecordsPicPath) {
        this.sealRecordsPicPath = sealRecordsPicPath;
    }
}
