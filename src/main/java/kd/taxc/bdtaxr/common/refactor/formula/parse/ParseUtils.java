/*
 * Reads the references of a formula. A reference is written {TYPE[value]}: {Q[key]} reads a cell,
 * {P[key]} a parameter, and {CP[service(arguments)]} calls a service whose arguments may hold
 * references of their own.
 */
package kd.taxc.bdtaxr.common.refactor.formula.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtils {

    private static final Pattern REFERENCE_START = Pattern.compile("\\{([A-Z]+)\\[");
    private static final String TYPE = "type";
    private static final String VALUE = "value";

    /**
     * Gives the references of a formula in order of appearance. A reference that holds others, such
     * as a {CP[...]} call, comes before the references inside it.
     */
    public static List<String> parseformula(String formula) {
        List<String> list = new ArrayList<>();
        Matcher matcher = REFERENCE_START.matcher(formula);
        // Each search goes on right after the last reference's opening bracket, so the references
        // nested in it are found too.
        while (matcher.find()) {
            int depth = 1;
            int end = matcher.end();
            while (end < formula.length() && depth > 0) {
                char c = formula.charAt(end++);
                if (c == '[') {
                    depth++;
                } else if (c == ']') {
                    depth--;
                }
            }
            // end stands after the closing bracket, which the closing brace follows.
            list.add(formula.substring(matcher.start(), Math.min(end + 1, formula.length())));
        }
        return list;
    }

    /**
     * Splits one reference into its type and the text between its outer square brackets.
     */
    public static Map<String, String> parseFormulaZKH(String reference) {
        int open = reference.indexOf('[');
        Map<String, String> map = new HashMap<>(4);
        map.put(TYPE, reference.substring(1, open));
        map.put(VALUE, reference.substring(open + 1, reference.lastIndexOf(']')));
        return map;
    }

    public static String getType(Map<String, String> map) {
        return map.get(TYPE);
    }

    public static String getValue(Map<String, String> map) {
        return map.get(VALUE);
    }
}
