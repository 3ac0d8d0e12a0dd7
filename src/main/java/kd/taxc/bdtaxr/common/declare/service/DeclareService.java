/*
 * Rules of the declaration form's data.
 */
package kd.taxc.bdtaxr.common.declare.service;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

import org.apache.commons.lang3.math.NumberUtils;

public class DeclareService {

    /**
     * Whether the row of cellKey (entity#row#field) is one of the dynamic row's existing rows, from
     * its start row to its start row plus its number of rows less one.
     */
    public boolean isRowExist(DynamicRowModel dynRow, String cellKey) {
        int rowNo = NumberUtils.toInt(cellKey.split("#")[1], -1);
        int rows = dynRow.getRowList() == null ? 0 : dynRow.getRowList().size();
        return rowNo >= dynRow.getStartRow() && rowNo < dynRow.getStartRow() + rows;
    }
}
