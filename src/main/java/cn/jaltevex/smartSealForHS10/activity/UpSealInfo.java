/*
 * Uploads seal-use records kept in the local database to the authority result endpoint, one queued
 * JSON POST per record. Each record is deleted by its sealRecordId once that request's onSucceed
 * callback runs. Records whose request fails stay in the database for a later call. getInstance
 * lazily builds one shared instance with double-checked locking, while the upload itself is a
 * static method.
 */
package cn.jaltevex.smartSealForHS10.activity;

import cn.jaltevex.smartSealForHS10.bean.SealInfoBean;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpSealInfo {
    private static UpSealInfo upSealInfo;
    public static UpSealInfo getInstance(){
        if(upSealInfo==null){
            synchronized (UpSealInfo.class){
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if(upSealInfo==null){
                    upSealInfo=new UpSealInfo();
                }
            }
        }
        return upSealInfo;
    }
    /**
     * The loop only enqueues requests and returns before any of them completes, so a second call
     * before the callbacks run sends the same rows again.
     */
    public static void upLoadSealInfo() {
        List<SealInfoBean> sealInfoBeans = DbControl.getInstance().selectSealInfoData();
        if(sealInfoBeans.size()>0){
            for (int i=0;i<sealInfoBeans.size();i++){
                SealInfoBean sealInfoBean=sealInfoBeans.get(i);
                Map<String, String> map = new HashMap<>();
                // Copied into a final local so the callback, which runs after the loop has moved
                // on, deletes the record it was built for.
                final String sealRecordId = sealInfoBeans.get(i).getSealRecordId();
                map.put("sealEquipSN", sealInfoBean.getSealEquipSN());
                map.put("sealApplyId", sealInfoBean.getSealApplyId());
                map.put("longtitude", sealInfoBean.getLongtitude());
                map.put("latitude", sealInfoBean.getLatitude());
                map.put("locationName", sealInfoBean.getLocationName());
                map.put("applyType", sealInfoBean.getApplyType());
                map.put("authorityTimes", sealInfoBean.getAuthorityTimes());
                map.put("resultUploadTime", sealInfoBean.getResultUploadTime());
                map.put("uniqueIdentifier", sealInfoBean.getUniqueIdentifier());
                map.put("sealRecordId", sealInfoBean.getSealRecordId());
                map.put("company_code", sealInfoBean.getCompany_code());
                map.put("loc1", sealInfoBean.getLoc1());
                map.put("loc2", sealInfoBean.getLoc2());
                map.put("loc3", sealInfoBean.getLoc3());
                map.put("loc4", sealInfoBean.getLoc4());
                // Keys go out as written here, and a getter returning null puts a null value into
                // the map.
                OkHttpUtil.postJsonEnqueue("/api/v1/sealApply/authority/result/report", map, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String response) {
                        DbControl.getInstance().deleteSealInfoByRecordId(sealRecordId);
                    }

                    @Override
                    public void onFailed(String errMsg) {

                    }
                }, "OKHttpCallBack");
            }
        }
    }
}
