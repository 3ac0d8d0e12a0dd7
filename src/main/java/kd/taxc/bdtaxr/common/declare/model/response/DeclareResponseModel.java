/*
 * What a declaration form is answered with: its template id, its metadata fields, keyed
 * entity#field, and its dynamic rows with their data rows.
 */
package kd.taxc.bdtaxr.common.declare.model.response;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class DeclareResponseModel {

    private String templateId;
    private Map<String, EntityField> metaDataMap;
    private List<DynamicRowModel> dynRowList;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Map<String, EntityField> getMetaDataMap() {
        return metaDataMap;
    }

    public void setMetaDataMap(Map<String, EntityField> metaDataMap) {
        this.metaDataMap = metaDataMap;
    }

    public List<DynamicRowModel> getDynRowList() {
        return dynRowList;
    }

    public void setDynRowList(List<DynamicRowModel> dynRowList) {
        this.dynRowList = dynRowList;
    }
}
