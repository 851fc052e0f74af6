package app.sdk.core.event;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.crypto.StringCipher;

import java.util.List;
import java.util.Map;

import app.sdk.core.constants.SqlConstants;
import app.sdk.core.db.order.DbOrder;
import app.sdk.core.db.order.DbOrderType;
import app.sdk.core.runtime.AppCore;

public class DbRecordFactory {
    private static int toLevelValue(EventLevel level) {
        if (level == EventLevel.ALYEventLevel_Low_Prority) {
            return 1;
        }
        if (level == EventLevel.ALYEventLevel_Mid_Prority) {
            return 2;
        }
        return 3;
    }

    private static String joinFields(int appVerCode,
                                     int eventCategory,
                                     long date,
                                     String eventName,
                                     String data,
                                     String extension,
                                     String appId) {

        StringBuilder sb = new StringBuilder();
        if (data == null) {
            data = "";
        }
        if (extension == null) {
            extension = "";
        }
        sb.append(appVerCode).append('\u0001');
        sb.append(eventCategory).append('\u0001');
        sb.append(date).append('\u0001');
        sb.append(eventName).append('\u0001');
        sb.append(data).append('\u0001');
        sb.append(extension);
        if (appId != null) {
            sb.append('\u0001').append(appId);
        }
        sb.append(';');
        return sb.toString();
    }

    private static String escapeValue(String v, int valueType) {
        if (TextUtils.isEmpty(v)) {
            return "";
        }
        try {
            // 类型 1 和 4 只做简单过滤, 其他类型做额外过滤
            if (valueType == 1 || valueType == 4) {
                v = v.replace(' ', '_');
                v = v.replace(',', '_');
                v = v.replace('\'', '_');
                v = v.replace('"', '_');
                return v;
            } else {
                v = v.replace(' ', '_');
                v = v.replace('^', '_');
                v = v.replace('`', '_');
                v = v.replace('[', '_');
                v = v.replace(']', '_');
                v = v.replace(',', '_');
                v = v.replace(':', '_');
                v = v.replace(';', '_');
                v = v.replace('\'', '_');
                v = v.replace('"', '_');
                return v;
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    public static String serializeMap(Map<String, String> values) {
        if (values == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                val = escapeValue(val, 2);
                sb.append(key);
                sb.append(':');
                sb.append(val);
                sb.append('`');
            }
            if (!values.isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append(']');

            return encodeValue(sb.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String serializeList(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Map<String, String> map : list) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                val = escapeValue(val, 2);
                stringBuilder.append(key);
                stringBuilder.append(':');
                stringBuilder.append(val);
                stringBuilder.append('`');
            }
            if (!map.isEmpty()) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            sb.append(stringBuilder).append('^');
        }
        sb.append(']');
        return encodeValue(sb.toString().trim());
    }

    public static DbRecord createRecord(String eventName, int eventType, EventLevel level, String details) {
        DbRecord record = new DbRecord();
        int verCode = DeviceUtils.getVersionCode(AppCore.getInstance().getContext());
        String extension = null;
        if (AppCore.getInstance().getConfig() != null) {
            extension = serializeMap(AppCore.getInstance().getConfig().extras);
        }


        String appId = DeviceInfo.getAppId();
        record.appId = appId;
        record.key = eventName;
        record.value = joinFields(verCode, eventType, System.currentTimeMillis(), eventName, details, extension, appId);
        record.sendState = 1;
        record.level = toLevelValue(level);
        record.timestamp = System.currentTimeMillis();
        return record;
    }

    public static String encodeValue(String data) {
        if (data.length() > 32 * 1024) return null;         // 超过长度上限时返回 null
        return StringCipher.encrypt(data);
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(Object v) {
        return String.valueOf(v).replace("'", "''");
    }

    public static DbOrder toDbOrder(DbRecord record) {
        DbOrder order = new DbOrder();
        order.type = DbOrderType.ALYDBOrderTypeInsertData;
        if (record.appId == null) {
            record.appId = "";
        }
        if (record.sendState != 1) {
            record.sendState = 1;
        }
        if (record.timestamp == 0) {
            record.timestamp = System.currentTimeMillis();
        }
        order.sql = SqlConstants.INSERT_PREFIX + SqlConstants.TABLE_NAME +
                SqlConstants.INSERT_SUFFIX + escapeSql(record.key) + "'," + record.sendState + ",'" + escapeSql(record.value) + "','" + escapeSql(record.appId) + "'," + record.level + "," + record.timestamp + ")";
        order.table = SqlConstants.TABLE_NAME;
        return order;
    }
}
