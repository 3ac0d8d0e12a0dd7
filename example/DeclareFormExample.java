/*
 * Runs each operation of this module once on a small income-tax declaration form built in memory, doing
 * the hosting platform's part (building the template, data and models) and printing the results.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.ChangeDataServiceImpl;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.impl.ZhsdSbbFormulaEnum;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.impl.ZhsdFormulaEnum;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.DeclareReportTemplateFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;
import kd.taxc.bdtaxr.common.refactor.template.domain.Style;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplatePageVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public class DeclareFormExample {

    /**
     * Keys are built by appending to this prefix: dynamic row ROW + "1" is zhsdsbb_kj_1#1, and
     * field sr of data row 2 is zhsdsbb_kj_1#2#zhsdsbb_kj_sr, whose part before the first # is the
     * entity zhsdsbb_kj_1.
     */
    private static final String ROW = "zhsdsbb_kj_1#";
    /**
     * The same seven fields make the template row cells and the metadata map, so every template
     * cell has a field type. Fields starting with zhsdsbb_gg become Text and the rest Decimal at
     * scale 2.
     */
    private static final List<String> FIELDS = Arrays.asList("zhsdsbb_gg_xm", "zhsdsbb_gg_sdxm", "zhsdsbb_kj_sr",
            "zhsdsbb_kj_fy", "zhsdsbb_kj_ynssde", "zhsdsbb_kj_ccyz", "zhsdsbb_kj_gwjtfy");

    /**
     * Builds the data, the template and the metadata, then calls the services in this order. The
     * data and template changes printed at the end go through the same rowList and dynamicRow
     * objects built first.
     */
    public static void main(String[] args) {
        // The data: two rows of the dynamic row zhsdsbb_kj_1#1.
        Map<String, String> currentMap = new HashMap<>();
        List<Map<String, String>> rowList = new ArrayList<>();
        // dataRow also copies each row into currentMap, so currentMap holds the flat values of
        // both rows by cell key.
        rowList.add(dataRow(currentMap, 1, "张三", "2152190005123113986", "3000"));
        rowList.add(dataRow(currentMap, 2, "李四", "2152190005123113987", "5000"));
        DynamicRowModel dynRow = new DynamicRowModel();
        dynRow.setDynRowNo(ROW + "1");
        // With start row 1 and two data rows, rows 1 and 2 count as existing, since
        // DeclareService.isRowExist accepts start row up to start row plus size less one.
        dynRow.setStartRow(1);
        dynRow.setRowList(rowList);
        DeclareResponseModel response = new DeclareResponseModel();
        // The list is wrapped in an ArrayList because Collections.singletonList gives a list that
        // cannot be changed.
        response.setDynRowList(new ArrayList<>(Collections.singletonList(dynRow)));

        // The template: the dynamic row's cells and a sheet with the count row.
        Map<String, List<List<Cell>>> dynamicRow = new HashMap<>();
        // The template rows are also kept in a changeable ArrayList, because this list is what
        // keysOf prints after the row additions and deletions below.
        dynamicRow.put(ROW + "1", new ArrayList<>(Arrays.asList(templateRow(1), templateRow(2))));
        Sheet sheet = new Sheet();
        // The count row's cells have keys of the form entity#field without a row number; gwjtfy
        // starts as 0.0 and txfy as empty.
        sheet.setRowList(Collections.singletonList(Arrays.asList(cell("zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy", "0.0"),
                cell("zhsdsbb_kj_count#zhsdsbb_kj_txfy", ""))));
        TemplatePageVo page = new TemplatePageVo();
        page.setCurrentDynamicRow(dynamicRow);
        page.setCurrentSheets(Collections.singletonList(sheet));

        // The metadata, the formulas (the platform puts the row in the formula's rowindex) and the type map.
        EntityField amount = new EntityField();
        amount.setFieldType("Decimal");
        amount.setScale(2);
        EntityField text = new EntityField();
        text.setFieldType("Text");
        // Keys take the entity#field form, for example zhsdsbb_kj_1#zhsdsbb_kj_sr. All Decimal
        // fields share one EntityField instance and all Text fields another; Collectors.toMap
        // would throw on a repeated field.
        Map<String, EntityField> metaDataMap = FIELDS.stream().collect(Collectors.toMap(f -> ROW + f, f -> f.startsWith("zhsdsbb_gg") ? text : amount));
        DeclareRequestModel request = new DeclareRequestModel();
        request.setMetaDataMap(metaDataMap);
        request.setFormulas(new FormulaVo[]{
                new FormulaVo(ROW + "1#zhsdsbb_kj_fy", ZhsdFormulaEnum.zhsdsbb_kj_fy.getFormula().replace("#rowindex#", "#1#")),
                new FormulaVo(ROW + "1#zhsdsbb_kj_ynssde", "{Q[zhsdsbb_kj_1#1#zhsdsbb_kj_sr]} - {Q[zhsdsbb_kj_1#1#zhsdsbb_kj_fy]}")});
        // For the entity zhsdsbb_kj_1, the metadata key zhsdsbb_kj_1#zhsdsbb_kj_sr becomes
        // zhsdsbb_kj_1#1#zhsdsbb_kj_sr, which is the dynamic row number followed by the field.
        Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFieldsByMetadata(request, response.getDynRowList());

        // Both report types get the same page, sheet and cell objects, and nothing is rebuilt
        // between the two runs.
        for (String typeId : Arrays.asList("iit_zhsd_sbb", "iit_zhsd_srjjcb")) {
            DeclareReportTemplateFactory.createHandler(typeId).parseTemplatePageByCurrentData(page, request, response, typeMap, currentMap);
            // The count row is copied, then the cells of every template row are appended, so one
            // list covers the count row and both dynamic rows.
            List<Cell> cells = new ArrayList<>(sheet.getRowList().get(0));
            dynamicRow.get(ROW + "1").forEach(cells::addAll);
            System.out.println(typeId + " locked: " + cells.stream().filter(c -> c.getStyle().isLocked()).map(Cell::getCellKey).collect(Collectors.toList()));
            System.out.println(typeId + " gwjtfy texts: " + cells.stream().filter(c -> c.getCellKey().contains("gwjtfy")).map(Cell::getText).collect(Collectors.toList()));
        }

        System.out.println("link keys: " + ZhsdSbbFormulaEnum.getLinkKeys());

        ChangeDataServiceImpl service = new ChangeDataServiceImpl();
        // currentMap gets the new value before the call. The edited key goes in as the varargs
        // cellId, and changeCellMap and listKeyValue are passed as null.
        currentMap.put(ROW + "2#zhsdsbb_kj_sr", "10000");
        System.out.println("changeData sr of row 2 to 10000: " + service.changeData(response, request, "10000", null, currentMap, null, ROW + "2#zhsdsbb_kj_sr"));
        System.out.println("parasValue 1,234.5: " + service.parasValue(ROW + "2#zhsdsbb_kj_sr", "1,234.5", response.getDynRowList(), typeMap));
        // A TreeMap puts the keys in sorted order, because the iteration order of the returned map
        // is unspecified.
        System.out.println("changeToShow read: " + new TreeMap<>(service.changeToShow(currentMap, response, typeMap, "read")));

        TemplateVo template = new TemplateVo();
        template.setDynamicRow(dynamicRow);
        // Sheet id "0" matches the sheetId that templateRow gives every dynamic row cell.
        template.setSheetCellMap(new HashMap<>(Collections.singletonMap("0", new HashMap<>())));
        service.addTemplateRow(template, dynRow);
        Map<String, Object> added = new HashMap<>();
        added.put("cellKey", ROW + "3#zhsdsbb_gg_xm");
        added.put("value", "王五");
        // The added value is keyed to row 3, the row after the two existing ones.
        service.addDataRow(response, currentMap, Collections.singletonList(added), ROW + "3#zhsdsbb_gg_xm");
        System.out.println("after adding row 3: template rows " + keysOf(dynamicRow) + ", data rows " + rowList);

        service.deleteTemplateRow(dynamicRow, ROW + "1", ROW + "2#zhsdsbb_gg_xm");
        // One map per field, each holding only the cellKey of that field in row 2.
        List<Map<String, String>> deleted = FIELDS.stream().map(f -> Collections.singletonMap("cellKey", ROW + "2#" + f)).collect(Collectors.toList());
        // Start row 1 is the same value given to dynRow.setStartRow above.
        service.deleteDataRow(response, currentMap, 1, ROW + "2#zhsdsbb_gg_xm", deleted);
        System.out.println("after deleting row 2: template rows " + keysOf(dynamicRow) + ", data rows " + rowList);
    }

    /**
     * Fills only four of the seven fields. A formula reading fy, ynssde or ccyz of these rows
     * finds no value, and FormulaServiceImpl reads a missing value as 0.
     */
    private static Map<String, String> dataRow(Map<String, String> currentMap, int rowNo, String xm, String sdxm, String sr) {
        Map<String, String> row = new HashMap<>();
        row.put(ROW + rowNo + "#zhsdsbb_gg_xm", xm);
        row.put(ROW + rowNo + "#zhsdsbb_gg_sdxm", sdxm);
        row.put(ROW + rowNo + "#zhsdsbb_kj_sr", sr);
        row.put(ROW + rowNo + "#zhsdsbb_kj_gwjtfy", "0");
        currentMap.putAll(row);
        return row;
    }

    /**
     * Makes one cell per field in FIELDS order. Only gwjtfy starts with text "0", and each cell is
     * marked as a dynamic row cell of sheet "0".
     */
    private static List<Cell> templateRow(int rowNo) {
        return FIELDS.stream().map(f -> {
            Cell cell = cell(ROW + rowNo + "#" + f, f.endsWith("gwjtfy") ? "0" : "");
            cell.setSheetId("0");
            cell.setDynRowCell(true);
            return cell;
        }).collect(Collectors.toList());
    }

    /**
     * Each cell gets its own Style, so a lock set on one cell's style does not reach another.
     */
    private static Cell cell(String key, String text) {
        Cell cell = new Cell();
        cell.setCellKey(key);
        cell.setText(text);
        cell.setStyle(new Style());
        return cell;
    }

    /**
     * Gives the first cell key of every template row, so zhsdsbb_kj_1#2#zhsdsbb_gg_xm shows row 2.
     * Every row must have at least one cell.
     */
    private static List<String> keysOf(Map<String, List<List<Cell>>> dynamicRow) {
        return dynamicRow.get(ROW + "1").stream().map(row -> row.get(0).getCellKey()).collect(Collectors.toList());
    }
}
