/*
 * Data handling of an editable declaration form: recalculation after an edit, stored and display
 * forms of values, and adding and deleting dynamic rows in the template and in the data.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public interface ChangeDataService {

    /**
     * The edited cell keys come last as varargs, so one call can name several cells or just one.
     */
    Map<String, String> changeData(DeclareResponseModel responseModel, DeclareRequestModel requestModel,
                                   String value, Map<String, String> changeCellMap,
                                   Map<String, String> currentMap, List<Map<String, Object>> listKeyValue,
                                   String... cellId);

    /**
     * typeMap is keyed the way DeclareReportHelpService.getEntityFieldsByMetadata builds it, with
     * dynamic row cells under dynRowNo#field.
     */
    String parasValue(String cellId, String value, List<DynamicRowModel> dynRowList, Map<String, EntityField> typeMap);

    Map<String, String> changeToShow(Map<String, String> srcMap, DeclareResponseModel responseModel, Map<String, EntityField> typeMap, String operation);

    /**
     * Takes the template rows keyed by dynamic row number, the number of the dynamic row, and a
     * cell key of the row to remove.
     */
    Map<String, List<List<Cell>>> deleteTemplateRow(Map<String, List<List<Cell>>> dynamicRowMap, String dynamicRowNo, String cellKey);

    /**
     * list holds one map per cell of the removed row, each with a cellKey entry; startRow is the
     * dynamic row's start row.
     */
    void deleteDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Map<String, String>> list);

    void deleteDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Map<String, String>> list, Map<String, String> updateMap);

    /**
     * Takes the removed row as Cell objects instead of cellKey maps, with the same updateMap as
     * the overload above.
     */
    void deleteDataRowWithCells(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Cell> cells, Map<String, String> updateMap);

    TemplateVo addTemplateRow(TemplateVo templateMap, DynamicRowModel dynamicRow);

    /**
     * The same as addTemplateRow, with addRowSize giving the number of rows to add.
     */
    TemplateVo batchAddTemplateRow(TemplateVo templateMap, DynamicRowModel dynamicRow, int addRowSize);

    /**
     * Each map in list holds a cellKey entry and a value entry; matchKey is a cell key of the new
     * row.
     */
    void addDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, List<Map<String, Object>> list, String matchKey);

    /**
     * rowList holds one such list of cellKey and value maps for each added row.
     */
    void batchAddDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, List<List<Map<String, Object>>> rowList, String matchKey);
}
