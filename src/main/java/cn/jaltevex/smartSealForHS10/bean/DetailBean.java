/*
 * Holds one record's detail as plain fields with getters and setters, and carries it between
 * Android components through Parcel. The outer class and its two nested entity classes each write
 * their fields in a fixed sequence in writeToParcel. Each reads them back in the same sequence in
 * a protected Parcel constructor, which its CREATOR calls. The outer class hands its two nested
 * lists to the nested classes' CREATORs while reading. Getters return the stored references
 * themselves, so a caller that changes a returned list changes this object's list.
 */
package cn.jaltevex.smartSealForHS10.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The parcel layout is positional: no field names or tags are written. writeToParcel and the
 * Parcel constructor must therefore name the same fields in the same order, with matching write
 * and read calls. Only the fields from sealApplyId through sealApplyAuditRecordList are parceled.
 * The fields declared after them keep their defaults (null) in a copy rebuilt from a parcel.
 */
public class DetailBean implements Parcelable {
   private String sealApplyId;
   private String applyType;
   private String applyDate;
   private String applicantUserName;
   private String applyOperator;
   private String applyReason;
   private String applicantUserAvatar;
   private String status;
   /**
    * Both counts are primitive ints, so they are 0 when never set. They go through writeInt and
    * readInt, so the parcel cannot express "absent" for them.
    */
   private int applyTimes;
   private int remainTimes;
   private String authOperator;
   private String authTimeReal;
   private String authFailReason;
   private String applyStartTimeReal;
   /**
    * All the time and date values in this outer class are held as Strings; nothing here parses or
    * compares them.
    */
   private String applyEndTimeReal;
   private String reviewOperator;
   private String reviewcreatetimeReal;
   private String reviewResultType;
   /**
    * Only the reason text is held as a String here; nothing in this class checks it against
    * reviewResultType.
    */
   private String reviewFailReason;
   private String sealReg;
   private String sealOrg;
   private String expireTimeReal;
   private String latestReviewRecordId;
   /**
    * pics is one String, not a list. This class never splits it or counts its entries.
    */
   private String pics;
   /**
    * reshootRecordsCount, applicantUserPicCount and docPicsCount are stored separately from the
    * strings they sit beside. No code here keeps them in step with pics, docPics or
    * reshootRecordIds.
    */
   private int reshootRecordsCount;
   private int applicantUserPicCount;
   private String docPics;
   private int docPicsCount;
   private String remark;
   private String phone;
   private String sealOperators;
   private String sealPic;
   private String reshootRecordIds;
   private String isValid;
   private String usedTimesForTimeLimit;
   private String applyReasonType;
   private String applyCreatorTypeFlag;
   private String embedEquipOutFlag;
   private String embedEquipOutStatus;
   private String embedEquipOutApply;
   private String sealEquipSN;
   private String sealEquipBlueToothMac;
   private String sealName;
   private String embenedSn;
   /**
    * The two nested lists are the only structured children that travel in the parcel. A null list
    * comes back as null, and an empty list comes back as an empty ArrayList.
    */
   private List<OperatorSealTimesEntity> operatorSealTimes;
   private List<SealApplyAuditRecordListEntity> sealApplyAuditRecordList;
   /**
    * From here to the end of the field list, nothing is written by writeToParcel or read by the
    * Parcel constructor. Values set on these fields exist only on the instance where they were
    * set.
    */
   private String geogPosition;
   private String photoPost;
   /**
    * autoPhoto is a public field that also has a getter and setter. Code may assign it directly;
    * the setter does nothing beyond that assignment.
    */
   public String autoPhoto;
   private String batchFlag;
   /**
    * latitude and longitude are boxed Doubles, so they stay null until set. Unboxing a null into a
    * double at a call site throws NullPointerException.
    */
   private Double latitude;
   private Double longitude;
   /**
    * attachList and attachPathList are independent lists. Nothing in this class ties an entry of
    * one to an entry of the other or keeps their sizes equal.
    */
   private List<EnclosureBean> attachList;

   private List<String> attachPathList;

   public String getBatchFlag() {
      return batchFlag;
   }

   public void setBatchFlag(String batchFlag) {
      this.batchFlag = batchFlag;
   }
    public String getPhotoPost() {
        return photoPost;
    }

    public void setPhotoPost(String photoPost) {
        this.photoPost = photoPost;
    }

    public String getGeogPosition() {
        return geogPosition;
    }

    public void setGeogPosition(String geogPosition) {
        this.geogPosition = geogPosition;
    }

    public String getAutoPhoto() {
        return autoPhoto;
    }

    public void setAutoPhoto(String autoPhoto) {
        this.autoPhoto = autoPhoto;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it show up in this object.
     */
    public List<String> getAttachPathList() {
        return attachPathList;
    }

    public void setAttachPathList(List<String> attachPathList) {
        this.attachPathList = attachPathList;
    }

    public List<EnclosureBean> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<EnclosureBean> attachList) {
        this.attachList = attachList;
    }

    public String getSealApplyId() {
      return sealApplyId;
   }

   public void setSealApplyId(String sealApplyId) {
      this.sealApplyId = sealApplyId;
   }

   public String getApplyType() {
      return applyType;
   }

   public void setApplyType(String applyType) {
      this.applyType = applyType;
   }

   public String getApplyDate() {
      return applyDate;
   }

   public void setApplyDate(String applyDate) {
      this.applyDate = applyDate;
   }

   public String getApplicantUserName() {
      return applicantUserName;
   }

   public void setApplicantUserName(String applicantUserName) {
      this.applicantUserName = applicantUserName;
   }

   public String getApplyOperator() {
      return applyOperator;
   }

   public void setApplyOperator(String applyOperator) {
      this.applyOperator = applyOperator;
   }

   public String getApplyReason() {
      return applyReason;
   }

   public void setApplyReason(String applyReason) {
      this.applyReason = applyReason;
   }

   public String getApplicantUserAvatar() {
      return applicantUserAvatar;
   }

   public void setApplicantUserAvatar(String applicantUserAvatar) {
      this.applicantUserAvatar = applicantUserAvatar;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public int getApplyTimes() {
      return applyTimes;
   }

   public void setApplyTimes(int applyTimes) {
      this.applyTimes = applyTimes;
   }

   public int getRemainTimes() {
      return remainTimes;
   }

   public void setRemainTimes(int remainTimes) {
      this.remainTimes = remainTimes;
   }

   public String getAuthOperator() {
      return authOperator;
   }

   public void setAuthOperator(String authOperator) {
      this.authOperator = authOperator;
   }

   public String getAuthTimeReal() {
      return authTimeReal;
   }

   public void setAuthTimeReal(String authTimeReal) {
      this.authTimeReal = authTimeReal;
   }

   public String getAuthFailReason() {
      return authFailReason;
   }

   public void setAuthFailReason(String authFailReason) {
      this.authFailReason = authFailReason;
   }

   public String getApplyStartTimeReal() {
      return applyStartTimeReal;
   }

   public void setApplyStartTimeReal(String applyStartTimeReal) {
      this.applyStartTimeReal = applyStartTimeReal;
   }

   public String getApplyEndTimeReal() {
      return applyEndTimeReal;
   }

   public void setApplyEndTimeReal(String applyEndTimeReal) {
      this.applyEndTimeReal = applyEndTimeReal;
   }

   public String getReviewOperator() {
      return reviewOperator;
   }

   public void setReviewOperator(String reviewOperator) {
      this.reviewOperator = reviewOperator;
   }

   public String getReviewcreatetimeReal() {
      return reviewcreatetimeReal;
   }

   public void setReviewcreatetimeReal(String reviewcreatetimeReal) {
      this.reviewcreatetimeReal = reviewcreatetimeReal;
   }

   public String getReviewResultType() {
      return reviewResultType;
   }

   public void setReviewResultType(String reviewResultType) {
      this.reviewResultType = reviewResultType;
   }

   public String getReviewFailReason() {
      return reviewFailReason;
   }

   public void setReviewFailReason(String reviewFailReason) {
      this.reviewFailReason = reviewFailReason;
   }

   public String getSealReg() {
      return sealReg;
   }

   public void setSealReg(String sealReg) {
      this.sealReg = sealReg;
   }

   public String getSealOrg() {
      return sealOrg;
   }

   public void setSealOrg(String sealOrg) {
      this.sealOrg = sealOrg;
   }

   public String getExpireTimeReal() {
      return expireTimeReal;
   }

   public void setExpireTimeReal(String expireTimeReal) {
      this.expireTimeReal = expireTimeReal;
   }

   public String getLatestReviewRecordId() {
      return latestReviewRecordId;
   }

   public void setLatestReviewRecordId(String latestReviewRecordId) {
      this.latestReviewRecordId = latestReviewRecordId;
   }

   public String getPics() {
      return pics;
   }

   public void setPics(String pics) {
      this.pics = pics;
   }

   public int getReshootRecordsCount() {
      return reshootRecordsCount;
   }

   public void setReshootRecordsCount(int reshootRecordsCount) {
      this.reshootRecordsCount = reshootRecordsCount;
   }

   public int getApplicantUserPicCount() {
      return applicantUserPicCount;
   }

   public void setApplicantUserPicCount(int applicantUserPicCount) {
      this.applicantUserPicCount = applicantUserPicCount;
   }

   public String getDocPics() {
      return docPics;
   }

   public void setDocPics(String docPics) {
      this.docPics = docPics;
   }

   public int getDocPicsCount() {
      return docPicsCount;
   }

   public void setDocPicsCount(int docPicsCount) {
      this.docPicsCount = docPicsCount;
   }

   public String getRemark() {
      return remark;
   }

   public void setRemark(String remark) {
      this.remark = remark;
   }

   public String getPhone() {
      return phone;
   }

   public void setPhone(String phone) {
      this.phone = phone;
   }

   public String getSealOperators() {
      return sealOperators;
   }

   public void setSealOperators(String sealOperators) {
      this.sealOperators = sealOperators;
   }

   public String getSealPic() {
      return sealPic;
   }

   public void setSealPic(String sealPic) {
      this.sealPic = sealPic;
   }

   public String getReshootRecordIds() {
      return reshootRecordIds;
   }

   public void setReshootRecordIds(String reshootRecordIds) {
      this.reshootRecordIds = reshootRecordIds;
   }

   public String getIsValid() {
      return isValid;
   }

   public void setIsValid(String isValid) {
      this.isValid = isValid;
   }

   public String getUsedTimesForTimeLimit() {
      return usedTimesForTimeLimit;
   }

   public void setUsedTimesForTimeLimit(String usedTimesForTimeLimit) {
      this.usedTimesForTimeLimit = usedTimesForTimeLimit;
   }

   public String getApplyReasonType() {
      return applyReasonType;
   }

   public void setApplyReasonType(String applyReasonType) {
      this.applyReasonType = applyReasonType;
   }

   public String getApplyCreatorTypeFlag() {
      return applyCreatorTypeFlag;
   }

   public void setApplyCreatorTypeFlag(String applyCreatorTypeFlag) {
      this.applyCreatorTypeFlag = applyCreatorTypeFlag;
   }

   public String getEmbedEquipOutFlag() {
      return embedEquipOutFlag;
   }

   public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
      this.embedEquipOutFlag = embedEquipOutFlag;
   }

   public String getEmbedEquipOutStatus() {
      return embedEquipOutStatus;
   }

   public void setEmbedEquipOutStatus(String embedEquipOutStatus) {
      this.embedEquipOutStatus = embedEquipOutStatus;
   }

   public String getEmbedEquipOutApply() {
      return embedEquipOutApply;
   }

   public void setEmbedEquipOutApply(String embedEquipOutApply) {
      this.embedEquipOutApply = embedEquipOutApply;
   }

   @Deprecated
   public String getSealEquipSN() {
      return sealEquipSN;
   }

   public void setSealEquipSN(String sealEquipSN) {
      this.sealEquipSN = sealEquipSN;
   }

   public String getSealEquipBlueToothMac() {
      return sealEquipBlueToothMac;
   }

   public void setSealEquipBlueToothMac(String sealEquipBlueToothMac) {
      this.sealEquipBlueToothMac = sealEquipBlueToothMac;
   }

   public String getSealName() {
      return sealName;
   }

   public void setSealName(String sealName) {
      this.sealName = sealName;
   }

   public String getEmbenedSn() {
      return embenedSn;
   }

   public void setEmbenedSn(String embenedSn) {
      this.embenedSn = embenedSn;
   }

   /**
    * Returns the held list, which after unparceling is the ArrayList built by
    * createTypedArrayList, or null if null was written.
    */
   public List<OperatorSealTimesEntity> getOperatorSealTimes() {
      return operatorSealTimes;
   }

   public void setOperatorSealTimes(List<OperatorSealTimesEntity> operatorSealTimes) {
      this.operatorSealTimes = operatorSealTimes;
   }

   public List<SealApplyAuditRecordListEntity> getSealApplyAuditRecordList() {
      return sealApplyAuditRecordList;
   }

   public void setSealApplyAuditRecordList(List<SealApplyAuditRecordListEntity> sealApplyAuditRecordList) {
      this.sealApplyAuditRecordList = sealApplyAuditRecordList;
   }

   /**
    * 0 tells Android that the flattened data contains no file descriptors. Nothing in any of the
    * three classes writes one.
    */
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.sealApplyId);
      dest.writeString(this.applyType);
      dest.writeString(this.applyDate);
      dest.writeString(this.applicantUserName);
      dest.writeString(this.applyOperator);
      dest.writeString(this.applyReason);
      dest.writeString(this.applicantUserAvatar);
      dest.writeString(this.status);
      // These two writeInt calls sit between Strings. The constructor must call readInt at exactly
      // the same two positions, or the data read after them is misaligned.
      dest.writeInt(this.applyTimes);
      dest.writeInt(this.remainTimes);
      dest.writeString(this.authOperator);
      dest.writeString(this.authTimeReal);
      dest.writeString(this.authFailReason);
      dest.writeString(this.applyStartTimeReal);
      dest.writeString(this.applyEndTimeReal);
      dest.writeString(this.reviewOperator);
      dest.writeString(this.reviewcreatetimeReal);
      dest.writeString(this.reviewResultType);
      dest.writeString(this.reviewFailReason);
      dest.writeString(this.sealReg);
      dest.writeString(this.sealOrg);
      dest.writeString(this.expireTimeReal);
      dest.writeString(this.latestReviewRecordId);
      dest.writeString(this.pics);
      // Three more ints are interleaved here: two after pics and one after docPics. The reader
      // mirrors them one for one.
      dest.writeInt(this.reshootRecordsCount);
      dest.writeInt(this.applicantUserPicCount);
      dest.writeString(this.docPics);
      dest.writeInt(this.docPicsCount);
      dest.writeString(this.remark);
      dest.writeString(this.phone);
      dest.writeString(this.sealOperators);
      dest.writeString(this.sealPic);
      dest.writeString(this.reshootRecordIds);
      dest.writeString(this.isValid);
      dest.writeString(this.usedTimesForTimeLimit);
      dest.writeString(this.applyReasonType);
      dest.writeString(this.applyCreatorTypeFlag);
      dest.writeString(this.embedEquipOutFlag);
      dest.writeString(this.embedEquipOutStatus);
      dest.writeString(this.embedEquipOutApply);
      dest.writeString(this.sealEquipSN);
      dest.writeString(this.sealEquipBlueToothMac);
      dest.writeString(this.sealName);
      dest.writeString(this.embenedSn);
      // writeTypedList first writes the element count, or -1 for a null list. It then writes each
      // element through that element's own writeToParcel. These two lists must stay last in this
      // sequence, matching the two createTypedArrayList calls that end the constructor.
      dest.writeTypedList(this.operatorSealTimes);
      dest.writeTypedList(this.sealApplyAuditRecordList);
   }

   /**
    * Leaves every reference field null and every int 0. The object is expected to be filled
    * through the setters.
    */
   public DetailBean() {
   }

   /**
    * Reached through CREATOR.createFromParcel. Every read here pairs with the write at the same
    * position in writeToParcel, including the type of each read (String, int or list).
    */
   protected DetailBean(Parcel in) {
      this.sealApplyId = in.readString();
      this.applyType = in.readString();
      this.applyDate = in.readString();
      this.applicantUserName = in.readString();
      this.applyOperator = in.readString();
      this.applyReason = in.readString();
      this.applicantUserAvatar = in.readString();
      this.status = in.readString();
      this.applyTimes = in.readInt();
      this.remainTimes = in.readInt();
      this.authOperator = in.readString();
      this.authTimeReal = in.readString();
      this.authFailReason = in.readString();
      this.applyStartTimeReal = in.readString();
      this.applyEndTimeReal = in.readString();
      this.reviewOperator = in.readString();
      this.reviewcreatetimeReal = in.readString();
      this.reviewResultType = in.readString();
      this.reviewFailReason = in.readString();
      this.sealReg = in.readString();
      this.sealOrg = in.readString();
      this.expireTimeReal = in.readString();
      this.latestReviewRecordId = in.readString();
      this.pics = in.readString();
      this.reshootRecordsCount = in.readInt();
      this.applicantUserPicCount = in.readInt();
      this.docPics = in.readString();
      this.docPicsCount = in.readInt();
      this.remark = in.readString();
      this.phone = in.readString();
      this.sealOperators = in.readString();
      this.sealPic = in.readString();
      this.reshootRecordIds = in.readString();
      this.isValid = in.readString();
      this.usedTimesForTimeLimit = in.readString();
      this.applyReasonType = in.readString();
      this.applyCreatorTypeFlag = in.readString();
      this.embedEquipOutFlag = in.readString();
      this.embedEquipOutStatus = in.readString();
      this.embedEquipOutApply = in.readString();
      this.sealEquipSN = in.readString();
      this.sealEquipBlueToothMac = in.readString();
      this.sealName = in.readString();
      this.embenedSn = in.readString();
      // createTypedArrayList reads the count written by writeTypedList and returns null when that
      // count is -1. Otherwise it builds each element with the nested CREATOR. The result is
      // always an ArrayList, whatever List type was set before parceling.
      this.operatorSealTimes = in.createTypedArrayList(OperatorSealTimesEntity.CREATOR);
      this.sealApplyAuditRecordList = in.createTypedArrayList(SealApplyAuditRecordListEntity.CREATOR);
   }

   /**
    * Android looks up this public static CREATOR field when it rebuilds a DetailBean from a
    * parcel. Renaming it or making it non-static breaks unparceling.
    */
   public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
      @Override
      public DetailBean createFromParcel(Parcel source) {
         return new DetailBean(source);
      }

      @Override
      public DetailBean[] newArray(int size) {
         return new DetailBean[size];
      }
   };

   /**
    * A pair of Strings, parceled as operator and then createdDate. It is rebuilt inside the outer
    * Parcel constructor through its CREATOR.
    */
   public static class OperatorSealTimesEntity implements Parcelable {
      private String operator;
      private String createdDate;

      public String getOperator() {
         return operator;
      }

      public void setOperator(String operator) {
         this.operator = operator;
      }

      public String getCreatedDate() {
         return createdDate;
      }

      public void setCreatedDate(String createdDate) {
         this.createdDate = createdDate;
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(this.operator);
         dest.writeString(this.createdDate);
      }

      public OperatorSealTimesEntity() {
      }

      protected OperatorSealTimesEntity(Parcel in) {
         this.operator = in.readString();
         this.createdDate = in.readString();
      }

      /**
       * Used by DetailBean's Parcel constructor to rebuild each element of operatorSealTimes.
       */
      public static final Creator<OperatorSealTimesEntity> CREATOR = new Creator<OperatorSealTimesEntity>() {
         @Override
         public OperatorSealTimesEntity createFromParcel(Parcel source) {
            return new OperatorSealTimesEntity(source);
         }

         @Override
         public OperatorSealTimesEntity[] newArray(int size) {
            return new OperatorSealTimesEntity[size];
         }
      };
   }

   /**
    * Mixes numeric and text forms of times. createdDate, lastModifiedDate and applyAssignorTime
    * are longs that default to 0. Each has a separate *Str String that this class never derives
    * from the long.
    */
   public static class SealApplyAuditRecordListEntity implements Parcelable {
      private String createdBy;
      /**
       * createdDate and createdDateStr are set independently. Setting one does not update the
       * other.
       */
      private long createdDate;
      private String createdDateStr;
      private String lastModifiedBy;
      private long lastModifiedDate;
      private String lastModifiedDateStr;
      private String deleteFlag;
      private String recordId;
      private String sealApplyId;
      private String applyAssignor;
      private long applyAssignorTime;
      private String applyAssignorTimeStr;
      private String applyTaster;
      /**
       * Unlike the other time fields in this class, applyAuditTime is a String and is parceled
       * with writeString. Changing its type means changing both its write and its read.
       */
      private String applyAuditTime;
      private String applyAuditTimeStr;
      private String applyAuditRemark;
      private String recordStatus;
      private String applyTasterStr;
      private String applyAssignorStr;
      /**
       * path is declared last and is also written and read last in the parcel sequence.
       */
      private String path;

      public String getPath() {
         return path;
      }

      public void setPath(String path) {
         this.path = path;
      }

      public String getCreatedBy() {
         return createdBy;
      }

      public void setCreatedBy(String createdBy) {
         this.createdBy = createdBy;
      }

      public long getCreatedDate() {
         return createdDate;
      }

      public void setCreatedDate(long createdDate) {
         this.createdDate = createdDate;
      }

      public String getCreatedDateStr() {
         return createdDateStr;
      }

      public void setCreatedDateStr(String createdDateStr) {
         this.createdDateStr = createdDateStr;
      }

      public String getLastModifiedBy() {
         return lastModifiedBy;
      }

      public void setLastModifiedBy(String lastModifiedBy) {
         this.lastModifiedBy = lastModifiedBy;
      }

      public long getLastModifiedDate() {
         return lastModifiedDate;
      }

      public void setLastModifiedDate(long lastModifiedDate) {
         this.lastModifiedDate = lastModifiedDate;
      }

      public String getLastModifiedDateStr() {
         return lastModifiedDateStr;
      }

      public void setLastModifiedDateStr(String lastModifiedDateStr) {
         this.lastModifiedDateStr = lastModifiedDateStr;
      }

      public String getDeleteFlag() {
         return deleteFlag;
      }

      public void setDeleteFlag(String deleteFlag) {
         this.deleteFlag = deleteFlag;
      }

      public String getRecordId() {
         return recordId;
      }

      public void setRecordId(String recordId) {
         this.recordId = recordId;
      }

      public String getSealApplyId() {
         return sealApplyId;
      }

      public void setSealApplyId(String sealApplyId) {
         this.sealApplyId = sealApplyId;
      }

      public String getApplyAssignor() {
         return applyAssignor;
      }

      public void setApplyAssignor(String applyAssignor) {
         this.applyAssignor = applyAssignor;
      }

      public long getApplyAssignorTime() {
         return applyAssignorTime;
      }

      public void setApplyAssignorTime(long applyAssignorTime) {
         this.applyAssignorTime = applyAssignorTime;
      }

      public String getApplyAssignorTimeStr() {
         return applyAssignorTimeStr;
      }

      public void setApplyAssignorTimeStr(String applyAssignorTimeStr) {
         this.applyAssignorTimeStr = applyAssignorTimeStr;
      }

      public String getApplyTaster() {
         return applyTaster;
      }

      public void setApplyTaster(String applyTaster) {
         this.applyTaster = applyTaster;
      }

      public String getApplyAuditTime() {
         return applyAuditTime;
      }

      public void setApplyAuditTime(String applyAuditTime) {
         this.applyAuditTime = applyAuditTime;
      }

      public String getApplyAuditTimeStr() {
         return applyAuditTimeStr;
      }

      public void setApplyAuditTimeStr(String applyAuditTimeStr) {
         this.applyAuditTimeStr = applyAuditTimeStr;
      }

      public String getApplyAuditRemark() {
         return applyAuditRemark;
      }

      public void setApplyAuditRemark(String applyAuditRemark) {
         this.applyAuditRemark = applyAuditRemark;
      }

      public String getRecordStatus() {
         return recordStatus;
      }

      public void setRecordStatus(String recordStatus) {
         this.recordStatus = recordStatus;
      }

      public String getApplyTasterStr() {
         return applyTasterStr;
      }

      public void setApplyTasterStr(String applyTasterStr) {
         this.applyTasterStr = applyTasterStr;
      }

      public String getApplyAssignorStr() {
         return applyAssignorStr;
      }

      public void setApplyAssignorStr(String applyAssignorStr) {
         this.applyAssignorStr = applyAssignorStr;
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(this.createdBy);
         dest.writeLong(this.createdDate);
         dest.writeString(this.createdDateStr);
         dest.writeString(this.lastModifiedBy);
         dest.writeLong(this.lastModifiedDate);
         dest.writeString(this.lastModifiedDateStr);
         dest.writeString(this.deleteFlag);
         dest.writeString(this.recordId);
         dest.writeString(this.sealApplyId);
         dest.writeString(this.applyAssignor);
         dest.writeLong(this.applyAssignorTime);
         dest.writeString(this.applyAssignorTimeStr);
         dest.writeString(this.applyTaster);
         dest.writeString(this.applyAuditTime);
         dest.writeString(this.applyAuditTimeStr);
         dest.writeString(this.applyAuditRemark);
         dest.writeString(this.recordStatus);
         dest.writeString(this.applyTasterStr);
         dest.writeString(this.applyAssignorStr);
         dest.writeString(this.path);
      }

      public SealApplyAuditRecordListEntity() {
      }

      /**
       * Mirrors writeToParcel field for field. It ends with path, so a field added to the write
       * sequence needs its read inserted at the same position here.
       */
      protected SealApplyAuditRecordListEntity(Parcel in) {
         this.createdBy = in.readString();
         this.createdDate = in.readLong();
         this.createdDateStr = in.readString();
         this.lastModifiedBy = in.readString();
         this.lastModifiedDate = in.readLong();
         this.lastModifiedDateStr = in.readString();
         this.deleteFlag = in.readString();
         this.recordId = in.readString();
         this.sealApplyId = in.readString();
         this.applyAssignor = in.readString();
         this.applyAssignorTime = in.readLong();
         this.applyAssignorTimeStr = in.readString();
         this.applyTaster = in.readString();
         this.applyAuditTime = in.readString();
         this.applyAuditTimeStr = in.readString();
         this.applyAuditRemark = in.readString();
         this.recordStatus = in.readString();
         this.applyTasterStr = in.readString();
         this.applyAssignorStr = in.readString();
         this.path = in.readString();
      }

      /**
       * Handed to createTypedArrayList by DetailBean's Parcel constructor to rebuild each
       * sealApplyAuditRecordList element.
       */
      public static final Creator<SealApplyAuditRecordListEntity> CREATOR = new Creator<SealApplyAuditRecordListEntity>() {
         @Override
         public SealApplyAuditRecordListEntity createFromParcel(Parcel source) {
            return new SealApplyAuditRecordListEntity(source);
         }

         @Override
         public SealApplyAuditRecordListEntity[] newArray(int size) {
            return new SealApplyAuditRecordListEntity[size];
         }
      };
   }
}
