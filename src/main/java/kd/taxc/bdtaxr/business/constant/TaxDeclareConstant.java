/*
 * Constants of tax declaration forms.
 */
package kd.taxc.bdtaxr.business.constant;

public class TaxDeclareConstant {

    /**
     * Field types whose values are numbers.
     */
    public static final String[] NUMBER_TYPES = {"Decimal", "Integer"};
}
