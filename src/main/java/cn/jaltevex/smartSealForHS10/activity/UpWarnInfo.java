/*
 * Collects stored equipment alarm rows, maps each to the field names the alarm endpoint expects,
 * and posts them through OkHttpUtil's queued JSON call. getInstance lazily creates one shared
 * instance with double-checked locking; the upload itself is static and uses no instance state.
 */
package cn.jaltevex.smartSealForHS10.activity;

import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.db.WarnBean;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpWarnInfo {
    private static UpWarnInfo warnInfo;
    public static UpWarnInfo getInstance(){
        if(warnInfo==null){
            synchronized (UpWarnInfo.class){
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if(warnInfo==null){
                    warnInfo=new UpWarnInfo();
                }
            }
        }
        return warnInfo;
    }

    /**
     * Sends each stored alarm to the alarm endpoint, one asynchronous request per record. A row is
     * deleted only on success, keyed by its own row id, so failed rows are resent on a later call.
     */
    public static void upgrandWarnInfo() {
        List<WarnBean> warningDatas = DbControl.getInstance().selectWarningData();
        if(warningDatas.size()>0){
            // Logs how many rows are about to be sent on this pass.
            LogUtil.d("--------------------size:"+warningDatas.size());
            for (int i=0;i<warningDatas.size();i++){
                WarnBean warnBean=warningDatas.get(i);
                Map<String, String> map = new HashMap<>();
                // Captured as a final local so each callback deletes the row its own request was
                // built from, not whatever the loop reached by then.
                final int warnId = warningDatas.get(i).getId();
                map.put("processFlag", warnBean.getProcessFlag());
                // Several keys differ from the bean's names: the equipment serial goes out as
                // "ascSn" and the seal record id as "uniqueIdentifier".
                map.put("ascSn", warnBean.getEquipSn());
                map.put("processId", warnBean.getProcessId());
                map.put("uniqueIdentifier", warnBean.getSealRecordId());
                map.put("alarmMsg", warnBean.getAlarmMsg());
                map.put("alarmTimeStart", warnBean.getAlarmTimeStart());
                map.put("alarmTimeEnd", warnBean.getAlarmTimeEnd());
                map.put("latitude", warnBean.getLatitude());
                map.put("longitude", warnBean.getLongitude());
                map.put("alarmLocation", warnBean.getAlarmLocation());
                map.put("company_code", warnBean.getCompanyCode());
                // Requests run asynchronously, so the method returns before any delete happens;
                // another call in the meantime resends the same rows.
                OkHttpUtil.postJsonEnqueue("/api/v1/equip/equipAlarm", map, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String response) {
                        DbControl.getInstance().deleteWarnDataById(warnId);
                    }

                    @Override
                    public void onFailed(String errMsg) {

                    }
                }, "OKHttpCallBack");
            }
        }
    }

}
