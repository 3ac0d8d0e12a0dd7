/*
 * Stand-in for the hosting platform's resource manager. No translations are shipped, so a text is
 * always its given default, with the arguments filled in where any are given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
