/*
 * Holds constant lookup tables: string keys, brand names with per-brand model lists, and four-int
 * parameter arrays. Nothing here computes; callers index the tables by position.
 */
package device.serial;

public class SerialConfig {
    public static final String PROTOCOL_TYPE_KEY = "protocolType";

    public static final String OPTOMETRY_KEY = "optometryKey";

    public static final String AUTH_CODE_KEY = "authCode";

    public static final String[] BRAND_NAMES = new String[] { "Topcon", "新缘", "Charops", "法里奥", "雄博", "天乐" };

    /**
     * Six rows, one per BRAND_NAMES entry, so a brand's models sit at the same index; the trailing
     * comma in the fifth row adds no element.
     */
    public static final String[][] MODEL_NAMES = new String[][] { { "KR-800", "KR-8900", "RM-800", "RM-8800", "RM-8900", "RM-8000b" }, { "FA-6500", "FA-6800" }, { "CRK-7000", "CRK-7000P" }, { "FR-8900", "FKR-8900" }, { "RMK-200", "RMK-150", }, { "RM-9000" } };

    /**
     * Same four values as ALT_SERIAL_PARAMS; final fixes only the array reference, so writing an
     * element changes it for every user.
     */
    public static final int[] LEGACY_SERIAL_PARAMS = new int[] { 2400, 7, 2, 2 };

    public static final int[] ALT_SERIAL_PARAMS = new int[] { 2400, 7, 2, 2 };

    public static final int[] SERIAL_PARAMS_9600_7N1 = new int[] { 9600, 7, 1, 0 };

    public static final int[] SERIAL_PARAMS_9600_8N1 = new int[] { 9600, 8, 1, 0 };

    /**
     * Same values as SERIAL_PARAMS_9600_7N1 and _C, yet separate array objects, so == between them
     * is false.
     */
    public static final int[] SERIAL_PARAMS_9600_7N1_B = new int[] { 9600, 7, 1, 0 };

    public static final int[] SERIAL_PARAMS_9600_7N1_C = new int[] { 9600, 7, 1, 0 };

    public static final int[] SERIAL_PARAMS_9600_8N1_B = new int[] { 9600, 8, 1, 0 };

    public static final int[] SERIAL_PARAMS_9000_7N1 = new int[] { 9000, 7, 1, 0 };

    public static final String[] EXTRA_BRANDS = new String[] { "盛苑" };

    /**
     * One row, matching the single EXTRA_BRANDS entry by index.
     */
    public static final String[][] EXTRA_MODELS = new String[][] { { "H15", "H600(新)", "H600(旧)", "H18", "H18A", "H200", "H300", "H16", "H3000", "H3001", "H601", "H700", "H701" } };

    public static final int[] SERIAL_PARAMS_1200_8N1 = new int[] { 1200, 8, 1, 0 };

    public static final int[] SERIAL_PARAMS_4800_8N1 = new int[] { 4800, 8, 1, 0 };

    public static final int[] SERIAL_PARAMS_9600_8N1_C = new int[] { 9600, 8, 1, 0 };
}
