/*
 * Tests for importing and exporting a contract's bill-of-quantities listing through Excel
 * workbooks. `setUp` builds a 13% tax-inclusive contract with one listing card, LM-1, over an
 * in-memory data store. The `imp` helper fills the exported template with rows and runs
 * `importListing` on it; the resulting `sublistentry` rows are flattened by `vals` into
 * pipe-joined strings for comparison. The tests check tree building, amount derivation under
 * different contract flags, tax-rate matching, rejected files and the export-then-import round
 * trip.
 */
package kd.pmgt.pmct.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmct.common.TestData;

class ContractListingImportAndExportUtilsTest {
    /**
     * Summary row with no material: the system codes 1, 1.1 and 1.2 place EXC and the backfill row
     * beneath it as level-2 leaves.
     */
    private static final String[] PARENT = {"1", "L1", "Earthwork"};
    /**
     * Columns follow the template order: system code, list code, name, material number, two blank
     * material display columns, unit, quantity, tax-inclusive price and rate. At 113 and 13%, ten
     * units import as price 100.00 and amount 1000.00.
     */
    private static final String[] EXC = {"1.1", "L1.1", "Excavation", "M01", "", "", "m3", "10", "113", "13"};
    /**
     * Has a system code but no list code; no imported row is produced for it, so the expected
     * results hold only three rows.
     */
    private static final String[] NO_CODE = {"2", "", "Skipped"};
    /**
     * Fields `vals` reads from each row, in output order. An unset field prints as "null".
     */
    private static final String F = "sysnumber,seq,level,isleaf,price,amount,tax,oftax,taxprice,rate";
    private DynamicObject contract;
    private DynamicObject card;
    private FormView view;

    @BeforeEach
    void setUp() {
        // Empties the shared store so that records saved by an earlier test cannot be found by
        // lookups in this one.
        BusinessDataServiceHelper.clear();
        DynamicObject cny = TestData.save("bd_currency", 1L, "number", "CNY", "priceprecision", 2, "amtprecision", 2);
        DynamicObject rate13 = TestData.save("bd_taxrate", 13L, "number", "V13", "taxrate", new BigDecimal("13"));
        TestData.save("bd_taxrate", 9L, "number", "V9", "taxrate", new BigDecimal("9"));
        TestData.save("bd_material", 11L, "number", "M01", "name", "Sand", "modelnum", "S-1");
        TestData.save("bd_material", 12L, "number", "M02", "name", "Cement", "modelnum", "C-2");
        TestData.save("bd_measureunits", 21L, "number", "m3", "name", "m3");
        // Single-rate, tax-inclusive contract whose amounts are derived rather than entered.
        // Individual tests flip these flags before importing.
        contract = TestData.create("pmct_outcontract", "ismultirate", false, "taxrate", rate13, "isenteramount", false,
                "isoftaxcontract", true, "isadjustamount", false, "currency", cny);
        // The only card; every import in this class writes its `sublistentry` rows here.
        card = TestData.addRow(contract, "listmodelentry", "listmodelid", "LM-1");
        view = new FormView(contract);
    }

    @Test
    void exportTemplateWritesHeaderOnly() throws Exception {
        // The template has just the captioned header row and a zero-height row of field keys;
        // `imp` therefore writes data from row index 2.
        List<String> rows = read(ContractListingImportAndExportUtils.exportTemplate());
        assertEquals(Arrays.asList("系统编码|*清单编码|*清单名称|*物料.编码|物料.名称|物料.规格型号|*计量单位|数量|含税单价|税率（%）|价税合计|税额|单价|金额|备注",
                "hidden:sysnumber|listnumber|listname|material|material.name|material.modelnum|measureunit|qty|taxprice|rate|oftax|tax|price|amount|desc"),
                rows);
    }

    @Test
    void importListingBuildsTreeWithComputedAmounts() throws Exception {
        // Leaves: 10 × 113 gives oftax 1130, amount 1000.00 and tax 130.00; 5 × 56.5 gives oftax
        // 282.5, amount 250.00 and tax 32.50. The parent sums them to 1250.00, 162.50 and 1412.5
        // and keeps no price or rate. Seq runs 1 to 3 in sheet order.
        List<DynamicObject> rows = imp(PARENT, EXC, backfill("13"), NO_CODE);
        assertEquals(Arrays.asList("1|1|1|false|null|1250.00|162.50|1412.5|null|null",
                "1.1|2|2|true|100.00|1000.00|130.00|1130|113|13",
                "1.2|3|2|true|50.00|250.00|32.50|282.5|56.5|13"), vals(rows));
        // The child's `parent` reference is the very row object built for system code 1.
        assertEquals(rows.get(0), rows.get(1).get("parent"));
        // Imported rows copy the owning card's `listmodelid` into `sublistmodelid`.
        assertEquals("LM-1", rows.get(1).get("sublistmodelid"));
        assertEquals("Earthwork", rows.get(0).getString("listname"));
        assertEquals("M02", rows.get(2).getDynamicObject("material").getString("number"));
        assertEquals("m3", rows.get(2).getDynamicObject("measureunit").getString("number"));
        // The rate column text "13" is matched to the saved `bd_taxrate` record with id 13.
        assertEquals(13L, rows.get(2).getDynamicObject("rateobj").getPkValue());
    }

    @Test
    void exportModelWritesShownRowsThatImportBack() throws Exception {
        // No card row is selected yet, so the export only notifies and offers no download.
        ContractListingImportAndExportUtils.exportModel(view);
        assertEquals(Arrays.asList("请先选择清单模板卡片。"), view.getNotifications());
        assertTrue(view.getDownloads().isEmpty());

        // Reference values from a plain import, compared at the end with the re-import of the
        // exported file.
        List<String> imported = vals(imp(PARENT, EXC, backfill("13")));
        view.<EntryGrid>getControl("listmodelentry").selectRows(0);
        ContractListingImportAndExportUtils.exportModel(view);
        assertEquals("导出成功。", view.getNotifications().get(1));
        String url = view.getDownloads().get(0);
        // `subList(2, 5)` skips the two header rows. The summary row exports quantity and prices
        // as 0, an empty rate and the summed amounts.
        assertEquals(Arrays.asList("1|L1|Earthwork|||||0|0||1412.5|162.50|0|1250.00|",
                "1.1|L1.1|Excavation|M01|Sand|S-1|m3|10|113|13|1130|130.00|100.00|1000.00|",
                "1.2|L1.2|Backfill|M02|Cement|C-2|m3|5|56.5|13|282.5|32.50|50.00|250.00|"), read(url).subList(2, 5));
        // Importing the exported file reproduces the same rows, so export and import agree on
        // column layout.
        ContractListingImportAndExportUtils.importListing(view, url, 0);
        assertEquals(imported, vals(card.getDynamicObjectCollection("sublistentry")));
    }

    @Test
    void enteredAmountDerivesPricesTaxInclusiveOrNot() throws Exception {
        contract.set("currency", TestData.create("bd_currency", "priceprecision", 4, "amtprecision", 2));
        contract.set("isenteramount", true);
        contract.set("isadjustamount", true);
        // Row A: oftax 100 at 13% gives amount 88.50 and tax 11.50; with price precision 4, price
        // is 88.50/3 = 29.5000 and tax price 100/3 = 33.3333. Row B has no quantity, so its given
        // price 7 is kept, its tax price is 0, and 50 splits into 44.25 and 5.75.
        assertEquals(Arrays.asList("1|1|1|true|29.5000|88.50|11.50|100|33.3333|13",
                "2|2|1|true|7|44.25|5.75|50|0|13"), vals(imp(
                new String[]{"1", "L1", "A", "M01", "", "", "m3", "3", "", "13", "100"},
                new String[]{"2", "L2", "B", "M01", "", "", "m3", "", "", "13", "50", "", "7"})));
        contract.set("isoftaxcontract", false);
        // Not tax-inclusive: the entered amount 200 drives the result, so price is 200/4 =
        // 50.0000, tax 26.00, oftax 226.00 and tax price 56.5000.
        assertEquals(Arrays.asList("1|1|1|true|50.0000|200|26.00|226.00|56.5000|13"), vals(imp(
                new String[]{"1", "L1", "A", "M01", "", "", "m3", "4", "", "13", "", "", "", "200"})));
    }

    @Test
    void priceDerivesTaxPriceWhenNotTaxInclusiveOrAmountNotAdjustable() throws Exception {
        contract.set("isoftaxcontract", false);
        contract.set("isenteramount", true);
        // The price of 100 wins over the typed tax price of 999 and amount of 5: amount is 2 × 100
        // = 200, tax 26.00 and tax price 113.00.
        assertEquals(Arrays.asList("1|1|1|true|100|200|26.00|226.00|113.00|13"), vals(imp(
                new String[]{"1", "L1", "A", "M01", "", "", "m3", "2", "999", "13", "", "", "100", "5"})));
    }

    @Test
    void singleRateMustMatchHeaderOnLeavesAndRatesMatchByValue() throws Exception {
        // With a single-rate contract, a leaf rate of 9% against the header's 13% rejects the
        // whole import and names the offending system code.
        KDBizException e = assertThrows(KDBizException.class, () -> imp(PARENT, EXC, backfill("9")));
        assertEquals("导入失败，系统编码为“1.2”的清单的税率“9%”与单据头的税率“13%”不相等。", e.getMessage());
        contract.set("ismultirate", true);
        contract.set("taxrate", null);
        // Multi-rate with no header rate: 56.5 / 1.09 gives price 51.83, amount 5 × 51.83 =
        // 259.15, and tax 282.5 − 259.15 = 23.35.
        assertEquals("1.2|3|2|true|51.83|259.15|23.35|282.5|56.5|9", vals(imp(PARENT, EXC, backfill("9"))).get(2));
        TestData.save("bd_taxrate", 6L, "number", "V6", "taxrate", new BigDecimal("6.00"));
        // The rate record stored as 6.00 is found from the text "6", so matching compares numeric
        // value rather than text.
        assertEquals(6L, imp(PARENT, EXC, backfill("6")).get(2).getDynamicObject("rateobj").getPkValue());
    }

    @Test
    void refusesForeignOrEmptyFile() {
        // A workbook with a different column layout, built by the listing POI helper.
        String foreign = ContractListingPOIHelper.exportExcel("foreign", "s",
                JSON.parseArray("[{columnKey:'listnumber',columnName:'n'}]"), JSON.parseArray("[{listnumber:'L1'}]"));
        assertEquals("导入失败，文件与当前模板不一致，请使用引出的模板。", assertThrows(KDBizException.class,
                () -> ContractListingImportAndExportUtils.importListing(view, foreign, 0)).getMessage());
        // A template with no data rows is refused with a no-valid-data error.
        assertEquals("导入失败，文件中无有效数据。", assertThrows(KDBizException.class, () -> imp()).getMessage());
    }

    @Test
    void summaryRowsAreClearedAndSummedDeepestFirst() throws Exception {
        List<DynamicObject> rows = imp(PARENT, new String[]{"1.1", "L1.1", "A", "M01", "", "", "m3", "1", "113", "13"},
                new String[]{"1.1.1", "L", "B", "M01", "", "", "m3", "1", "113", "13"},
                new String[]{"1.1.2", "L", "C", "M01", "", "", "m3", "2", "113", "13"},
                new String[]{"1.2", "L", "D", "M01", "", "", "m3", "1", "56.5", "13"},
                new String[]{"3.1", "L", "E", "M01", "", "", "m3", "1", "113", "13"});
        // 1.1 gains children, so it becomes a summary row: 100 + 200 = 300.00 is summed first,
        // then 300 + 50 = 350.00 into row 1. Row 3.1 has no row 3 and stays a level-1 leaf.
        assertEquals(Arrays.asList("1|1|1|false|null|350.00|45.50|395.5|null|null",
                "1.1|2|2|false|null|300.00|39.00|339|null|null",
                "1.1.1|3|3|true|100.00|100.00|13.00|113|113|13",
                "1.1.2|4|3|true|100.00|200.00|26.00|226|113|13",
                "1.2|5|2|true|50.00|50.00|6.50|56.5|56.5|13",
                "3.1|6|1|true|100.00|100.00|13.00|113|113|13"), vals(rows));
        // Turning a row into a summary clears its material, unit and rate.
        assertNull(rows.get(1).get("material"));
        assertNull(rows.get(1).get("measureunit"));
        assertNull(rows.get(1).get("rateobj"));
    }

    private static String[] backfill(String rate) {
        return new String[]{"1.2", "L1.2", "Backfill", "M02", "", "", "m3", "5", "56.5", rate};
    }

    /**
     * Round-trips the template file: it downloads it, appends the given rows, overwrites the same
     * file, imports it and returns the card's rows.
     */
    private List<DynamicObject> imp(String[]... rows) throws Exception {
        String url = ContractListingImportAndExportUtils.exportTemplate();
        Workbook workbook;
        try (InputStream in = new URL(url).openStream()) {
            workbook = WorkbookFactory.create(in);
        }
        Sheet sheet = workbook.getSheetAt(0);
        for (int r = 0; r < rows.length; r++) {
            // Offset 2 skips the header row and the hidden field-key row.
            Row row = sheet.createRow(r + 2);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        // The URL is a file URI, so the workbook is written back to the place `importListing` then
        // reads from.
        try (OutputStream out = new FileOutputStream(new java.io.File(new URI(url)))) {
            workbook.write(out);
        }
        ContractListingImportAndExportUtils.importListing(view, url, 0);
        return card.getDynamicObjectCollection("sublistentry");
    }

    private static List<String> vals(List<DynamicObject> rows) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            StringJoiner j = new StringJoiner("|");
            for (String f : F.split(",")) {
                j.add(String.valueOf(row.get(f)));
            }
            out.add(j.toString());
        }
        return out;
    }

    /**
     * Renders each sheet row as its first 15 cells, formatted as displayed text. Zero-height rows
     * are prefixed with "hidden:".
     */
    private static List<String> read(String url) throws Exception {
        List<String> out = new ArrayList<>();
        try (InputStream in = new URL(url).openStream(); Workbook workbook = WorkbookFactory.create(in)) {
            for (Row row : workbook.getSheetAt(0)) {
                StringJoiner j = new StringJoiner("|");
                // 15 matches the template's column count; missing cells format as empty text.
                for (int c = 0; c < 15; c++) {
                    j.add(new DataFormatter().formatCellValue(row.getCell(c)));
                }
                out.add((row.getZeroHeight() ? "hidden:" : "") + j);
            }
        }
        return out;
    }
}
