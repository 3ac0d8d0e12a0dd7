/*
 * Tests changeData of ChangeDataServiceImpl, which takes an edited cell's new value and key and
 * returns the formula results that change. The cases cover chains of formulas run in dependency
 * order whatever their order in the request, the formulas of the two zhsd enums with their
 * comparisons of item ids, and a dynamic row formula run for the edited data row and rounded to
 * its field's scale. A last case drops results whose entity#field the metadata map lacks. Each
 * call also writes its results into the currentMap it is given.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.impl.ZhsdSbbFormulaEnum;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.impl.ZhsdFormulaEnum;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class ChangeDataRecalculateTest {

    private final ChangeDataServiceImpl service = new ChangeDataServiceImpl();

    /**
     * A request that holds only the given formulas, in the order given.
     */
    private static DeclareRequestModel request(FormulaVo... formulas) {
        DeclareRequestModel request = new DeclareRequestModel();
        request.setFormulas(formulas);
        return request;
    }

    /**
     * Builds a map from alternating key and value arguments.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void editRecomputesTheFormulasThatReadTheCellEachAfterWhatItReads() {
        Map<String, String> currentMap = map("t#1#b", "4");
        DeclareRequestModel request = request(new FormulaVo("t#1#d", "{Q[t#1#c]} + 1"), new FormulaVo("t#1#c", "{Q[t#1#a]} * {Q[t#1#b]}"));

        // The new value 3 goes into t#1#a; c = 3 * 4 = 12 is computed before d = 12 + 1 = 13,
        // although d is listed first.
        Map<String, String> result = service.changeData(new DeclareResponseModel(), request, "3", null, currentMap, null, "t#1#a");

        // The result holds only the formula cells, not the edited cell itself.
        assertEquals(map("t#1#c", "12", "t#1#d", "13"), result);
        assertEquals("12", currentMap.get("t#1#c"));
        assertEquals("13", currentMap.get("t#1#d"));
    }

    @Test
    public void enumFormulasCompareSdxmIdsExactlyAndLeaveServiceCallsOut() {
        String row = "zhsdsbb_kj_1#rowindex#";
        DeclareRequestModel request = request(Arrays.stream(ZhsdFormulaEnum.values())
                .map(formula -> new FormulaVo(formula.getKey(), formula.getFormula())).toArray(FormulaVo[]::new));
        Map<String, String> currentMap = map(row + "zhsdsbb_gg_sdxm", "2152190005123113986");

        // With this item id and an income of 10000, the fee is expected to be 2000.
        Map<String, String> result = service.changeData(new DeclareResponseModel(), request, "10000", null, currentMap, null, row + "zhsdsbb_kj_sr");
        assertEquals("2000", result.get(row + "zhsdsbb_kj_fy"));
        // As the test's name says, a formula that calls a service is left out of the result.
        assertFalse(result.containsKey(row + "zhsdsbb_kj_ljsre"));

        // This id differs from the first only by 2 in its last digits, yet the fee drops to 0, so
        // the ids are told apart exactly.
        currentMap.put(row + "zhsdsbb_gg_sdxm", "2152190005123113984");
        result = service.changeData(new DeclareResponseModel(), request, "10000", null, currentMap, null, row + "zhsdsbb_kj_sr");
        assertEquals("0", result.get(row + "zhsdsbb_kj_fy"));

        // Keys of the sbb enum have no row segment, only entity#field.
        DeclareRequestModel sbbRequest = request(Arrays.stream(ZhsdSbbFormulaEnum.values())
                .map(formula -> new FormulaVo(formula.getKey(), formula.getFormula())).toArray(FormulaVo[]::new));
        Map<String, String> sbbMap = map("zhsdsbb_kj_1#zhsdsbb_gg_sdxm", "2152190005123113987");
        result = service.changeData(new DeclareResponseModel(), sbbRequest, "10000", null, sbbMap, null, "zhsdsbb_kj_1#zhsdsbb_kj_sr");
        assertEquals("2000", result.get("zhsdsbb_kj_1#zhsdsbb_kj_fy"));
    }

    @Test
    public void dynamicRowAndStaticCellFormulasRunForTheEditedRowAtTheFieldScale() {
        // Dynamic row t#1 starting at row 1, with data rows 1 and 2.
        DynamicRowModel dynRow = new DynamicRowModel();
        dynRow.setDynRowNo("t#1");
        dynRow.setStartRow(1);
        dynRow.setRowList(Arrays.asList(map("t#1#a", "1"), map("t#2#a", "2")));
        DeclareResponseModel response = new DeclareResponseModel();
        response.setDynRowList(Collections.singletonList(dynRow));
        EntityField decimal = new EntityField();
        decimal.setFieldType("Decimal");
        decimal.setScale(2);
        // The first formula stands for every data row; the last is a static cell that reads row 2
        // and the parameter taxrate.
        DeclareRequestModel request = request(new FormulaVo("t#1#c", "{Q[t#1#a]} * {Q[t#1#b]}"), new FormulaVo("t#9#c", "{Q[t#2#a]}"),
                new FormulaVo("s#1#tax", "{Q[t#2#a]} * {P[taxrate]}"));
        // Parameters named by {P[key]} are read from the request's business map.
        request.setBusinessMap(map("taxrate", "0.1333"));
        Map<String, EntityField> metaDataMap = new HashMap<>();
        metaDataMap.put("t#c", decimal);
        metaDataMap.put("s#tax", decimal);
        request.setMetaDataMap(metaDataMap);
        response.setMetaDataMap(metaDataMap);

        // The edit sets t#2#a to 3, so t#2#c = 3 * 5 = 15, held as 15.00 at scale 2.
        Map<String, String> result = service.changeData(response, request, "3", null, map("t#1#b", "4", "t#2#b", "5"), null, "t#2#a");

        // Row 1 does not read the edited cell; row 9 is computed but does not exist. The static
        // cell's 0.3999 is held at its field's scale too.
        assertEquals(map("t#2#c", "15.00", "s#1#tax", "0.40"), result);
    }

    @Test
    public void resultsOutsideTheMetadataAreDroppedAndNoCellGivesNull() {
        DeclareRequestModel request = request(new FormulaVo("t#1#c", "{Q[t#1#a]} + 1"), new FormulaVo("t#1#d", "{Q[t#1#c]} + 1"));
        // The metadata knows only t#c, so t#1#d is left out of both the result and currentMap,
        // although it reads t#1#c.
        request.setMetaDataMap(Collections.singletonMap("t#c", new EntityField()));
        Map<String, String> currentMap = new HashMap<>();

        // t#1#c = 1 + 1 = 2.
        assertEquals(map("t#1#c", "2"), service.changeData(new DeclareResponseModel(), request, "1", null, currentMap, null, "t#1#a"));
        assertFalse(currentMap.containsKey("t#1#d"));
        // With no edited cell key the call returns null, not an empty map.
        assertNull(service.changeData(new DeclareResponseModel(), request, "1", null, currentMap, null, (String[]) null));
    }
}
