/*
 * Form-side services of the declaration form.
 */
package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.service.DeclareService;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class TaxDeclarePluginService {

    /**
     * Drops from resultData the keys whose entity#field the metadata map lacks, when it holds any,
     * and the keys of dynamic rows that do not exist.
     */
    public static void removeInvalidKey(Map<String, EntityField> metaDataMap, List<DynamicRowModel> dynRowList, DeclareService declareService, Map<String, String> resultData) {
        resultData.keySet().removeIf(key -> {
            String[] ary = key.split("#");
            if (metaDataMap != null && !metaDataMap.isEmpty() && !metaDataMap.containsKey(ary[0] + "#" + ary[ary.length - 1])) {
                return true;
            }
            DynamicRowModel dynRow = DynamicRowService.matchDyn(dynRowList, key);
            return dynRow != null && !declareService.isRowExist(dynRow, key);
        });
    }
}
