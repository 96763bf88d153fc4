/*
 * Formats bytes as uppercase hex tokens, each with a 0x prefix and a trailing space.
 */
package device.serial;

public class HexUtils {
    public static String toHexString(byte[] b) {
        if (b != null) {
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (int i = 0; i <= b.length - 1; i++) {
                sb.append("0x");
                // Masking avoids negative indexes: byte -1 yields digits 15 and 15, giving 0xFF.
                sb.append("0123456789ABCDEF".charAt((b[i] & 240) >> 4));
                sb.append("0123456789ABCDEF".charAt(b[i] & 15));
                sb.append(" ");
            }
            return sb.toString();
        }
        return null;
    }
}
