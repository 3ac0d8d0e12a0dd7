/*
 * Helpers for the keys of dynamic rows, whose cells are keyed entity#row#field.
 */
package kd.taxc.bdtaxr.common.refactor.template.dynamic;

import java.util.List;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public class DynamicRowService {

    private static final String SPLIT_STRING = "#";

    /**
     * Puts rowIndex in the row segment of cellKey: t#2#x with 5 gives t#5#x.
     */
    public static String getNewKey(String cellKey, int rowIndex) {
        int first = cellKey.indexOf(SPLIT_STRING);
        int second = cellKey.indexOf(SPLIT_STRING, first + 1);
        return cellKey.substring(0, first + 1) + rowIndex + cellKey.substring(second);
    }

    /**
     * The first dynamic row of key's entity, or null.
     */
    public static DynamicRowModel matchDyn(List<DynamicRowModel> dynRowList, String key) {
        if (dynRowList == null) {
            return null;
        }
        String entity = key.split(SPLIT_STRING)[0];
        return dynRowList.stream().filter(dynRow -> entity.equals(dynRow.getDynRowNo().split(SPLIT_STRING)[0]))
                .findFirst().orElse(null);
    }
}
