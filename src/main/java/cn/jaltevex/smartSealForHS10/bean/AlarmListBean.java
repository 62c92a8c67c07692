/*
 * Gson model of one alarm page. The fields have no setters and are filled by Gson by field name,
 * so each field name must match its JSON key.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.util.List;

/**
 * One page of the seal's overtime-unlock alarms (GET_ALERT_INFO); rows is null when the server leaves it out.
 */
public class AlarmListBean {

    private List<RowsEntity> rows;

    public List<RowsEntity> getRows() {
        return rows;
    }

    /**
     * One alarm row. Every field is text and stays null when its key is missing. AlarmListActivity
     * passes latitude and longitude on as strings.
     */
    public static class RowsEntity {
        private String sealName;
        private String operatorName;
        private String alarmTimeStartStr;
        private String alarmTimeEndStr;
        private String alarmLocation;
        private String latitude;
        private String longitude;

        public String getSealName() {
            return sealName;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public String getAlarmTimeStartStr() {
            return alarmTimeStartStr;
        }

        public String getAlarmTimeEndStr() {
            return alarmTimeEndStr;
        }

        public String getAlarmLocation() {
            return alarmLocation;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
