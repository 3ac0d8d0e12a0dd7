/*
 * One cell of a report template, keyed as entity#row#field. A copy, made by the copy constructor
 * or clone, shares no changeable part with its original: its style and formula are copied too.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaVo;

public class Cell {

    /**
     * Dynamic row cells use entity#row#field, while count row cells such as
     * zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy carry no row number.
     */
    private String cellKey;
    private String text;
    /**
     * May be null; a copy of a cell without a style also has none.
     */
    private Style style;
    private String sheetId;
    /**
     * Marks a cell that belongs to a dynamic row, as opposed to a fixed sheet cell.
     */
    private boolean dynRowCell;
    private boolean disablefrontop;
    private FormulaVo formulaVo;

    public Cell() {
    }

    /**
     * Strings and flags are assigned directly, since they cannot be changed. The style is rebuilt
     * as a new Style carrying only the locked flag, and the formula as a new FormulaVo from its
     * key and value.
     */
    public Cell(Cell cell) {
        this.cellKey = cell.cellKey;
        this.text = cell.text;
        if (cell.style != null) {
            this.style = new Style();
            this.style.setLocked(cell.style.isLocked());
        }
        this.sheetId = cell.sheetId;
        this.dynRowCell = cell.dynRowCell;
        this.disablefrontop = cell.disablefrontop;
        if (cell.formulaVo != null) {
            this.formulaVo = new FormulaVo(cell.formulaVo.getFormulaKey(), cell.formulaVo.getFormulaValue());
        }
    }

    /**
     * Builds the copy with the copy constructor instead of super.clone, so no Cloneable or
     * CloneNotSupportedException is involved, and the return type narrows to Cell.
     */
    @Override
    public Cell clone() {
        return new Cell(this);
    }

    public String getCellKey() {
        return cellKey;
    }

    public void setCellKey(String cellKey) {
        this.cellKey = cellKey;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public boolean isDynRowCell() {
        return dynRowCell;
    }

    public void setDynRowCell(boolean dynRowCell) {
        this.dynRowCell = dynRowCell;
    }

    public boolean isDisablefrontop() {
        return disablefrontop;
    }

    public void setDisablefrontop(boolean disablefrontop) {
        this.disablefrontop = disablefrontop;
    }

    public FormulaVo getFormulaVo() {
        return formulaVo;
    }

    /**
     * Stores the given FormulaVo itself; only copies made afterwards get their own FormulaVo.
     */
    public void setFormulaVo(FormulaVo formulaVo) {
        this.formulaVo = formulaVo;
    }
}
