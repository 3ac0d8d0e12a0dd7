/*
 * The rule parameters handed to a formula calculation; a new model holds none.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

public class FormulaRequestModel {

    private Map<String, String> ruleParamMap = new HashMap<>(16);

    public Map<String, String> getRuleParamMap() {
        return ruleParamMap;
    }
}
