/*
 * Tests for the contract document helper that links a template-design form's bookmark grid to a
 * WebOffice document. It also turns entity fields and values into bookmark text and tables.
 * `setUp` saves a currency, unit, material and an outgoing contract with two listing cards, then
 * opens a view on an empty `pmct_conttemplate`; `doc` is a fresh in-memory document for each test.
 * The tests cover adding, deleting and syncing bookmarks and generating the field list with type
 * codes. They also cover formatting values by field kind, rendering contracts into marks and
 * tables, building attachment paths and opening the template picker.
 */
package kd.pmgt.pmct.common.utils;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static kd.pmgt.pmct.common.TestData.addRow;
import static kd.pmgt.pmct.common.TestData.create;
import static kd.pmgt.pmct.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.WebOffice;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkEvent;
import kd.bos.form.control.model.WebOfficeMark;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ContractOfficeUtilTest {
    /**
     * One field of each value kind. `form` turns the entries, given as key, kind, display name and
     * options, into JSON by swapping single quotes for double quotes. The entry's amount takes its
     * precision from its own currency field `ecur`.
     */
    private static final MainEntityType VALS = form("zz_vals", "['b','Boolean','B'],['d','Decimal','D',{'scale':2}],"
            + "['c','Combo','C',{'items':{'1':'一'}}],['m','MulBasedata','M',{'entity':'bd_material'}],['q','Qty','Q',{'scale':2}],"
            + "['mat','Basedata','Mat',{'entity':'bd_material'}],['a','Amount','A'],['currency','Currency','Cur'],"
            + "['dt','DateTime','DT',{'format':'yyyy/MM/dd HH:mm'}],['ml','MuliLangText','ML'],"
            + "['e','Entry','E',{'fields':[['ea','Amount','EA',{'currency':'ecur'}],['ecur','Currency','EC']]}]");
    /**
     * Expected table for the outgoing contract's tree listing. The header row holds column
     * captions, and the sublistentry rows of both cards follow in card order. 100.456 prints as
     * 100.46 at the currency's 2 decimals, and the rate 13 prints as 13.00.
     */
    private static final String[][] TREE = {
            {"系统编码", "清单编码", "清单名称", "物料", "计量单位", "数量", "含税单价", "税率（%）", "单价", "金额", "税额", "价税合计", "备注"},
            {"1", "", "Earth", "Sand", "", "10.00", "", "", "", "100.46", "", "", ""},
            {"2", "", "", "", "", "", "", "13.00", "", "", "", "", ""}};
    /**
     * Expected table for the supplementary agreement from `addAgreement`. Its entry rows from both
     * cards appear flattened in order, and only b2 has an amount.
     */
    private static final String[][] ADD = {{"清单编码", "清单名称", "数量", "单价", "金额"},
            {"a1", "", "", "", ""}, {"b1", "", "", "", ""}, {"b2", "", "", "", "2.00"}};

    /**
     * JUnit builds a new test instance per test, so each test starts with an empty document.
     */
    private final WebOffice doc = new WebOffice();
    private DynamicObject cny, unit, mat, bill, design;
    private FormView view;

    @BeforeEach
    void setUp() throws Exception {
        BusinessDataServiceHelper.clear();
        cny = save("bd_currency", 1L, "number", "CNY", "amtprecision", 2);
        unit = save("bd_measureunits", 2L, "number", "m3", "precision", 3);
        mat = save("bd_material", 3L, "number", "M01", "name", "Sand");
        bill = save("pmct_outcontract", 5001L, "billno", "HT-001", "currency", cny, "originaloftaxamount", 1130,
                "signdate", new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), "contracttype", save("pmct_contracttype", 7L));
        // Each call adds a separate listing card holding one sublistentry row. Amount is given as
        // text with three decimals to exercise rounding.
        addRow(addRow(bill, "listmodelentry"), "sublistentry", "sysnumber", "1", "listname", "Earth", "material", mat,
                "qty", 10, "amount", "100.456", "level", 1);
        addRow(addRow(bill, "listmodelentry"), "sublistentry", "sysnumber", "2", "rate", 13, "level", 2);
        design = create("pmct_conttemplate");
        view = new FormView(design);
    }

    @Test
    void manualBookmarkAtSelection() {
        addRow(design, "bookmarkentry", "bookmarkkey", "old");
        doc.setSelection("甲方");
        ContractOfficeUtil.addBookMarkForSelection(view, doc);
        DynamicObject row = marks().get(0);
        // Manual bookmarks get a fixed caption, no property and type "100".
        assertEquals(asList("手动设置的书签", "", "100"), values(row, "bookmarkvalue", "bookmarkprop", "bookmarktype"));
        assertTrue(row.getString("bookmarkkey").matches("otherbookmark_\\d+"));
        assertEquals("甲方", doc.getMarks().get(row.getString("bookmarkkey")));
        // The new row is inserted at index 0, pushing the existing row down.
        assertEquals("old", marks().get(1).get("bookmarkkey"));
    }

    @Test
    void deleteRowRemovesFieldMarkOnly() {
        addRow(design, "bookmarkentry", "bookmarkkey", "m", "bookmarktype", "100");
        addRow(design, "bookmarkentry", "bookmarkkey", "f", "bookmarktype", "10");
        doc.addMarks(new WebOfficeMark("m", "a"), new WebOfficeMark("f", "b"));
        view.getModel().setEntryCurrentRowIndex("bookmarkentry", 1);
        ContractOfficeUtil.delectField(view, doc);
        // Deleting a type "10" field row removes its document mark too.
        assertEquals(asList("m"), keys());
        assertEquals("{m=a}", doc.getMarks().toString());
        view.getModel().setEntryCurrentRowIndex("bookmarkentry", 0);
        ContractOfficeUtil.delectField(view, doc);
        assertTrue(marks().isEmpty());
        // A type "100" manual row leaves the grid, but its document mark stays.
        assertEquals("{m=a}", doc.getMarks().toString());
    }

    @Test
    void selectFieldInsertsNamedMark() {
        addRow(design, "selectfieldentry", "fieldkey", "billname");
        addRow(design, "selectfieldentry", "fieldkey", "billno", "fieldname", "单据编号", "fieldtype", "10");
        view.getModel().setEntryCurrentRowIndex("selectfieldentry", 1);
        // Builds the bookmark from the current selectfieldentry row (index 1), not the first row.
        ContractOfficeUtil.selectField(view, doc);
        DynamicObject row = marks().get(0);
        // The bookmark value wraps the field name in 【】. The property and type are copied from the
        // field row.
        assertEquals(asList("【单据编号】", "billno", "10"), values(row, "bookmarkvalue", "bookmarkprop", "bookmarktype"));
        assertTrue(row.getString("bookmarkkey").matches("bm_billno_\\d+"));
        assertEquals("【单据编号】", doc.getMarks().get(row.getString("bookmarkkey")));
    }

    @Test
    void syncKeepsDocumentRowsAndLoadReplacesGrid() {
        for (String key : new String[]{"a", "b", "c"}) {
            addRow(design, "bookmarkentry", "bookmarkkey", key);
        }
        // Keeps only grid rows whose key still exists in the document, in grid order. The
        // document-only key "x" adds nothing.
        ContractOfficeUtil.syncBookMark(view, new WebOfficeBookmarkEvent(doc, asList("c", "x", "a")));
        assertEquals(asList("a", "c"), keys());
        DynamicObject tpl = create("pmct_conttemplate");
        addRow(tpl, "bookmarkentry", "bookmarkkey", "t", "bookmarktype", "10", "bookmarkprop", "billno",
                "bookmarkvalue", "v", "canedit", true);
        // Loading replaces the whole grid with copies of the template's rows, including the
        // canedit flag.
        ContractOfficeUtil.loadTempBookMarkEntry(view, tpl);
        assertEquals(1, marks().size());
        assertEquals(asList("t", "10", "billno", "v", true),
                values(marks().get(0), "bookmarkkey", "bookmarktype", "bookmarkprop", "bookmarkvalue", "canedit"));
    }

    @Test
    void generateFieldListsFieldsByCode() {
        // Stale row that generation discards.
        addRow(design, "selectfieldentry", "fieldkey", "stale");
        ContractOfficeUtil.generateField(view, "pmct_outcontract");
        DynamicObjectCollection rows = design.getDynamicObjectCollection("selectfieldentry");
        // One row per property of the entity type, sorted ascending by type code, with billno
        // (code 10) first.
        assertEquals(EntityMetadataCache.getDataEntityType("pmct_outcontract").getProperties().size(), rows.size());
        assertEquals(asList("billno", "单据编号", "10"), values(rows.get(0), "fieldkey", "fieldname", "fieldtype"));
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).getInt("fieldtype") <= rows.get(i).getInt("fieldtype"));
        }
    }

    @Test
    void eachPropertyKindGetsItsCode() {
        // Each kind paired with the code the helper should assign. ItemClass and ItemClassType
        // share 43.
        String[] kinds = ("Assistant 28,Creater 30,Modifier 31,CreateDate 32,ModifyDate 33,AttachmentCount 45,User 29,"
                + "Org 34,City 35,Materiel 37,Unit 38,Qty 20,Currency 39,Price 19,Period 40,Flex 44,ItemClass 43,"
                + "ItemClassType 43,BillType 41,BillStatus 42,Basedata 26,MulBasedata 27,TreeEntry 52,SubEntry 51,"
                + "Entry 50,MulCombo 25,Combo 24,Date 22,DateTime 23,BigInt 16,Integer 14,Long 15,Amount 18,"
                + "MuliLangText 11,TextArea 12,LargeText 13,Text 10,Decimal 17,Boolean 21,AdminDivision 36,"
                + "Picture 46,Icon 47").split(",");
        StringBuilder fields = new StringBuilder("['feq','Integer','F'],['hidden','Text',null]");
        for (String kind : kinds) {
            String[] p = kind.split(" ");
            // Each property's display name is its expected code, so the loop below can compare
            // name to type row by row.
            fields.append(",['").append(p[0]).append("','").append(p[0]).append("','").append(p[1]).append("',{'fields':[]}]");
        }
        MainEntityType type = form("zz_kinds", fields.toString());
        DynamicProperty other = new DynamicProperty();
        other.setName("other");
        other.setDisplayName(new LocaleString("99"));
        // A bare DynamicProperty of no listed kind is expected to get code 99.
        type.addProperty(other);
        ContractOfficeUtil.generateField(view, "zz_kinds");
        DynamicObjectCollection rows = design.getDynamicObjectCollection("selectfieldentry");
        // Three properties are added beyond the kinds, yet only one extra row appears, so two of
        // them are left out of the list.
        assertEquals(kinds.length + 1, rows.size());
        for (DynamicObject row : rows) {
            assertEquals(row.get("fieldname"), row.get("fieldtype"), row.getString("fieldkey"));
        }
    }

    @Test
    void valuesAsDisplayText() {
        DynamicObject v = new DynamicObject(VALS);
        v.set("b", true);
        v.set("d", "3.14159");
        v.set("c", "1");
        v.set("m", names("A", "B"));
        v.set("q", 2.5);
        // Booleans map to the two fixed words, decimals round to scale 2, combos show item text,
        // multi-basedata names are joined with 、 and an unset amount gives "".
        assertEquals(asList("是", "3.14", "一", "A、B", ""), text(v, "b", "d", "c", "m", "a"));
        v.set("b", false);
        v.set("d", 0);
        // Zero prints as "0" here, without padding to the scale.
        assertEquals(asList("否", "0"), text(v, "b", "d"));
        // With the unit (precision 3) supplied, quantity 2.5 prints as 2.500.
        assertEquals("2.500", ContractOfficeUtil.getContListPropValueToString("q", VALS, v, null, unit));
        // A basedata value given as a number is resolved to the record's name.
        assertEquals("Sand", ContractOfficeUtil.getSpecPropValueToString("mat", VALS, "M01", null));
    }

    @Test
    void valueKindsOfGetPropValueToString() throws Exception {
        DynamicObject v = new DynamicObject(VALS);
        DynamicObject row = addRow(v, "e", "ea", "1.6", "ecur", save("bd_currency", 9L, "amtprecision", 0));
        v.set("a", "2.345");
        v.set("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 08:30"));
        v.set("ml", new OrmLocaleValue());
        v.set("x", new OrmLocaleValue("甲"));
        v.set("mat", mat);
        // Entry amount 1.6 uses its row's currency with 0 decimals and rounds to 2.
        assertEquals("2", ContractOfficeUtil.getPropValueToString("ea", VALS, row));
        // The header amount has no currency set and keeps 2.345. The DateTime uses the field's
        // format, an empty locale value gives "", the undeclared "x" still yields its text, and
        // basedata shows its name.
        assertEquals(asList("2.345", "2026/12/01 08:30", "", "甲", "Sand"), text(v, "a", "dt", "ml", "x", "mat"));
    }

    @Test
    void valueKindsOfListAndSpecSiblings() {
        DynamicObject v = new DynamicObject(VALS);
        v.set("a", "2.345");
        v.set("q", 2.5);
        v.set("d", 0);
        v.set("mat", mat);
        v.set("m", names("A", "B"));
        assertEquals(asList("2.35", "2.50", "0.00", "Sand", "A、B"), asList("a", "q", "d", "mat", "m").stream()
                .map(k -> ContractOfficeUtil.getContListPropValueToString(k, VALS, v, cny, null)).collect(toList()));
        // For the spec variant, an unknown material number "X" and a null value both give "".
        // Decimal 7 stays "7" while the amount is rounded by the currency.
        assertEquals(asList("2.35", "一", "", "是", "7", ""), asList(spec("a", "2.345"), spec("c", "1"), spec("mat", "X"),
                spec("b", true), spec("d", 7), spec("a", null)));
    }

    @Test
    void renderContractFillsMarksAndTables() {
        doc.addMarks(new WebOfficeMark("m", "手写"));
        // Rows are key, type code and property. Type 10 takes text, 18 takes an amount at currency
        // precision, 22 takes a date, and 52 renders a tree entry as a table. The manual type 100
        // mark keeps its handwritten text.
        ContractOfficeUtil.renderContract(view, doc, tpl("k1", "10", "billno", "k2", "18", "originaloftaxamount",
                "k3", "22", "signdate", "k4", "52", "treelistentry", "m", "100", ""), bill);
        // Map order shows the existing mark kept first. k4 produces a table, not a mark.
        assertEquals("{m=手写, k1=HT-001, k2=1130.00, k3=2026-12-01}", doc.getMarks().toString());
        assertArrayEquals(TREE, doc.getTables().get("k4"));
        DynamicObject add = addAgreement();
        add.set("contract", bill);
        bill.set("billname", "Office block works");
        // Type 51 flattens the subentry across cards. Type 26 renders the referenced contract by
        // its billname.
        ContractOfficeUtil.renderContract(view, doc, tpl("e", "51", "entryentity", "c", "26", "contract"), add);
        assertArrayEquals(ADD, doc.getTables().get("e"));
        assertEquals("Office block works", doc.getMarks().get("c"));
    }

    @Test
    void renderContEntryFlattensContractListing() {
        ContractOfficeUtil.renderContEntry(bill, type("pmct_outcontract"), "treelistentry", doc, "t");
        assertArrayEquals(TREE, doc.getTables().get("t"));
    }

    @Test
    void entryRowsByForm() {
        ContractOfficeUtil.renderContEntry(addAgreement(), type("pmct_outaddagreement"), "entryentity", doc, "a");
        assertArrayEquals(ADD, doc.getTables().get("a"));
        DynamicObject s = save("pmct_strategicagreement", 10L);
        addRow(s, "entryentity", "material", mat, "price", 1.5);
        ContractOfficeUtil.renderContEntry(s, type("pmct_strategicagreement"), "entryentity", doc, "s");
        // Type 50 through `renderContract` gives the same table as rendering the entry directly.
        ContractOfficeUtil.renderContract(view, doc, tpl("r", "50", "entryentity"), s);
        String[][] strategic = {{"物料", "单价"}, {"Sand", "1.50"}};
        assertArrayEquals(strategic, doc.getTables().get("s"));
        assertArrayEquals(strategic, doc.getTables().get("r"));
        addRow(bill, "entryentity", "amount", 5);
        ContractOfficeUtil.renderContEntry(bill, type("pmct_outcontract"), "entryentity", doc, "o");
        // The outgoing contract's plain entry has fixed captions. Unset columns give empty cells,
        // and the amount of 5 prints as 5.00 at the contract currency.
        assertArrayEquals(new String[][]{{"项目", "预算项", "金额"}, {"", "", "5.00"}}, doc.getTables().get("o"));
        MainEntityType inType = form("pmct_incontract", "['currency','Currency','C'],['entryentity','Entry','E',"
                + "{'fields':[['amount','Amount','金额']]}]");
        DynamicObject in = create("pmct_incontract", "currency", cny);
        addRow(in, "entryentity", "amount", 5);
        // For a freshly registered type, the columns come from the entry's field list, and amounts
        // use the header currency.
        ContractOfficeUtil.renderContEntry(in, inType, "entryentity", doc, "i");
        assertArrayEquals(new String[][]{{"金额"}, {"5.00"}}, doc.getTables().get("i"));
        addRow(design, "bookmarkentry", "bookmarkkey", "x");
        ContractOfficeUtil.renderContEntry(design, type("pmct_conttemplate"), "bookmarkentry", doc, "n");
        // The template's own bookmark entry renders as a single-row table.
        assertEquals(1, doc.getTables().get("n").length);
    }

    @Test
    void treeFieldsNeverBecomeColumns() {
        form("zz_tree", "['e','Entry','E',{'fields':[['n','Text','N'],['level','Integer','L'],['isGroupNode','Boolean','G']]}]");
        DynamicObject b = create("zz_tree");
        addRow(b, "e", "n", "x", "level", 1, "isGroupNode", true);
        ContractOfficeUtil.renderContract(view, doc, tpl("t", "50", "e"), b);
        // Only n becomes a column: level and isGroupNode are excluded even though they are entry
        // fields.
        assertArrayEquals(new String[][]{{"N"}, {"x"}}, doc.getTables().get("t"));
    }

    @Test
    void attachmentPaths() {
        // With no root property set, the path starts at /tenant/1.
        assertEquals("/tenant/1/ecwebfffice/d/", ContractOfficeUtil.generateAttPath("d"));
        // Root given without a leading slash; the helper prepends one.
        System.setProperty("attachment.rootpath", "attach/");
        try {
            assertEquals("/attach/tenant/1/ecwebfffice/d/", ContractOfficeUtil.generateAttPath("d"));
            assertTrue(ContractOfficeUtil.generateTplPath("c.docx").matches("/attach/.+/pmgt_conttempweboffice/\\d+/c\\.docx"));
            assertTrue(ContractOfficeUtil.generateBillDocPath("c.docx").matches("/attach/.+/pmgt_contbilldoc/\\d+/c\\.docx"));
        } finally {
            // Cleared so that later tests see the default root again.
            System.clearProperty("attachment.rootpath");
        }
    }

    @Test
    void pickerGetsContractAndTemplateType() {
        FormShowParameter shown = pick(bill);
        assertEquals("pmct_selectbodytpl", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("pmct_selectbodytpl", shown.getCloseCallBack().getActionId());
        // Picking from the contract itself: its contract type id is 7, the template type is "out",
        // and there is no template id.
        assertEquals(asList(7L, "out", null), params(shown));
        save("pmct_conttemplate", 900L, "conttemplatetype", "out");
        // From a design form, the contract is looked up through contractid 5001, and conttempid
        // 900 is passed on.
        assertEquals(asList(7L, "out", 900L), params(pick(create("pmct_contbilldesign", "conttempid", 900L, "contractid", 5001L))));
    }

    @Test
    void pickerTypeByForm() {
        DynamicObject strategic = save("pmct_strategicagreement", 10L, "agreementtype", save("pmct_contracttype", 8L));
        DynamicObject addition = save("pmct_outaddagreement", 11L, "contract", bill);
        save("pmct_conttemplate", 901L, "conttemplatetype", "outadd");
        save("pmct_conttemplate", 902L, "conttemplatetype", "strategic");
        // A strategic agreement takes its agreementtype, 8.
        assertEquals(asList(8L, "strategic", null), params(pick(strategic)));
        // A supplementary agreement borrows the type of its parent contract, 7.
        assertEquals(asList(7L, "outadd", null), params(pick(addition)));
        assertEquals(asList(7L, "outadd", 901L), params(pick(create("pmct_contbilldesign", "conttempid", 901L, "contractid", 11L))));
        assertEquals(asList(8L, "strategic", 902L), params(pick(create("pmct_contbilldesign", "conttempid", 902L, "contractid", 10L))));
        // A design form with no contract or template ids passes nulls for all three parameters.
        assertEquals(asList(null, null, null), params(pick(design)));
    }

    private static MainEntityType form(String name, String fields) {
        // Registers the entity under `name` in the metadata cache, replacing any earlier
        // registration; the tests then look it up by that name.
        return EntityMetadataCache.register(name, ("{'kind':'bill','fields':[" + fields + "]}").replace('\'', '"'));
    }

    private static MainEntityType type(String name) {
        return EntityMetadataCache.getDataEntityType(name);
    }

    private DynamicObjectCollection marks() {
        return design.getDynamicObjectCollection("bookmarkentry");
    }

    private List<Object> keys() {
        return marks().stream().map(r -> r.get("bookmarkkey")).collect(toList());
    }

    private static List<Object> values(DynamicObject row, String... keys) {
        return asList(keys).stream().map(row::get).collect(toList());
    }

    private static List<String> text(DynamicObject v, String... keys) {
        return asList(keys).stream().map(k -> ContractOfficeUtil.getPropValueToString(k, VALS, v)).collect(toList());
    }

    private String spec(String key, Object value) {
        return ContractOfficeUtil.getSpecPropValueToString(key, VALS, value, cny);
    }

    private static DynamicObjectCollection names(String... names) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (String name : names) {
            // Each element is a multi-basedata link row whose `fbasedataid` points at a material
            // with the given name.
            DynamicObject row = new DynamicObject(new DynamicObjectType("fbasedata"));
            row.set("fbasedataid", create("bd_material", "name", name));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Arguments are read in threes as key, type code and property. A trailing partial group would
     * index past the end.
     */
    private static DynamicObject tpl(String... keyTypeProp) {
        DynamicObject tpl = create("pmct_conttemplate");
        for (int i = 0; i < keyTypeProp.length; i += 3) {
            addRow(tpl, "bookmarkentry", "bookmarkkey", keyTypeProp[i], "bookmarktype", keyTypeProp[i + 1],
                    "bookmarkprop", keyTypeProp[i + 2]);
        }
        return tpl;
    }

    /**
     * Saved as id 11 so that design forms can refer to it through contractid. The first card holds
     * a1, and the second holds b1 and b2 (amount 2).
     */
    private DynamicObject addAgreement() {
        DynamicObject add = save("pmct_outaddagreement", 11L, "currency", cny);
        addRow(addRow(add, "cardentry"), "entryentity", "listnumber", "a1");
        DynamicObject card = addRow(add, "cardentry");
        addRow(card, "entryentity", "listnumber", "b1");
        addRow(card, "entryentity", "listnumber", "b2", "amount", 2);
        return add;
    }

    /**
     * Binds an empty plugin to a fresh view over `data`, opens the picker and returns the first
     * form it showed.
     */
    private static FormShowParameter pick(DynamicObject data) {
        FormView v = new FormView(data);
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(v);
        ContractOfficeUtil.openSelectbodytpl(plugin);
        return v.getShownForms().get(0);
    }

    private static List<Object> params(FormShowParameter p) {
        // Order matches the expected lists in the picker tests.
        return asList(p.getCustomParam("contracttype"), p.getCustomParam("conttemplatetype"), p.getCustomParam("conttempid"));
    }
}
