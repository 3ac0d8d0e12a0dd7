/*
 * Adjusts the income and deduction report template after its data is loaded. It locks the four fee
 * columns of the srjjcb_gzxjsd_count row in the static sheets. It also normalizes the displayed
 * text of any gwjtfy cell, in the static sheets and in every dynamic row block, so that 0 or 0.0
 * reads 0.00. All changes are made in place on the passed template, which is returned.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl;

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

/**
 * 个人所得税总合所得申报
 */
public class GrsdsZhsdSrjjcbDeclareReportTemplateServiceImpl implements DeclareReportTemplateService {
    @Override
    public TemplatePageVo parseTemplatePageByCurrentData(TemplatePageVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, EntityField> typeMap, Map<String, String> showData) {
        // 锁定count行的特定列，并确保gwjtfy显示为0.00
        Set<String> countLockKeys = new HashSet<>(8);
        // Exact keys formed as count row key#column, for example
        // srjjcb_gzxjsd_count#srjjcb_gwjtfy. Cells in other rows that have the same column are not
        // locked.
        countLockKeys.add(SRJJCB_GZXJSD_COUNT + "#srjjcb_gwjtfy");
        countLockKeys.add(SRJJCB_GZXJSD_COUNT + "#srjjcb_txfy");
        countLockKeys.add(SRJJCB_GZXJSD_COUNT + "#srjjcb_lsbafy");
        countLockKeys.add(SRJJCB_GZXJSD_COUNT + "#srjjcb_xzfjjcfy");

        if (template.getCurrentSheets() != null) {
            for (kd.taxc.bdtaxr.common.refactor.template.domain.Sheet sheet : template.getCurrentSheets()) {
                if (sheet.getRowList() != null) {
                    for (List<Cell> row : sheet.getRowList()) {
                        if (row != null) {
                            for (Cell cell : row) {
                                if (cell.getCellKey() != null) {
                                    // 锁定所有费用明细count行的四个key（gwjtfy, txfy, lsbafy, xzfjjcfy）
                                    if (countLockKeys.contains(cell.getCellKey())) {
                                        if (cell.getStyle() == null) {
                                            // A style is created when absent so that the lock flag
                                            // can be set.
                                            cell.setStyle(new kd.taxc.bdtaxr.common.refactor.template.domain.Style());
                                        }
                                        cell.getStyle().setLocked(true);
                                    }

                                    // 确保gwjtfy的显示值为0.00，而不是0或0.0
                                    if (cell.getCellKey().contains("gwjtfy") &&
                                            ("0".equals(cell.getText()) || "0.0".equals(cell.getText()))) {
                                        // Matches any key containing gwjtfy, and only the exact
                                        // texts 0 and 0.0. Values such as 0.000 or an empty text
                                        // stay unchanged.
                                        cell.setText("0.00");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 处理动态行中的费用明细数据
        if (template.getCurrentDynamicRow() != null) {
            // Every dynamic block is visited, whatever its key. This pass only rewrites text and
            // never changes lock state.
            for (List<List<Cell>> dynRows : template.getCurrentDynamicRow().values()) {
                if (dynRows != null) {
                    for (List<Cell> row : dynRows) {
                        if (row != null) {
                            for (Cell cell : row) {
                                // 确保gwjtfy的显示值为0.00，而不是0或0.0
                                if (cell.getCellKey() != null
                                        && cell.getCellKey().contains("gwjtfy") &&
                                        ("0".equals(cell.getText()) || "0.0".equals(cell.getText()))) {
                                    cell.setText("0.00");
                                }
                            }
                        }
                    }
                }
            }
        }

        return template;
    }
    /**
     * As a compile-time constant it is inlined where used, so placing it after the method does not
     * affect initialization order.
     */
    private static final String SRJJCB_GZXJSD_COUNT = "srjjcb_gzxjsd_count";

}
