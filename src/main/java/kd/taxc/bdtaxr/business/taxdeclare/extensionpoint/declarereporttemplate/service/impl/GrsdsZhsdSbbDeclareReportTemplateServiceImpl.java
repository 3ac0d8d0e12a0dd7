/*
 * Adjusts the individual income tax report template after its data is loaded, deciding which cells
 * the user may edit. First, for each dynamic row of the zhsdsbb_kj_1#1 block, it reads that row's
 * sdxm value from showData and locks the EditableEnum columns whose sets do not admit that value.
 * It then unlocks the four fee detail columns in every row of that block. Finally it locks the
 * four fee columns of the count row in the static sheets and rewrites a gwjtfy text of 0.0 as
 * 0.00. All changes are made in place on the passed template, which is also returned.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.DeclareReportTemplateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplatePageVo;

public class GrsdsZhsdSbbDeclareReportTemplateServiceImpl implements DeclareReportTemplateService {
    /**
     * 根据数据设置模板可编辑区域
     */
    @Override
    public TemplatePageVo parseTemplatePageByCurrentData(TemplatePageVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, EntityField> typeMap, Map<String, String> showData) {
        // Full cell keys to lock, built as block#rowIndex#column so they match cellKey exactly in
        // the second pass.
        Set<String> lockKeys = new HashSet(16);
        List<List<Cell>> rows = template.getCurrentDynamicRow().get("zhsdsbb_kj_1#1");
        if (rows != null) {
            for (List<Cell> row : rows) {
                if(row!=null && row.size()>0){
                    // Only the first cell is read, to learn the row index. A key like
                    // zhsdsbb_kj_1#3#x splits into three parts and gives index 3. Keys with any
                    // other number of parts, and first cells without a style, leave that row
                    // unlocked by this rule.
                    Cell cell = row.get(0);
                    String cellKey = cell.getCellKey();
                    if(cellKey!=null && cell.getStyle()!=null){
                        String[] split = cellKey.split("#");
                        if(split.length == 3){
                            String rowIndex = split[1];
                            // A missing sdxm defaults to "0". That value is in none of the enum's
                            // sets, so every controlled column of such a row gets locked.
                            String sdxm = showData.getOrDefault("zhsdsbb_kj_1#"+rowIndex+"#zhsdsbb_gg_sdxm", "0");
                            for (EditableEnum editableEnum : EditableEnum.values()) {
                                // A column is editable when the set contains sdxm and isReverse is
                                // false, or when the set lacks sdxm and isReverse is true. Every
                                // constant passes false, so a column stays editable only for its
                                // listed values. For example, sdxm 2152190521777482752 keeps
                                // zhsdsbb_kj_ccyz editable but locks zhsdsbb_kj_fy and the other
                                // columns in that row.
                                boolean isEditable = editableEnum.sdxmset.contains(sdxm) && !editableEnum.isReverse || !editableEnum.sdxmset.contains(sdxm) && editableEnum.isReverse;
                                if(!isEditable){
                                    // controlcolumn already starts with #, so row 3 with
                                    // REDUCE_FEE adds zhsdsbb_kj_1#3#zhsdsbb_kj_fy.
                                    lockKeys.add("zhsdsbb_kj_1"+"#"+rowIndex+editableEnum.getControlcolumn());
                                }
                            }
                        }
                    }
                }
            }
        }
        if(!lockKeys.isEmpty()){
            // rows is non-null here because lockKeys only gains entries inside the rows != null
            // branch. Cells without a style are skipped here, not given one.
            for (List<Cell> row : rows) {
                for (Cell cell : row) {
                    if(cell.getCellKey()!=null && lockKeys.contains(cell.getCellKey()) && cell.getStyle()!=null){
                        cell.getStyle().setLocked(true);
                    }
                }
            }
        }

        // 设置费用明细区域动态行的可编辑性
        // gwjtfy, txfy, lsbafy, xzfjjcfy 这四个key在费用明细区域可编辑
        Set<String> detailFeeSuffixes = new HashSet<>(8);
        // These are suffix matches, so they apply to every row index of the block. None of them
        // equals an enum column, so they never overlap the lock keys above.
        detailFeeSuffixes.add("#zhsdsbb_kj_gwjtfy");
        detailFeeSuffixes.add("#zhsdsbb_kj_txfy");
        detailFeeSuffixes.add("#zhsdsbb_kj_lsbafy");
        detailFeeSuffixes.add("#zhsdsbb_kj_xzfjjcfy");

        // 遍历当前动态行数据，将费用明细区域中需要保留的单元格解锁
        if (rows != null) {
            // Runs after the locking pass and sets locked to false unconditionally, so it
            // overrides any lock the template itself put on these fee cells.
            for (List<Cell> row : rows) {
                if (row != null) {
                    for (Cell cell : row) {
                        if (cell.getCellKey() != null) {
                            for (String suffix : detailFeeSuffixes) {
                                if (cell.getCellKey().endsWith(suffix)) {
                                    // 确保单元格可编辑
                                    if (cell.getStyle() == null) {
                                        // A style is created when absent because the lock flag
                                        // lives on the style.
                                        cell.setStyle(new kd.taxc.bdtaxr.common.refactor.template.domain.Style());
                                    }
                                    cell.getStyle().setLocked(false);
                                    // One matching suffix is enough, so the remaining suffixes are
                                    // not tested.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // 锁定费用明细统计区域（count行）的特定列，并处理显示和锁定状态
        Set<String> countLockKeys = new HashSet<>(8);
        // Exact keys without a row index: they address the count row in the static sheets, not the
        // dynamic block.
        countLockKeys.add("zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy");
        countLockKeys.add("zhsdsbb_kj_count#zhsdsbb_kj_txfy");
        countLockKeys.add("zhsdsbb_kj_count#zhsdsbb_kj_lsbafy");
        countLockKeys.add("zhsdsbb_kj_count#zhsdsbb_kj_xzfjjcfy");

        if (template.getCurrentSheets() != null) {
            for (kd.taxc.bdtaxr.common.refactor.template.domain.Sheet sheet : template.getCurrentSheets()) {
                if (sheet.getRowList() != null) {
                    for (List<Cell> row : sheet.getRowList()) {
                        if (row != null) {
                            for (Cell cell : row) {
                                if (cell.getCellKey() != null) {
                                    // 锁定所有费用明细count行的四个key（gwjtfy, txfy, lsbafy, xzfjjcfy），防止用户修改
                                    if (countLockKeys.contains(cell.getCellKey())) {
                                        if (cell.getStyle() == null) {
                                            cell.setStyle(new kd.taxc.bdtaxr.common.refactor.template.domain.Style());
                                        }
                                        cell.getStyle().setLocked(true);
                                    }
                                    // 确保gwjtfy的显示值为0.00，而不是0.0
                                    if (cell.getCellKey().contains("gwjtfy") &&
                                        "0.0".equals(cell.getText())) {
                                        // Applies to any cell whose key contains gwjtfy, not just
                                        // the count row, and only to the exact text 0.0. A text of
                                        // 0 is left as is.
                                        cell.setText("0.00");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return template;
    }

    enum EditableEnum{
        /**
         * Each constant pairs a set of sdxm values with the column suffix it controls and a flag
         * that inverts the match. The logic uses only these fields, never the constant names.
         */
        REDUCE_FEE(Sets.newHashSet("2152190005123113986","2152190005123113987"),"#zhsdsbb_kj_fy",Boolean.FALSE),
        zhsdsbb_kj_jbylbxf(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_jbylbxf",Boolean.FALSE),
        zhsdsbb_kj_jbylbxfy(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_jbylbxfy",Boolean.FALSE),
        zhsdsbb_kj_sybxf(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_sybxf",Boolean.FALSE),
        zhsdsbb_kj_zfgjj(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_zfgjj",Boolean.FALSE),
        zhsdsbb_kj_nj(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_nj",Boolean.FALSE),
        zhsdsbb_kj_jcfy(Sets.newHashSet("2152190005123113984","2152190521777482753"),"#zhsdsbb_kj_jcfy",Boolean.FALSE),
        zhsdsbb_kj_ccyz(Sets.newHashSet("2152190521777482752"),"#zhsdsbb_kj_ccyz",Boolean.FALSE),
        zhsdsbb_kj_yxkcdsf(Sets.newHashSet("2152190005123113986","2152190005123113987"),"#zhsdsbb_kj_yxkcdsf",Boolean.FALSE),
        zhsdsbb_kj_ljsre(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_ljsre",Boolean.FALSE),
        zhsdsbb_kj_ljkcfy(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_ljkcfy",Boolean.FALSE),
        zhsdsbb_kj_ljzxkc(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_ljzxkc",Boolean.FALSE),
        zhsdsbb_kj_znjy(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_znjy",Boolean.FALSE),
        zhsdsbb_kj_jxjy(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_jxjy",Boolean.FALSE),
        zhsdsbb_kj_zfdklx(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_zfdklx",Boolean.FALSE),
        zhsdsbb_kj_zfzj(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_zfzj",Boolean.FALSE),
        zhsdsbb_kj_sylr(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_sylr",Boolean.FALSE),
        zhsdsbb_kj_ssyxyyrzh(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_ssyxyyrzh",Boolean.FALSE),
        zhsdsbb_kj_ljgrylj(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_ljgrylj",Boolean.FALSE),
        zhsdsbb_kj_ljqtkc(Sets.newHashSet("2152190005123113984"),"#zhsdsbb_kj_ljqtkc",Boolean.FALSE);

        private Set<String> sdxmset;
        private String controlcolumn;
        /**
         * The TRUE default is always replaced by the constructor argument.
         */
        private Boolean isReverse = Boolean.TRUE;

        EditableEnum(Set<String> sdxmset,String controlcolumn,Boolean isReverse){
            this.sdxmset = sdxmset;
            this.controlcolumn = controlcolumn;
            this.isReverse = isReverse;
        }

        public Set<String> getSdxmset() {
            return sdxmset;
        }

        public String getControlcolumn() {
            return controlcolumn;
        }

        public Boolean getIsReverse() {
            return isReverse;
        }
    }
}
