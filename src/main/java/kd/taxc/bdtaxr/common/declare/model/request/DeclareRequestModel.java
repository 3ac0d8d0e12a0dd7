/*
 * What a declaration form asks with: its business parameters, its formulas and its metadata
 * fields, keyed entity#field.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class DeclareRequestModel {

    /**
     * Starts as an empty map, so getBusinessMap returns null only after setBusinessMap(null).
     */
    private Map<String, String> businessMap = new HashMap<>(16);
    private FormulaVo[] formulas;
    /**
     * Keyed entity#field; it stays null until set, and getEntityFieldsByMetadata then returns an
     * empty map.
     */
    private Map<String, EntityField> metaDataMap;

    public Map<String, String> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, String> businessMap) {
        this.businessMap = businessMap;
    }

    public FormulaVo[] getFormulas() {
        return formulas;
    }

    /**
     * Keeps the given array itself, so later changes to its elements are seen through getFormulas.
     */
    public void setFormulas(FormulaVo[] formulas) {
        this.formulas = formulas;
    }

    public Map<String, EntityField> getMetaDataMap() {
        return metaDataMap;
    }

    public void setMetaDataMap(Map<String, EntityField> metaDataMap) {
        this.metaDataMap = metaDataMap;
    }
}
