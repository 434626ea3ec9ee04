/*
 * Runs the listing import and the settlement recalculation on stored sample data and prints the
 * results. Base data and a tax-inclusive contract with one list model card are saved first, so the
 * template rows can name material M01 and unit m3 and the settlement can reference the contract.
 * fill edits the exported template in place, and importListing then reads it into the card. A
 * settlement with two pay-item rows then goes through calAllTypeAmount, and seven of its model
 * values are printed.
 */
package kd.pmgt.pmct.example;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmct.common.utils.ContractListingImportAndExportUtils;
import kd.pmgt.pmct.common.utils.SettleUpdateAmtUtils;

/**
 * Plays the host's part on the stand-in platform: stores a little base data and a contract, fills
 * the contract listing template as a user would, imports it into the contract form, then
 * recomputes a settlement bill on that contract, and prints what the library computed.
 */
public class ContractExample {

    public static void main(String[] args) throws Exception {
        // Price and amount precision are both 2 for this currency; CurrencyHelper reads these two
        // fields as ints.
        DynamicObject cny = save("bd_currency", 1L, "number", "CNY", "name", "人民币", "priceprecision", 2, "amtprecision", 2);
        DynamicObject rate13 = save("bd_taxrate", 13L, "number", "V13", "name", "13%", "taxrate", new BigDecimal("13"));
        save("bd_material", 11L, "number", "M01", "name", "Sand", "modelnum", "S-1");
        save("bd_measureunits", 21L, "number", "m3", "name", "m3", "precision", 3);

        DynamicObject contract = save("pmct_outcontract", 5001L, "billno", "HT-001", "billname", "Road works",
                "currency", cny, "taxrate", rate13, "isoftaxcontract", true,
                "totalcaloftaxamt", 1000, "totalcalofamt", 900, "totalsettleoftaxamount", 1200, "totalsettleamount", 1080);
        // The card takes its row type from the listmodelentry collection and is kept in a
        // variable, because the imported listing rows are read from its sublistentry afterwards.
        DynamicObject card = new DynamicObject(contract.getDynamicObjectCollection("listmodelentry").getDynamicObjectType());
        card.set("listmodelid", "LM-1");
        contract.getDynamicObjectCollection("listmodelentry").add(card);

        // The user fills the downloaded template: a parent row and two priced children.
        String url = ContractListingImportAndExportUtils.exportTemplate();
        // Each inner array is one sheet row, its cells in template column order from column 0; the
        // first row fills only three cells, and each empty string leaves a blank cell, which the
        // importer reads as null.
        fill(url, new String[][]{{"1", "L1", "Earthwork"},
                {"1.1", "L1.1", "Excavation", "M01", "", "", "m3", "10", "113", "13"},
                {"1.2", "L1.2", "Backfill", "M01", "", "", "m3", "5", "56.5", "13"}});
        FormView contractView = new FormView(contract);
        ContractListingImportAndExportUtils.importListing(contractView, url, 0);
        System.out.println("Imported listing of " + contract.getString("billno") + ":");
        for (DynamicObject row : card.getDynamicObjectCollection("sublistentry")) {
            System.out.printf("  %-4s %-10s price %-7s amount %-8s tax %-7s total %s%n", row.getString("sysnumber"),
                    row.getString("listname"), row.get("price"), row.get("amount"), row.get("tax"), row.get("oftax"));
        }

        DynamicObject settledItem = save("pmct_payitem", 850444247600913408L, "number", "P01", "name", "Settled", "direction", "add");
        DynamicObject otherItem = save("pmct_payitem", 31L, "number", "P02", "name", "Other", "direction", "add");
        DynamicObject settle = new DynamicObject(EntityMetadataCache.getDataEntityType("pmct_outcontract_settle"));
        settle.set("contract", contract);
        settle.set("paydirection", "in");
        IDataModel settleModel = new FormView(settle).getModel();
        // Each row pairs a tax-inclusive amount with a tax-exclusive one: 113 against 100, and 226
        // against 200.
        addItem(settleModel, settledItem, "113", "100");
        addItem(settleModel, otherItem, "226", "200");
        SettleUpdateAmtUtils.calAllTypeAmount(settleModel);
        System.out.println("Settlement on " + contract.getString("billno") + ":");
        for (String key : new String[]{"caloftaxamt", "notcaloftaxamt", "settleoftaxamount", "taxamount",
                "totalcaloftaxamt", "totalsettleoftaxamount", "totalsettletaxamount"}) {
            System.out.printf("  %-24s %s%n", key, settleModel.getValue(key));
        }
    }

    /**
     * Field, value pairs alternate in fieldValues, so an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. The id is set
     * first, so a pair named id would replace it.
     */
    private static DynamicObject save(String form, long id, Object... fieldValues) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(form));
        obj.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        BusinessDataServiceHelper.save(obj);
        return obj;
    }

    private static void addItem(IDataModel model, DynamicObject payItem, String ofTaxAmount, String amount) {
        // Inserting at the current row count appends the row at the end, and the returned index
        // addresses that row in the three setValue calls.
        int row = model.insertEntryRow("itementry", model.getEntryRowCount("itementry"));
        model.setValue("payitem", payItem, row);
        model.setValue("oftaxamount", ofTaxAmount, row);
        model.setValue("amount", amount, row);
    }

    /**
     * Rows are written from sheet row 2 on, below the name row and the hidden key row that the
     * exported template carries.
     */
    private static void fill(String url, String[][] rows) throws Exception {
        Workbook workbook;
        // The whole workbook is read and its stream closed before the same file is opened for
        // writing, because FileOutputStream truncates the file when it opens it.
        try (InputStream in = new URL(url).openStream()) {
            workbook = WorkbookFactory.create(in);
        }
        Sheet sheet = workbook.getSheetAt(0);
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r + 2);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        // new File(URI) accepts only a file: URI, so url must name a local file, as the exported
        // template URL does.
        try (OutputStream out = new FileOutputStream(new java.io.File(new URI(url)))) {
            workbook.write(out);
        }
    }
}
