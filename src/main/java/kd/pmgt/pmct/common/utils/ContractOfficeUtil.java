/*
 * Places a bill's data into contract templates edited in a WebOffice control. The template design
 * methods keep the form's bookmark entry in step with the document's bookmarks. A chosen bill's
 * fields are listed in a field entry, picked or manual bookmarks are added at row 0 and into the
 * document, and rows whose bookmark has left the document are dropped. Rendering walks a
 * template's bookmark rows: entry bookmarks are written as tables, and the other non-manual
 * bookmarks are filled in one batch with text from the value formatters. Path helpers build
 * timestamped attachment paths, and a launcher opens the template picker with the current contract
 * type.
 */
package kd.pmgt.pmct.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CityProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PeriodProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.WebOffice;
import kd.bos.form.control.events.webOffice.event.WebOfficeBookmarkEvent;
import kd.bos.form.control.model.WebOfficeMark;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.pmgt.pmct.common.enums.ContTemplateTypeEnum;
import kd.pmgt.pmct.common.enums.FieldTypeEnum;

/**
 * Holds only static methods and two constant folder names, so calls share nothing except the form
 * model and WebOffice control that callers pass in.
 */
public class ContractOfficeUtil {

    /**
     * Folder names handed to generateAttPath: BILLDOC feeds generateBillDocPath and TPLDOC feeds
     * generateTplPath, so each kind of file gets its own attachment folder.
     */
    private static final String BILLDOC = "pmgt_contbilldoc";
    private static final String TPLDOC = "pmgt_conttempweboffice";


    /**
     * 合同模板书签设置 - 手动选择插入书签 - 在选中位置增加书签
     */
    public static void addBookMarkForSelection(IFormView formView, WebOffice webOffice) {
        // Puts a bookmark around the current selection and records it as the new first row of the
        // bookmark entry. The key is "otherbookmark_" plus the current time in milliseconds, so
        // its uniqueness rests on calls falling in different milliseconds. The row is typed MANUAL
        // with an empty property, which is what renderContract checks to skip it, leaving whatever
        // the user typed inside it.
        IDataModel model = formView.getModel();
        StringBuilder bookMarkString = new StringBuilder("otherbookmark_");
        bookMarkString.append(System.currentTimeMillis());
        webOffice.addBookmarkForSelection(bookMarkString.toString());
        // Row 0 puts the newest bookmark at the top of the grid; the document mark already exists
        // at this point and the row only stores its key.
        int row = model.insertEntryRow("bookmarkentry", 0);
        model.setValue("bookmarkvalue",
                ResManager.loadKDString("手动设置的书签", "ContractOfficeUtil_0", "pmgt-pmct-common"), row);
        model.setValue("bookmarkprop", "", row);
        // MANUAL rows have no property name, so rendering has nothing to look up for them.
        model.setValue("bookmarktype", FieldTypeEnum.MANUAL.getValue(), row);
        model.setValue("bookmarkkey", bookMarkString, row);
    }

    /**
     * 合同模板书签设置 - 手动选择插入书签 - 删除行
     */
    public static void delectField(IFormView formView, WebOffice webOffice) {
        // Deletes the bookmark row currently selected in the grid. Unless the row's type is "100",
        // the document mark with the same key is removed too. Key and type are read before
        // deleteEntryRow because both come from the row being deleted.
        IDataModel model = formView.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("bookmarkentry");
        String bookMarkKey = (String) model.getValue("bookmarkkey", rowIndex);
        String bookMarkType = (String) model.getValue("bookmarktype", rowIndex);
        if (!"100".equals(bookMarkType)) {
            webOffice.deleteMarks(Arrays.asList(bookMarkKey));
        }
        model.deleteEntryRow("bookmarkentry", rowIndex);
    }

    /**
     * 合同模板书签设置 - 选择字段插入
     */
    public static void selectField(IFormView formView, WebOffice webOffice) {
        // Turns the field row the user picked in the select-field entry into a bookmark. The key
        // is "bm_" + field key + "_" + milliseconds, and the placeholder text is the display name
        // inside 【】. For field key billno, time 123 and name Bill No., the key is bm_billno_123
        // and the document shows 【Bill No.】 until rendering replaces it.
        IDataModel model = formView.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("selectfieldentry");
        String name = (String) model.getValue("fieldname", rowIndex);
        String key = (String) model.getValue("fieldkey", rowIndex);
        String bookMarkType = (String) model.getValue("fieldtype", rowIndex);
        String markKey = "bm_" + key + "_" + System.currentTimeMillis();
        String markValue = "【" + name + "】";
        int row = model.insertEntryRow("bookmarkentry", 0);
        model.setValue("bookmarkvalue", markValue, row);
        // The field key becomes bookmarkprop so renderContract can read that property from the
        // bill. The copied field type decides whether the bookmark renders as text or as a table.
        model.setValue("bookmarkprop", key, row);
        model.setValue("bookmarktype", bookMarkType, row);
        model.setValue("bookmarkkey", markKey, row);
        // The document mark gets the same key as the row, which is the value syncBookMark matches
        // on to keep the row.
        webOffice.addMarks(new WebOfficeMark(markKey, markValue)); // 插入模版书签
    }

    /**
     * 合同模板书签设置 - 将模板书签分录加载到界面书签分录
     */
    public static void loadTempBookMarkEntry(IFormView formView, DynamicObject contTemp) {
        // Replaces the form's bookmark entry with copies of a saved template's bookmark rows, in
        // the same order. Each copy is built with the form entry's own row type, so the template
        // rows themselves never enter the form's collection. Only key, type, property, value and
        // canedit are copied.
        DynamicObjectCollection tempBookMarkEntryCol = contTemp.getDynamicObjectCollection("bookmarkentry");
        IDataModel model = formView.getModel();
        DynamicObjectCollection designBookMarkEntryCol = model.getEntryEntity("bookmarkentry");
        DynamicObjectType designBookMarkDt = designBookMarkEntryCol.getDynamicObjectType();
        // Clearing first means repeated calls never duplicate rows, and an empty template leaves
        // the entry empty.
        designBookMarkEntryCol.clear();
        for (DynamicObject bookMarkEntry : tempBookMarkEntryCol) {
            DynamicObject designBookMarkObj = new DynamicObject(designBookMarkDt);
            designBookMarkObj.set("bookmarkkey", bookMarkEntry.get("bookmarkkey"));
            designBookMarkObj.set("bookmarktype", bookMarkEntry.get("bookmarktype"));
            designBookMarkObj.set("bookmarkprop", bookMarkEntry.get("bookmarkprop"));
            designBookMarkObj.set("bookmarkvalue", bookMarkEntry.get("bookmarkvalue"));
            designBookMarkObj.set("canedit", bookMarkEntry.get("canedit"));
            designBookMarkEntryCol.add(designBookMarkObj);
        }
    }

    /**
     * 合同模板书签设置 - 文档书签与界面书签匹配
     */
    public static void syncBookMark(IFormView formView, WebOfficeBookmarkEvent bookmarkEvent) {
        // Reconciles the grid with the document after a bookmark event. Rows whose bookmarkkey is
        // not among the document's bookmark names are dropped, and the rest keep their order.
        // Document bookmarks without a row are not added, so this only ever shrinks the entry. For
        // example, rows k1, k2, k3 and document marks k3, k1 leave rows k1, k3.
        List<String> bookmarks = bookmarkEvent.getBookmarks();
        DynamicObjectCollection bookMarkEntryCol = formView.getModel().getEntryEntity("bookmarkentry");

        List<DynamicObject> collect = bookMarkEntryCol.stream()
                .filter(entry -> bookmarks.contains(entry.getString("bookmarkkey")))
                .collect(Collectors.toList());
        // The collection is rebuilt in place. updateEntryCache and updateView then push the result
        // to the model cache and the grid.
        bookMarkEntryCol.clear();
        bookMarkEntryCol.addAll(collect);
        formView.getModel().updateEntryCache(bookMarkEntryCol);
        formView.updateView("bookmarkentry");
    }

    /**
     * 合同模板书签设置 - 填充-本单据字段
     */
    public static void generateField(IFormView formView, String billFormNumber) {
        // Fills the select-field entry with one row for each property of the given bill form's
        // main entity type, then sorts the rows by type code. Properties whose display name is
        // null are skipped before matchProperty sees them.
        IDataModel model = formView.getModel();
        DynamicObjectCollection fieldEntryCol = model.getEntryEntity("selectfieldentry");
        fieldEntryCol.clear();
        DynamicObjectType fieldEntryType = fieldEntryCol.getDynamicObjectType();
        // Any entry, tree-entry or sub-entry properties among these get entry type codes in
        // matchProperty. renderContract uses those codes to render such bookmarks as tables.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(billFormNumber);
        DataEntityPropertyCollection propertyCollection = entityType.getProperties();
        for (IDataEntityProperty iDataEntityProperty : propertyCollection) {
            if (iDataEntityProperty.getDisplayName() == null) {
                continue;
            }
            matchProperty(fieldEntryCol, fieldEntryType, iDataEntityProperty);
        }
        // 排序,按照字段类型排序
        Collections.sort(fieldEntryCol, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                // Type codes are compared as strings, so the order is lexicographic: a code "10"
                // sorts before "9". Collections.sort is stable, so properties of the same type
                // keep their metadata order.
                return o1.getString("fieldtype").compareTo(o2.getString("fieldtype"));
            }
        });
    }

    /**
     * Maps one metadata property to a field type code and appends a row for it. The instanceof
     * chain depends on order: a property that passes several tests gets the code of the first one.
     * A new, more specific property class must therefore be tested before any class it extends.
     * ItemClassTypeProp shares the ITEMCLASS code with ItemClassProp.
     */
    private static void matchProperty(DynamicObjectCollection fieldEntryCol, DynamicObjectType fieldEntryType,
                                      IDataEntityProperty iDataEntityProperty) {

        DynamicObject fieldEntryObj = new DynamicObject(fieldEntryType);

        if (iDataEntityProperty instanceof AssistantProp) { // 辅助资料
            AssistantProp assistantProp = (AssistantProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, assistantProp, FieldTypeEnum.ASSISTANT.getValue());
        } else if (iDataEntityProperty instanceof CreaterProp) { // 创建者字段
            CreaterProp createrProp = (CreaterProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, createrProp, FieldTypeEnum.CREATOR.getValue());
        } else if (iDataEntityProperty instanceof ModifierProp) { // 修改者字段
            ModifierProp modifierProp = (ModifierProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, modifierProp, FieldTypeEnum.MODIFIER.getValue());
        } else if (iDataEntityProperty instanceof CreateDateProp) { // 创建日期字段
            CreateDateProp createDateProp = (CreateDateProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, createDateProp, FieldTypeEnum.CREATEDATE.getValue());
        } else if (iDataEntityProperty instanceof ModifyDateProp) { // 修改日期字段
            ModifyDateProp modifyDateProp = (ModifyDateProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, modifyDateProp, FieldTypeEnum.MODIFYDATE.getValue());
        } else if (iDataEntityProperty instanceof AttachmentCountProp) { // 附件数量字段
            AttachmentCountProp attachmentCountProp = (AttachmentCountProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, attachmentCountProp, FieldTypeEnum.ATTACHMENTCOUNT.getValue());
        } else if (iDataEntityProperty instanceof UserProp) { // 用户属性字段
            UserProp userProp = (UserProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, userProp, FieldTypeEnum.USER.getValue());
        } else if (iDataEntityProperty instanceof OrgProp) { // 组织属性
            OrgProp orgProp = (OrgProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, orgProp, FieldTypeEnum.ORG.getValue());
        } else if (iDataEntityProperty instanceof CityProp) { // 城市字段
            CityProp cityProp = (CityProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, cityProp, FieldTypeEnum.CITY.getValue());
        } else if (iDataEntityProperty instanceof MaterielProp) { // 物料字段
            MaterielProp materielProp = (MaterielProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, materielProp, FieldTypeEnum.MATERIEL.getValue());
        } else if (iDataEntityProperty instanceof UnitProp) { // 单位
            UnitProp unitProp = (UnitProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, unitProp, FieldTypeEnum.UNIT.getValue());
        } else if (iDataEntityProperty instanceof QtyProp) { // 数量字段
            QtyProp qtyProp = (QtyProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, qtyProp, FieldTypeEnum.QTY.getValue());
        } else if (iDataEntityProperty instanceof CurrencyProp) { // 币别字段
            CurrencyProp currencyProp = (CurrencyProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, currencyProp, FieldTypeEnum.CURRENCY.getValue());
        } else if (iDataEntityProperty instanceof PriceProp) { // 单价字段
            PriceProp priceProp = (PriceProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, priceProp, FieldTypeEnum.PRICE.getValue());
        } else if (iDataEntityProperty instanceof PeriodProp) { // 期间字段
            PeriodProp periodProp = (PeriodProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, periodProp, FieldTypeEnum.PERIOD.getValue());
        } else if (iDataEntityProperty instanceof FlexProp) { // Flex字段
            FlexProp flexProp = (FlexProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, flexProp, FieldTypeEnum.FLEX.getValue());
        } else if (iDataEntityProperty instanceof ItemClassProp) { // 分类字段
            ItemClassProp itemClassProp = (ItemClassProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, itemClassProp, FieldTypeEnum.ITEMCLASS.getValue());
        } else if (iDataEntityProperty instanceof ItemClassTypeProp) { // 分类类型字段
            ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, itemClassTypeProp, FieldTypeEnum.ITEMCLASS.getValue());
        } else if (iDataEntityProperty instanceof BillTypeProp) { // 单据类型
            BillTypeProp billTypeProp = (BillTypeProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, billTypeProp, FieldTypeEnum.BILLTYPE.getValue());
        } else if (iDataEntityProperty instanceof BillStatusProp) { // 单据状态
            BillStatusProp billStatusProp = (BillStatusProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, billStatusProp, FieldTypeEnum.BILLSTATUS.getValue());
        } else if (iDataEntityProperty instanceof BasedataProp) {  // 基础资料字段
            // This test comes after the user, organization, city, material, unit, currency and
            // other specific tests. A property that passes one of those and also this one keeps
            // the earlier code.
            BasedataProp basedataProp = (BasedataProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, basedataProp, FieldTypeEnum.BASEDATA.getValue());
        } else if (iDataEntityProperty instanceof MulBasedataProp) { // 多选基础资料字段
            MulBasedataProp mulBasedataProp = (MulBasedataProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, mulBasedataProp, FieldTypeEnum.MULBASEDATA.getValue());
        } else if (iDataEntityProperty instanceof TreeEntryProp) { // 树形单据体
            TreeEntryProp treeEntryProp = (TreeEntryProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, treeEntryProp, FieldTypeEnum.TREEENTRY.getValue());
        } else if (iDataEntityProperty instanceof SubEntryProp) { // 子单据体
            SubEntryProp subEntryProp = (SubEntryProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, subEntryProp, FieldTypeEnum.SUBENTYR.getValue());
        } else if (iDataEntityProperty instanceof EntryProp) { // 单据体字段
            // Tested after the tree-entry and sub-entry checks, so only entries that pass neither
            // get the plain ENTRY code.
            EntryProp entryProp = (EntryProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, entryProp, FieldTypeEnum.ENTRY.getValue());
        } else if (iDataEntityProperty instanceof MulComboProp) { // 多选下拉框
            MulComboProp mulComboProp = (MulComboProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, mulComboProp, FieldTypeEnum.MULCOMBO.getValue());
        } else if (iDataEntityProperty instanceof ComboProp) { // 下拉框
            // Tested after the multi-select combo check, so a property that passes both keeps the
            // MULCOMBO code.
            ComboProp comboProp = (ComboProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, comboProp, FieldTypeEnum.COMBO.getValue());
        } else if (iDataEntityProperty instanceof DateProp) { // 日期
            DateProp dateProp = (DateProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, dateProp, FieldTypeEnum.DATE.getValue());
        } else if (iDataEntityProperty instanceof DateTimeProp) { // 日期时间
            DateTimeProp dateTimeProp = (DateTimeProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, dateTimeProp, FieldTypeEnum.DATETIME.getValue());
        } else if (iDataEntityProperty instanceof BigIntProp) { // 大整数
            BigIntProp bigIntProp = (BigIntProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, bigIntProp, FieldTypeEnum.BIGINT.getValue());
        } else if (iDataEntityProperty instanceof IntegerProp) { // 整数
            IntegerProp integerProp = (IntegerProp) iDataEntityProperty;
            if (StringUtils.equals("feq", integerProp.getName())) {
                return;
            }
            setFieldValue(fieldEntryObj, integerProp, FieldTypeEnum.INTEGER.getValue());
        } else if (iDataEntityProperty instanceof LongProp) { // 长整型
            LongProp longProp = (LongProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, longProp, FieldTypeEnum.LONG.getValue());
        } else if (iDataEntityProperty instanceof AmountProp) {// 金额
            AmountProp amountProp = (AmountProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, amountProp, FieldTypeEnum.AMOUNT.getValue());
        } else if (iDataEntityProperty instanceof MuliLangTextProp) { // 多语言文本
            MuliLangTextProp muliLangTextProp = (MuliLangTextProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, muliLangTextProp, FieldTypeEnum.MULLANGTEXT.getValue());
        } else if (iDataEntityProperty instanceof TextAreaProp) { // 备注
            TextAreaProp textAreaProp = (TextAreaProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, textAreaProp, FieldTypeEnum.TEXTAREA.getValue());
        } else if (iDataEntityProperty instanceof LargeTextProp) { // 大文本
            LargeTextProp largeTextProp = (LargeTextProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, largeTextProp, FieldTypeEnum.LARGETEXT.getValue());
        } else if (iDataEntityProperty instanceof TextProp) { // 文本
            // Tested after the multilingual, text area and large text checks, so only text
            // properties that pass none of them get the TEXT code.
            TextProp textProp = (TextProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, textProp, FieldTypeEnum.TEXT.getValue());
        } else if (iDataEntityProperty instanceof DecimalProp) { // 小数
            DecimalProp decimalProp = (DecimalProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, decimalProp, FieldTypeEnum.DECIMAL.getValue());
        } else if (iDataEntityProperty instanceof BooleanProp) { // 复选框
            BooleanProp booleanProp = (BooleanProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, booleanProp, FieldTypeEnum.BOOLEAN.getValue());
        } else if (iDataEntityProperty instanceof AdminDivisionProp) { // 行政区域
            AdminDivisionProp adminDivisionProp = (AdminDivisionProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, adminDivisionProp, FieldTypeEnum.ADMINDIVISION.getValue());
        } else if (iDataEntityProperty instanceof PictureProp) { // 图片
            PictureProp pictureProp = (PictureProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, pictureProp, FieldTypeEnum.PICTURE.getValue());
        } else if (iDataEntityProperty instanceof IconProp) { // 单据图标
            IconProp iconProp = (IconProp) iDataEntityProperty;
            setFieldValue(fieldEntryObj, iconProp, FieldTypeEnum.ICON.getValue());
        } else { // 其他
            // The fallback casts to DynamicProperty because setFieldValue needs one. A property of
            // any other kind throws ClassCastException here.
            setFieldValue(fieldEntryObj, (DynamicProperty) iDataEntityProperty, FieldTypeEnum.OTHER.getValue());
        }
        // One row is added for every property passed in, except an integer named "feq".
        fieldEntryCol.add(fieldEntryObj);
    }


    /**
     * Writes the three columns of a field row: fieldkey is the property name that selectField
     * later copies into bookmarkprop, fieldname is the display name, and fieldtype is the code
     * chosen by matchProperty.
     */
    private static void setFieldValue(DynamicObject fieldEntryObj, DynamicProperty prop, String fieldType) {
        fieldEntryObj.set("fieldkey", prop.getName());
        fieldEntryObj.set("fieldname", prop.getDisplayName());
        fieldEntryObj.set("fieldtype", fieldType);
    }

    /**
     * 获取属性值的字符串显示值. 注:需要其他值时补充.
     */
    public static String getPropValueToString(String propName, MainEntityType dataEntityType, DynamicObject obj) {
        // Turns one property of obj into display text, choosing the format from the metadata
        // property found under the same name. A null value always gives "" before any type check.
        // If propName has no property in dataEntityType, no instanceof test passes. The result is
        // then the locale text of an OrmLocaleValue or value.toString().
        Object value = obj.get(propName);
        IDataEntityProperty property = dataEntityType.findProperty(propName);
        if (null == value) {
            return "";
        } else if (property instanceof BooleanProp) {
            // The yes/no text comes from the resource bundle, so it follows the user's language.
            // The cast requires the stored value to be a Boolean.
            return ((boolean) value) ? ResManager.loadKDString("是", "ContractOfficeUtil_1", "pmgt-pmct-common") : ResManager.loadKDString("否", "ContractOfficeUtil_2", "pmgt-pmct-common");
        } else if (property instanceof AmountProp) {
            // Amounts are formatted with the currency named by the amount's control property. When
            // that currency field belongs to the bill header and obj is an entry row, the code
            // climbs to the header. That takes one step for an entry row and two for a sub-entry
            // row whose parent is itself an entry. Otherwise the currency is read from obj itself.
            AmountProp amountProp = (AmountProp) property;
            String currencyName = amountProp.getControlPropName(); //币别属性名
            IDataEntityType parentType = dataEntityType.findProperty(currencyName).getParent();
            if (parentType instanceof BillEntityType && obj.getDataEntityType() instanceof EntryType) {
                DynamicObject parentObj = (DynamicObject) obj.getParent(); //父实体
                if (parentObj.getDataEntityType() instanceof EntryType) {
                    parentObj = (DynamicObject) parentObj.getParent();
                }
                DynamicObject currency = parentObj.getDynamicObject(currencyName); //币别
                return CurrencyFormatUtil.getAfterFormatString(currency, value);
            } else {
                DynamicObject currency = obj.getDynamicObject(currencyName); //币别
                return CurrencyFormatUtil.getAfterFormatString(currency, value);
            }
        } else if (property instanceof DecimalProp) {
            DecimalProp decimalProp = (DecimalProp) property;
            // Decimals are rounded half-up to the property's scale, but any zero returns "0"
            // without padding. At scale 2, 1.005 gives "1.01", 2.5 gives "2.50" and 0.000 gives
            // "0". The BigDecimal is built from the value's toString text.
            int scale = decimalProp.getScale();
            BigDecimal decimalValue = new BigDecimal(value.toString());
            return decimalValue.compareTo(BigDecimal.ZERO) == 0 ? "0" : decimalValue.setScale(scale, RoundingMode.HALF_UP).toString();
        } else if (property instanceof ComboProp) {
            // The stored combo value is passed as text to getItemByName, and that result is
            // returned unchanged.
            return ((ComboProp) property).getItemByName(value.toString());
        } else if (property instanceof DateProp) { // 日期
            DateProp dateProp = (DateProp) property;
            // Date and date-time properties use the DateFormat their metadata supplies. The cast
            // requires the stored value to be a java.util.Date.
            DateFormat dateFormat = dateProp.getDateFormat();
            return dateFormat.format((Date) value);
        } else if (property instanceof DateTimeProp) {
            DateTimeProp dateTimeProp = (DateTimeProp) property;
            DateFormat dateFormat = dateTimeProp.getDateFormat();
            return dateFormat.format((Date) value);
        } else if (property instanceof BasedataProp) { //基础资料属性
            // The property's getDisplayValue turns the base data object into text, and a null
            // result becomes "".
            String s = ((BasedataProp) property).getDisplayValue(value);
            return s == null ? "" : s;
        } else if (property instanceof MulBasedataProp) {
            // Multi-select base data is stored as link rows whose fbasedataid holds the referenced
            // record. Each record's name field, found through its entity type, is joined with '、'.
            // The trailing separator is removed only when there was at least one row, so A and B
            // give "A、B" and an empty collection gives "".
            DynamicObjectCollection valueCol = (DynamicObjectCollection) value;
            StringBuilder colNameStr = new StringBuilder();
            for (DynamicObject dynamicObject : valueCol) {
                DynamicObject baseData = dynamicObject.getDynamicObject("fbasedataid");
                String nameField = ((BasedataEntityType) baseData.getDataEntityType()).getNameProperty();
                colNameStr.append(baseData.getString(nameField)).append('、');
            }
            if (valueCol.size() > 0) {
                colNameStr.deleteCharAt(colNameStr.length() - 1);
            }
            return colNameStr.toString();
        } else if (property instanceof MuliLangTextProp) { //多语言文本属性
            // Multilingual text returns getLocaleValue(). An empty OrmLocaleValue or a null locale
            // value gives "".
            OrmLocaleValue localeValue = (OrmLocaleValue) value;
            if (localeValue.isEmpty()) {
                return "";
            }
            return localeValue.getLocaleValue() == null ? "" : localeValue.getLocaleValue();
        } else if (value instanceof OrmLocaleValue) {
            // Other properties that hold an OrmLocaleValue return its locale value directly.
            // Unlike the branch above, a null locale value comes back as null.
            return ((OrmLocaleValue) value).getLocaleValue();
        } else {
            // Every other kind falls back to toString, so integers, longs and text are shown as
            // stored.
            return value.toString();
        }
    }

    /**
     * 获取属性值的字符串显示值, 金额按指定币别格式化, 数量按指定单位精度格式化.
     */
    public static String getContListPropValueToString(String propName, MainEntityType dataEntityType, DynamicObject obj, DynamicObject currency, DynamicObject unit) {
        // Formats like getPropValueToString but uses context the caller supplies: amounts take the
        // given currency and quantities the given unit's precision. A zero decimal is padded to
        // scale here, so 0 at scale 2 gives "0.00". Non-multilingual properties get no
        // OrmLocaleValue fallback. Base data text is read from the value object's display
        // property.
        Object value = obj.get(propName);
        IDataEntityProperty property = dataEntityType.findProperty(propName);
        if (null == value) {
            return "";
        } else if (property instanceof BooleanProp) {
            return ((boolean) value) ? ResManager.loadKDString("是", "ContractOfficeUtil_1", "pmgt-pmct-common") : ResManager.loadKDString("否", "ContractOfficeUtil_2", "pmgt-pmct-common");
        } else if (property instanceof AmountProp) { //金额属性
            // The amount goes through Double.parseDouble and BigDecimal.valueOf, so its text must
            // be numeric. Otherwise NumberFormatException is thrown.
            BigDecimal specValueAmt = BigDecimal.valueOf(Double.parseDouble(value.toString()));
            return CurrencyFormatUtil.getAfterFormatString(currency, specValueAmt);
        } else if (property instanceof QtyProp) {
            // Quantities are tested before decimals so they get unit precision and are rounded
            // half-up. A non-null unit's "precision" overrides the property scale. With unit
            // precision 2, 3.14159 gives "3.14"; with no unit and scale 4 it gives "3.1416".
            QtyProp qtyProp = (QtyProp) property;
            int precision = qtyProp.getScale();
            if (unit != null) {
                precision = unit.getInt("precision");
            }
            BigDecimal decimalValue = new BigDecimal(value.toString());
            return decimalValue.setScale(precision, RoundingMode.HALF_UP).toString();
        } else if (property instanceof DecimalProp) { // 小数
            DecimalProp decimalProp = (DecimalProp) property;
            int scale = decimalProp.getScale();
            BigDecimal decimalValue = new BigDecimal(value.toString());
            return decimalValue.setScale(scale, RoundingMode.HALF_UP).toString();
        } else if (property instanceof ComboProp) { //单选下拉
            return ((ComboProp) property).getItemByName(value.toString());
        } else if (property instanceof DateProp) { // 日期
            DateProp dateProp = (DateProp) property;
            DateFormat dateFormat = dateProp.getDateFormat();
            return dateFormat.format((Date) value);
        } else if (property instanceof DateTimeProp) { //日期时间属性
            DateTimeProp dateTimeProp = (DateTimeProp) property;
            DateFormat dateFormat = dateTimeProp.getDateFormat();
            return dateFormat.format((Date) value);
        } else if (property instanceof BasedataProp) { //基础资料属性
            // The value is cast to DynamicObject and its display property is read by name. That
            // property must be non-null, because toString is called on it.
            String s = ((DynamicObject) value).get(((BasedataProp) property).getDisplayProp()).toString();
            return s == null ? "" : s;
        } else if (property instanceof MulBasedataProp) {
            MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
            EntityMetadataCache.getDataEntityType(mulBasedataProp.getBaseEntityId());
            DynamicObjectCollection valueCol = (DynamicObjectCollection) value;
            StringBuilder colNameStr = new StringBuilder();
            for (DynamicObject dynamicObject : valueCol) {
                DynamicObject baseData = dynamicObject.getDynamicObject("fbasedataid");
                String nameField = ((BasedataEntityType) baseData.getDataEntityType()).getNameProperty();
                colNameStr.append(baseData.getString(nameField)).append('、');
            }
            if (valueCol.size() > 0) {
                colNameStr.deleteCharAt(colNameStr.length() - 1);
            }
            return colNameStr.toString();
        } else if (property instanceof MuliLangTextProp) {
            OrmLocaleValue localeValue = (OrmLocaleValue) value;
            if (localeValue.isEmpty()) {
                return "";
            }
            return localeValue.getLocaleValue() == null ? "" : localeValue.getLocaleValue();
        } else {
            return value.toString();
        }
    }

    /**
     * 获取指定属性值的字符串显示值. 目前用到金额属性、下拉属性、特定单据单号属性
     */
    public static String getSpecPropValueToString(String propName, MainEntityType dataEntityType, Object specValue, DynamicObject currency) {
        // Formats a value the caller passes in rather than one read from an object; propName only
        // picks the format from dataEntityType. Booleans, amounts and combos work as in
        // getContListPropValueToString. Base data is resolved by loading a record of the
        // referenced entity whose number equals specValue, so specValue is a number code, not a
        // primary key. Unknown names and all other kinds return specValue.toString().
        IDataEntityProperty property = dataEntityType.findProperty(propName);
        if (null == specValue) {
            return "";
        } else if (property instanceof BooleanProp) {
            return ((boolean) specValue) ? ResManager.loadKDString("是", "ContractOfficeUtil_1", "pmgt-pmct-common") : ResManager.loadKDString("否", "ContractOfficeUtil_2", "pmgt-pmct-common");
        } else if (property instanceof AmountProp) { //金额属性
            BigDecimal specValueAmt = BigDecimal.valueOf(Double.parseDouble(specValue.toString()));
            return CurrencyFormatUtil.getAfterFormatString(currency, specValueAmt);
        } else if (property instanceof ComboProp) { //单选下拉
            return ((ComboProp) property).getItemByName(specValue.toString());
        } else if (property instanceof BasedataProp) { //基础资料属性
            BasedataProp basedataProp = ((BasedataProp) property);
            String baseEntityId = basedataProp.getBaseEntityId();
            String displayProp = basedataProp.getDisplayProp();
            // Each base data value costs one load of name plus the display property. When no
            // record has that number, the result is "".
            DynamicObject specObj = BusinessDataServiceHelper.loadSingle(baseEntityId, "name," + displayProp, new QFilter[]{new QFilter("number", "=", specValue)});
            if (specObj != null) {
                return specObj.getString(displayProp);
            }
            return "";
        } else {
            return specValue.toString();
        }
    }

    /**
     * 渲染单据分录数据
     */
    public static void renderBillEntry(DynamicObject billObj, BaseDocAdaptor docAdaptor, String propName, WebOffice
            webOffice, String bookmarkkey) {
        // Renders one entry of a bill as a table at the given bookmark. The adaptor supplies the
        // rows and may rename the entry, drop or add columns, and relabel headers. Rows are
        // fetched with the name as given; the metadata lookup below uses the converted name.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billObj.getDynamicObjectType().getName());
        DynamicObjectCollection collection = docAdaptor.getEntryCollection(billObj, propName);
        //获取重新构造的属性名
        propName = docAdaptor.convertPropertyName(propName);
        // The converted name must resolve to an entry property of the bill's main entity type. A
        // missing property gives NullPointerException and a property of another kind fails the
        // cast.
        EntryProp property = (EntryProp) dataEntityType.findProperty(propName);
        EntryType entryType = (EntryType) property.getDynamicCollectionItemPropertyType();
        Map<String, IDataEntityProperty> fieldMap = entryType.getFields();
        // LinkedHashMap keeps insertion order, which fixes the column order. Each kept metadata
        // field comes first, followed by any fields addField puts into the map it receives.
        Map<String, IDataEntityProperty> restructFieldMap = new LinkedHashMap<>(fieldMap.size());
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldMap.entrySet()) {
            String key = fieldEntry.getKey();
            IDataEntityProperty value = fieldEntry.getValue();
            //添加字段到重新构造Map
            if (docAdaptor.isExcludeField(propName, key, billObj)) {
                continue;
            }
            restructFieldMap.put(key, value);
            docAdaptor.addField(propName, restructFieldMap, key, value);
        }
        //初始化表格
        String[][] dataTable = new String[collection.size() + 1][restructFieldMap.size()];
        int k = 0;
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : restructFieldMap.entrySet()) {
            String key = fieldEntry.getKey();
            // A non-empty name from the adaptor replaces the metadata display name in the header.
            // A null display name becomes "", so no header cell is left null.
            String fieldName = docAdaptor.getFieldName(key);
            if (StringUtils.isNotEmpty(fieldName)) {
                dataTable[0][k++] = fieldName;
                continue;
            }
            //设置第一行表头名称
            IDataEntityProperty entryProperty = fieldEntry.getValue();
            LocaleString displayName = entryProperty.getDisplayName();
            dataTable[0][k++] = displayName == null ? "" : displayName.getLocaleValue();
        }

        // Cells are filled in map order, matching the headers. Values are formatted against the
        // bill's main entity type, so a key that findProperty cannot resolve falls back to plain
        // text.
        for (int i = 0; i < collection.size(); i++) {
            DynamicObject object = collection.get(i);
            int j = 0;
            for (Map.Entry<String, IDataEntityProperty> fieldEntry : restructFieldMap.entrySet()) {
                dataTable[i + 1][j++] = getPropValueToString(fieldEntry.getKey(), dataEntityType, object);
            }
        }
        // The whole array, header included, is written at bookmarkkey in one addTable call.
        webOffice.addTable(bookmarkkey, dataTable);
    }

    /**
     * 渲染合同分录数据
     */
    public static void renderContEntry(DynamicObject billObj, MainEntityType dataEntityType, String propName, WebOffice
            webOffice, String bookmarkkey) {
        // Renders a contract entry as a table without an adaptor, choosing rows by form. For
        // addition agreements, entryentity gathers the entryentity rows of every cardentry row.
        // For contracts, treelistentry gathers all sublistentry rows of every listmodelentry row.
        // Other entry names on these forms, and any entry of the strategic agreement, are read
        // directly. Any other form leaves the collection empty, so only a header row is written.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        String formId = billObj.getDynamicObjectType().getName();
        if (!StringUtils.equals("pmct_inaddagreement", formId) && !StringUtils.equals("pmct_outaddagreement", formId)) {
            if (StringUtils.equals("pmct_strategicagreement", formId)) {
                collection = billObj.getDynamicObjectCollection(propName);
            } else if (StringUtils.equals("pmct_outcontract", formId) || StringUtils.equals("pmct_incontract", formId)) {
                // 树形清单取各清单模型下的子分录
                if ("treelistentry".equals(propName)) {
                    DynamicObjectCollection listmodelentry = billObj.getDynamicObjectCollection("listmodelentry");
                    for (DynamicObject dynamicObject : listmodelentry) {
                        DynamicObjectCollection sublistentry = dynamicObject.getDynamicObjectCollection("sublistentry");
                        for (DynamicObject sub : sublistentry) {
                            collection.add(sub);
                        }
                    }
                    // Switching the name to sublistentry makes the metadata lookup and the column
                    // width below describe the gathered sub-entry rows instead of the tree entry.
                    propName = "sublistentry";
                } else {
                    collection = billObj.getDynamicObjectCollection(propName);
                }

            }
        } else {
            if ("entryentity".equals(propName)) {
                DynamicObjectCollection listmodelentry = billObj.getDynamicObjectCollection("cardentry");
                for (DynamicObject listModelEntryObj : listmodelentry) {
                    DynamicObjectCollection listEntry = listModelEntryObj.getDynamicObjectCollection("entryentity");
                    for (DynamicObject listEntryObj : listEntry) {
                        collection.add(listEntryObj);
                    }
                }
            } else {
                collection = billObj.getDynamicObjectCollection(propName);
            }
        }
        EntryProp property = (EntryProp) dataEntityType.findProperty(propName);
        EntryType entryType = (EntryType) property.getDynamicCollectionItemPropertyType();
        Map<String, IDataEntityProperty> fields = entryType.getFields();

        String[][] dataTable;
        // The width is reduced by the number of hidden fields each entry is expected to have: one
        // for sublistentry, two for pricedetailentry, none otherwise. This holds only if those
        // entries contain exactly that many of level and isGroupNode. More visible fields than the
        // width throw ArrayIndexOutOfBoundsException, and fewer leave trailing null cells.
        if (StringUtils.equals(propName, "sublistentry")) {
            dataTable = new String[collection.size() + 1][fields.size() - 1];
        } else if (StringUtils.equals(propName, "pricedetailentry")) {
            dataTable = new String[collection.size() + 1][fields.size() - 2];
        } else {
            dataTable = new String[collection.size() + 1][fields.size()];
        }
        int k = 0;
        // The header loop and the data loop skip the same hidden fields, so their column indexes
        // stay in step.
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {
            //"level"/"isGroupNode"不取展示
            if (hideField(fieldEntry.getKey())) {
                continue;
            }
            IDataEntityProperty entryProperty = fieldEntry.getValue();
            LocaleString displayName = entryProperty.getDisplayName();
            dataTable[0][k++] = displayName == null ? "" : displayName.getLocaleValue();
        }

        for (int i = 0; i < collection.size(); i++) {
            int j = 0;
            for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {
                //"level"/"isGroupNode"不取展示
                if (hideField(fieldEntry.getKey())) {
                    continue;
                }
                // Cells are formatted with getPropValueToString against the caller's entity type,
                // in field order.
                dataTable[i + 1][j++] = getPropValueToString(fieldEntry.getKey(), dataEntityType, collection.get(i));
            }
        }
        webOffice.addTable(bookmarkkey, dataTable);
    }

    /**
     * 根据字段名称判断该字段是否隐藏
     *
     * @param proName 字段名称
     */
    private static boolean hideField(String proName) {
        // Only these two exact, case-sensitive names are hidden; every other field is shown.
        if ("level".equals(proName)) {
            return true;
        }
        if ("isGroupNode".equals(proName)) {
            return true;
        }
        return false;
    }

    /**
     * 合同模板渲染
     */
    public static void renderContract(IFormView view, WebOffice webOffice, DynamicObject contTemp, DynamicObject
            billObj) {

        // Fills a bill's values into a template's bookmarks in the open document. The adaptor is
        // chosen by form: each addition agreement and the strategic agreement get their own, and
        // every other form gets the contract adaptor. setBillFieldValue runs once before the loop,
        // so its field mapping is in place for every entry table rendered below.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billObj.getDynamicObjectType()
                .getName());
        String formId = billObj.getDynamicObjectType().getName();
        BaseDocAdaptor docAdaptor = new ContractDocAdaptor();
        if (StringUtils.equals("pmct_inaddagreement", formId) || StringUtils.equals("pmct_outaddagreement", formId)) {
            docAdaptor = new ContAdditionDocAdaptor();
        } else if (StringUtils.equals("pmct_strategicagreement", formId)) {
            docAdaptor = new StrategeDocAdaptor();
        }
        //设置单据字段与系统字段的映射关系
        docAdaptor.setBillFieldValue(billObj);
        DynamicObjectCollection bookMarkEntryCol = contTemp.getDynamicObjectCollection("bookmarkentry");
        List<WebOfficeMark> marks = new ArrayList<>();
        // Manual bookmarks are skipped, keeping the text typed into them. Entry, tree-entry and
        // sub-entry bookmarks become tables at once through renderBillEntry. Every other bookmark
        // is read from the bill header with getPropValueToString and queued.
        for (DynamicObject bookMark : bookMarkEntryCol) {
            String propName = bookMark.getString("bookmarkprop");
            String bookmarkkey = bookMark.getString("bookmarkkey");
            String bookMarkType = bookMark.getString("bookmarktype");
            String value = "";
            if (StringUtils.equals(FieldTypeEnum.MANUAL.getValue(), bookMarkType)) {
                continue;
            } else if (StringUtils.equals(FieldTypeEnum.ENTRY.getValue(), bookMarkType)
                    || StringUtils.equals(FieldTypeEnum.TREEENTRY.getValue(), bookMarkType)
                    || StringUtils.equals(FieldTypeEnum.SUBENTYR.getValue(), bookMarkType)) {
                renderBillEntry(billObj, docAdaptor, propName, webOffice, bookmarkkey);
            } else {
                value = getPropValueToString(propName, dataEntityType, billObj);
                marks.add(new WebOfficeMark(bookmarkkey, value));
            }
        }

        // The queued plain bookmarks are written in one modifyMarks call after all tables are
        // drawn. When nothing is queued, the call is skipped.
        if (!marks.isEmpty()) {
            webOffice.modifyMarks(marks);
        }
    }

    /**
     * 生成云附件路径
     */
    public static String generateAttPath(String fileDir) {
        // Builds the attachment folder for fileDir. The root comes from the system property
        // attachment.rootpath, default "/", and is made to start with "/" but not end with one. So
        // "files/" becomes "/files" and the default "/" becomes "". The current request's tenant
        // code and account id are passed to FileNameUtils, and a trailing "/" lets callers append
        // path parts directly.
        String rootPath = System.getProperty("attachment.rootpath", "/");
        if (!rootPath.startsWith("/")) {
            rootPath = '/' + rootPath;
        }
        if (rootPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        RequestContext rc = RequestContext.get();
        return rootPath + FileNameUtils.getAttachmentFileName(rc.getTenantCode(), rc.getAccountId(), "ecwebfffice", fileDir) + '/';
    }

    /**
     * 合同模板-附件路径
     */
    public static String generateTplPath(String fileName) {
        // Adds the current milliseconds as a folder, then the file name, giving root path +
        // "123/contract.docx" at time 123. Saving the same name twice lands in different folders
        // unless both saves fall in one millisecond.
        return generateAttPath(TPLDOC) + System.currentTimeMillis() + '/' + fileName;
    }


    /**
     * 单据文档附件路径
     */
    public static String generateBillDocPath(String fileName) {
        // Same layout as generateTplPath, but under the BILLDOC folder.
        return generateAttPath(BILLDOC) + System.currentTimeMillis() + '/' + fileName;
    }

    public static <T extends AbstractFormPlugin> void openSelectbodytpl(T formPlugin) {
        // Opens the pmct_selectbodytpl picker as a modal, with a close callback tagged with the
        // same id. It passes the contract type id and template type worked out from the calling
        // form. Contracts read contracttype, the strategic agreement reads agreementtype, and
        // addition agreements read the contracttype of their linked contract. That field must be
        // filled, or NullPointerException is thrown. Any form not listed passes both parameters as
        // null.
        Map<String, Object> map = new HashMap<>();
        map.put("formId", "pmct_selectbodytpl");
        FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(formPlugin, "pmct_selectbodytpl"));
        IFormView view = formPlugin.getView();
        String formId = view.getFormShowParameter().getFormId();
        IDataModel model = view.getModel();
        //合同类型Id
        Object contTypeId = null;
        //模板类型
        String contTemplateType = null;
        // 根据单据，获取合同类型 / 协议类型
        if (StringUtils.equals("pmct_outcontract", formId)) {
            contTypeId = ((DynamicObject) model.getValue("contracttype")).getPkValue();
            contTemplateType = ContTemplateTypeEnum.OUT.getValue();
        } else if (StringUtils.equals("pmct_incontract", formId)) {
            contTypeId = ((DynamicObject) model.getValue("contracttype")).getPkValue();
            contTemplateType = ContTemplateTypeEnum.IN.getValue();
        } else if (StringUtils.equals("pmct_strategicagreement", formId)) {
            contTypeId = ((DynamicObject) model.getValue("agreementtype")).getPkValue();
            contTemplateType = ContTemplateTypeEnum.STRATEGICAGREEMENT.getValue();
        } else if (StringUtils.equals("pmct_outaddagreement", formId)) {
            contTypeId = ((DynamicObject) model.getValue("contract")).getDynamicObject("contracttype").getPkValue();
            contTemplateType = ContTemplateTypeEnum.OUTADDAGREEMENT.getValue();
        } else if (StringUtils.equals("pmct_inaddagreement", formId)) {
            contTypeId = ((DynamicObject) model.getValue("contract")).getDynamicObject("contracttype").getPkValue();
            contTemplateType = ContTemplateTypeEnum.INADDAGREEMENT.getValue();
        } else if (StringUtils.equals("pmct_contbilldesign", formId)) {
            // In the document design form, the template type comes from the saved template and
            // picks which bill form to load for contractid. The contract type id is then read from
            // that bill by the same rules as above, and the template id is passed on too. Both
            // conttempid and contractid must hold Long values.
            Long contdocBillid = (Long) model.getValue("conttempid");
            //文档操作合同模板
            DynamicObject contTemplate = BusinessDataServiceHelper.loadSingle(contdocBillid, "pmct_conttemplate", "conttemplatetype");
            contTemplateType = contTemplate.getString("conttemplatetype");
            //文档操作合同
            Long billId = (Long) model.getValue("contractid");
            String billForm = getBillFormByTplType(contTemplateType);
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, billForm);
            if (contTemplateType.equals(ContTemplateTypeEnum.IN.getValue()) || contTemplateType.equalsIgnoreCase(ContTemplateTypeEnum.OUT.getValue())) {
                contTypeId = bill.getDynamicObject("contracttype").getPkValue();
            } else if (contTemplateType.equals(ContTemplateTypeEnum.STRATEGICAGREEMENT.getValue())) {
                contTypeId = bill.getDynamicObject("agreementtype").getPkValue();
            } else {
                contTypeId = bill.getDynamicObject("contract").getDynamicObject("contracttype").getPkValue();
            }
            //模板Id
            Object contTempId = formPlugin.getView().getModel().getValue("conttempid");
            parameter.setCustomParam("conttempid", contTempId);
        }

        parameter.setCustomParam("contracttype", contTypeId);
        parameter.setCustomParam("conttemplatetype", contTemplateType);
        formPlugin.getView().showForm(parameter);
    }

    private static String getBillFormByTplType(String conttemplatetype) {
        // Maps a template type code to its bill form id. IN, and any value that matches none of
        // the four other types, gives pmct_incontract.
        String billFormId = "pmct_incontract";
        if (StringUtils.equals(ContTemplateTypeEnum.OUT.getValue(), conttemplatetype)) {
            billFormId = "pmct_outcontract";
        } else if (StringUtils.equals(ContTemplateTypeEnum.OUTADDAGREEMENT.getValue(), conttemplatetype)) {
            billFormId = "pmct_outaddagreement";
        } else if (StringUtils.equals(ContTemplateTypeEnum.INADDAGREEMENT.getValue(), conttemplatetype)) {
            billFormId = "pmct_inaddagreement";
        } else if (StringUtils.equals(ContTemplateTypeEnum.STRATEGICAGREEMENT.getValue(), conttemplatetype)) {
            billFormId = "pmct_strategicagreement";
        }
        return billFormId;
    }

}
