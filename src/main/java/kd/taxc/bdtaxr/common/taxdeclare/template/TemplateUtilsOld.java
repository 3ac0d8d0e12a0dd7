/*
 * The older display formatting of cell values, kept for the forms that still use it.
 */
package kd.taxc.bdtaxr.common.taxdeclare.template;

import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class TemplateUtilsOld {

    public static String dataFormat(String value, EntityField field) {
        return TemplateUtils.dataFormat(value, field);
    }

    /**
     * Shows a number with thousands separators and two decimals whatever the field's type; other
     * text is returned unchanged.
     */
    public static String defaultDataFormat(String value, EntityField field) {
        EntityField twoDecimals = new EntityField();
        twoDecimals.setFieldType("Decimal");
        twoDecimals.setScale(2);
        return TemplateUtils.dataFormat(value, twoDecimals);
    }
}
