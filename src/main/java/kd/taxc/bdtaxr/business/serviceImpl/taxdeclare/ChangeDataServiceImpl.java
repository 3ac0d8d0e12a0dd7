/*
 * Backs an editable declaration form whose cells are keyed as entity#row#field strings, where some
 * entities are dynamic rows that can grow and shrink. Edits go through changeData, which merges
 * business parameters with the current cell map, runs the shared formula service and writes the
 * recalculated values back into the caller's map. parasValue and changeToShow convert a single
 * value to stored form and a whole map to display form, using each key's field type. The add and
 * delete methods keep two structures in step: the template's cell rows, and the response model's
 * row lists together with the current and update maps. On both sides the row segment of the keys
 * is renumbered so that row numbers stay contiguous from the dynamic row's start row.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.constant.TaxDeclareConstant;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.service.taxdeclare.ChangeDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.request.FormulaRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareService;
import kd.taxc.bdtaxr.common.helper.TaxcPrivacyHelper;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;

import org.apache.commons.lang3.math.NumberUtils;

/*
申报表数据处理.
 */
public class ChangeDataServiceImpl implements ChangeDataService {

    private static Log logger = LogFactory.getLog(ChangeDataServiceImpl.class);
    /**
     * One formula service instance is shared by every call and by every instance of this class.
     */
    private static FormulaService formulaService = new FormulaServiceImpl();

    public static final String EWBLXH = "ewblxh";

    /**
     * Separator between the entity, row and field segments of a cell key such as
     * tcvat_mvatpl_btax_fl#2#fl_value. Every split and renumbering below relies on the row number
     * being the second segment.
     */
    public static final String SPLIT_STRING = "#";

    /**
     * Recalculates formulas after one or more cells change and returns only what the formula
     * service produced. Those values are also merged into currentMap, so the caller's map is
     * changed in place. Passing no cellId array at all returns null, while an empty array still
     * runs a full calculation.
     */
    @Override
    public Map<String, String> changeData(DeclareResponseModel responseModel, DeclareRequestModel requestModel,
                               String value, Map<String, String> changeCellMap,
                               Map<String, String> currentMap, List<Map<String, Object>> listKeyValue,
                               String... cellId) {
        // 修改：计算后需要的数据
        if(cellId == null){
            return null;
        }
        final long time1 = System.currentTimeMillis();
        //包含关联公式计算完后的数据更新至映射表中及关联公式修改后需要保存的数据
        Map<String, String> resultData = new HashMap<>(currentMap.size());

        if (cellId != null) {
            FormulaRequestModel formulaRequestModel = new FormulaRequestModel();
            final long time2 = System.currentTimeMillis();
            Map<String, String> businessMap = requestModel.getBusinessMap();
            logger.info("logflag获取参数耗时:{}ms",System.currentTimeMillis() - time2);
            //组装参数
            Map<String, Object> paramMap =  new HashMap<>(currentMap.size());
            // Business values go in first, so a current cell value with the same key wins.
            paramMap.putAll(businessMap);
            paramMap.putAll(currentMap);
            FormulaCalVo formulaCalVo = new FormulaCalVo();
            formulaCalVo.setRequestModel(requestModel);
            formulaCalVo.setParamMap(paramMap);

            // The rule parameters come from a freshly built FormulaRequestModel, not from
            // requestModel.
            formulaCalVo.setBusinessParam(formulaRequestModel.getRuleParamMap());
            //传入的字段key
            List<String> cellKeyList =  new ArrayList<>(cellId.length);
            for (String id : cellId){
                cellKeyList.add(id);
            }
            formulaCalVo.setCellKeyList(cellKeyList);
            formulaCalVo.setCellValue(value);
            formulaCalVo.setTemplateId(responseModel.getTemplateId());
            formulaCalVo.setMetadataMap(responseModel.getMetaDataMap());
            List<DynamicRowModel> list = responseModel.getDynRowList();
            // The formula service sees this copy of currentMap overlaid with the new input, so
            // currentMap itself stays untouched until the result is merged back.
            Map<String, String> initDbMap = new HashMap<>(16);
            initDbMap.putAll(currentMap);
            // Explicit key/value pairs take precedence. Only when there are none is the single
            // value written under every passed cell id, and a null value leaves the data as it
            // was. Each pair needs non-null cellKey and value entries, because both are converted
            // with toString.
            if(listKeyValue != null){
                for (Map<String, Object> el : listKeyValue) {
                    initDbMap.put(el.get("cellKey").toString(), el.get("value").toString());
                }
            }else if(value != null){
                for (String id : cellId) {
                    initDbMap.put(id,value);
                }
            }

            formulaCalVo.setDataMap(initDbMap);

            formulaCalVo.setDynRowList(list);
            //动态行模板的字段类型映射关系
            Map<String,EntityField> typeMap = DeclareReportHelpService.getEntityFieldsByMetadata(requestModel, list);
            formulaCalVo.setMetaTypeMap(typeMap);
            final long time = System.currentTimeMillis();
            //传递公式副本
            formulaCalVo.setFormulas(requestModel.getFormulas().clone());
            resultData = formulaService.cal(formulaCalVo);
            // resultData is handed to removeInvalidKey before the merge, so any entry it drops
            // never reaches currentMap.
            TaxDeclarePluginService.removeInvalidKey(requestModel.getMetaDataMap(), list, new DeclareService(), resultData);
            logger.info("logflag计算时间:" + (System.currentTimeMillis() - time));
            // Because the merge is done here, a caller sees the recalculated cells in currentMap
            // even if it ignores the return value.
            currentMap.putAll(resultData);
        }
        logger.info("logflag changeData耗时:" + (System.currentTimeMillis() - time1));

        return resultData;
    }

    /**
     * Converts an entered value to its stored form. The field type comes from an exact key match
     * in typeMap or, for a dynamic-row cell, from the key of the same field in the dynamic row's
     * start row. For numeric types, thousands separators are stripped and a blank becomes 0 before
     * dataFormatPreSave runs. Example: 1,234.50 on a decimal field becomes 1234.50 and is then
     * formatted. Non-numeric or unknown fields are returned unchanged.
     */
    @Override
    public String parasValue(String cellId, String value, List<DynamicRowModel> dynRowList, Map<String, EntityField> typeMap) {
        // 解析数据：数值型字段删除千分位逗号，空值按0处理

        EntityField entityField = null;
        Iterator<Map.Entry<String, EntityField>> iterator = typeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, EntityField> entry = iterator.next();
            if (cellId.equals(entry.getKey())) {
                entityField = entry.getValue();
                break;
            }
            // The start-row key is recomputed for every entry. It is an empty string when cellId
            // belongs to no dynamic row.
            if (getFirstDynRowCellId(cellId, dynRowList).equals(entry.getKey())) {
                entityField = entry.getValue();
                break;
            }
        }
        if (null != entityField && Arrays.asList(TaxDeclareConstant.NUMBER_TYPES).contains(entityField.getFieldType())) {
            if (StringUtils.isNotBlank(value)) {
                value = value.replaceAll(",", "");
            } else {
                value = "0";
            }
            value = TemplateUtils.dataFormatPreSave(value, entityField);
        }

        return value;
    }

    /**
     * Maps a dynamic-row cell key to the key of the same field in the row where the dynamic row
     * starts. dynRowNo has the form entity#startRow, so cellId tbl#5#amt with dynamic row tbl#3
     * (start row 3) gives tbl#3#amt. The first dynamic row of the same entity whose start row is
     * not after the cell's row wins. A non-numeric row segment, or no match, gives an empty
     * string. When a list is given, cellId needs three segments.
     */
    private String getFirstDynRowCellId(String cellId, List<DynamicRowModel> dynRowList) {
        if(dynRowList==null){
            return "";
        }
        DynamicRowModel obj = dynRowList.stream().filter(e -> {
            return e.getDynRowNo().split("#")[0].equals(cellId.split("#")[0])
                    && NumberUtils.isDigits(cellId.split("#")[1])
                    && Integer.parseInt(cellId.split("#")[1]) >= e.getStartRow();
        }).findFirst().orElse(null);
        if (obj == null) {
            return "";
        }
        return obj.getDynRowNo() + "#" + cellId.split("#")[2];
    }


    /**
     * Builds a display copy of srcMap and only reads srcMap itself. Keys without a separator are
     * copied unchanged. Each keyed cell goes through the first matching special case, or else the
     * type-based formatter. When operation is read, every keyed value is then passed to the
     * desensitizer.
     */
    @Override
    public Map<String, String> changeToShow(Map<String, String> srcMap, DeclareResponseModel responseModel, Map<String, EntityField> typeMap, String operation) {
         long startTime = System.currentTimeMillis();
        Map<String, String> dynRowMap = new HashMap<>();
        if (responseModel != null && responseModel.getDynRowList() != null) {
            for (DynamicRowModel dynRow : responseModel.getDynRowList()) {
                // Indexed by entity code, the first segment of dynRowNo, so a cell key of any row
                // can find its dynamic row.
                dynRowMap.put(dynRow.getDynRowNo().split("#")[0], dynRow.getDynRowNo());
            }
        }
        Map<String, String> dataMap = new HashMap<>(16);
        Set<Map.Entry<String, String>> entrySet = srcMap.entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        // Both lookup sets are built once per call, whereas zeroNoDisplay below is rebuilt for
        // every entry.
        final Set<String> excludeFields = excludeField();
        final Set<String> excludeField3 = excludeField3();
        //遍历表格数据
        while (it.hasNext()) {
            Map.Entry<String, String> ent = it.next();
            String key = ent.getKey();
            EntityField entityField = typeMap.get(key);
            String result = ent.getValue();
            if (key.contains(SPLIT_STRING)) {
                String[] ary = key.split(SPLIT_STRING);
                // Key of the taxtype cell in the same entity and row, read from srcMap for the
                // next check.
                String taxTypeKey = ary[0]+"#"+ary[1]+"#taxtype";
                // A ybse value with a fractional part is shown with two decimals only when the
                // same row's taxtype equals the localized label loaded by ResManager. Values
                // without a dot fall through to the later branches.
                if ("tcret_ccxws_zb_hb".equals(ary[0]) && "ybse".equals(ary[2]) && result.contains(".")
                        && ResManager.loadKDString("印花税", "ChangeDataServiceImpl_0", "taxc-bdtaxr").equals(srcMap.get(taxTypeKey))) {
                    entityField = new EntityField();
                    entityField.setScale(2);
                    entityField.setFieldType("Decimal");
                    result = TemplateUtils.dataFormat(result, entityField);
                }else if("tcetr_declare_main".equals(ary[0]) && "month".equals(ary[2])){//环保税申报主表month字段按日期格式显示
                    entityField = new EntityField();
                    entityField.setFieldType("Date");
                    entityField.setFieldName("tcetr_declare_main#month");
                    result = TemplateUtils.dataFormat(result, entityField);
                }
                // tccit_qysds_a105040表的1行各列值取整显示
                else if (excludeFields.contains(ent.getKey())) {
                    // BigDecimal.toBigInteger truncates toward zero, so 12.9 shows as 12 and -3.7
                    // as -3. The value must be numeric text, because new BigDecimal rejects
                    // anything else.
                    result = new BigDecimal(ent.getValue()).toBigInteger().toString();
                }
                else if(zeroNoDisplay().contains(ent.getKey())){
                    // Null or the literal 0 is shown blank. A value such as 0.00 does not match
                    // and is formatted instead.
                    if (null == ent.getValue() || StringUtils.equalsIgnoreCase("0", ent.getValue())) {
                        result = "";
                    } else {
                        result = TemplateUtilsOld.dataFormat(ent.getValue(), entityField);
                    }
                }
                else if(excludeField3.contains(ent.getKey())){
                    result = TemplateUtilsOld.defaultDataFormat(ent.getValue(),entityField);
                }
                // 处理动态行第一列的数据类型。
                 else {
                    // For a dynamic-row entity the type falls back to the same field's key in row
                    // 1 when the exact key is missing. Entities without a dynamic row keep the
                    // exact-key lookup, which may be null.
                    if (StringUtils.isNotEmpty(dynRowMap.get(ary[0]))) {
                        // 拼接默认的动态行的第一行的cellKey值，去typeMap中找字段类型。
                        String keyTemp = ary[0] + "#1#" + ary[2];// 1默认为动态行的第一行。
                        entityField = typeMap.get(key) == null ? typeMap.get(keyTemp) : typeMap.get(key);
                    }
                    result = TemplateUtils.dataFormat(ent.getValue(), entityField);
                }
               // Masking happens after formatting and only for read, so other operations keep the
               // full value.
               if("read".equals(operation)){
                    //脱敏处理
                    result = TaxcPrivacyHelper.desensitizeByMeta(ary[0],ary[ary.length-1],result);
               }
            }
            dataMap.put(key, result);
        }
        long endTime = System.currentTimeMillis();
        logger.info("logflag changeToShow cost:{}ms",(endTime - startTime));
        return dataMap;
    }


    /**
     * Removes the template row holding the cell keyed cellKey from the dynamic row dynamicRowNo,
     * then renumbers later rows so they stay contiguous. The list inside dynamicRowMap is changed
     * in place and the same map is returned. Example: rows 2, 3 and 4 with row 3 deleted leave
     * t#2#x and t#4#x. The second remaining row expects number 3, so t#4#x becomes t#3#x.
     * dynamicRowNo must be present in the map.
     */
    @Override
    public Map<String, List<List<Cell>>> deleteTemplateRow(Map<String, List<List<Cell>>> dynamicRowMap, String dynamicRowNo, String cellKey) {
        //需要删除的行，指定动态行模板的指定单元格cellKey信息：tcnjsprj_ys_a002002_j#1#listno_value
        List<List<Cell>> templateDynamicRowList = dynamicRowMap.get(dynamicRowNo);
        //在动态行模板中找到需要删除的行，指定动态行模板的指定单元格cellKey信息，将其对应的动态行模板删除。
        OUTERLOOP:
        for (List<Cell> listCell : templateDynamicRowList) {
            for (Cell c : listCell) {
                if (c.getCellKey() == null) {
                    continue;
                }
                if (c.getCellKey().equals(cellKey)) {
                    // The labelled break leaves both loops right after the removal, so the list is
                    // never iterated again once it has been changed.
                    templateDynamicRowList.remove(listCell);
                    break OUTERLOOP;
                }
            }
        }
        // The second segment of dynamicRowNo must be the numeric start row.
        int startRow = Integer.parseInt((dynamicRowNo.split(SPLIT_STRING))[1]);
        //重新排列动态行模板序号
        for (int i = startRow; i <= templateDynamicRowList.size() + startRow - 1; i++) {
            for (Cell c : templateDynamicRowList.get(i - startRow)) {
                if (null == c.getCellKey()){
                    continue;
                }
                // The first cell already carrying #i#, or the first non-dynamic cell, ends work on
                // this row. That way rows before the deleted one keep their numbers.
                if (c.getCellKey().contains(SPLIT_STRING + i + SPLIT_STRING) || !c.isDynRowCell()) {
                    break;
                }
                int firstIndex = c.getCellKey().indexOf(SPLIT_STRING);
                int secondIndex = StringUtils.ordinalIndexOf(c.getCellKey(), SPLIT_STRING, 2);
                // oldString runs from the first # through the second, e.g. #4# in t#4#x, so only
                // the row number changes. replace swaps every occurrence of it in the key, text
                // and formula key.
                String oldString = c.getCellKey().substring(firstIndex, secondIndex + 1);
                String newString = SPLIT_STRING + i + SPLIT_STRING;
                c.setCellKey(c.getCellKey().replace(oldString, newString));
                //tcvat_mvatpl_btax_fl#2#fl_value_text#col -> tcvat_mvatpl_btax_fl#3#fl_value_text#col，将text的指定两个“#"之间的内容替换掉
                c.setText(c.getText().replace(oldString, newString));
                if(c.getFormulaVo()!=null){
                    c.getFormulaVo().setFormulaKey(c.getFormulaVo().getFormulaKey().replace(oldString, newString));
                }
            }
        }
        dynamicRowMap.put(dynamicRowNo, templateDynamicRowList);
        return dynamicRowMap;
    }


    /**
     * Overload without an update map. Entries of the update map are only looked up or removed, and
     * put only when the row's or the next row's key is present, so the immutable empty map is never
     * written to.
     */
    @Override
    public void deleteDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Map<String,String>> list) {
        deleteDataRow(responseModel,currentMap,startRow,cellKey,list,Collections.emptyMap());
    }
    @Override
    public void deleteDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Map<String,String>> list,Map<String, String> updateMap) {
        updateMap = updateMap ==null? Collections.emptyMap():updateMap;
        List<DynamicRowModel> dynRowList = responseModel.getDynRowList();
        String[] cursorKeys = cellKey.split(SPLIT_STRING);
        int rowNo = Integer.parseInt(cursorKeys[1]);
        boolean delete = false;
        List<Map<String,String>> dynamicRowList = null;
        // Every matching dynamic row is processed, and dynamicRowList ends up as the row list of
        // the last one.
        for(DynamicRowModel dynRow:dynRowList){
            if(dynRow.getRowList() == null || !cellKey.split(SPLIT_STRING)[0].equals(dynRow.getDynRowNo().split(SPLIT_STRING)[0])){
                continue;
            }
            //1、删除正在更新的某行数据
            for(int j=0;j< dynRow.getRowList().size();j++){
                Map<String, String> m = dynRow.getRowList().get(j);
                if(m.containsKey(cellKey)){
                    delete = true;
                    // remove(Object) drops the row map itself, and the loop stops right away, so
                    // indexes are not reused after the removal.
                    dynRow.getRowList().remove(m);
                    break;
                }
            }
            // Fallback when no row map holds cellKey: remove by position rowNo minus startRow, but
            // only when that position exists. The int argument selects remove by index.
            if(!delete && dynRow.getRowList().size()+startRow-1>=rowNo){
                dynRow.getRowList().remove(rowNo-startRow);
            }
            dynamicRowList = dynRow.getRowList();
        }
        if(dynamicRowList == null){
            return ;
        }
        //2、修改dynamicRowList下标对应的keyforMap,这是删除最后一行,将最后一行下标+1后面的keyforMap下标进行修改
        for(int i=0;i < dynamicRowList.size();i++){
            if(delete){
                Map<String,String> map = dynamicRowList.get(i);
                String nextkey = map.keySet().iterator().next();
                if(nextkey.split(SPLIT_STRING)[0].equals(cellKey.split(SPLIT_STRING)[0])){
                    int nextNo = Integer.parseInt(nextkey.split(SPLIT_STRING)[1]);
                    if(nextNo > rowNo){
                        Map<String,String> moveMap = new HashMap<>(map.size());
                        for(Map.Entry entry:map.entrySet()){
                            String cursorKey = replaceNumberInKey(entry.getKey().toString(),SPLIT_STRING,nextNo,nextNo-1);
                            moveMap.put(cursorKey,entry.getValue() == null ? null:entry.getValue().toString());
                        }
                        dynamicRowList.set(i,moveMap);
                    }
                }
            }
        }
        //3、清除currentMap、updateMap中对应dynamicRowList的数据量少了对应key值的数据
        //如果dynamicRowList的长度+最小下标起始值等于最后一个元素的下标进入循环
        int cursorNo = rowNo;
        // rowNo equals size plus startRow exactly when the deleted row was the last one, because
        // the list is already one shorter. Example: start 1, four rows, delete row 4: size is 3,
        // and 4 equals 3 plus 1. Nothing shifts in that case; the deleted row's keys and _text
        // companions are simply removed.
        if(null != dynamicRowList && rowNo == dynamicRowList.size()+startRow){
            for(int j= 0;j < list.size(); j++){
                currentMap.remove(list.get(j).get("cellKey"));
                currentMap.remove(list.get(j).get("cellKey")+"_text");
                updateMap.remove(list.get(j).get("cellKey"));
                updateMap.remove(list.get(j).get("cellKey")+"_text");
            }
        }
        //4、在数据一行一行补齐,循环次数为dynamicRowList
        for(int i= rowNo-startRow;i < dynamicRowList.size(); i++){
            //4.1、每次在这一行中补齐每一列的数据
            for(int j= 0;j < list.size(); j++){
                // Step 4 walks from the deleted row's position to the end. cursorNo is the row
                // being filled and cursorNo plus one the row it takes values from; both keys are
                // made from list's keys by swapping out rowNo.
                String curCellKey = list.get(j).get("cellKey");
                if (!StringUtil.isBlank(curCellKey)){
                    String cursorKey = replaceNumberInKey(curCellKey,SPLIT_STRING,rowNo,cursorNo);
                    String nextKey = replaceNumberInKey(curCellKey,SPLIT_STRING,rowNo,cursorNo+1);
                    // Only plain keys are copied. _text companions are not moved, only removed for
                    // the old last row.
                    currentMap.put(cursorKey,currentMap.get(nextKey));
                    //当前行或下一行的key在修改项中存在时,将下一行的值覆盖到当前行的修改项
                    if(updateMap.containsKey(cursorKey) || updateMap.containsKey(nextKey)) {
                        updateMap.remove(nextKey);
                        updateMap.put(cursorKey, currentMap.get(nextKey));
                    }
                    //5、最后一行数据不用补齐,需要将最后一行的余下的数据清除
                    if(i == dynamicRowList.size()-1){
                        // On the final pass nextKey points at the old last row, which no longer
                        // has a slot.
                        currentMap.remove(nextKey);
                        currentMap.remove(nextKey+"_text");
                        updateMap.remove(nextKey);
                        updateMap.remove(nextKey+"_text");
                    }
                }
            }
            cursorNo++;
        }
        // 删除多余数据后，也要删除后续行中可能残留的冗余单元格。cellKey的格式是 "表单id#行号#字段id"
        // 我们用第一个部分和行号来匹配并清理
        String rowEntityPrefix = cursorKeys[0] + SPLIT_STRING;
        // Example: start 1 with three rows left gives 3, so any key for row 4 or later in either
        // map is dropped. This includes _text keys, whose second segment is still the row number.
        int maxRowIndex = startRow + dynamicRowList.size() - 1;
        cleanupResidualDynamicRowCells(currentMap, rowEntityPrefix, maxRowIndex);
        cleanupResidualDynamicRowCells(updateMap, rowEntityPrefix, maxRowIndex);
    }

    /**
     * Same delete-and-shift as deleteDataRow, but the deleted row's keys come from Cell objects.
     * Every key of the removed row map, plus its _text companion, is first cleared from both maps.
     * updateMap must not be null, and no residual cleanup runs at the end.
     */
    @Override
    public void deleteDataRowWithCells(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Cell> cells,Map<String, String> updateMap) {
        List<DynamicRowModel> dynRowList = responseModel.getDynRowList();
        String[] cursorKeys = cellKey.split(SPLIT_STRING);
        int rowNo = Integer.parseInt(cursorKeys[1]);
        boolean delete = false;
        List<Map<String,String>> dynamicRowList = null;
        for(DynamicRowModel dynRow:dynRowList){
            if(dynRow.getRowList() == null || !cellKey.split(SPLIT_STRING)[0].equals(dynRow.getDynRowNo().split(SPLIT_STRING)[0])){
                continue;
            }
            //1、删除正在更新的某行数据
            for(int j=0;j< dynRow.getRowList().size();j++){
                Map<String, String> m = dynRow.getRowList().get(j);
                if(m.containsKey(cellKey)){
                    delete = true;
                    dynRow.getRowList().remove(m);
                    // Clearing here also covers deleting the last row, where the shift loop does
                    // not run.
                    m.forEach((k,v) ->{
                        currentMap.remove(k);
                        currentMap.remove(k + "_text");
                        updateMap.remove(k);
                        updateMap.remove(k + "_text");
                    });
                    break;
                }
            }
            if(!delete && dynRow.getRowList().size()+startRow-1>=rowNo){
                Map<String, String> map = dynRow.getRowList().get(rowNo - startRow);
                map.forEach((k,v) ->{
                    currentMap.remove(k);
                    currentMap.remove(k + "_text");
                    updateMap.remove(k);
                    updateMap.remove(k + "_text");
                });
                dynRow.getRowList().remove(rowNo-startRow);
            }
            dynamicRowList = dynRow.getRowList();
        }
        if(dynamicRowList == null){
            return ;
        }
        //2、修改dynamicRowList下标对应的keyforMap,这是删除最后一行,将最后一行下标+1后面的keyforMap下标进行修改
        for(int i=0;i < dynamicRowList.size();i++){
            if(delete){
                Map<String,String> map = dynamicRowList.get(i);
                String nextkey = map.keySet().iterator().next();
                if(nextkey.split(SPLIT_STRING)[0].equals(cellKey.split(SPLIT_STRING)[0])){
                    int nextNo = Integer.parseInt(nextkey.split(SPLIT_STRING)[1]);
                    if(nextNo > rowNo){
                        Map<String,String> moveMap = new HashMap<>(map.size());
                        for(Map.Entry entry:map.entrySet()){
                            String cursorKey = replaceNumberInKey(entry.getKey().toString(),SPLIT_STRING,nextNo,nextNo-1);
                            moveMap.put(cursorKey,entry.getValue() == null ? null:entry.getValue().toString());
                        }
                        dynamicRowList.set(i,moveMap);
                    }
                }
            }
        }
        //3、清除currentMap、updateMap中对应dynamicRowList的数据量少了对应key值的数据
        //如果dynamicRowList的长度+最小下标起始值等于最后一个元素的下标进入循环
        int cursorNo = rowNo;
        if(null != dynamicRowList && rowNo == dynamicRowList.size()+startRow){
            for(int j= 0;j < cells.size(); j++){
                currentMap.remove(cells.get(j).getCellKey());
                currentMap.remove(cells.get(j).getCellKey() + "_text");
                updateMap.remove(cells.get(j).getCellKey());
                updateMap.remove(cells.get(j).getCellKey()+"_text");
            }
        }
        //4、在数据一行一行补齐,循环次数为dynamicRowList
        for(int i= rowNo-startRow;i < dynamicRowList.size(); i++){
            //4.1、每次在这一行中补齐每一列的数据
            for(int j= 0;j < cells.size(); j++){
                String curCellKey = cells.get(j).getCellKey();
                if (!StringUtil.isBlank(curCellKey)){
                    String cursorKey = replaceNumberInKey(curCellKey,SPLIT_STRING,rowNo,cursorNo);
                    String nextKey = replaceNumberInKey(curCellKey,SPLIT_STRING,rowNo,cursorNo+1);
                    currentMap.put(cursorKey,currentMap.get(nextKey));
                    //如果下一行的key在修改项中也有,将下一行的修改值覆盖到当前行的修改项
                    if(updateMap.containsKey(nextKey)) {
                        String nextValue = updateMap.remove(nextKey);
                        updateMap.put(cursorKey, nextValue);
                    }
                    //5、最后一行数据不用补齐,需要将最后一行的余下的数据清除
                    if(i == dynamicRowList.size()-1){
                        currentMap.remove(nextKey);
                        updateMap.remove(nextKey);
                        currentMap.remove(nextKey+"_text");
                        updateMap.remove(nextKey+"_text");
                    }
                }
            }
            cursorNo++;
        }
    }

    /**
     * Replaces the row number in the first #oldNo# of originalKey with newNo. Both delimiters are
     * part of the pattern, so oldNo 1 does not match #12#. Example: t#12#x with 12 and 11 gives
     * t#11#x. A key without the pattern is returned unchanged.
     */
    private String replaceNumberInKey(String originalKey, String splitString, int oldNo, int newNo) {
        String oldNoStr = String.valueOf(oldNo);
        String newNoStr = String.valueOf(newNo);
        int splitLen = splitString.length();
        // 1. 查找要替换的精确位置： <splitString> <oldNoStr> <splitString>
        // 搜索模式：# 2 #
        String targetPattern = splitString + oldNoStr + splitString;
        int startIndex = originalKey.indexOf(targetPattern);
        if (startIndex == -1) {
            // 未找到匹配的模式，返回原始Key
            return originalKey;
        }

        // 2. 计算行号的起始索引
        // 行号的起始索引 = 模式起始索引 + 第一个分隔符的长度
        int numberStart = startIndex + splitLen;

        // 3. 计算行号的结束索引（不包含）
        // 行号的结束索引 = 行号起始索引 + 原始行号字符串的长度
        int numberEnd = numberStart + oldNoStr.length();
        if (numberEnd > originalKey.length()) {
            return originalKey;
        }

        // 4. 构造新Key：
        // 新Key = [0, numberStart) + newNoStr + [numberEnd, end)
        return originalKey.substring(0, numberStart) + newNoStr + originalKey.substring(numberEnd);
    }
    /**
     * 清理动态行删除后残留的、行号越界的单元格数据.
     * @param dataMap    待清理的数据Map
     * @param rowEntityPrefix 动态行的entityCode前缀, e.g., "tcvat_mvatpl_btax_fl#"
     * @param maxRowIndex    删除后最后一行的行号. 行号大于此值的都算残留.
     */
    private void cleanupResidualDynamicRowCells(Map<String, String> dataMap, String rowEntityPrefix, int maxRowIndex) {
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        // An explicit iterator is used so entries can be removed while the map is being walked.
        Iterator<Map.Entry<String, String>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            // The prefix includes the separator, so tbl# does not match a longer entity such as
            // tbl2#.
            if (key.startsWith(rowEntityPrefix)) {
                String[] split = key.split(SPLIT_STRING);
                // cellKey格式应为 entityCode#rowIndex#fieldCode
                if (split.length >= 3) {
                    try {
                        int rowIndex = Integer.parseInt(split[1]);
                        // 如果行号大于最大行号，说明是残留数据
                        if (rowIndex > maxRowIndex) {
                            iterator.remove();
                        }
                    } catch (NumberFormatException e) {
                        // 解析行号失败，可能不是动态行数据，跳过
                    }
                }
            }
        }
    }

    /**
     * Appends one template row copied from the dynamic row's first row, numbered startRow plus the
     * current row count; start row 2 with three rows yields #5# keys. The key, text and formula
     * key have #startRow# replaced. Each new key is registered in the cell map of one sheet. Cells
     * without a key are copied unchanged.
     */
    @Override
    public TemplateVo addTemplateRow(TemplateVo templateMap, DynamicRowModel dynamicRow) {
        String dynamicRowNo = dynamicRow.getDynRowNo();
        int startRowNo = dynamicRow.getStartRow();
        Map<String, List<List<Cell>>> dynamicRowMap = templateMap.getDynamicRow();
        List<List<Cell>> templateDynamicRowList = dynamicRowMap.get(dynamicRowNo);
        Map<String, Map<String, String>> sheetCellMap = templateMap.getSheetCellMap();
        List<Cell> cellListCopy = new ArrayList<>();
        //此时的cellList不能代表deepcopy后的cell,因为克隆后的cell和原来的对象相同的值变化是会跟着变的,需要重新deepcopy一份新对象
        templateDynamicRowList.get(0).forEach(c1 -> {
            Cell cell = c1.clone();
            cell.setDisablefrontop(cell.isDisablefrontop());
            cellListCopy.add(cell);
        });
        // -1 means no sheet chosen yet. The first keyed cell with a usable sheet id sets it, and
        // then all new keys go to that one sheet.
        String sheetId = "-1";
        //以动态行模板第一行为内容生成新行，直接加入到最后一行
        //该行原始cellKey示例：tcvat_mvatpl_btax_fl#2#cfljsl_value_text
        for (Cell c : cellListCopy) {
            if (c.getCellKey() == null){
                continue;
            }
            c.setCellKey(c.getCellKey().replace(SPLIT_STRING + startRowNo + SPLIT_STRING, SPLIT_STRING + (startRowNo + templateDynamicRowList.size()) + SPLIT_STRING));
            c.setText(c.getText().replace(SPLIT_STRING + startRowNo + SPLIT_STRING, SPLIT_STRING + (startRowNo + templateDynamicRowList.size()) + SPLIT_STRING));
            if(c.getFormulaVo()!=null){
                c.getFormulaVo().setFormulaKey(c.getFormulaVo().getFormulaKey().replace(SPLIT_STRING + startRowNo + SPLIT_STRING, SPLIT_STRING + (startRowNo + templateDynamicRowList.size()) + SPLIT_STRING));
            }
            if (StringUtil.isBlank(sheetId) || Integer.parseInt(sheetId) < 0) {
                sheetId = c.getSheetId();
            }
            //替换cellkey为新单元格key,取不带%的key
            Map<String, String> cells = sheetCellMap == null ? null : sheetCellMap.get(sheetId);
            if (cells != null) {
                String cellKey = c.getCellKey();
                cellKey = cellKey.endsWith("%")? cellKey.substring(0,cellKey.length() -1):cellKey;
                cells.put(cellKey, cellKey);
                sheetCellMap.put(sheetId, cells);
            }
        }
        templateMap.setSheetCellMap(sheetCellMap);
        templateDynamicRowList.add(cellListCopy);
        dynamicRowMap.put(dynamicRowNo, templateDynamicRowList);
        templateMap.setDynamicRow(dynamicRowMap);
        return templateMap;
    }

    /**
     * Appends addRowSize rows built from the first template row, numbered on from startRow plus
     * the current row count. Start row 2 with three rows and addRowSize 2 gives rows 5 and 6. Each
     * cell's text and formula key are set to the new key itself rather than edited. Unlike
     * addTemplateRow, cells without a key are left out. An addRowSize of 0 adds nothing.
     */
    @Override
    public TemplateVo batchAddTemplateRow(TemplateVo templateMap, DynamicRowModel dynamicRow,int addRowSize) {
        String dynamicRowNo = dynamicRow.getDynRowNo();
        int startRowNo = dynamicRow.getStartRow();
        Map<String, List<List<Cell>>> dynamicRowMap = templateMap.getDynamicRow();
        List<List<Cell>> templateDynamicRowList = dynamicRowMap.get(dynamicRowNo);
        Map<String, Map<String, String>> sheetCellMap = templateMap.getSheetCellMap();
        String sheetId = "-1";
        //以动态行模板第一行为内容生成新行，依次加入到最后
        List<Cell> templateCell = templateDynamicRowList.get(0);
        int newRowIndex = startRowNo +templateDynamicRowList.size();
        List<List<Cell>> newRowList = new ArrayList<>(addRowSize);
        for(int i=0;i<addRowSize;i++){
            List<Cell> newRow = new ArrayList<>(templateCell.size());
            for (Cell c : templateCell){
                Cell newCell = new Cell(c);
                if (newCell.getCellKey() == null){
                    continue;
                }
                String newCellKey = DynamicRowService.getNewKey(c.getCellKey(), newRowIndex);
                newCell.setCellKey(newCellKey);
                newCell.setText(newCellKey);
                //公式key=cellKey
                if(newCell.getFormulaVo()!=null){
                    newCell.getFormulaVo().setFormulaKey(newCellKey);
                }
                if (StringUtil.isBlank(sheetId) || Integer.parseInt(sheetId) < 0) {
                    sheetId = c.getSheetId();
                }
                //替换cellkey为新单元格key
                Map<String, String> cells = sheetCellMap == null ? null : sheetCellMap.get(sheetId);
                if (cells != null) {
                    String cellKey = newCell.getCellKey();
                    cellKey = cellKey.endsWith("%")? cellKey.substring(0,cellKey.length() -1):cellKey;
                    cells.put(cellKey, cellKey);
                    sheetCellMap.put(sheetId, cells);
                }
                newRow.add(newCell);
            }
            newRowList.add(newRow);
            newRowIndex++;
        }
        templateMap.setSheetCellMap(sheetCellMap);
        templateDynamicRowList.addAll(newRowList);
        dynamicRowMap.put(dynamicRowNo, templateDynamicRowList);
        templateMap.setDynamicRow(dynamicRowMap);
        return templateMap;
    }

    /**
     * Writes every cell value in list into currentMap, then appends one row map to the first
     * dynamic row whose entity matches matchKey. The new row carries list's values when the row
     * list is empty or already holds the row before matchKey's row. Otherwise it gets the first
     * row's keys with empty values. If no dynamic row matches, only currentMap changes.
     */
    @Override
    //matchKey可能取自rowList的最后一行；rowList没数据时用的是卡片数据的key
    public void addDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, List<Map<String, Object>> list, String matchKey) {
        Map<String, String> addMap = new HashMap<>(list.size());
        for (Map<String, Object> el : list) {
            currentMap.put(el.get("cellKey").toString(), el.get("value").toString());
        }
        for (DynamicRowModel m : responseModel.getDynRowList()) {
            if (!matchKey.split(SPLIT_STRING)[0].equals(m.getDynRowNo().split(SPLIT_STRING)[0])) {
                continue;
            }
            // A dynamic row without a row list gets an empty one, so its first added row is filled
            // from list.
            if(m.getRowList() == null){
                m.setRowList(new ArrayList<>());
            }
            if (m.getRowList().size() == 0 || (m.getRowList().size() > 0 && existKey(m.getRowList(),matchKey))) {
                for (Map<String, Object> el : list) {
                    addMap.put(el.get("cellKey").toString(), el.get("value").toString());
                }
            }else{
                for (String key : m.getRowList().get(0).keySet()) {
                    addMap.put(key, "");
                }
            }
            m.getRowList().add(addMap);
            // Stopping after the first match appends addMap to exactly one row list.
            break;
        }
    }

    /**
     * Batch form of addDataRow: every row's cells go into currentMap, and each inner list becomes
     * one new row map of the dynamic row chosen by matchDyn. The same matchKey decides the branch
     * for every row. Once the first row is added the list is not empty, so later rows take their
     * values only if the row before matchKey's row exists.
     */
    @Override
    public void batchAddDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap,List<List<Map<String, Object>>> rowList, String matchKey) {
        for(List<Map<String, Object>> list : rowList){
            for (Map<String, Object> el : list) {
                currentMap.put(el.get("cellKey").toString(), el.get("value").toString());
            }
        }
        DynamicRowModel dynamicRowModel = DynamicRowService.matchDyn(responseModel.getDynRowList(), matchKey);
        if(dynamicRowModel != null){
            if(dynamicRowModel.getRowList() == null){
                dynamicRowModel.setRowList(new ArrayList<>(16));
            }
            for(List<Map<String, Object>> list : rowList){
                Map<String, String> addMap = new HashMap<>(list.size());
                if (dynamicRowModel.getRowList().size() == 0 || (dynamicRowModel.getRowList().size() > 0 && existKey(dynamicRowModel.getRowList(),matchKey))) {
                    for (Map<String, Object> el : list) {
                        addMap.put(el.get("cellKey").toString(), el.get("value").toString());
                    }
                }else{
                    for (String key : dynamicRowModel.getRowList().get(0).keySet()) {
                        addMap.put(key, "");
                    }
                }
                dynamicRowModel.getRowList().add(addMap);
            }
        }
    }

    /**
     * Looks for the same field one row earlier: matchKey t#5#x checks whether any row map holds
     * t#4#x. The key needs three segments, the second of them numeric.
     */
    private boolean existKey(List<Map<String,String>> list,String key){
        String[] keys = key.split(SPLIT_STRING);
        //取更新项的前一行数据,判断前一行数据是否有值
        key = keys[0] + SPLIT_STRING + (Integer.parseInt(keys[1]) -1 ) + SPLIT_STRING + keys[2];
        for (Map<String,String> map : list){
            if(map.containsKey(key)){
                return true;
            }
        }
        return false;
    }
    /**
     * Keys formatted with defaultDataFormat instead of the type formatter. Each key exists with
     * both # and _ separators, giving 52 keys for tccit_qysds_a107041 and 16 for
     * tccit_qysds_a107042, 68 in all.
     */
    private Set<String> excludeField3(){
        final String table = "tccit_qysds_a107041";
        final String column = "hj";
        //部分行因不需去千分位逗号，分别设置取数规则
        //行(从4至32行)
        //排除 10 13 30 三行
        List<String> rows = IntStream.range(4,33).boxed().filter(s -> !Lists.newArrayList(10,13,30).contains(s)).map(String::valueOf)
                //hj列所在行的不需去掉千分分隔符
                .collect(Collectors.toList());
        //生成表单keys
        final Set<String> excludeFields = Lists.newArrayList("#","_").stream()
                .flatMap(flag -> rows.stream().map(row -> table+flag+row+flag+column))
                .collect(Collectors.toSet());


        final String table2 = "tccit_qysds_a107042";
        final String column2 = "je";
        //行(1，2，3，6，7，10，11，22)
        //列(je)
        //je列所在行的不需去掉千分分隔符
        List<String> rows2 = Lists.newArrayList("1","2","3","6","7","10","11","22");
        //生成表单keys
        final Set<String> excludeFields2 = Lists.newArrayList("#","_").stream()
                .flatMap(flag -> rows2.stream().map(row -> table2+flag+row+flag+column2))
                .collect(Collectors.toSet());
        excludeFields.addAll(excludeFields2);

        return excludeFields;
    }

    /**
     * 不显示0的字段集合
     * @return
     */
    private Set<String> zeroNoDisplay(){
        //申报所属期年
        String sbssqnd = "tccit_qysds_a000000#1#sbssqnd";
        //所属期止年
        String ssqxynd = "tccit_qysds_a000000#1#ssqxynd";
        //所属期止季
        String zsbh1 = "tccit_qysds_a000000#1#zsbh1";
        //所属期止月
        String zsbh2 = "tccit_qysds_a000000#1#zsbh2";
        // Only #-separated keys of row 1 of tccit_qysds_a000000 are included.
        Set<String> result = Sets.newHashSet(sbssqnd,ssqxynd,zsbh1,zsbh2);
        return result;
    }


    /**
     * tccit_qysds_a105040表的1行各列值取整显示
     *
     * @return 实体对应单元格标识集合
     */
    private Set<String> excludeField() {
        // Here column holds the row number 1 and rows holds the field ids, so keys look like
        // tccit_qysds_a105040#1#qwnd. With the _ variant of each, there are 12 keys in all.
        final String table = "tccit_qysds_a105040";
        final String column = "1";
        ArrayList<String> rows = Lists.newArrayList("qwnd", "qsind", "qsand", "qend", "qynd", "bn");
        //生成表单keys
        final Set<String> excludeFields = Lists.newArrayList("#", "_").stream()
                .flatMap(flag -> rows.stream()
                        .map(row ->  table + flag + column+flag+row))
                .collect(Collectors.toSet());

        return excludeFields;
    }
}
