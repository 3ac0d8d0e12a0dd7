/*
 * Tests the dynamic row operations of ChangeDataServiceImpl on both the template and the data. On
 * the template side, rows of cells under dynamic row number t#2 are copied or removed and
 * renumbered, so their keys, texts and formula keys follow the row. On the data side, each row is
 * one map in the DynamicRowModel's row list, mirrored in a flat currentMap of all cell values.
 * Deleting a row shifts the later rows, and any pending updates, up by one. The helpers build
 * every key as t#row#field with the fields a and b.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public class ChangeDataDynamicRowTest {

    private final ChangeDataServiceImpl service = new ChangeDataServiceImpl();

    /**
     * Key, text and formula key are all set to the key, so a renumbering that misses any of the
     * three fails the assertions.
     */
    private static Cell cell(String key) {
        Cell cell = new Cell();
        cell.setCellKey(key);
        cell.setText(key);
        cell.setSheetId("0");
        cell.setDynRowCell(true);
        cell.setFormulaVo(new FormulaVo(key, ""));
        return cell;
    }

    /**
     * One row of cells a and b for each row number given, every cell in sheet 0.
     */
    private static List<List<Cell>> templateRows(int... rowNos) {
        List<List<Cell>> rows = new ArrayList<>();
        for (int rowNo : rowNos) {
            rows.add(Arrays.asList(cell("t#" + rowNo + "#a"), cell("t#" + rowNo + "#b")));
        }
        return rows;
    }

    /**
     * A template whose t#2 holds only row 2, with an empty cell map for sheet 0 so the test can
     * see which keys adding a row registers. Both outer maps are HashMaps because singletonMap
     * alone cannot be changed by the service.
     */
    private static TemplateVo template() {
        TemplateVo template = new TemplateVo();
        template.setDynamicRow(new HashMap<>(Collections.singletonMap("t#2", templateRows(2))));
        template.setSheetCellMap(new HashMap<>(Collections.singletonMap("0", new HashMap<>())));
        return template;
    }

    private static Map<String, String> row(int rowNo, String a, String b) {
        Map<String, String> row = new HashMap<>();
        row.put("t#" + rowNo + "#a", a);
        row.put("t#" + rowNo + "#b", b);
        return row;
    }

    /** Dynamic row t#2, starting at row 2, with the given data rows, which are put in currentMap too. */
    @SafeVarargs
    private static DeclareResponseModel response(Map<String, String> currentMap, Map<String, String>... rows) {
        DynamicRowModel dynRow = new DynamicRowModel();
        dynRow.setDynRowNo("t#2");
        dynRow.setStartRow(2);
        // Copied into an ArrayList because adding data rows appends to this list, and a list from
        // Arrays.asList cannot grow.
        dynRow.setRowList(new ArrayList<>(Arrays.asList(rows)));
        Arrays.stream(rows).forEach(currentMap::putAll);
        DeclareResponseModel response = new DeclareResponseModel();
        response.setDynRowList(Collections.singletonList(dynRow));
        return response;
    }

    /**
     * One entered cell in the shape the add calls take: a map with cellKey and value.
     */
    private static Map<String, Object> value(String cellKey, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("cellKey", cellKey);
        map.put("value", value);
        return map;
    }

    @Test
    public void addTemplateRowsCopyTheFirstRowUnderTheNextNumbers() {
        TemplateVo template = template();
        DynamicRowModel dynRow = new DynamicRowModel();
        dynRow.setDynRowNo("t#2");
        dynRow.setStartRow(2);

        // The new row is numbered after the last one, 2 + 1 = 3, and its cells are copied from the
        // first row.
        service.addTemplateRow(template, dynRow);
        List<List<Cell>> rows = template.getDynamicRow().get("t#2");
        assertEquals(2, rows.size());
        Cell added = rows.get(1).get(0);
        // The copy's key, text and formula key all move to row 3.
        assertEquals(Arrays.asList("t#3#a", "t#3#a", "t#3#a"), Arrays.asList(added.getCellKey(), added.getText(), added.getFormulaVo().getFormulaKey()));
        // The new key is also registered in the cell map of the cell's sheet, 0.
        assertTrue(template.getSheetCellMap().get("0").containsKey("t#3#a"));
        // The source row's formula key is still t#2#a, so the copy did not change the FormulaVo of
        // the row it was copied from.
        assertEquals("t#2#a", rows.get(0).get(0).getFormulaVo().getFormulaKey());

        TemplateVo batch = template();
        // Adding two rows at once after row 2 gives rows 3 and 4.
        service.batchAddTemplateRow(batch, dynRow, 2);
        rows = batch.getDynamicRow().get("t#2");
        assertEquals(Arrays.asList("t#2#b", "t#3#b", "t#4#b"), Arrays.asList(rows.get(0).get(1).getFormulaVo().getFormulaKey(),
                rows.get(1).get(1).getCellKey(), rows.get(2).get(1).getCellKey()));
    }

    @Test
    public void deleteTemplateRowRenumbersTheRowsAfterIt() {
        Map<String, List<List<Cell>>> dynamicRowMap = new HashMap<>();
        dynamicRowMap.put("t#2", templateRows(2, 3, 4));

        // Row 3 of rows 2, 3 and 4 is removed, found by one of its cell keys.
        List<List<Cell>> rows = service.deleteTemplateRow(dynamicRowMap, "t#2", "t#3#a").get("t#2");

        assertEquals(2, rows.size());
        assertEquals("t#2#a", rows.get(0).get(0).getCellKey());
        // The former row 4 becomes row 3, with its key, text and formula key all renumbered.
        Cell moved = rows.get(1).get(1);
        assertEquals(Arrays.asList("t#3#b", "t#3#b", "t#3#b"), Arrays.asList(moved.getCellKey(), moved.getText(), moved.getFormulaVo().getFormulaKey()));
    }

    @Test
    public void addDataRowsAppendRowMapsAndWriteTheCells() {
        Map<String, String> currentMap = new HashMap<>();
        DeclareResponseModel response = response(currentMap, row(2, "1", "2"));

        // The entered row becomes a new map at the end of the row list holding only the entered
        // cells, and its values go into currentMap too.
        service.addDataRow(response, currentMap, Collections.singletonList(value("t#3#a", "5")), "t#3#a");
        List<Map<String, String>> rowList = response.getDynRowList().get(0).getRowList();
        assertEquals(Collections.singletonMap("t#3#a", "5"), rowList.get(1));
        assertEquals("5", currentMap.get("t#3#a"));

        // Each inner list is one new row; two added to the two already there give four.
        service.batchAddDataRow(response, currentMap, Arrays.asList(Collections.singletonList(value("t#4#a", "6")),
                Collections.singletonList(value("t#5#a", "7"))), "t#4#a");
        assertEquals(4, rowList.size());
        assertEquals("7", currentMap.get("t#5#a"));
    }

    @Test
    public void deleteDataRowShiftsTheLaterRowsUp() {
        Map<String, String> currentMap = new HashMap<>();
        DeclareResponseModel response = response(currentMap, row(2, "1", "2"), row(3, "3", "4"), row(4, "5", "6"));
        // The cells of the deleted row, each given as a map naming its key.
        List<Map<String, String>> deleted = Arrays.asList(Collections.singletonMap("cellKey", "t#3#a"), Collections.singletonMap("cellKey", "t#3#b"));

        service.deleteDataRow(response, currentMap, 2, "t#3#a", deleted);

        // Row 4's values 5 and 6 move to row 3, and currentMap no longer holds any row 4 key.
        assertEquals(Arrays.asList(row(2, "1", "2"), row(3, "5", "6")), response.getDynRowList().get(0).getRowList());
        Map<String, String> expected = row(2, "1", "2");
        expected.putAll(row(3, "5", "6"));
        assertEquals(expected, currentMap);

        Map<String, String> updateMap = new HashMap<>(Collections.singletonMap("t#4#a", "5"));
        // response rebuilds the three rows and puts them back into currentMap; with an update map,
        // the pending update of row 4 is renamed to row 3 as well.
        service.deleteDataRow(response(currentMap, row(2, "1", "2"), row(3, "3", "4"), row(4, "5", "6")), currentMap, 2, "t#3#a", deleted, updateMap);
        assertEquals(Collections.singletonMap("t#3#a", "5"), updateMap);
    }

    @Test
    public void deleteDataRowWithCellsMovesTheUpdatesOfTheLaterRowsUp() {
        Map<String, String> currentMap = new HashMap<>();
        DeclareResponseModel response = response(currentMap, row(2, "1", "2"), row(3, "3", "4"), row(4, "5", "6"));
        Map<String, String> updateMap = new HashMap<>(Collections.singletonMap("t#4#a", "5"));

        // Same shift as deleteDataRow, but the deleted row is given as its template cells rather
        // than as maps of keys.
        service.deleteDataRowWithCells(response, currentMap, 2, "t#3#a", Arrays.asList(cell("t#3#a"), cell("t#3#b")), updateMap);

        assertEquals(Collections.singletonMap("t#3#a", "5"), updateMap);
        // Row 4's b value 6 now sits under t#3#b, and no t#4 key is left.
        assertEquals("6", currentMap.get("t#3#b"));
        assertFalse(currentMap.containsKey("t#4#a"));
    }
}
