/*
 * Holds the cell formulas for one table, with keys that carry a literal rowindex segment between
 * the table and field names. Each constant pairs that target key with an expression built from
 * {Q[...]} cell reads and {CP[...]} service calls. getRelays extracts the Q-type keys one formula
 * reads. getLinkKeys inverts them across all constants into a map from each formula key to the
 * formulas that read it. Constants are declared so every formula follows the ones it reads, and
 * that order carries into the dependant lists.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public enum ZhsdFormulaEnum {

    /**
     * Applies only to the two listed sdxm ids: sr 3000 gives 800, sr 10000 gives 10000 * 0.2 =
     * 2000, and every other sdxm gives 0.
     */
    zhsdsbb_kj_fy("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_fy", "if({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]} == 2152190005123113986 || {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]} == 2152190005123113987, if({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sr]} <= 4000,800, {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sr]}*0.2),0)"),
    /**
     * Fixed 5000 for one sdxm id and 0 for all others; ljkcfy adds this result to its CP amount.
     */
    zhsdsbb_kj_jcfy("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jcfy", "if({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]} == 2152190005123113984,5000,0)"),
    zhsdsbb_kj_ljsre("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljsre", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljsre)]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sr]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_fy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_mfsr]}"),
    zhsdsbb_kj_ljkcfy("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljkcfy", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljkcfy)]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jcfy]}"),
    zhsdsbb_kj_ljzxkc("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljzxkc", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljzxkc)]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jbylbxf]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jbylbxfy]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sybxf]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zfgjj]}"),
    zhsdsbb_kj_ljqtkc("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljqtkc", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljqtkc)]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_nj]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_syjkbx]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_syylbx]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ccyz]} + {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_yxkcdsf]}"),
    /**
     * Adds two CP service results for the row's xm and sdxm values, the first requested with
     * srjjcb_zykcdjze and the second with zhsdsbb_kj_zykcdjze.
     */
    zhsdsbb_kj_zykcdjze("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zykcdjze", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]},srjjcb_zykcdjze)]}+{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]},zhsdsbb_kj_zykcdjze)]}"),
    /**
     * Three nested if branches compare sdxm and sfjmgr as quoted strings. Each matching branch
     * multiplies a net amount by jajsbl and then subtracts zykcdjze, and anything unmatched yields
     * 0.
     */
    zhsdsbb_kj_ynssde("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ynssde", "if('{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]}' ==  '2152190005123113984'  && '{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sfjmgr]}' == '1'  ,  ( {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljsre]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljkcfy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljzxkc]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_znjy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sylr]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zfdklx]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zfzj]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jxjy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ssyxyyrzh]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljgrylj]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljqtkc]} )  * {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jajsbl]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zykcdjze]} ,  if( '{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]}' ==  '2152190005123113984'  && '{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sfjmgr]}' == '0'  , {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ljsre]} * {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jajsbl]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zykcdjze]} ,  if( '{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]}' == '2152190005123113985'  || '{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]}' == '2152190005123113986'  || '{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_gg_sdxm]}' == '2152190005123113987' ,  ( {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sr]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_fy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_mfsr]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_nj]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_syjkbx]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_syylbx]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_yxkcdsf]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_qt]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_gwjtfy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_txfy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_lsbafy]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_xzfjjcfy]} )  * {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jajsbl]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_zykcdjze]} ,0 )   ))"),
    /**
     * Example: ynssde 10000, slykl 0.1 and sskcs 210 give 790.
     */
    zhsdsbb_kj_ynse("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ynse", "{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ynssde]} * {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_slykl]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_sskcs]}"),
    /**
     * Example: ynse 790, jmse 90 and yjse 300 give 400; a negative result is not clamped by this
     * expression.
     */
    zhsdsbb_kj_ybtse("zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ybtse", "{Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_ynse]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_jmse]} - {Q[zhsdsbb_kj_1#rowindex#zhsdsbb_kj_yjse]}"),

    ;
    /**
     * Includes the rowindex segment, so relays collected from the formulas must carry the same
     * segment for getLinkKeys' exact string match to link them.
     */
    private String key;
    private String formula;

    ZhsdFormulaEnum(String key, String formula) {
        this.key = key;
        this.formula = formula;
    }

    public String getKey() {
        return key;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * 解析公式中引用的Q类型key
     */
    public Set<String> getRelays() {
        // Linked set removes duplicate reads and keeps the order in which references first appear
        // in the formula.
        Set<String> set = new LinkedHashSet<>(16);
        // Empty formulas or formulas without any {Q[ token return the empty set without calling
        // the parser.
        if (StringUtil.isNotEmpty(formula) && formula.contains("{Q[")) {
            List<String> list = ParseUtils.parseformula(formula);

            for (String cellformula : list) {
                Map<String, String> map = ParseUtils.parseFormulaZKH(cellformula);
                // Only Q-typed tokens are treated as cell dependencies; CP calls and other types
                // are ignored.
                if ("Q".equals(ParseUtils.getType(map))) {
                    String value = ParseUtils.getValue(map);
                    set.add(value);
                }
            }
        }
        return set;
    }

    /**
     * 获取数据变化影响key：每个key对应引用了它的公式key
     */
    public static Map<String, List<String>> getLinkKeys() {
        Map<String, List<String>> result = new LinkedHashMap<>(16);
        // Collected completely before the inversion loop, because each constant's dependants are
        // found by scanning every constant's relay set.
        Map<String, Set<String>> map = new LinkedHashMap<>(16);
        for (ZhsdFormulaEnum formulaEnum : values()) {
            map.put(formulaEnum.getKey(), formulaEnum.getRelays());
        }
        // Outer loop fixes the referenced formula and the inner scan finds the readers, giving
        // time proportional to the number of constants squared.
        for (ZhsdFormulaEnum anEnum : values()) {
            map.forEach((key, value) -> {
                // Skips self-matches. Only constant keys become result keys, so input-only cells
                // such as sr are never reported.
                if (!key.equals(anEnum.getKey()) && value.contains(anEnum.getKey())) {
                    // The list is created on first match and reused afterwards, so a key with no
                    // readers never appears. If getValue returns the bracketed key, ynssde maps to
                    // the single-element list holding the ynse key.
                    List<String> orDefault = result.getOrDefault(anEnum.getKey(), new ArrayList<>());
                    orDefault.add(key);
                    result.put(anEnum.getKey(), orDefault);
                }
            });
        }
        // Returned map follows declaration order both in its keys and in each dependant list.
        return result;
    }
}
