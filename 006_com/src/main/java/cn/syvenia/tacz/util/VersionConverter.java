/*
 * Turns bracket-style version ranges into space-separated comparator conditions. The input is
 * split into intervals, and each interval is mapped to one condition string.
 */
package cn.syvenia.tacz.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public final class VersionConverter {
    private VersionConverter() {}

    /**
     * Splits only at a comma that has ] or ) before it and [ or ( after it. For example,
     * "[1,2),[3,4]" becomes "[1,2)" and "[3,4]".
     */
    private static final Pattern SPLIT = Pattern.compile("(?<=[\\])]),\\s*(?=[\\[(])");
    /**
     * Group 1 is the opening bracket, 2 the lower bound, 3 the comma if there is one, 4 the upper
     * bound, and 5 the closing bracket.
     */
    private static final Pattern INTERVAL = Pattern.compile("([\\[(])\\s*([^,]*?)\\s*(?:(,)\\s*([^,]*?))?\\s*([\\])])");

    public static List<String> toList(String range) {
        var out = new ArrayList<String>();
        for (var part : SPLIT.split(range.trim())) {
            part = part.trim();

            var m = INTERVAL.matcher(part);
            // A part with no brackets counts as a minimum. For example, "1.0" gives ">=1.0".
            if (!m.matches())
                out.add(">=" + part);
            else {
                var lo = m.group(2);
                var hi = m.group(4);

                // With no comma, group 4 is null, so only lo is used.
                if (m.group(3) == null) {
                    // Single version without a comma
                    if (m.group(1).equals("[") && m.group(5).equals("]")) {
                        // [x] pins exactly one version
                        out.add(">=" + lo + " <=" + lo);
                    } else {
                        // A single version that is not inside [ ], such as "(1.0)", is passed on
                        // bare as "1.0".
                        out.add(lo);
                    }
                } else {
                    var conds = new ArrayList<String>();
                    // Empty bounds are left out. For example, "[1.0,2.0)" gives ">=1.0 <2.0", and
                    // "(,3)" gives "<3".
                    if (!lo.isEmpty()) conds.add((m.group(1).equals("[") ? ">=" : ">") + lo);
                    if (!hi.isEmpty()) conds.add((m.group(5).equals("]") ? "<=" : "<") + hi);
                    // With both bounds empty, as in "(,)", the result is "*".
                    out.add(conds.isEmpty() ? "*" : String.join(" ", conds));
                }
            }
        }
        return out;
    }

    public static String toString(String range) {
        return String.join(" ", toList(range));
    }
}
