/*
 * String constants shared by the event store: table and column names, SQL fragments that callers
 * join by concatenation, the config asset and its JSON keys, store keys, and device map keys.
 */
package app.sdk.core.constants;

/**
 * Table, column and SQL pieces of the event store, and the keys the SDK keeps in its store and
 * device maps.
 */
public final class SqlConstants {
    private SqlConstants() {
    }

    // Event table
    public static final String TABLE_NAME = "events";
    /**
     * Uppercase to match the column EventDbHelper creates. SQLite does not match column names by
     * case anyway.
     */
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String INSERT_PREFIX = "INSERT INTO ";
    /**
     * Ends in an opening quote, so the caller supplies the key value and the rest of the tuple
     * with its own quoting. The column order is key, sendState, value, appId, level, date.
     */
    public static final String INSERT_SUFFIX = " (key,sendState,value,appId,level,date) VALUES ('";
    /**
     * The caller appends the table name and, where needed, a WHERE clause.
     */
    public static final String DELETE_FROM = "DELETE FROM ";
    public static final String SELECT_COUNT_FROM = "SELECT COUNT(*) FROM ";
    /**
     * Skips rows in state 2, which AppCore's reset order turns back to 1 at init. The caller adds
     * the condition and the closing parenthesis.
     */
    public static final String WHERE_PREFIX = " WHERE sendState<>2 AND (";
    /**
     * Sets state 1 and adds one to extra_int. The caller appends the failure time and the WHERE
     * clause, as in failtime=12345 WHERE ID IN (4,5).
     */
    public static final String SET_FAIL_TIME = " SET sendState=1,extra_int=extra_int+1,failtime=";
    /**
     * Higher level first, then the oldest ID. The caller appends the row count, as in LIMIT 50.
     */
    public static final String ORDER_BY_LIMIT = " ORDER BY level DESC, ID ASC LIMIT ";

    // Value cipher key
    public static final String DEFAULT_KEY_PREFIX = "aly";
    public static final String KEY_SUFFIX = "_event_store";

    // Promotion config asset and its keys
    public static final String CONFIG_FILE = "aly_config.json";
    public static final String PROMOTION_JSON_KEY = "promotion";
    public static final String APK_PROMOTION_JSON_KEY = "apk_promotion";
    public static final String CAMPAIGN_ID_JSON_KEY = "campaign_id";
    public static final String SOURCE_ID_JSON_KEY = "source_id";
    /**
     * Both unset placeholders hold the same text.
     */
    public static final String UNSET_SOURCE = "not_set";
    public static final String UNSET_MEDIUM = "not_set";

    // Store keys
    public static final String APK_PROMOTION_KEY = "apk_promotion";
    public static final String CAMPAIGN_ID_KEY = "campaign_id";
    public static final String SOURCE_ID_KEY = "source_id";
    public static final String PRIMARY_KEY = "primary_key";
    public static final String REFERRER_KEY = "referrer";
    public static final String REFERRER_PENDING = "referrer_pending";
    public static final String REFERRER_RETRY = "referrer_retry";
    public static final String INSTALL_SENT = "install_sent";
    public static final String INSTALL_COUNT = "install_count";
    public static final String KEY_AF_ID = "af_id";
    public static final String KEY_GAID = "gaid";

    // Packages looked up on the device
    public static final String FIRST_KNOWN_PACKAGE = "com.android.vending";
    public static final String SECOND_KNOWN_PACKAGE = "com.google.android.gms";

    // Device info map keys
    public static final String KEY_ANDROID_ID = "android_id";
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_OS_RELEASE = "os_release";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_MODEL = "model";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_LOCALE_STRING = "locale_string";
    public static final String KEY_BUNDLE_ID = "bundle_id";
    public static final String KEY_ADVERTISING_AID = "advertising_aid";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_TIME_ZONE_NAME = "time_zone_name";
    public static final String KEY_TIME_ZONE_ID = "time_zone_id";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_DENSITY = "density";
    public static final String KEY_CPU_COUNT = "cpu_count";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_AVAILABLE_STORAGE = "available_storage";
    public static final String KEY_BUILD_ID = "build_id";
    public static final String KEY_RESERVED_1 = "reserved_1";
    public static final String KEY_SDK_VERSION = "sdk_version";
}
