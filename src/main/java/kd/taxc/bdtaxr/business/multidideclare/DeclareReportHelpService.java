/*
 * Helpers of the declaration report.
 */
package kd.taxc.bdtaxr.business.multidideclare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class DeclareReportHelpService {

    /**
     * The field types of the dynamic rows' cells: for every metadata field entity#field of a
     * dynamic row's entity, dynRowNo#field gives its EntityField (t#field with dynamic row t#1 gives
     * t#1#field).
     */
    public static Map<String, EntityField> getEntityFieldsByMetadata(DeclareRequestModel requestModel, List<DynamicRowModel> dynRowList) {
        Map<String, EntityField> typeMap = new HashMap<>(16);
        if (dynRowList == null || requestModel.getMetaDataMap() == null) {
            return typeMap;
        }
        for (DynamicRowModel dynRow : dynRowList) {
            String entity = dynRow.getDynRowNo().split("#")[0];
            requestModel.getMetaDataMap().forEach((key, field) -> {
                if (key.startsWith(entity + "#")) {
                    typeMap.put(dynRow.getDynRowNo() + key.substring(entity.length()), field);
                }
            });
        }
        return typeMap;
    }
}
