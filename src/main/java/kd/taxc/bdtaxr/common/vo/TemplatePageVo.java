/*
 * The template of one report page as shown: its static sheets and, per dynamic row number such as
 * zhsdsbb_kj_1#1, the rows of cells of that dynamic row.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;

public class TemplatePageVo {

    private Map<String, List<List<Cell>>> currentDynamicRow;
    private List<Sheet> currentSheets;

    public Map<String, List<List<Cell>>> getCurrentDynamicRow() {
        return currentDynamicRow;
    }

    public void setCurrentDynamicRow(Map<String, List<List<Cell>>> currentDynamicRow) {
        this.currentDynamicRow = currentDynamicRow;
    }

    public List<Sheet> getCurrentSheets() {
        return currentSheets;
    }

    public void setCurrentSheets(List<Sheet> currentSheets) {
        this.currentSheets = currentSheets;
    }
}
