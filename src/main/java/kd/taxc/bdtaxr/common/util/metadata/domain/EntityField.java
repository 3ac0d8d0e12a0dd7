/*
 * The metadata of one form field: its name, its type (Decimal, Integer, Date, Text, ...) and, for
 * numbers, its scale.
 */
package kd.taxc.bdtaxr.common.util.metadata.domain;

public class EntityField {

    private String fieldName;
    private String fieldType;
    private Integer scale;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
}
