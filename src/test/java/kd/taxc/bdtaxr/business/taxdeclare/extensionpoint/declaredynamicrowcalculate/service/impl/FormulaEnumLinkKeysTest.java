/*
 * Checks the dependency data of the two zhsd formula enums. getLinkKeys maps a formula's key to
 * the keys of the formulas that read it, in enum order, and getRelays lists the cells a formula
 * reads, in the order they appear. Keys of the sbb enum are entity#field, while the other enum
 * keeps a rowindex segment between the two.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.impl.ZhsdFormulaEnum;

public class FormulaEnumLinkKeysTest {

    /**
     * Shared prefixes, so that each expected key names only its field.
     */
    private static final String SBB = "zhsdsbb_kj_1#zhsdsbb_";
    private static final String ZHSD = "zhsdsbb_kj_1#rowindex#zhsdsbb_";

    @Test
    public void sbbLinkKeysListTheFormulasThatReadAFormula() {
        Map<String, List<String>> linkKeys = ZhsdSbbFormulaEnum.getLinkKeys();

        assertEquals(Arrays.asList(SBB + "kj_ljsre", SBB + "kj_ynssde"), linkKeys.get(SBB + "kj_fy"));
        assertEquals(Arrays.asList(SBB + "kj_ljkcfy"), linkKeys.get(SBB + "kj_jcfy"));
        assertEquals(Arrays.asList(SBB + "kj_ynse"), linkKeys.get(SBB + "kj_ynssde"));
        assertEquals(Arrays.asList(SBB + "kj_ybtse"), linkKeys.get(SBB + "kj_ynse"));
        // kj_sr is read by kj_ljsre yet has no entry, and kj_ybtse has none either, so a missing
        // key means no list rather than an empty one.
        assertFalse(linkKeys.containsKey(SBB + "kj_sr"));
        assertFalse(linkKeys.containsKey(SBB + "kj_ybtse"));
    }

    @Test
    public void zhsdLinkKeysKeepTheRowIndexSegment() {
        Map<String, List<String>> linkKeys = ZhsdFormulaEnum.getLinkKeys();

        assertEquals(Arrays.asList(ZHSD + "kj_ljsre", ZHSD + "kj_ynssde"), linkKeys.get(ZHSD + "kj_fy"));
        assertEquals(Arrays.asList(ZHSD + "kj_ynse"), linkKeys.get(ZHSD + "kj_ynssde"));
    }

    @Test
    public void relaysAreTheCellReferencesInOrderWithoutParameters() {
        // Parameter references are not listed; the relays are copied into a list so their order
        // can be compared.
        assertEquals(Arrays.asList(SBB + "gg_xm", SBB + "gg_sdxm", SBB + "kj_sr", SBB + "kj_fy", SBB + "kj_mfsr"),
                new ArrayList<>(ZhsdSbbFormulaEnum.zhsdsbb_kj_ljsre.getRelays()));
        assertEquals(Arrays.asList(SBB + "gg_xm", SBB + "gg_sdxm"), new ArrayList<>(ZhsdSbbFormulaEnum.zhsdsbb_kj_zykcdjze.getRelays()));
    }
}
