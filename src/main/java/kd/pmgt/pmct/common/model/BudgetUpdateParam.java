/*
 * Builds the budget-registration parameters for one business bill. The rule rows in
 * bgControlBizRegArray are turned into BudgetRegModel objects, and each model has its values read
 * from the bill when it is built: from a field path, an evaluated formula or a constant.
 * getBudgetRegValues then merges those per-dimension value lists into one BudgetRegValue per
 * output row, using getBudgetValue to map a budget dimension member to a project budget through
 * mapping records. Both lists are cached on the instance, so the bill and the rules must be final
 * before the first call. getCommonBudgetUpdateParam separately copies the bill's header data into
 * the inherited fields.
 */
package kd.pmgt.pmct.common.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.BillStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.IdentifyValueEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Holds one bill together with its registration rules, and lazily derives the registration models
 * and row values from them; instances are not meant to be reused for another bill.
 */
public class BudgetUpdateParam extends CommonBudgetUpdateParam {
    /**
     * 日志对象
     */
    private final static Log logger = LogFactory.getLog(BudgetUpdateParam.class);
    /**
     * 操作对应的业务单据
     */
    public DynamicObject bill;
    /**
     * 预算箱参数
     */
    public List<BudgetRegValue> budgetRegValues;
    /**
     * 预算箱单据票据识别字段
     */
    private List<BudgetRegModel> budgetRegModels ;
    /**
     * 业务单据对应的预算箱规则
     */
    public DynamicObject[] bgControlBizRegArray;
    /**
     * 单据对应的登记规则
     */
     public DynamicObject regBillInfo;

    /**
     * Stores the references as given, without copying or checking them. When the operation is
     * null, the inherited op and operation fields are left untouched.
     */
    public BudgetUpdateParam(DynamicObject regBillInfo,DynamicObject[] bgControlBizRegArray, DynamicObject bill,Operation operation) {
        this.regBillInfo = regBillInfo;
        this.bgControlBizRegArray = bgControlBizRegArray;
        this.bill = bill;
        if(operation != null){
            this.op = operation;
            this.operation = operation.getKey();
        }
    }

    /**
     * 获取登记的控制维度的标准值
     */
    private List<BudgetRegModel> getBudgetRegModels(){
        // The cache is tested for emptiness, not for null, so an empty result is rebuilt on every
        // call. Once the list is filled, later calls return it unchanged even if the bill has
        // since been modified.
        if(CollectionUtils.isEmpty(this.budgetRegModels)){
            this.budgetRegModels = new ArrayList<>(16);
            // The rule array must be non-null. The loop yields exactly one model per rule row, in
            // row order.
            for (DynamicObject item : this.bgControlBizRegArray) {
                BudgetRegModel budgetRegModel = new BudgetRegModel();
                BillFieldTypeEnum fieldType = BillFieldTypeEnum.getEnumByNumber(item.getString("type"));
                budgetRegModel.setFieldType(fieldType);
                String identify = item.getString("identify");
                budgetRegModel.setIdentify(identify);
                // Only the source-bill-field and formula identifiers get a key or a formula. Any
                // other identify value, such as a constant, relies only on the default value
                // below.
                if(IdentifyValueEnum.SOURCEBILLFIELD.getValue().equals(identify)){
                    String fieldKey = item.getString("number");
                    budgetRegModel.setFieldRegKey(fieldKey);
                }else if(IdentifyValueEnum.FORMULA.getValue().equals(identify)){
                    String formula = item.getString("fieldformula");
                    budgetRegModel.setFormula(formula);
                }
                // defaultvalue holds a serialized CRFormula. Only its expression text is kept as
                // the default, so the default is a string and is not evaluated here.
                String value = item.getString("defaultvalue");
                if(StringUtils.isNotEmpty(value)){
                    CRFormula formula = SerializationUtils.fromJsonString(value,CRFormula.class);
                    budgetRegModel.setDefaultValue(formula.getExpression());
                }

                // The values are resolved as soon as the model is built, so this is where the bill
                // data is read for every rule.
                setFieldRegValue(budgetRegModel);
                this.budgetRegModels.add(budgetRegModel);
            }
        }
        return this.budgetRegModels;
    }
    /**
     * 获取业务单据对应的字段标识
     */
    protected String getBizRegKey(BillFieldTypeEnum fieldType){
        String bizFieldRegKey = null;
        // The metadata is looked up by the bill's runtime entity name, so the property list
        // reflects the full entity type rather than only the loaded fields.
        String entityName = this.bill.getDynamicObjectType().getName();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        // The first property in declaration order whose name is in the list wins, so a type
        // declaring both "name" and "billname" returns whichever comes first.
        if(BillFieldTypeEnum.BILL_NAME.equals(fieldType)){
            for (IDataEntityProperty item : properties) {
                DynamicProperty dp = (DynamicProperty) item;
                if (Arrays.asList("billname","name").contains(dp.getName())) {
                    bizFieldRegKey = dp.getName();
                    break;
                }
            }
        }else if(BillFieldTypeEnum.BILL_NO.equals(fieldType)){
            for (IDataEntityProperty item : properties) {
                DynamicProperty dp = (DynamicProperty) item;
                if (Arrays.asList("billno","number").contains(dp.getName())) {
                    bizFieldRegKey = dp.getName();
                    break;
                }
            }
        }

        // A bill with no name-like property falls back to its number property; for example, a bill
        // having only "billno" reports "billno" as its name key. The result is null if neither
        // property exists, or for any field type other than BILL_NAME and BILL_NO.
        if(BillFieldTypeEnum.BILL_NAME.equals(fieldType) && bizFieldRegKey==null){
            bizFieldRegKey = this.getBizRegKey(BillFieldTypeEnum.BILL_NO);
        }

        return bizFieldRegKey;
    }

    /**
     * 获取业务单的登记参数
     * @return budget register parameter
     */
    public List<BudgetRegValue> getBudgetRegValues() {
        // Lazily built, like the models. If the previous build produced no rows, the work is done
        // again on the next call.
        if(CollectionUtils.isEmpty(this.budgetRegValues)){


            List<BudgetRegModel> budgetRegModels = this.getBudgetRegModels();
            // Each dimension has its own list and count, both starting empty, so a dimension with
            // no rule row keeps a count of 0.
            List<Object> projectValueList = new ArrayList<>();
            int projectValueSize = 0;
            List<Object> budgetValueList = new ArrayList<>();
            int budgetValueSize = 0;
            List<Object> periodValueList = new ArrayList<>();
            int periodValueSize = 0;
            List<Object> currencyValueList = new ArrayList<>();
            int currencyValueSize = 0;
            List<Object> amountValueList = new ArrayList<>();
            int amountValueSize = 0;
            List<Object> budgetTypeValueList = new ArrayList<>();
            int budgetTypeValueSize = 0;
            // Field types are compared case-insensitively. If two rule rows share a type, the
            // later one overwrites the earlier list and count.
            for (BudgetRegModel model:budgetRegModels){
                String fieldType = model.getFieldType().getNumber();
                if(fieldType.equalsIgnoreCase(BillFieldTypeEnum.PROJECT.getNumber())){
                    // A dimension whose model has no values falls back to a one-element list
                    // holding its default, so its count becomes 1.
                    projectValueList = model.getFieldValue();
                    if (projectValueList == null || projectValueList.size()==0){
                        projectValueList = new ArrayList<>();
                        projectValueList.add(model.getDefaultValue());
                    }
                    projectValueSize = projectValueList.size();
                }
                if(fieldType.equalsIgnoreCase(BillFieldTypeEnum.BUDGET.getNumber())){
                    budgetValueList = model.getFieldValue();
                    if (budgetValueList == null || budgetValueList.size()==0){
                        budgetValueList = new ArrayList<>();
                        // The budget default is treated as a budget item id. A string default must
                        // be numeric, because Long.parseLong throws otherwise.
                        Object budget = model.getDefaultValue();
                        QFilter filter;
                        if (budget instanceof  String) {
                            filter = new QFilter("budgetitem", "=", Long.parseLong(budget.toString()));
                        }else{
                            filter = new QFilter("budgetitem", "=", budget);
                        }
                        // If no project budget references that item, the list stays empty and
                        // budgetValueSize is 0, so the rows below get no budget.
                        DynamicObject projectBudget = BusinessDataServiceHelper.loadSingle("pmas_projectbudget", "", new QFilter[]{filter});
                        if (projectBudget != null){
                            budgetValueList.add(projectBudget);
                        }
                    }
                    budgetValueSize = budgetValueList.size();
                }
                if(fieldType.equalsIgnoreCase(BillFieldTypeEnum.PERIOD.getNumber())){
                    periodValueList = model.getFieldValue();
                    if (periodValueList == null || periodValueList.size()==0){
                        periodValueList = new ArrayList<>();
                        periodValueList.add(model.getDefaultValue());
                    }
                    periodValueSize = periodValueList.size();
                }
                if(fieldType.equalsIgnoreCase(BillFieldTypeEnum.CURRENCY.getNumber())){
                    currencyValueList = model.getFieldValue();
                    if (currencyValueList == null || currencyValueList.size()==0){
                        currencyValueList = new ArrayList<>();
                        currencyValueList.add(model.getDefaultValue());
                    }
                    currencyValueSize = currencyValueList.size();
                }
                if(fieldType.equalsIgnoreCase(BillFieldTypeEnum.AMOUNT.getNumber())){
                    amountValueList = model.getFieldValue();
                    if (amountValueList == null || amountValueList.size()==0){
                        amountValueList = new ArrayList<>();
                        amountValueList.add(model.getDefaultValue());
                    }
                    amountValueSize = amountValueList.size();
                }
                if(fieldType.equalsIgnoreCase(BillFieldTypeEnum.BUDGETTYPE.getNumber())){
                    budgetTypeValueList = model.getFieldValue();
                    if (budgetTypeValueList == null || budgetTypeValueList.size()==0){
                        budgetTypeValueList = new ArrayList<>();
                        budgetTypeValueList.add(model.getDefaultValue());
                    }
                    budgetTypeValueSize = budgetTypeValueList.size();
                }
            }
            //参数
            this.budgetRegValues = new ArrayList<>();
            // The row count is the larger of the project and budget counts. With 3 projects and 1
            // budget there are 3 rows, and the one budget is mapped against each row's project.
            // With more than one budget value, budget i pairs with project i, and rows past the
            // last budget value get none. No budget values leaves the budget empty.
            if (projectValueSize >= budgetValueSize){
                for (int i = 0; i < projectValueSize; i++) {
                    BudgetRegValue budgetRegValue = new BudgetRegValue();
                    DynamicObject project = (DynamicObject) projectValueList.get(i);
                    budgetRegValue.setProjectValue(project);
                    if (budgetValueSize == 0){
                        budgetRegValue.setBudgetValue(null);
                    }else if (budgetValueSize == 1){
                        DynamicObject budget = (DynamicObject) budgetValueList.get(0);
                        // The single budget member is mapped separately against each row's
                        // project, so three projects can resolve to three different project
                        // budgets.
                        DynamicObject projectBudget = getBudgetValue(budget,project);
                        budgetRegValue.setBudgetValue(projectBudget);
                    }else {
                        // Rows past the last budget value pass null, and getBudgetValue returns
                        // null for it.
                        DynamicObject budget = i < budgetValueSize ? (DynamicObject) budgetValueList.get(i) : null;
                        DynamicObject projectBudget = getBudgetValue(budget,project);
                        budgetRegValue.setBudgetValue(projectBudget);
                    }
                    this.budgetRegValues.add(budgetRegValue);
                }
            }else {
                // When budgets outnumber projects, each budget gets its own row and is used as-is,
                // without mapping, and every row is paired with the first project. For example, 1
                // project and 3 budgets give 3 rows, all carrying that project.
                for (int i = 0; i < budgetValueSize; i++) {
                    BudgetRegValue budgetRegValue = new BudgetRegValue();
                    budgetRegValue.setProjectValue((DynamicObject)projectValueList.get(0));
                    budgetRegValue.setBudgetValue((DynamicObject)budgetValueList.get(i));
                    this.budgetRegValues.add(budgetRegValue);
                }
            }

            Object currencyObj;
            // Fills the remaining dimensions row by row. A dimension with exactly one value is
            // copied to every row; otherwise row i takes value i, so such a list needs at least as
            // many values as there are rows.
            for (int i = 0; i < budgetRegValues.size(); i++) {
                // Period is optional: with no period values, the row's business date is simply not
                // set.
                if (periodValueSize != 0) {
                    Object period;
                    if (periodValueSize == 1) {
                        period = periodValueList.get(0);
                    } else {
                        period = periodValueList.get(i);
                    }
                    Date bizDate;
                    if (period instanceof DynamicObject){
                        // A period object is reloaded by its primary key with its full entity type
                        // so that begindate is available; the period's begin date becomes the
                        // row's business date. A period that is not an object must already be a
                        // Date.
                        period = BusinessDataServiceHelper.loadSingle(((DynamicObject) period).getPkValue(), EntityMetadataCache.getDataEntityType(((DynamicObject) period).getDataEntityType().getName()));
                        bizDate = ((DynamicObject) period).getDate("begindate");
                    }else {
                        bizDate = (Date)period;
                    }
                    budgetRegValues.get(i).setBizDateValue(bizDate);
                }
                // Unlike period, currency, amount and budget type are read on every row, so each
                // must supply either one value or one value per row.
                if(currencyValueSize == 1){
                    currencyObj = currencyValueList.get(0);
                }else{
                    currencyObj = currencyValueList.get(i);
                }
                DynamicObject currency;
                // A currency that is not an object is taken as a currency id: its text is parsed
                // as a long and the record is loaded from bd_currency.
                if(currencyObj instanceof DynamicObject){
                    currency = (DynamicObject)currencyObj;
                }else{
                    //TODO 币种是否存在默认值
                    currency = BusinessDataServiceHelper.loadSingle(Long.valueOf(currencyObj.toString()), "bd_currency");
                }
                budgetRegValues.get(i).setCurrencyValue(currency);

                if (amountValueSize == 1) {
                    // The amount goes through its string form, so 1200.5 becomes BigDecimal
                    // 1200.5, while a non-numeric value throws NumberFormatException.
                    budgetRegValues.get(i).setAmountValue(new BigDecimal(amountValueList.get(0).toString()));
                }else {
                    budgetRegValues.get(i).setAmountValue(new BigDecimal(amountValueList.get(i).toString()));
                }
                if (budgetTypeValueSize == 1) {
                    // The raw budget-type value is converted to BudgetSourceTypeEnum, for one
                    // value or per row in the same way as the other dimensions.
                    budgetRegValues.get(i).setBudgetTypeValue(BudgetSourceTypeEnum.getEnumByValue(budgetTypeValueList.get(0)));
                }else {
                    budgetRegValues.get(i).setBudgetTypeValue(BudgetSourceTypeEnum.getEnumByValue(budgetTypeValueList.get(i)));
                }
            }
        }
        return this.budgetRegValues;
    }

    /**
     * Resolves a budget dimension member to a project budget for one project. It first tries the
     * enabled standard mapping and then the project's own mapping bill, and if neither matches it
     * returns the member unchanged. Input that is not a DynamicObject, including null, returns
     * null.
     */
    protected DynamicObject getBudgetValue(Object dimMember,DynamicObject project) {
        DynamicObject projectBudget = null;
        DynamicObject dimMem = null;
        if(dimMember instanceof DynamicObject){
            dimMem = (DynamicObject)dimMember;
        }else{
            return dimMem;
        }
        // The member's primary key must be a Long, otherwise this cast throws ClassCastException.
        Long dimMemId = (Long)dimMem.getPkValue();

        //1、配置标准预算项的维度成员
        for (DynamicObject bgControlBizReg: this.bgControlBizRegArray){
            // Only BUDGET-type rule rows take part. Each break below leaves the whole rule loop
            // and falls through to returning the member itself.
            if(StringUtils.equals(bgControlBizReg.getString("type"),BillFieldTypeEnum.BUDGET.getNumber())){
                DynamicObject budgetMapping = bgControlBizReg.getDynamicObject("budgetmapping");
                if (budgetMapping ==  null){
                    break;
                }
                QFilter filter = new QFilter("id","=",budgetMapping.getPkValue()).and("enable","=", EnableEnum.ENABLE.getValue());
                // The mapping is reloaded with an enable filter, so a disabled mapping comes back
                // null and ends the search.
                budgetMapping = BusinessDataServiceHelper.loadSingle("pmbs_budgetmapping",new QFilter[]{filter});
                if (budgetMapping == null){
                    break;
                }
                // For each standard entry whose mapping value equals the member, the project
                // budget with this project and the mapped budget item is looked up, and the first
                // one that exists is returned. A match with no such project budget keeps scanning
                // the remaining entries.
                for (DynamicObject budgetMappingEntry : budgetMapping.getDynamicObjectCollection("budgetmappingentry")) {
                    Long settingDimMemId = (Long)budgetMappingEntry.getDynamicObject("mappingvalue").getPkValue();
                    if (dimMemId.equals(settingDimMemId)) {
                        DynamicObject stdBudget = budgetMappingEntry.getDynamicObject("budgetitem");
                        filter = new QFilter("project", "=", project.getPkValue())
                                .and("budgetitem", "=", stdBudget.getPkValue());
                        projectBudget = BusinessDataServiceHelper.loadSingle("pmas_projectbudget", new QFilter[]{filter});
                        if (projectBudget != null) {
                            //2、查询项目预算项
                            return projectBudget;
                        }
                    }
                }
                //2、查询项目配置的维度成员
                filter = new QFilter("project","=",project.getPkValue()).and("billstatus","=", BillStatus.C.name());
                // Loads the project's own mapping bill, limited to status C. Only one record is
                // taken, even if several match.
                DynamicObject projectBudgetMapping = BusinessDataServiceHelper.loadSingle("pmco_probudgetmapping",new QFilter[]{filter});
                if (projectBudgetMapping == null){
                    break;
                }
                for (DynamicObject projectBudgetMappingEntry : projectBudgetMapping.getDynamicObjectCollection("entryentity")) {
                    // The key is parsed from its string form into a long, and equals boxes it to
                    // Long, so it compares correctly with dimMemId. The first matching entry's
                    // probudget is returned as it is stored on the entry.
                    long projectSettingDimMemId = Long.parseLong(projectBudgetMappingEntry.getDynamicObject("mappingvalue").getPkValue().toString());
                    if(dimMemId.equals(projectSettingDimMemId)){
                        projectBudget = projectBudgetMappingEntry.getDynamicObject("probudget");
                        return  projectBudget;
                    }
                }
            }
        }
        logger.info("业务单据维度成员【{}】对应的项目预算项为【{}】",dimMem.getDataEntityType().getName(),dimMem.getString("id"),dimMem.getString("name"));

        // With no mapping hit, the member itself becomes the budget value. For example, a member
        // with no standard entry and no project mapping bill is passed back to the row unchanged.
        return dimMem;
    }
    /**
     * Copies the bill's header data into the inherited fields and returns this instance, so the
     * caller receives it typed as the common parameter.
     */
    public CommonBudgetUpdateParam getCommonBudgetUpdateParam(){
        // The bill number is read directly with the BILL_NO enum number as the property key, while
        // the name key is resolved through getBizRegKey. billName is left unchanged when no
        // name-like or number-like property exists.
        this.billNo = this.bill.getString(BillFieldTypeEnum.BILL_NO.getNumber());
        String billName = this.getBizRegKey(BillFieldTypeEnum.BILL_NAME);
        if (StringUtils.isNotEmpty(billName)) {
            this.billName = this.bill.getString(billName);
        }
        this.creator = this.bill.getDynamicObject(BillFieldTypeEnum.CREATOR.getNumber());
        this.createTime = this.bill.getDate(BillFieldTypeEnum.CREATE_TIME.getNumber());
        this.auditor = this.bill.getDynamicObject(BillFieldTypeEnum.AUDITOR.getNumber());
        this.auditTime = this.bill.getDate(BillFieldTypeEnum.AUDIT_TIME.getNumber());
        // The bill's primary key must be a Long for this cast to succeed.
        this.billId = (Long)this.bill.getPkValue();
        this.entityNumber = this.bill.getDynamicObjectType().getName();
        return this;
    }

    /**
     * 设置预算箱字段值
     * @param budgetRegModel
     */
    private void setFieldRegValue(BudgetRegModel budgetRegModel){

        // Fills the model's values according to its identify kind. Identify values other than the
        // three handled here leave the model with no values set.
        List<Object> fieldRegValue = new ArrayList<>();
        String identify = budgetRegModel.getIdentify();
        //业务字段
        if(IdentifyValueEnum.SOURCEBILLFIELD.getValue().equals(identify)){
            String fieldRegKey = budgetRegModel.getFieldRegKey();
            // The values are collected along the dotted field path, for example one value per
            // entry row for "entry.field".
            this.getCollectionValue(fieldRegKey,fieldRegValue,this.bill);
            budgetRegModel.setFieldRegValue(fieldRegValue);
        }else if(IdentifyValueEnum.FORMULA.getValue().equals(identify)){
            //公式
            String formulaJson = budgetRegModel.getFormula();
            CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            // Parses the stored CRFormula JSON and extracts the variable names used in its
            // expression, to decide which level of the bill the formula runs on.
            String[] variables = CalcExprParser.getExprVariables(formula.getExpression());
            String entityId = this.bill.getDataEntityType().getName();
            boolean includeEntryField = false;
            boolean includeSubEntryField = false;
            IDataEntityType entryFather = null;
            IDataEntityType subEntryFather = null;
            for (String variable :
                    variables) {
                if (variable.contains(".")) {
                    // A dotted variable is cut to its first segment, so "material.name" looks up
                    // the property "material".
                    variable = variable.substring(0, variable.indexOf("."));
                }
                // findProperty must find each variable on the bill type, otherwise the parent
                // lookups below fail on null.
                IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityId).findProperty(variable);
                IDataEntityType father = property.getParent();
                // Each variable is classified by depth: a parent equal to the bill means a header
                // field, a grandparent equal to the bill means an entry field, and a
                // great-grandparent equal to the bill means a sub-entry field. If several entries
                // are used, the last variable seen decides which one.
                if (father.getName().equalsIgnoreCase(entityId)) {
                    continue;
                }
                IDataEntityType grandpa = father.getParent();
                if (grandpa.getName().equalsIgnoreCase(entityId)) {
                    includeEntryField = true;
                    entryFather = father;
                    continue;
                }
                IDataEntityType grandpaFather = grandpa.getParent();
                if (grandpaFather.getName().equalsIgnoreCase(entityId)) {
                    includeSubEntryField = true;
                    subEntryFather = father;
                }
            }
            // Sub-entry fields take precedence over entry fields, and entry fields over header
            // fields, so a formula mixing levels is evaluated once per row of its deepest level.
            if (includeSubEntryField && subEntryFather != null) {
                String subEntryEntityId = subEntryFather.getName();
                String entryEntityId = subEntryFather.getParent().getName();
                DynamicObjectCollection rows = this.bill.getDynamicObjectCollection(entryEntityId);

                RowDataModel rowDataModel = new RowDataModel(subEntryEntityId, (MainEntityType) this.bill.getDataEntityType());
                List<Object> values = new ArrayList<>();
                // Every sub-entry row of every entry row yields one value. For example, 2 entry
                // rows with 3 sub-entry rows each give 6 values, with row indexes 0, 1, 2, 0, 1,
                // 2, because the index restarts for each entry row.
                for (DynamicObject row : rows) {
                    DynamicObjectCollection subEntryData = row.getDynamicObjectCollection(subEntryEntityId);
                    int index = 0;
                    for (DynamicObject subEntry : subEntryData) {
                        ExpressionParameter rowParameter = new ExpressionParameter(formula.getExpression(), rowDataModel);
                        rowParameter.setActiveRow(subEntry);
                        rowParameter.setRowIndex(index++);
                        // Each result is converted to BigDecimal through its string form, so a
                        // formula must evaluate to a number.
                        values.add(new BigDecimal(CalcExprParser.getExpressionValue(rowParameter).toString()));
                    }

                }
                budgetRegModel.setFieldRegValue(values);
            } else if (includeEntryField && entryFather != null) {
                String entryEntityId = entryFather.getName();
                DynamicObjectCollection rows = this.bill.getDynamicObjectCollection(entryEntityId);
                RowDataModel rowDataModel = new RowDataModel(rows.getDynamicObjectType().getName(), (MainEntityType) this.bill.getDataEntityType());
                int index = 0;
                List<Object> values = new ArrayList<>();
                for (DynamicObject row : rows) {
                    ExpressionParameter rowParameter = new ExpressionParameter(formula.getExpression(), rowDataModel);
                    rowParameter.setActiveRow(row);
                    rowParameter.setRowIndex(index++);
                    values.add(new BigDecimal(CalcExprParser.getExpressionValue(rowParameter).toString()));
                }
                budgetRegModel.setFieldRegValue(values);
            } else {
                // Header-only formula: evaluated once against the bill itself, giving a
                // single-element list.
                RowDataModel dataModel = new RowDataModel(this.bill.getDynamicObjectType().getName(), (MainEntityType) this.bill.getDataEntityType());
                ExpressionParameter parameter = new ExpressionParameter(formula.getExpression(), dataModel);
                parameter.setActiveRow(this.bill);
                Object value = CalcExprParser.getExpressionValue(parameter);
                List<Object> values = new ArrayList<>();
                values.add(new BigDecimal(value.toString()));
                budgetRegModel.setFieldRegValue(values);

            }
        } else if(IdentifyValueEnum.CONSTANT.getValue().equals(identify)){
            // For a constant, only budget type, budget, period and amount are handled, and each
            // writes the same list; other types, such as currency or project, get no values here.
            List<Object> values = new ArrayList<>();
            Object value = budgetRegModel.getDefaultValue();
            if(BillFieldTypeEnum.BUDGETTYPE.getNumber().equals(budgetRegModel.getFieldType().getNumber())){
                values.add(value);
                budgetRegModel.setFieldValue(values);
            }
            if(BillFieldTypeEnum.BUDGET.getNumber().equals(budgetRegModel.getFieldType().getNumber())){
                // A constant budget or period default must be the text of a numeric id, which is
                // loaded from pmas_projectbudget or bd_period. Budget type and amount keep the raw
                // default.
                DynamicObject budget = BusinessDataServiceHelper.loadSingle(Long.valueOf(value.toString()), "pmas_projectbudget");
                values.add(budget);
                budgetRegModel.setFieldValue(values);
            }
            if(BillFieldTypeEnum.PERIOD.getNumber().equals(budgetRegModel.getFieldType().getNumber())){
                DynamicObject period = BusinessDataServiceHelper.loadSingle(Long.valueOf(value.toString()), "bd_period");
                values.add(period);
                budgetRegModel.setFieldValue(values);
            }
            if(BillFieldTypeEnum.AMOUNT.getNumber().equals(budgetRegModel.getFieldType().getNumber())){
                values.add(value);
                budgetRegModel.setFieldValue(values);
            }
        }

    }
    /**
     * Appends the values at a dotted path to the given list. Up to three levels are supported: a
     * header field, an entry field, or a sub-entry field.
     */
    private void getCollectionValue(String fieldKey,List<Object> result,DynamicObject data){
        String[] splits = fieldKey.split("\\.");
        // A single segment adds one header value, for example "billno" adds the bill's number. An
        // empty key adds nothing.
        if(splits.length == 1){
            if(StringUtils.isNotEmpty(splits[0])){
                result.add(data.get(splits[0]));
            }
            return;
        }
        // Two segments add one value per entry row, for example "entry.amount" with 4 rows adds 4
        // values.
        if(splits.length == 2){
            DynamicObjectCollection entries = data.getDynamicObjectCollection(splits[0]);
            for (DynamicObject entry : entries) {
                result.add(entry.get(splits[1]));
            }
            return ;
        }

        // Three segments add one value per sub-entry row across all entry rows. Paths with more
        // than three segments add nothing.
        if(splits.length == 3){
            DynamicObjectCollection entries = data.getDynamicObjectCollection(splits[0]);
            for (DynamicObject entry : entries) {
                DynamicObjectCollection subEntries = entry.getDynamicObjectCollection(splits[1]);
                for (DynamicObject subEntry : subEntries) {
                    result.add(subEntry.get(splits[2]));
                }
            }
        }
    }
}
