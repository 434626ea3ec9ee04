/*
 * Builds the column layout of a contract listing spreadsheet and moves listing rows between that
 * spreadsheet and the form's nested entries, in both directions. Export turns each sub-list row
 * into a JSON object keyed by column and hands it to ContractListingPOIHelper to write a file.
 * Import runs in two passes over the parsed rows: first it collects material codes, unit names and
 * tax rates so each kind of base data is loaded with one query, then it builds one entry row per
 * spreadsheet row. Built rows get their prices and amounts computed from the form header flags.
 * Parent rows then receive their children's totals, from the deepest level up.
 */
package kd.pmgt.pmct.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.utils.CurrencyHelper;
import kd.pmgt.pmbs.common.utils.poi.POIHelper;

/**
 * 合同清单excel导入导出工具类
 */
public class ContractListingImportAndExportUtils {

    /**
     * The order of this array fixes the column order of exported files and the column key list
     * that import uses. Each column has a key, a localized title and a mustFill flag. Keys
     * containing a dot are read-only views of the material and are filled from the material column
     * on export.
     */
    private static JSONArray getHeader() {
        JSONArray header = new JSONArray();

        // The system code column carries the hierarchy: a code such as 1.2 makes the row a child
        // of the row coded 1 on import.
        JSONObject sysnumber = new JSONObject();
        sysnumber.put("columnKey", "sysnumber");
        sysnumber.put("columnName", ResManager.loadKDString("系统编码", "ContractListingImportAndExportUtils_0", "pmgt-pmct-common"));
        sysnumber.put("mustFill", false);
        header.add(sysnumber);

        JSONObject listnumber = new JSONObject();
        listnumber.put("columnKey", "listnumber");
        listnumber.put("columnName", ResManager.loadKDString("清单编码", "ContractListingImportAndExportUtils_1", "pmgt-pmct-common"));
        listnumber.put("mustFill", true);
        header.add(listnumber);

        JSONObject listname = new JSONObject();
        listname.put("columnKey", "listname");
        listname.put("columnName", ResManager.loadKDString("清单名称", "ContractListingImportAndExportUtils_2", "pmgt-pmct-common"));
        listname.put("mustFill", true);
        header.add(listname);

        // The material is exported and imported by its number, and the row's material is looked up
        // by that number.
        JSONObject material = new JSONObject();
        material.put("columnKey", "material");
        material.put("columnName", ResManager.loadKDString("物料.编码", "ContractListingImportAndExportUtils_22", "pmgt-pmct-common"));
        material.put("mustFill", true);
        header.add(material);

        // Export fills this and the model column from the material object, and import ignores them
        // because createEntryData has no case for them.
        JSONObject materialname = new JSONObject();
        materialname.put("columnKey", "material.name");
        materialname.put("columnName", ResManager.loadKDString("物料.名称", "ContractListingImportAndExportUtils_23", "pmgt-pmct-common"));
        materialname.put("mustFill", false);
        header.add(materialname);

        JSONObject materialmodel = new JSONObject();
        materialmodel.put("columnKey", "material.modelnum");
        materialmodel.put("columnName", ResManager.loadKDString("物料.规格型号", "ContractListingImportAndExportUtils_24", "pmgt-pmct-common"));
        materialmodel.put("mustFill", false);
        header.add(materialmodel);

        JSONObject measureunit = new JSONObject();
        measureunit.put("columnKey", "measureunit");
        measureunit.put("columnName", ResManager.loadKDString("计量单位", "ContractListingImportAndExportUtils_6", "pmgt-pmct-common"));
        measureunit.put("mustFill", true);
        header.add(measureunit);

        JSONObject qty = new JSONObject();
        qty.put("columnKey", "qty");
        qty.put("columnName", ResManager.loadKDString("数量", "ContractListingImportAndExportUtils_7", "pmgt-pmct-common"));
        qty.put("mustFill", false);
        header.add(qty);

        JSONObject taxPrice = new JSONObject();
        taxPrice.put("columnKey", "taxprice");
        taxPrice.put("columnName", ResManager.loadKDString("含税单价", "ContractListingImportAndExportUtils_11", "pmgt-pmct-common"));
        taxPrice.put("mustFill", false);
        header.add(taxPrice);

        JSONObject taxrate = new JSONObject();
        taxrate.put("columnKey", "rate");
        taxrate.put("columnName", ResManager.loadKDString("税率（%）", "ContractListingImportAndExportUtils_9", "pmgt-pmct-common"));
        taxrate.put("mustFill", false);
        header.add(taxrate);

        JSONObject ofTax = new JSONObject();
        ofTax.put("columnKey", "oftax");
        ofTax.put("columnName", ResManager.loadKDString("价税合计", "ContractListingImportAndExportUtils_12", "pmgt-pmct-common"));
        ofTax.put("mustFill", false);
        header.add(ofTax);

        JSONObject tax = new JSONObject();
        tax.put("columnKey", "tax");
        tax.put("columnName", ResManager.loadKDString("税额", "ContractListingImportAndExportUtils_25", "pmgt-pmct-common"));
        tax.put("mustFill", false);
        header.add(tax);

        JSONObject price = new JSONObject();
        price.put("columnKey", "price");
        price.put("columnName", ResManager.loadKDString("单价", "ContractListingImportAndExportUtils_8", "pmgt-pmct-common"));
        price.put("mustFill", false);
        header.add(price);

        JSONObject amount = new JSONObject();
        amount.put("columnKey", "amount");
        amount.put("columnName", ResManager.loadKDString("金额", "ContractListingImportAndExportUtils_10", "pmgt-pmct-common"));
        amount.put("mustFill", false);
        header.add(amount);

        JSONObject desc = new JSONObject();
        desc.put("columnKey", "desc");
        desc.put("columnName", ResManager.loadKDString("备注", "ContractListingImportAndExportUtils_13", "pmgt-pmct-common"));
        desc.put("mustFill", false);
        header.add(desc);

        return header;
    }

    /**
     * Passing an empty data array gives a file with only the header row. The returned string is
     * what the POI helper hands back for the written file, which exportModel passes to
     * view.download.
     */
    public static String exportTemplate() {
        String fileName = ResManager.loadKDString("合同清单模板", "ContractListingImportAndExportUtils_21", "pmgt-pmct-common");
        String sheetName = ResManager.loadKDString("合同清单列表", "ContractListingImportAndExportUtils_15", "pmgt-pmct-common");
        JSONArray header = getHeader();
        return ContractListingPOIHelper.exportExcel(fileName, sheetName, header, new JSONArray());
    }

    /**
     * Exports the sub-list rows currently held in the model, but only after a row is selected in
     * the template card grid. With no selection it shows a tip and returns without writing a file.
     */
    public static void exportModel(IFormView view) {
        String fileName = ResManager.loadKDString("合同清单", "ContractListingImportAndExportUtils_14", "pmgt-pmct-common");
        String sheetName = ResManager.loadKDString("合同清单列表", "ContractListingImportAndExportUtils_15", "pmgt-pmct-common");
        EntryGrid grid = view.getControl("listmodelentry");
        int[] selrows = grid.getSelectRows();
        if (selrows.length <= 0) {
            view.showTipNotification(ResManager.loadKDString("请先选择清单模板卡片。", "ContractListingImportAndExportUtils_16", "pmgt-pmct-common"));
            return;
        }
        // Rows are read through the model's sublistentry entry, which is the sub-list of the card
        // currently shown, not the selected rows of the grid.
        int subRowCount = view.getModel().getEntryRowCount("sublistentry");
        JSONArray datas = new JSONArray();
        JSONArray header = getHeader();
        List<String> columnKeys = POIHelper.getColumnKeys(header);
        // A null row entity is skipped, so the file can hold fewer data rows than the entry count.
        for (int i = 0; i < subRowCount; i++) {
            DynamicObject entry = view.getModel().getEntryRowEntity("sublistentry", i);
            if (entry != null) {
                JSONObject jsonObject = entryListToJsonObject(entry, columnKeys);
                datas.add(jsonObject);
            }
        }
        String url = ContractListingPOIHelper.exportExcel(fileName, sheetName, header, datas);
        view.download(url);
        view.showSuccessNotification(ResManager.loadKDString("导出成功。", "ContractListingImportAndExportUtils_26", "pmgt-pmct-common"), 2000);
    }

    /**
     * Walks the header keys and copies each one the row has into a JSON object. Reference fields
     * are flattened to display text, so a unit is written by name and a material by number, name
     * and model.
     */
    public static JSONObject entryListToJsonObject(DynamicObject subRowObj, List<String> columnKeys) {
        JSONObject jsonObject = new JSONObject();
        for (String propNum : columnKeys) {
            // Dotted keys such as material.name are skipped here because the material branch
            // writes them alongside the material number.
            if (propNum.indexOf('.') != -1) {
                continue;
            }
            // The list name is a multi-language value, and only the text for the current locale is
            // exported.
            if ("listname".equals(propNum)) {
                OrmLocaleValue val = (OrmLocaleValue) subRowObj.get("listname");
                jsonObject.put("listname", val.getLocaleValue());
            } else if ("material".equals(propNum)) {
                // A row without a material leaves all three material columns out of the object.
                if (subRowObj.getDynamicObject("material") != null) {
                    DynamicObject material = subRowObj.getDynamicObject("material");
                    if (material == null) {
                        continue;
                    }
                    jsonObject.put(propNum, material.getString("number"));
                    jsonObject.put("material.name", material.getString("name"));
                    jsonObject.put("material.modelnum", material.getString("modelnum"));
                }
            } else if ("rate".equals(propNum)) {
                // A zero tax rate is left out entirely, so the cell stays empty instead of showing
                // 0.
                if (BigDecimal.ZERO.compareTo(subRowObj.getBigDecimal("rate")) == 0) {
                    continue;
                }
                jsonObject.put("rate", subRowObj.get("rate"));
            } else if ("measureunit".equals(propNum)) {
                if (subRowObj.getDynamicObject("measureunit") != null) {
                    jsonObject.put("measureunit", subRowObj.getDynamicObject("measureunit").getString("name"));
                }
            } else if ("qty".equals(propNum) || "taxprice".equals(propNum) || "amount".equals(propNum)
                    || "price".equals(propNum) || "oftax".equals(propNum)) {
                // A zero amount is written as the string "0" from intValue, so a stored 0.000000
                // exports as 0. A non-zero value is written as the stored BigDecimal.
                if (BigDecimal.ZERO.compareTo(subRowObj.getBigDecimal(propNum)) == 0) {
                    jsonObject.put(propNum, String.valueOf(subRowObj.getBigDecimal(propNum).intValue()));
                } else {
                    jsonObject.put(propNum, subRowObj.get(propNum));
                }
            } else {
                // Remaining keys such as sysnumber, listnumber, tax and desc are copied only when
                // not null.
                if (subRowObj.get(propNum) != null) {
                    jsonObject.put(propNum, subRowObj.get(propNum));
                }

            }
        }
        return jsonObject;
    }

    /**
     * Replaces the sub-list of the template card at curModelIndex with the rows read from the
     * file. Any validation failure throws KDBizException after that sub-list has already been
     * cleared.
     */
    public static void importListing(IFormView view, String url, int curModelIndex) {
        // The second argument is the hash code of the header's column key list in string form,
        // turned into a string. It is derived from the same getHeader layout that export uses.
        JSONArray jsonArray = ContractListingPOIHelper.inputExcel(url,
                String.valueOf(POIHelper.getColumnKeys(getHeader()).toString().hashCode()));
        if (jsonArray.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("导入失败，文件中无有效数据。", "ContractListingImportAndExportUtils_18", "pmgt-pmct-common"));
        }
        IDataModel model = view.getModel();
        // The card row is taken by index from the listmodelentry collection, and its own
        // sublistentry collection receives the imported rows.
        DynamicObjectCollection modelEntity = view.getModel().getEntryEntity("listmodelentry");
        DynamicObject modelEntry = modelEntity.get(curModelIndex);
        String listmodelid = modelEntry.getString("listmodelid");
        DynamicObjectCollection listingEntry = modelEntry.getDynamicObjectCollection("sublistentry");
        // Existing rows are removed before import, so an import replaces the list rather than
        // adding to it.
        listingEntry.clear();
        // With a single tax rate, the header's tax rate record supplies the value every leaf row
        // must match. The comparison runs after all rows are built.
        boolean isSingleRate = !((boolean) model.getValue("ismultirate"));
        BigDecimal singleTaxRate = BigDecimal.ZERO;
        if (isSingleRate) {
            DynamicObject taxRateObj = (DynamicObject) model.getValue("taxrate");
            singleTaxRate = taxRateObj.getBigDecimal("taxrate");
        }
        Set<Object> materialKeySet = new HashSet<>(16);
        Set<Object> measureunitKeySet = new HashSet<>(16);
        Set<Object> taxrateKeySet = new HashSet<>(16);
        // First pass: only gathers the distinct lookup keys so materials, units and rates are each
        // loaded with a single in-query instead of one query per row.
        for (Object row : jsonArray) {
            JSONArray rowData = JSON.parseArray(row.toString());
            for (Object rowDatum : rowData) {
                JSONObject jObject = JSON.parseObject(rowDatum.toString());
                String columnKey = jObject.getString("columnKey");
                if ("material".equals(columnKey)) {
                    String objval = jObject.getString("cellValue");
                    materialKeySet.add(objval);
                }
                if ("measureunit".equals(columnKey)) {
                    String objval = jObject.getString("cellValue");
                    measureunitKeySet.add(objval);
                }
                // Blank rates are skipped because new BigDecimal on an empty string would throw.
                // Non-blank cells that are not numbers still throw here.
                if ("rate".equals(columnKey)) {
                    String objval = jObject.getString("cellValue");
                    if (StringUtils.isBlank(objval)) {
                        continue;
                    }
                    taxrateKeySet.add(new BigDecimal(objval));
                }
            }
        }

        // Materials are keyed by number and units by name. For units the key is the multi-language
        // name value, which createEntryData matches against the cell text.
        Map<Object, DynamicObject> materialMap = queryBusinessDataMap(materialKeySet, "material", "number");
        Map<Object, DynamicObject> measureunitMap = queryBusinessDataMap(measureunitKeySet, "measureunit", "name");
        // The TreeMap compares BigDecimal keys with compareTo rather than equals, so the cell 13
        // finds a record stored as 13.00. A HashMap would miss it because equals also compares
        // scale.
        Map<Object, DynamicObject> taxrateMap = new TreeMap<>(queryBusinessDataMap(taxrateKeySet, "rate", "taxrate"));
        // Shared across every row of this import, so a child row can find the parent row read
        // earlier in the file by its system code.
        Map<String, DynamicObject> sysNumMap = new HashMap<>(16);
        int index = 1;
        // Second pass: rows are built in file order, so a parent must appear above its children to
        // be linked. Rows that createEntryData rejects do not use up a sequence number.
        for (Object row : jsonArray) {
            JSONArray rowData = JSONArray.parseArray(row.toString());
            DynamicObject listingEntryRow = createEntryData(view, rowData, sysNumMap, materialMap, measureunitMap, taxrateMap);
            if (listingEntryRow != null) {
                listingEntryRow.set("sublistmodelid", listmodelid);
                // Prices and amounts are computed as each row is added. If a later row turns this
                // one into a parent, createEntryData clears these values again and sumToParent
                // refills the totals.
                setListEntry(model, listingEntryRow);
                listingEntryRow.set("enable", EnableEnum.ENABLE.getValue());
                listingEntryRow.set("seq", index++);
                listingEntry.add(listingEntryRow);
            }
        }
        // Only leaf rows are checked, since parent rows have their rate cleared once a child is
        // attached.
        if (isSingleRate) {
            for (DynamicObject listingEntryRow : listingEntry) {
                String sysNumber = listingEntryRow.getString("sysnumber");
                boolean isLeaf = listingEntryRow.getBoolean("isleaf");
                // Example: with a header rate of 13, a leaf rate of 13.00 passes because compareTo
                // ignores scale, while 9 fails with the row's system code in the message.
                if (isLeaf) {
                    BigDecimal taxrate = listingEntryRow.getBigDecimal("rate");
                    if (taxrate == null) {
                        throw new KDBizException(String.format(ResManager.loadKDString("导入失败，单税率情况下系统编码为“%s”的清单税率不能为空。", "ContractListingImportAndExportUtils_19", "pmgt-pmct-common"), sysNumber));
                    }
                    if (taxrate.compareTo(singleTaxRate) != 0) {
                        throw new KDBizException(String.format(ResManager.loadKDString("导入失败，系统编码为“%1$s”的清单的税率“%2$s%%”与单据头的税率“%3$s%%”不相等。", "ContractListingImportAndExportUtils_20", "pmgt-pmct-common"),
                                sysNumber, taxrate, singleTaxRate));
                    }
                }
            }
        }
        // Must run after every row is built and linked, because a parent's totals depend on all of
        // its children.
        sumToParent(listingEntry);
        // Pushes the rebuilt sub-list back into the form's entry cache so the view shows the
        // imported rows.
        view.getModel().updateEntryCache(modelEntity);
    }

    /**
     * Fills price, tax-inclusive price, amount, tax-inclusive total and tax for one row from the
     * header flags. It reads qty, rate and either the entered amounts or the entered prices from
     * the row.
     */
    protected static void setListEntry(IDataModel model, DynamicObject listingEntryRow) {
        boolean isEnterAmount = (boolean) model.getValue("isenteramount");
        boolean isOftaxcontract = (boolean) model.getValue("isoftaxcontract");
        boolean isAdjustAmount = (boolean) model.getValue("isadjustamount");
        BigDecimal qty = listingEntryRow.getBigDecimal("qty");
        BigDecimal taxRate = listingEntryRow.getBigDecimal("rate");
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        BigDecimal ofTax = listingEntryRow.getBigDecimal("oftax");
        BigDecimal amount = listingEntryRow.getBigDecimal("amount");
        BigDecimal taxPrice = listingEntryRow.getBigDecimal("taxprice");
        BigDecimal price = listingEntryRow.getBigDecimal("price");

        // 税率按百分数录入
        BigDecimal oneAddRate = BigDecimal.ONE.add(taxRate.divide(BigDecimal.valueOf(100)));

        // Prices are rounded to the currency's price precision, and derived amounts to its amount
        // precision.
        int pricePrecision = CurrencyHelper.getPriceAccuracy(currency);
        // 录入金额且允许修改金额时由金额推算单价，否则由单价和数量计算金额
        if (isEnterAmount && isAdjustAmount) {
            // Example: a tax-inclusive contract with oftax 113, rate 13 and qty 2 gives amount
            // 100.00, taxprice 56.50 and price 50.00.
            int amtPrecision = CurrencyHelper.getAmountAccuracy(currency);
            // On a tax-inclusive contract the total including tax is the entered figure, and the
            // net amount is derived from it. Otherwise the net amount is entered and the total is
            // grossed up, without rounding.
            if (isOftaxcontract) {// 含税
                amount = ofTax.divide(oneAddRate, amtPrecision, RoundingMode.HALF_UP);
            } else {
                ofTax = amount.multiply(oneAddRate);
            }
            // Unit prices are derived only for a positive quantity. Otherwise the row keeps the
            // prices it was read with.
            if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                taxPrice = ofTax.divide(qty, pricePrecision, RoundingMode.HALF_UP);
                price = amount.divide(qty, pricePrecision, RoundingMode.HALF_UP);
            }
        } else {
            // Example: with taxprice 113, rate 13 and qty 2, price becomes 100.00, amount 200 and
            // oftax 226. Products with qty are not rounded.
            if (isOftaxcontract) {
                price = taxPrice.divide(oneAddRate, pricePrecision, RoundingMode.HALF_UP);
            } else {
                taxPrice = price.multiply(oneAddRate);
            }
            amount = qty.multiply(price);
            ofTax = qty.multiply(taxPrice);
        }
        listingEntryRow.set("price", price);
        listingEntryRow.set("taxprice", taxPrice);
        listingEntryRow.set("amount", amount);
        listingEntryRow.set("oftax", ofTax);
        // The tax is always the difference of the two totals, so it is recomputed even if the file
        // had a tax column.
        listingEntryRow.set("tax", ofTax.subtract(amount));

    }

    /**
     * Rolls amount, tax and oftax up the tree. Rows are grouped by level, then handled from the
     * deepest level upward, so a middle row already holds its children's sums before it adds them
     * to its own parent.
     */
    private static void sumToParent(DynamicObjectCollection subListingCol) {
        Map<Integer, List<DynamicObject>> levelListMap = new HashMap<>(16);
        int maxLevel = 0;
        List<DynamicObject> levelList = null;
        // Levels are contiguous because a child's level is always its parent's plus one, so each
        // level from maxLevel down to 1 has a list.
        for (DynamicObject listing : subListingCol) {
            Integer level = listing.getInt("level");
            if (level > maxLevel) {
                maxLevel = level;
            }
            if (levelListMap.get(level) == null) {
                levelList = new ArrayList<>();
                levelList.add(listing);
                levelListMap.put(level, levelList);
            } else {
                levelList = levelListMap.get(level);
                levelList.add(listing);
            }
        }
        // Example: with rows 1, 1.1 and 1.1.1 where 1.1.1 has amount 100, the level 3 pass gives
        // 1.1 an amount of 100 and the level 2 pass then gives 1 an amount of 100. Level 1 rows
        // have no parent, so the last pass changes nothing.
        while (maxLevel > 0) {
            List<DynamicObject> levelListAtMaxLevel = levelListMap.get(maxLevel);
            for (DynamicObject listing : levelListAtMaxLevel) {
                // The parent field holds the same object that sits in the collection, so adding to
                // it updates the entry row itself.
                if (listing.getDynamicObject("parent") != null) {
                    BigDecimal amount = listing.getBigDecimal("amount");
                    BigDecimal tax = listing.getBigDecimal("tax");
                    BigDecimal oftax = listing.getBigDecimal("oftax");
                    DynamicObject parentListing = listing.getDynamicObject("parent");
                    parentListing.set("amount", amount.add(parentListing.getBigDecimal("amount")));
                    parentListing.set("tax", tax.add(parentListing.getBigDecimal("tax")));
                    parentListing.set("oftax", oftax.add(parentListing.getBigDecimal("oftax")));
                }
            }
            maxLevel--;
        }
    }

    /**
     * Builds one new sub-list row from a spreadsheet row of columnKey/cellValue pairs, or returns
     * null when the list code is empty. Base data comes only from the preloaded maps, and the
     * hierarchy comes from sysNumMap.
     */
    private static DynamicObject createEntryData(IFormView view, JSONArray jArray, Map<String, DynamicObject> sysNumMap, Map<Object, DynamicObject> materialMap,
                                                 Map<Object, DynamicObject> measureunitMap, Map<Object, DynamicObject> taxrateMap) {
        // The row type is taken from the sub-list collection of the first card row. It is used
        // only to create an empty object of the right type.
        DynamicObject modelEntryObj = view.getModel().getEntryRowEntity("listmodelentry", 0);
        DynamicObjectCollection subListingCol = modelEntryObj.getDynamicObjectCollection("sublistentry");
        // Every row starts as a level 1 leaf. Its system code may later make it a child, and a
        // later row may turn it into a parent.
        DynamicObject listing = new DynamicObject(subListingCol.getDynamicObjectType());
        listing.set("isleaf", Boolean.TRUE);
        listing.set("level", 1);
        // The id is generated at once so children can store it in listparentid before anything is
        // saved.
        ORM orm = ORM.create();
        long listingId = orm.genLongId("pmct_contractlist");
        listing.set("id", listingId);
        // Cells are handled in the order the row holds them. With the header order, sysnumber is
        // set before listnumber, which matters for the removal below.
        for (Object object : jArray) {
            JSONObject jObject = JSONObject.parseObject(object.toString());
            String columnKey = jObject.getString("columnKey");
            String objval = jObject.getString("cellValue");
            switch (columnKey) {
                case "sysnumber":
                    if (objval == null || "".equals(objval)) {
                        break;
                    }

                    // 用系统编码区分清单明细的父子关系
                    listing.set("sysnumber", objval);
                    sysNumMap.put(objval, listing);
                    // Example: 1.2.3 is cut at its last dot to find parent 1.2. A code with no
                    // dot, or one starting with a dot, gets no parent, and a parent that has not
                    // been read yet is not linked.
                    int index = objval.lastIndexOf('.');
                    if (index > 0) {
                        String parentSysNum = objval.substring(0, index);
                        if (sysNumMap.get(parentSysNum) != null) {
                            DynamicObject parentListing = sysNumMap.get(parentSysNum);
                            int parentLevel = parentListing.getInt("level");
                            listing.set("level", parentLevel + 1);
                            // 记录上级清单
                            listing.set("parent", parentListing);
                            listing.set("listparentid", parentListing.getString("id"));
                            // 设置上级清单为非叶子
                            parentListing.set("isleaf", Boolean.FALSE);
                            // Leaf-only data is removed from the parent, so its amounts come only
                            // from sumToParent and the single-rate check skips it.
                            parentListing.set("material", null);
                            parentListing.set("measureunit", null);
                            parentListing.set("qty", null);
                            parentListing.set("price", null);
                            parentListing.set("amount", null);
                            parentListing.set("tax", null);
                            parentListing.set("taxprice", null);
                            parentListing.set("oftax", null);
                            parentListing.set("rateobj", null);
                            parentListing.set("rate", null);
                        }
                    }
                    break;
                case "listnumber":
                    // A row with no list code is skipped as a whole, and any system code it set
                    // earlier in the same row is taken out of sysNumMap again.
                    if (objval == null || "".equals(objval)) {
                        // This removes only the map entry whose value is this row, so another
                        // row's code stays intact.
                        sysNumMap.values().remove(listing);
                        return null;
                    }
                    listing.set("listnumber", objval);
                    break;
                case "listname":
                    listing.set("listname", objval);
                    break;
                case "material":
                    if (objval == null || "".equals(objval)) {
                        break;
                    }
                    DynamicObject material = materialMap.get(objval);
                    listing.set("material", material);
                    break;
                case "measureunit":
                    if (objval == null || "".equals(objval)) {
                        break;
                    }
                    // A unit matches when any of its language texts equals the cell. If several
                    // units match, the last one in iteration order is kept, and no match leaves
                    // the unit empty.
                    for (Map.Entry<Object, DynamicObject> entry : measureunitMap.entrySet()) {
                        OrmLocaleValue localeValue = (OrmLocaleValue) entry.getKey();
                        if (localeValue.values().contains(objval)) {
                            listing.set("measureunit", entry.getValue());
                        }
                    }
                    break;
                case "qty":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    // Numeric cells are parsed with new BigDecimal, so empty cells are skipped but
                    // non-numeric text throws NumberFormatException.
                    listing.set("qty", new BigDecimal(objval));
                    break;
                case "taxprice":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    listing.set("taxprice", new BigDecimal(objval));
                    break;
                case "rate":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    // The cell is turned into a BigDecimal key and looked up by value among the tax
                    // rate records loaded in the first pass.
                    DynamicObject taxRateObj = taxrateMap.get(new BigDecimal(objval));
                    listing.set("rateobj", taxRateObj);
                    // The stored rate is the record's own value, not the cell text, so 13 in the
                    // file becomes the record's 13.00.
                    listing.set("rate", taxRateObj.get("taxrate"));
                    break;
                case "oftax":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    listing.set("oftax", new BigDecimal(objval));
                    break;
                case "tax":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    listing.set("tax", new BigDecimal(objval));
                    break;
                case "price":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    listing.set("price", new BigDecimal(objval));
                    break;
                case "amount":
                    if (objval == null || objval.isEmpty()) {
                        break;
                    }
                    listing.set("amount", new BigDecimal(objval));
                    break;
                case "desc":
                    listing.set("desc", objval);
                    break;
                default:
                    break;
            }
        }
        return listing;
    }

    /**
     * Loads the records whose mapKey field is in keySet and indexes them by that field's value.
     * Type selects the base data entity and the fields loaded.
     */
    private static Map<Object, DynamicObject> queryBusinessDataMap(Set<Object> keySet, String type, String mapKey) {
        DynamicObject[] dynamicObjects = new DynamicObject[]{};
        Map<Object, DynamicObject> resultMap = new HashMap<>(16);
        // An unknown type loads nothing and returns an empty map.
        switch (type) {
            case "material":
                QFilter matNumFilter = new QFilter("number", "in", keySet.toArray());
                dynamicObjects = BusinessDataServiceHelper.load("bd_material", "number,name,modelnum", new QFilter[]{matNumFilter});
                break;
            case "measureunit":
                QFilter unitNameFilter = new QFilter("name", "in", keySet.toArray());
                dynamicObjects = BusinessDataServiceHelper.load("bd_measureunits", "number,name,conversiontype", new QFilter[]{unitNameFilter});
                break;
            case "rate":
                QFilter taxrateFilter = new QFilter("taxrate", "in", keySet.toArray());
                dynamicObjects = BusinessDataServiceHelper.load("bd_taxrate", "number,name,taxrate", new QFilter[]{taxrateFilter});
                break;
            default:
                break;
        }

        // If two records share a key value, the later one overwrites the earlier one in the map.
        for (DynamicObject dynamicObject : dynamicObjects) {
            resultMap.put(dynamicObject.get(mapKey), dynamicObject);
        }

        return resultMap;
    }

}
