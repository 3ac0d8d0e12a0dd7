/*
 * Calculates the formulas of a declaration form.
 */
package kd.taxc.bdtaxr.business.formula;

import java.util.Map;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;

public interface FormulaService {

    /**
     * Computes the formulas that the edited cells affect and gives the computed cells, by key.
     */
    Map<String, String> cal(FormulaCalVo formulaCalVo);
}
