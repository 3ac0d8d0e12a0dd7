/*
 * Checks how ChangeDataServiceImpl turns cell values between their stored and shown forms.
 * parasValue is expected to store a number without separators at its field's scale, to turn a
 * blank number into zero and to leave text as it is. changeToShow is expected to format each value
 * for display, with several report-specific cases, and to mask a name only when the mode is read.
 * Field types come from a map keyed by full cell key.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class ChangeDataDisplayTest {

    private final ChangeDataServiceImpl service = new ChangeDataServiceImpl();

    /**
     * A null scale is passed for the text field, where no scale applies.
     */
    private static EntityField field(String type, Integer scale) {
        EntityField field = new EntityField();
        field.setFieldType(type);
        field.setScale(scale);
        return field;
    }

    /**
     * Only the number and start row are set, so the row list stays null.
     */
    private static DynamicRowModel dynRow(String dynRowNo, int startRow) {
        DynamicRowModel dynRow = new DynamicRowModel();
        dynRow.setDynRowNo(dynRowNo);
        dynRow.setStartRow(startRow);
        return dynRow;
    }

    @Test
    public void parasValueStoresNumbersPlainAtTheFieldScale() {
        Map<String, EntityField> typeMap = new HashMap<>();
        typeMap.put("s#1#amt", field("Decimal", 2));
        typeMap.put("t#1#amt", field("Decimal", 2));
        typeMap.put("s#1#name", field("Text", null));

        // The separator is stripped and 1234.5 is padded to scale 2, giving 1234.50.
        assertEquals("1234.50", service.parasValue("s#1#amt", "1,234.5", null, typeMap));
        // t#5#amt has no type of its own; the expected 0.00 shows that its type is found through
        // dynamic row t#1 under the row-1 key t#1#amt, and that a blank number counts as zero.
        assertEquals("0.00", service.parasValue("t#5#amt", " ", Collections.singletonList(dynRow("t#1", 1)), typeMap));
        // The text field keeps its comma, so separators are stripped only from numbers.
        assertEquals("a,b", service.parasValue("s#1#name", "a,b", null, typeMap));
    }

    @Test
    public void changeToShowFormatsEachCaseAndMasksNamesOnRead() {
        Map<String, String> src = new HashMap<>();
        src.put("s#1#amt", "1234.5");
        src.put("d#3#amt", "5");
        src.put("tcret_ccxws_zb_hb#1#ybse", "12.345");
        src.put("tcret_ccxws_zb_hb#1#taxtype", "印花税");
        src.put("tccit_qysds_a105040#1#qwnd", "12.9");
        src.put("tccit_qysds_a000000#1#sbssqnd", "0");
        src.put("tccit_qysds_a107041#4#hj", "1234.5");
        src.put("tcetr_declare_main#1#month", "2024-03-01 00:00:00");
        src.put("zhsdsbb_kj_1#1#zhsdsbb_gg_xm", "张三");
        src.put("zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy", "0");
        src.put("plain", "1234.5");
        Map<String, EntityField> typeMap = new HashMap<>();
        typeMap.put("s#1#amt", field("Decimal", 2));
        typeMap.put("d#1#amt", field("Decimal", 2));
        typeMap.put("zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy", field("Decimal", 2));
        DeclareResponseModel response = new DeclareResponseModel();
        response.setDynRowList(Collections.singletonList(dynRow("d#1", 1)));

        Map<String, String> shown = service.changeToShow(src, response, typeMap, "read");

        // On display the separators come back and the scale is kept: 1234.5 becomes 1,234.50.
        assertEquals("1,234.50", shown.get("s#1#amt"));
        // Row 3 of dynamic row d takes the Decimal type of d#1#amt, so 5 shows as 5.00.
        assertEquals("5.00", shown.get("d#3#amt"));
        // This key has no type in the map, yet its value is expected at two places: 12.345 becomes
        // 12.35.
        assertEquals("12.35", shown.get("tcret_ccxws_zb_hb#1#ybse"));
        // Cut, not rounded: 12.9 shows as 12.
        assertEquals("12", shown.get("tccit_qysds_a105040#1#qwnd"));
        // Zero in this field is shown as empty text.
        assertEquals("", shown.get("tccit_qysds_a000000#1#sbssqnd"));
        assertEquals("1,234.50", shown.get("tccit_qysds_a107041#4#hj"));
        assertEquals("2024-03-01", shown.get("tcetr_declare_main#1#month"));
        // In read mode the name is shown as its first character and an asterisk; the edit call
        // below gets it back unmasked.
        assertEquals("张*", shown.get("zhsdsbb_kj_1#1#zhsdsbb_gg_xm"));
        assertEquals("0.00", shown.get("zhsdsbb_kj_count#zhsdsbb_kj_gwjtfy"));
        // A key with no type and no special case is returned exactly as stored.
        assertEquals("1234.5", shown.get("plain"));
        assertEquals("张三", service.changeToShow(src, response, typeMap, "edit").get("zhsdsbb_kj_1#1#zhsdsbb_gg_xm"));
    }
}
