/*
 * Converts cell values between their stored form and their display form by the field's type.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Locale;

import kd.taxc.bdtaxr.business.constant.TaxDeclareConstant;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

import org.apache.commons.lang3.math.NumberUtils;

public class TemplateUtils {

    private static final String DATE_TYPE = "Date";
    private static final int DATE_LENGTH = "yyyy-MM-dd".length();

    /**
     * Stored form of a number: plain, at the field's scale rounded half up (1234.5 at scale 2 gives
     * 1234.50), or without trailing zeros when no scale is known (2000.0 gives 2000). Text that is
     * not a number is returned unchanged.
     */
    public static String dataFormatPreSave(String value, EntityField field) {
        if (!NumberUtils.isParsable(value)) {
            return value;
        }
        BigDecimal number = new BigDecimal(value);
        if (field == null || field.getScale() == null) {
            return number.stripTrailingZeros().toPlainString();
        }
        return number.setScale(field.getScale(), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Display form: a number of a numeric field with thousands separators at the field's scale
     * (1234.5 at scale 2 gives 1,234.50), a date field as yyyy-MM-dd, anything else unchanged.
     */
    public static String dataFormat(String value, EntityField field) {
        if (field == null) {
            return value;
        }
        if (Arrays.asList(TaxDeclareConstant.NUMBER_TYPES).contains(field.getFieldType()) && NumberUtils.isParsable(value)) {
            BigDecimal number = new BigDecimal(value);
            int scale = field.getScale() == null ? Math.max(number.scale(), 0) : field.getScale();
            return String.format(Locale.ROOT, "%,." + scale + "f", number);
        }
        if (DATE_TYPE.equals(field.getFieldType()) && value != null && value.length() > DATE_LENGTH) {
            // A stored yyyy-MM-dd HH:mm:ss keeps its date part.
            return value.substring(0, DATE_LENGTH);
        }
        return value;
    }
}
