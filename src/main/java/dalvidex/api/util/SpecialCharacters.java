package dalvidex.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SpecialCharacters (class)
 * 
 * Id and special character conversions of the text protocol.
 */
public class SpecialCharacters
{

    /**
     * Exactly two hex digits must follow '%'. A '%' without them, as at the end of "100%", is left
     * as is.
     */
    private static final Pattern HEXA = Pattern.compile("%([0-9A-Fa-f]{2})");

    /**
     * Id as it travels after "@ID": lower-case hexadecimal, e.g. 26 gives "1a".
     */
    public static String toHexa(int p_valeur) {
        return Integer.toHexString(p_valeur);
    }

    /**
     * Turns each "%HH" of a received line back into its character, e.g. "100%25" gives "100%"
     * and "%E9" gives "\u00e9".
     */
    public static String escapeHexa(String p_message) {
        return HEXA.matcher(p_message).replaceAll(
                m -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
    }

}
