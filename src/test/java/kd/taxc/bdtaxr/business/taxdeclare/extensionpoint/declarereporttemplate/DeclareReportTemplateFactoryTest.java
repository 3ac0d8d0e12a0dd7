/*
 * Tests the template handlers that DeclareReportTemplateFactory.createHandler returns for a report
 * type id. parseTemplatePageByCurrentData is expected to lock or unlock cells of the shown page,
 * in its static sheet and in its dynamic rows, from the current data, and to show zero fee totals
 * with two decimals. Each template is built with one sheet and one dynamic row number, and after
 * the call only each cell's lock flag and text are checked.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;
import kd.taxc.bdtaxr.common.refactor.template.domain.Style;
import kd.taxc.bdtaxr.common.vo.TemplatePageVo;

public class DeclareReportTemplateFactoryTest {

    /**
     * The kj fields that the sbb handler is expected to lock on a row with no item id in the data,
     * as row 2 is built below.
     */
    private static final String[] CONTROLLED_COLUMNS = {"fy", "jbylbxf", "jbylbxfy", "sybxf", "zfgjj", "nj", "jcfy", "ccyz",
            "yxkcdsf", "ljsre", "ljkcfy", "ljzxkc", "znjy", "jxjy", "zfdklx", "zfzj", "sylr", "ssyxyyrzh", "ljgrylj", "ljqtkc"};

    /**
     * A cell with the given key, text and lock flag; the handlers set the flag on this Style.
     */
    private static Cell cell(String key, String text, boolean locked) {
        Cell cell = new Cell();
        cell.setCellKey(key);
        cell.setText(text);
        Style style = new Style();
        style.setLocked(locked);
        cell.setStyle(style);
        return cell;
    }

    /**
     * A page with one sheet of the given rows and one dynamic row number mapped to its rows of
     * cells.
     */
    private static TemplatePageVo template(List<List<Cell>> sheetRows, String dynRowNo, List<List<Cell>> dynRows) {
        Sheet sheet = new Sheet();
        sheet.setRowList(sheetRows);
        TemplatePageVo template = new TemplatePageVo();
        template.setCurrentSheets(Collections.singletonList(sheet));
        Map<String, List<List<Cell>>> dynamicRow = new HashMap<>();
        dynamicRow.put(dynRowNo, dynRows);
        template.setCurrentDynamicRow(dynamicRow);
        return template;
    }

    @Test
    public void zhsdSbbLocksColumnsBySdxmAndUnlocksFeeDetails() {
        // Row 1 gets an item id in the data; its gwjtfy starts locked so the test can see it
        // unlocked.
        List<Cell> row1 = Arrays.asList(cell("zhsdsbb_kj_1#1#zhsdsbb_gg_xm", "", false),
                cell("zhsdsbb_kj_1#1#zhsdsbb_kj_ccyz", "", false), cell("zhsdsbb_kj_1#1#zhsdsbb_kj_fy", "", false),
                cell("zhsdsbb_kj_1#1#zhsdsbb_kj_gwjtfy", "", true));
        List<Cell> row2 = new ArrayList<>();
        for (String column : CONTROLLED_COLUMNS) {
            row2.add(cell("zhsdsbb_kj_1#2#zhsdsbb_kj_" + column, "", false));
        }
        Cell txfyCount = cell("zhsdsbb_kj_count#zhsdsbb_kj_txfy", "", false);
        Cell gwjtfyCount = cell("zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy", "0.0", false);
        TemplatePageVo template = template(Collections.singletonList(Arrays.asList(txfyCount, gwjtfyCount)),
                "zhsdsbb_kj_1#1", Arrays.asList(row1, row2));
        // Only row 1 has an item id; row 2 has none.
        Map<String, String> showData = Collections.singletonMap("zhsdsbb_kj_1#1#zhsdsbb_gg_sdxm", "2152190521777482752");

        DeclareReportTemplateFactory.createHandler("iit_zhsd_sbb").parseTemplatePageByCurrentData(template, null, null, new HashMap<>(), showData);

        // For this item id, ccyz stays editable and fy is locked.
        assertFalse(row1.get(1).getStyle().isLocked());
        assertTrue(row1.get(2).getStyle().isLocked());
        // The fee detail gwjtfy is unlocked, although it started locked.
        assertFalse(row1.get(3).getStyle().isLocked());
        // Every controlled column of row 2 is locked; the cell key serves as the failure message.
        row2.forEach(cell -> assertTrue(cell.getCellKey(), cell.getStyle().isLocked()));
        // The count row's txfy total is locked, and its gwjtfy total of 0.0 is shown as 0.00.
        assertTrue(txfyCount.getStyle().isLocked());
        assertEquals("0.00", gwjtfyCount.getText());
    }

    @Test
    public void zhsdSrjjcbLocksTheCountRowAndShowsZeroFeesWithTwoDecimals() {
        // Only the count row's lsbafy is expected locked; the same field under entity
        // srjjcb_gzxjsd_1 stays editable.
        Cell lsbafyCount = cell("srjjcb_gzxjsd_count#srjjcb_lsbafy", "", false);
        Cell lsbafyOther = cell("srjjcb_gzxjsd_1#srjjcb_lsbafy", "", false);
        Cell gwjtfyZero = cell("srjjcb_gzxjsd_count#srjjcb_gwjtfy", "0", false);
        Cell gwjtfyDynamic = cell("srjjcb_mx#1#srjjcb_gwjtfy", "0.0", false);
        // A zero already at three decimals keeps all three, so a zero is widened to two places but
        // never cut back to two.
        Cell gwjtfyThreeDecimals = cell("srjjcb_mx#2#srjjcb_gwjtfy", "0.000", false);
        TemplatePageVo template = template(Arrays.asList(Arrays.asList(lsbafyCount, gwjtfyZero), Collections.singletonList(lsbafyOther)),
                "srjjcb_mx#1", Arrays.asList(Collections.singletonList(gwjtfyDynamic), Collections.singletonList(gwjtfyThreeDecimals)));

        DeclareReportTemplateFactory.createHandler("iit_zhsd_srjjcb").parseTemplatePageByCurrentData(template, null, null, new HashMap<>(), new HashMap<>());

        assertTrue(lsbafyCount.getStyle().isLocked());
        assertFalse(lsbafyOther.getStyle().isLocked());
        assertEquals("0.00", gwjtfyZero.getText());
        assertEquals("0.00", gwjtfyDynamic.getText());
        assertEquals("0.000", gwjtfyThreeDecimals.getText());
    }

    @Test
    public void unknownTypeIdGivesNoHandler() {
        // An unknown id gives null, not a default handler, so a caller has to check the result.
        assertNull(DeclareReportTemplateFactory.createHandler("no_such_report"));
    }
}
