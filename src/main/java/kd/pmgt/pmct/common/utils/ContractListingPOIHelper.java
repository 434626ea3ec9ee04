/*
 * Writes and reads the contract listing workbook. exportExcel lays the header out as a name row
 * and a hidden key row, writes each data object below them by column key, saves the result to a
 * temp .xlsx file and returns its file URI. inputExcel reads the keys back from the file's own key
 * row, refuses a file whose key list does not match keyHash, and returns each non-blank data row.
 * An IOException in either method becomes a KDBizException carrying the cause's message.
 */
package kd.pmgt.pmct.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.pmgt.pmbs.common.utils.poi.POIHelper;

/**
 * 合同清单 excel 读写. Row 0 holds the column names, required columns marked with "*"; the hidden
 * row 1 holds the column keys; the data rows follow.
 */
public class ContractListingPOIHelper {

    /**
     * Writes the header and one row per data object (column key to cell value) to an .xlsx file
     * and returns its URL.
     */
    public static String exportExcel(String fileName, String sheetName, JSONArray header, JSONArray datas) {
        List<String> columnKeys = POIHelper.getColumnKeys(header);
        try (Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(sheetName);
            Row nameRow = sheet.createRow(0);
            Row keyRow = sheet.createRow(1);
            // The key row is hidden with zero height, so users see only the names, while
            // inputExcel still reads the keys from it.
            keyRow.setZeroHeight(true);
            for (int i = 0; i < columnKeys.size(); i++) {
                JSONObject column = header.getJSONObject(i);
                // getBooleanValue gives false when mustFill is missing, so such a column carries
                // no star.
                String mark = column.getBooleanValue("mustFill") ? "*" : "";
                nameRow.createCell(i).setCellValue(mark + column.getString("columnName"));
                keyRow.createCell(i).setCellValue(columnKeys.get(i));
            }
            for (int r = 0; r < datas.size(); r++) {
                JSONObject data = datas.getJSONObject(r);
                Row row = sheet.createRow(r + 2);
                for (int i = 0; i < columnKeys.size(); i++) {
                    Object value = data.get(columnKeys.get(i));
                    // A null value leaves no cell; any other value is written as its toString
                    // text, so every data cell is a string.
                    if (value != null) {
                        row.createCell(i).setCellValue(value.toString());
                    }
                }
            }
            // createTempFile needs a prefix of at least three characters, so fileName must have at
            // least two.
            File file = File.createTempFile(fileName + "_", ".xlsx");
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            return file.toURI().toString();
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("导出失败：", "ContractListingPOIHelper_0", "pmgt-pmct-common") + e.getMessage());
        }
    }

    /**
     * Reads the data rows of the file at url, each as a list of {columnKey, cellValue}; blank rows
     * are left out. A file whose column key list does not hash to keyHash is refused.
     */
    public static JSONArray inputExcel(String url, String keyHash) {
        try (InputStream in = new URL(url).openStream(); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            List<String> columnKeys = new ArrayList<>();
            Row keyRow = sheet.getRow(1);
            if (keyRow != null) {
                // Row iteration visits only the cells that exist, in column order; when there is
                // no key row, the list stays empty.
                for (Cell cell : keyRow) {
                    columnKeys.add(formatter.formatCellValue(cell));
                }
            }
            // The check compares the decimal String.hashCode of the list's text form, such as "[a,
            // b]" for keys a and b; keyHash must be made the same way from the template's keys.
            if (!String.valueOf(columnKeys.toString().hashCode()).equals(keyHash)) {
                throw new KDBizException(ResManager.loadKDString("导入失败，文件与当前模板不一致，请使用引出的模板。", "ContractListingPOIHelper_1", "pmgt-pmct-common"));
            }
            JSONArray rows = new JSONArray();
            for (int r = 2; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                JSONArray cells = new JSONArray();
                boolean blank = true;
                // A missing row skips this loop and stays blank; a missing cell formats as an
                // empty string, so every kept row has one entry per key.
                for (int i = 0; row != null && i < columnKeys.size(); i++) {
                    String text = formatter.formatCellValue(row.getCell(i)).trim();
                    JSONObject cell = new JSONObject();
                    cell.put("columnKey", columnKeys.get(i));
                    // Empty text after trimming is stored as null, and a row is dropped only when
                    // every one of its cells is empty.
                    cell.put("cellValue", text.isEmpty() ? null : text);
                    cells.add(cell);
                    blank &= text.isEmpty();
                }
                if (!blank) {
                    rows.add(cells);
                }
            }
            return rows;
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("导入失败：", "ContractListingPOIHelper_2", "pmgt-pmct-common") + e.getMessage());
        }
    }
}
