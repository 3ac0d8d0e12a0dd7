/*
 * One static sheet of a report template, as rows of cells.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

import java.util.List;

public class Sheet {

    private List<List<Cell>> rowList;

    public List<List<Cell>> getRowList() {
        return rowList;
    }

    public void setRowList(List<List<Cell>> rowList) {
        this.rowList = rowList;
    }
}
