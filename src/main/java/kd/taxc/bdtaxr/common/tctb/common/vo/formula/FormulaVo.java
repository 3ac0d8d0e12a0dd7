/*
 * One cell formula: the key of the cell it fills and its expression, which reads cells through
 * {Q[key]} and parameters through {P[key]} references.
 */
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

public class FormulaVo {

    private String formulaKey;
    private String formulaValue;

    public FormulaVo(String formulaKey, String formulaValue) {
        this.formulaKey = formulaKey;
        this.formulaValue = formulaValue;
    }

    public String getFormulaKey() {
        return formulaKey;
    }

    public void setFormulaKey(String formulaKey) {
        this.formulaKey = formulaKey;
    }

    public String getFormulaValue() {
        return formulaValue;
    }
}
