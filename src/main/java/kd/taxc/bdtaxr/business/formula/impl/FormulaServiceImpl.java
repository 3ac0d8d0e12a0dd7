/*
 * The formula engine. A formula fills one cell from an expression in which {Q[key]} reads the data
 * map and {P[key]} the parameter map; a missing or blank value reads as 0. The formulas that read
 * an edited cell, directly or through other formulas, are computed, each after the formulas it
 * reads, and their results are written back into the data map. A formula in the start row of a
 * dynamic row is computed for every existing row of it. {CP[...]} calls name services outside this
 * code, so a formula holding one is left out. The substituted expression is evaluated by EvalEx in
 * exact decimals, and a number is held at its field's scale: the field of a dynamic row's cell from
 * the dynamic rows' types, any other from the form's metadata under entity#field.
 */
package kd.taxc.bdtaxr.business.formula.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.config.ExpressionConfiguration;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.parser.ParseException;

import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class FormulaServiceImpl implements FormulaService {

    private static final ExpressionConfiguration CONFIGURATION = ExpressionConfiguration.builder()
            .singleQuoteStringLiteralsAllowed(true).build();

    private static final String SPLIT_STRING = "#";

    @Override
    public Map<String, String> cal(FormulaCalVo formulaCalVo) {
        // Expression of every formula by the key of its cell, and the key its field type is held
        // under: its own, or for a dynamic row the start row's.
        Map<String, String> expressions = new LinkedHashMap<>(16);
        Map<String, String> typeKeys = new HashMap<>(16);
        for (FormulaVo formula : formulaCalVo.getFormulas()) {
            String key = formula.getFormulaKey();
            String expression = formula.getFormulaValue();
            if (expression.contains("{CP[")) {
                continue;
            }
            DynamicRowModel dynRow = DynamicRowService.matchDyn(formulaCalVo.getDynRowList(), key);
            if (dynRow == null || !key.startsWith(dynRow.getDynRowNo() + SPLIT_STRING)) {
                expressions.put(key, expression);
                typeKeys.put(key, key);
                continue;
            }
            String entityPrefix = key.split(SPLIT_STRING)[0] + SPLIT_STRING;
            int rows = dynRow.getRowList() == null ? 0 : dynRow.getRowList().size();
            for (int row = dynRow.getStartRow(); row < dynRow.getStartRow() + rows; row++) {
                final int rowNo = row;
                String rowKey = DynamicRowService.getNewKey(key, rowNo);
                expressions.put(rowKey, replaceReferences(expression, (type, refKey) -> "{" + type + "["
                        + (refKey.startsWith(entityPrefix) ? DynamicRowService.getNewKey(refKey, rowNo) : refKey) + "]}"));
                typeKeys.put(rowKey, key);
            }
        }
        Map<String, Set<String>> relays = new HashMap<>(expressions.size());
        expressions.forEach((key, expression) -> relays.put(key, getRelays(expression)));
        List<String> order = new ArrayList<>(expressions.size());
        Set<String> visited = new HashSet<>(expressions.size());
        for (String key : expressions.keySet()) {
            sortByRelays(key, relays, visited, order);
        }

        Map<String, String> dataMap = formulaCalVo.getDataMap();
        Map<String, Object> paramMap = formulaCalVo.getParamMap();
        Map<String, String> result = new HashMap<>(16);
        // A formula is computed when it reads a changed cell; its own cell then counts as changed
        // for the formulas after it.
        Set<String> changed = new HashSet<>(formulaCalVo.getCellKeyList());
        boolean all = changed.isEmpty();
        for (String key : order) {
            if (!all && Collections.disjoint(relays.get(key), changed)) {
                continue;
            }
            String text = replaceReferences(expressions.get(key),
                    (type, refKey) -> valueOf("P".equals(type) ? paramMap.get(refKey) : dataMap.get(refKey)));
            EntityField field = formulaCalVo.getMetaTypeMap().get(typeKeys.get(key));
            if (field == null && formulaCalVo.getMetadataMap() != null) {
                String[] ary = key.split(SPLIT_STRING);
                field = formulaCalVo.getMetadataMap().get(ary[0] + SPLIT_STRING + ary[ary.length - 1]);
            }
            String value = evaluate(key, text, field);
            dataMap.put(key, value);
            result.put(key, value);
            changed.add(key);
        }
        return result;
    }

    /**
     * Puts key in order after the formulas it reads.
     */
    private void sortByRelays(String key, Map<String, Set<String>> relays, Set<String> visited, List<String> order) {
        if (!visited.add(key)) {
            return;
        }
        for (String relay : relays.get(key)) {
            if (relays.containsKey(relay)) {
                sortByRelays(relay, relays, visited, order);
            }
        }
        order.add(key);
    }

    private Set<String> getRelays(String expression) {
        Set<String> keys = new LinkedHashSet<>(16);
        replaceReferences(expression, (type, refKey) -> {
            if ("Q".equals(type)) {
                keys.add(refKey);
            }
            return refKey;
        });
        return keys;
    }

    /**
     * Replaces every reference of the expression with what replacement gives for its type and key.
     */
    private static String replaceReferences(String expression, BiFunction<String, String, String> replacement) {
        String result = expression;
        for (String reference : ParseUtils.parseformula(expression)) {
            Map<String, String> map = ParseUtils.parseFormulaZKH(reference);
            result = result.replace(reference, replacement.apply(ParseUtils.getType(map), ParseUtils.getValue(map)));
        }
        return result;
    }

    private static String valueOf(Object value) {
        return value == null || StringUtil.isBlank(value.toString()) ? "0" : value.toString();
    }

    private static String evaluate(String key, String text, EntityField field) {
        try {
            EvaluationValue value = new Expression(text, CONFIGURATION).evaluate();
            return value.isNumberValue() ? TemplateUtils.dataFormatPreSave(value.getNumberValue().toPlainString(), field)
                    : value.getStringValue();
        } catch (EvaluationException | ParseException e) {
            throw new IllegalStateException("The formula of " + key + " cannot be evaluated: " + text, e);
        }
    }
}
