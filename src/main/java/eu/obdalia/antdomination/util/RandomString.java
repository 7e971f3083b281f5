/*
 * Produces five-character random strings from a 68-symbol set of upper and lower case letters,
 * digits, space and ()[]-. The SecureRandom is created on the first call and reused. Each call
 * overwrites one shared buffer, then copies it into a new String.
 */
package eu.obdalia.antdomination.util;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class RandomString {

    static final String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String digits = "0123456789";
    /**
     * Locale.ROOT keeps the lowercase letters independent of the device locale.
     */
    static final String lower = upper.toLowerCase(Locale.ROOT);
    static final String alphanum = upper + lower + digits + " ()[]-";

    private static Random random;
    private static final char[] symbols = alphanum.toCharArray();
    private static final char[] buf = new char[5];

    public static String nextString(){
        if(random == null)
            random = new SecureRandom();
        for(int idx = 0; idx < buf.length; ++idx)
            buf[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }
}
