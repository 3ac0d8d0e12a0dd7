/*
 * Holds the cell formulas for one table. Each enum constant pairs a target cell key with an
 * expression that reads other cells through {Q[...]} references and fetches carried-over amounts
 * through {CP[...]} service calls. getRelays pulls out the Q-type cell keys a single formula
 * reads. getLinkKeys inverts those sets across all constants, so a changed cell can be mapped to
 * the formulas that read it. Each constant is declared after the formulas whose results it reads,
 * and that declaration order is the order getLinkKeys reports dependants in.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public enum ZhsdSbbFormulaEnum {

    /**
     * Yields 800 when sr is at most 4000 and a fifth of sr above that, but only for the two listed
     * sdxm ids; sr 3000 gives 800, sr 10000 gives 2000, and any other sdxm gives 0.
     */
    zhsdsbb_kj_fy("zhsdsbb_kj_1#zhsdsbb_kj_fy", "if({Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]} == 2152190005123113986 || {Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]} == 2152190005123113987, if({Q[zhsdsbb_kj_1#zhsdsbb_kj_sr]} <= 4000,800, {Q[zhsdsbb_kj_1#zhsdsbb_kj_sr]}*0.2),0)"),
    zhsdsbb_kj_jcfy("zhsdsbb_kj_1#zhsdsbb_kj_jcfy", "if({Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]} == 2152190005123113984,5000,0)"),
    zhsdsbb_kj_ljsre("zhsdsbb_kj_1#zhsdsbb_kj_ljsre", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljsre)]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_sr]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_fy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_mfsr]}"),
    zhsdsbb_kj_ljkcfy("zhsdsbb_kj_1#zhsdsbb_kj_ljkcfy", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljkcfy)]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_jcfy]}"),
    zhsdsbb_kj_ljzxkc("zhsdsbb_kj_1#zhsdsbb_kj_ljzxkc", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljzxkc)]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_jbylbxf]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_jbylbxfy]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_sybxf]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_zfgjj]}"),
    zhsdsbb_kj_ljqtkc("zhsdsbb_kj_1#zhsdsbb_kj_ljqtkc", "{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]},zhsdsbb_kj_ljqtkc)]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_nj]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_syjkbx]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_syylbx]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_ccyz]} + {Q[zhsdsbb_kj_1#zhsdsbb_kj_yxkcdsf]}"),
    /**
     * getLinkKeys skips self-matches, so even if this own-key term were collected, the formula
     * would never be listed as its own dependant.
     */
    zhsdsbb_kj_zykcdjze("zhsdsbb_kj_1#zhsdsbb_kj_zykcdjze", "{P[zhsdsbb_kj_1#zhsdsbb_kj_zykcdjze]}+{CP[kd.taxc.tiit.business.zhsd.sbb.declaremodel.LjSreCpFormulaService({Q[zhsdsbb_kj_1#zhsdsbb_gg_xm]},{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]},zhsdsbb_kj_zykcdjze)]}"),
    /**
     * Picks one of three branches by comparing sdxm and sfjmgr as quoted strings. The first two
     * branches need the same sdxm id and differ on sfjmgr '1' versus '0'. The third covers three
     * other ids, and every other combination yields 0.
     */
    zhsdsbb_kj_ynssde("zhsdsbb_kj_1#zhsdsbb_kj_ynssde", "if('{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]}' ==  '2152190005123113984'  && '{Q[zhsdsbb_kj_1#zhsdsbb_gg_sfjmgr]}' == '1'  ,  ( {Q[zhsdsbb_kj_1#zhsdsbb_kj_ljsre]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_ljkcfy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_ljzxkc]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_znjy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_sylr]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_zfdklx]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_zfzj]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_jxjy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_ssyxyyrzh]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_ljgrylj]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_ljqtkc]} )  * {Q[zhsdsbb_kj_1#zhsdsbb_kj_jajsbl]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_zykcdjze]} ,  if( '{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]}' ==  '2152190005123113984'  && '{Q[zhsdsbb_kj_1#zhsdsbb_gg_sfjmgr]}' == '0'  , {Q[zhsdsbb_kj_1#zhsdsbb_kj_ljsre]} * {Q[zhsdsbb_kj_1#zhsdsbb_kj_jajsbl]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_zykcdjze]} ,  if( '{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]}' == '2152190005123113985'  || '{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]}' == '2152190005123113986'  || '{Q[zhsdsbb_kj_1#zhsdsbb_gg_sdxm]}' == '2152190005123113987' ,  ( {Q[zhsdsbb_kj_1#zhsdsbb_kj_sr]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_fy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_mfsr]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_nj]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_syjkbx]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_syylbx]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_yxkcdsf]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_qt]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_gwjtfy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_txfy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_lsbafy]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_xzfjjcfy]} )  * {Q[zhsdsbb_kj_1#zhsdsbb_kj_jajsbl]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_zykcdjze]} ,0 )   ))"),
    /**
     * Example: ynssde 10000, slykl 0.1 and sskcs 210 give 10000 * 0.1 - 210 = 790.
     */
    zhsdsbb_kj_ynse("zhsdsbb_kj_1#zhsdsbb_kj_ynse", "{Q[zhsdsbb_kj_1#zhsdsbb_kj_ynssde]} * {Q[zhsdsbb_kj_1#zhsdsbb_kj_slykl]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_sskcs]}"),
    zhsdsbb_kj_ybtse("zhsdsbb_kj_1#zhsdsbb_kj_ybtse", "{Q[zhsdsbb_kj_1#zhsdsbb_kj_ynse]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_jmse]} - {Q[zhsdsbb_kj_1#zhsdsbb_kj_yjse]}"),

    ;
    /**
     * Full cell key, in the same form the Q references use, so getLinkKeys can match it against
     * other formulas' relays by plain string equality.
     */
    private String key;
    private String formula;

    ZhsdSbbFormulaEnum(String key, String formula) {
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
        // The linked set drops repeated references, such as the many sdxm reads in ynssde, and
        // keeps first-appearance order.
        Set<String> set = new LinkedHashSet<>(16);
        // A formula with no Q reference skips parsing entirely and returns the empty set.
        if (StringUtil.isNotEmpty(formula) && formula.contains("{Q[")) {
            List<String> list = ParseUtils.parseformula(formula);

            for (String cellformula : list) {
                Map<String, String> map = ParseUtils.parseFormulaZKH(cellformula);
                // Only Q-type tokens count as cell dependencies; CP and other token types are
                // passed over.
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
        // Maps each formula key to the keys it reads, built completely before the inversion loop
        // so every constant's relays are available.
        Map<String, Set<String>> map = new LinkedHashMap<>(16);
        for (ZhsdSbbFormulaEnum formulaEnum : values()) {
            map.put(formulaEnum.getKey(), formulaEnum.getRelays());
        }
        for (ZhsdSbbFormulaEnum anEnum : values()) {
            map.forEach((key, value) -> {
                // Self-references are excluded. Result keys come only from constants, so plain
                // input cells such as sr never get an entry even though many formulas read them.
                if (!key.equals(anEnum.getKey()) && value.contains(anEnum.getKey())) {
                    // A list is created on the first match and put back each time, so keys with no
                    // dependants stay absent rather than mapping to an empty list. If getValue
                    // returns the bracketed key, fy ends with the ljsre and ynssde keys, in
                    // declaration order.
                    List<String> orDefault = result.getOrDefault(anEnum.getKey(), new ArrayList<>());
                    orDefault.add(key);
                    result.put(anEnum.getKey(), orDefault);
                }
            });
        }
        return result;
    }
}
