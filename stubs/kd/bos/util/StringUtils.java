package kd.bos.util;

/**
 * Stand-in of the platform's string utilities.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
