/*
 * Everything one formula calculation works on: the formulas, the data map they read and fill,
 * the parameters, the edited cell keys, the dynamic rows, the field types of their cells and the
 * form's metadata.
 */
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * A plain holder with no logic of its own: every getter returns the very object its setter stored,
 * not a copy, so a caller that writes into the map it gets from getDataMap changes the map that
 * was set.
 */
public class FormulaCalVo {

    private DeclareRequestModel requestModel;
    private Map<String, Object> paramMap;
    private Map<String, String> businessParam;
    /**
     * A dynamic row cell's key here has the form entity#row#field, whose row segment
     * DynamicRowService.getNewKey can rewrite, as in t#2#x with 5 giving t#5#x.
     */
    private List<String> cellKeyList;
    private String cellValue;
    private String templateId;
    private Map<String, EntityField> metadataMap;
    /**
     * Calculation inputs are read from this map and results are written back into it, so the map
     * that is set must accept puts.
     */
    private Map<String, String> dataMap;
    /**
     * DynamicRowService.matchDyn finds a key's row in this list by comparing the key's first
     * segment with the first segment of each dynRowNo. It returns null when the list is null, and
     * otherwise the first match, so of two dynamic rows of one entity only the earlier is ever
     * found.
     */
    private List<DynamicRowModel> dynRowList;
    private Map<String, EntityField> metaTypeMap;
    /**
     * The array is stored as given, so replacing an element after setFormulas is seen by every
     * later getFormulas.
     */
    private FormulaVo[] formulas;

    public void setRequestModel(DeclareRequestModel requestModel) {
        this.requestModel = requestModel;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public void setBusinessParam(Map<String, String> businessParam) {
        this.businessParam = businessParam;
    }

    public List<String> getCellKeyList() {
        return cellKeyList;
    }

    public void setCellKeyList(List<String> cellKeyList) {
        this.cellKeyList = cellKeyList;
    }

    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Map<String, EntityField> getMetadataMap() {
        return metadataMap;
    }

    public void setMetadataMap(Map<String, EntityField> metadataMap) {
        this.metadataMap = metadataMap;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    public List<DynamicRowModel> getDynRowList() {
        return dynRowList;
    }

    public void setDynRowList(List<DynamicRowModel> dynRowList) {
        this.dynRowList = dynRowList;
    }

    public Map<String, EntityField> getMetaTypeMap() {
        return metaTypeMap;
    }

    public void setMetaTypeMap(Map<String, EntityField> metaTypeMap) {
        this.metaTypeMap = metaTypeMap;
    }

    public FormulaVo[] getFormulas() {
        return formulas;
    }

    public void setFormulas(FormulaVo[] formulas) {
        this.formulas = formulas;
    }
}
