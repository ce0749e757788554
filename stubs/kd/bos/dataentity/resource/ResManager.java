package kd.bos.dataentity.resource;

/**
 * Stand-in of the platform's resource manager: gives the text as written.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
