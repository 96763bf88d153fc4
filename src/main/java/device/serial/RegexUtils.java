/*
 * Tests whether the whole input matches a regex, compiling the pattern anew on each call.
 */
package device.serial;

import java.util.regex.Pattern;

public class RegexUtils {
    public static boolean matchesRegex(String regex, String input) {
        return Pattern.matches(regex, input);
    }
}
