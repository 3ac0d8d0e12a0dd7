/*
 * A report template: the rows of cells of each dynamic row, by dynamic row number, and the cell
 * keys of each sheet, by sheet id.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;

public class TemplateVo {

    private Map<String, List<List<Cell>>> dynamicRow;
    private Map<String, Map<String, String>> sheetCellMap;

    public Map<String, List<List<Cell>>> getDynamicRow() {
        return dynamicRow;
    }

    public void setDynamicRow(Map<String, List<List<Cell>>> dynamicRow) {
        this.dynamicRow = dynamicRow;
    }

    public Map<String, Map<String, String>> getSheetCellMap() {
        return sheetCellMap;
    }

    public void setSheetCellMap(Map<String, Map<String, String>> sheetCellMap) {
        this.sheetCellMap = sheetCellMap;
    }
}
