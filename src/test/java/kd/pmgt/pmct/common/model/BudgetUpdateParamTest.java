/*
 * Tests how BudgetUpdateParam turns a bill and a set of register rules into register rows and
 * header values. setUp stores, before each test, projects, budget items, project budgets, a
 * budget-item mapping m, a project budget mapping, a contract bill with two entry rows, and a
 * registered form t_bill with an entry e and a sub-entry s. rule and mapped build the rules as
 * plain objects. rows flattens each BudgetRegValue into one string, so a whole result can be
 * compared in one assertEquals.
 */
package kd.pmgt.pmct.common.model;

import static java.util.Arrays.asList;
import static kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum.*;
import static kd.pmgt.pmbs.common.enums.budgetreg.IdentifyValueEnum.*;
import static kd.pmgt.pmct.common.TestData.addRow;
import static kd.pmgt.pmct.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.IdentifyValueEnum;

class BudgetUpdateParamTest {
    /**
     * setUp rebuilds these before each test, so changes one test makes to them do not carry into
     * the next.
     */
    private DynamicObject p1, p2, d1, d2, pb1, pb2, m, proMap, user, bill, tBill;

    @BeforeEach
    void setUp() {
        BusinessDataServiceHelper.clear();
        DynamicObject cny = save("bd_currency", 1, "number", "CNY");
        save("bd_period", 71, "begindate", Date.valueOf("2027-01-01"));
        p1 = save("bd_project", 11, "number", "P1");
        p2 = save("bd_project", 12, "number", "P2");
        d1 = save("pmas_budgetitem", 21, "number", "D1");
        d2 = save("pmas_budgetitem", 22, "number", "D2");
        DynamicObject b1 = save("pmas_budgetitem", 23, "number", "B1");
        pb1 = save("pmas_projectbudget", 31, "number", "PB1", "project", p1, "budgetitem", b1);
        pb2 = save("pmas_projectbudget", 32, "number", "PB2", "project", p2, "budgetitem", d2);
        m = save("pmbs_budgetmapping", 41, "enable", "1");
        // m maps budget item D1 to B1, and PB1 is P1's project budget for B1. proMap maps D2 to
        // PB2 for project P2, with status C.
        addRow(m, "budgetmappingentry", "mappingvalue", d1, "budgetitem", b1);
        proMap = save("pmco_probudgetmapping", 51, "project", p2, "billstatus", "C");
        addRow(proMap, "entryentity", "mappingvalue", d2, "probudget", pb2);
        user = save("bos_user", 61, "number", "U1");
        bill = save("pmct_outcontract", 5001, "billno", "HT-001", "billname", "Road works",
                "bizdate", Date.valueOf("2026-12-01"), "currency", cny, "creator", user,
                "createtime", Date.valueOf("2026-11-01"), "auditor", user, "auditdate", Date.valueOf("2026-11-02"));
        addRow(bill, "entryentity", "project", p1, "budgetitem", d1, "amount", 100);
        addRow(bill, "entryentity", "project", p2, "budgetitem", d2, "amount", 50);

        EntityMetadataCache.register("t_bill", "{'kind':'bill','fields':[['billno','Text',''],"
                + "['project','Basedata',''],['amt','Amount',''],['e','Entry','',{'fields':[['project','Basedata',''],"
                + "['budgetitem','Basedata',''],['amount','Amount',''],['s','SubEntry','',{'fields':["
                + "['project','Basedata',''],['qty','Qty','']]}]]}]]}");
        tBill = save("t_bill", 7, "billno", "T-1", "project", p1, "amt", 9);
        // tBill has entry rows e1 (P1, D1, 10) and e2 (P2, D2, 20), with sub-rows of qty 1 and 2
        // under e1 and qty 3 under e2.
        DynamicObject e1 = addRow(tBill, "e", "project", p1, "budgetitem", d1, "amount", 10);
        DynamicObject e2 = addRow(tBill, "e", "project", p2, "budgetitem", d2, "amount", 20);
        addRow(e1, "s", "project", p1, "qty", 1);
        addRow(e1, "s", "project", p2, "qty", 2);
        addRow(e2, "s", "project", p2, "qty", 3);
    }

    /**
     * A source-field rule stores the path in number. Formula and constant rules wrap value as JSON
     * under fieldformula or defaultvalue without escaping it, so value must not contain a double
     * quote or a backslash.
     */
    private static DynamicObject rule(BillFieldTypeEnum type, IdentifyValueEnum how, String value) {
        DynamicObject rule = new DynamicObject(new DynamicObjectType("rule"));
        rule.set("type", type.getNumber());
        rule.set("identify", how.getValue());
        String formula = "{\"expression\":\"" + value + "\"}";
        rule.set(how == SOURCEBILLFIELD ? "number" : how == FORMULA ? "fieldformula" : "defaultvalue",
                how == SOURCEBILLFIELD ? value : formula);
        return rule;
    }

    private DynamicObject mapped(DynamicObject rule) {
        rule.set("budgetmapping", m);
        return rule;
    }

    private DynamicObject[] issueRules(DynamicObject budget) {
        return new DynamicObject[]{rule(PROJECT, SOURCEBILLFIELD, "entryentity.project"), budget,
                rule(AMOUNT, FORMULA, "amount * 2"), rule(PERIOD, SOURCEBILLFIELD, "bizdate"),
                rule(CURRENCY, SOURCEBILLFIELD, "currency"), rule(BUDGETTYPE, CONSTANT, "out")};
    }

    /**
     * Flattens each register value to "project budget date currency amount type". A null budget
     * prints as null, but a null project, currency or amount would throw NullPointerException.
     */
    private static List<String> rows(DynamicObject bill, DynamicObject... rules) {
        return new BudgetUpdateParam(null, rules, bill, null).getBudgetRegValues().stream()
                .map(v -> v.getProjectValue().getString("number") + " "
                        + (v.getBudgetValue() == null ? null : v.getBudgetValue().getString("number")) + " "
                        + v.getBizDateValue() + " " + v.getCurrencyValue().getString("number") + " "
                        + v.getAmountValue().toPlainString() + " " + v.getBudgetTypeValue())
                .collect(Collectors.toList());
    }

    private List<String> budgets(DynamicObject budgetRule) {
        // Keeps only the first two words, project and budget, of each row.
        return rows(bill, issueRules(budgetRule)).stream().map(r -> r.replaceAll("^(\\S+ \\S+).*", "$1"))
                .collect(Collectors.toList());
    }

    @Test
    void registerValuesPerEntryRowWithMappedBudgets() {
        // Gives one row per entryentity row. For P1 with D1, m maps D1 to B1, and PB1 is P1's
        // budget for B1. For P2 with D2, proMap gives PB2. The amounts are 100 * 2 = 200 and 50 *
        // 2 = 100.
        assertEquals(asList("P1 PB1 2026-12-01 CNY 200 OUT", "P2 PB2 2026-12-01 CNY 100 OUT"),
                rows(bill, issueRules(mapped(rule(BUDGET, SOURCEBILLFIELD, "entryentity.budgetitem")))));
    }

    @Test
    void headerValues() {
        Operation audit = new Operation();
        audit.setKey("audit");
        CommonBudgetUpdateParam p = new BudgetUpdateParam(null, null, bill, audit).getCommonBudgetUpdateParam();
        assertEquals(asList("HT-001", "Road works", user, Date.valueOf("2026-11-01"), user,
                        Date.valueOf("2026-11-02"), 5001L, "pmct_outcontract", "audit"),
                asList(p.billNo, p.billName, p.creator, p.createTime, p.auditor, p.auditTime, p.billId,
                        p.entityNumber, p.operation));
    }

    @Test
    void billNameFallsBackToBillNoElseStaysUnset() {
        // t_bill has no billname field, so its billno is used; t_none has neither field.
        assertEquals("T-1", new BudgetUpdateParam(null, null, tBill, null).getCommonBudgetUpdateParam().billName);
        EntityMetadataCache.register("t_none", "{'kind':'','fields':[]}");
        assertNull(new BudgetUpdateParam(null, null, save("t_none", 8), null).getCommonBudgetUpdateParam().billName);
    }

    @Test
    void budgetMappingFallbacks() {
        // fromItem is reused, so mapped changes it for the later calls. Without a mapping, or with
        // m disabled, the items stay D1 and D2, even though proMap maps D2.
        DynamicObject fromItem = rule(BUDGET, SOURCEBILLFIELD, "entryentity.budgetitem");
        assertEquals(asList("P1 D1", "P2 D2"), budgets(fromItem));
        m.set("enable", "0");
        assertEquals(asList("P1 D1", "P2 D2"), budgets(mapped(fromItem)));

        m.set("enable", "1");
        // With PB1 moved to P2, P1 has no budget for B1, so p1Map, whose entry matches D1 itself,
        // gives PB2. proMap in status A is passed over, and P2 keeps D2.
        pb1.set("project", p2);
        DynamicObject p1Map = save("pmco_probudgetmapping", 52, "project", p1, "billstatus", "C");
        addRow(p1Map, "entryentity", "mappingvalue", d1, "probudget", pb2);
        proMap.set("billstatus", "A");
        assertEquals(asList("P1 PB2", "P2 D2"), budgets(mapped(fromItem)));

        proMap.set("billstatus", "C");
        // proMap now maps D1 but belongs to P2, so P2's D2 finds no match and stays D2.
        proMap.getDynamicObjectCollection("entryentity").get(0).set("mappingvalue", d1);
        assertEquals(asList("P1 PB2", "P2 D2"), budgets(mapped(fromItem)));
    }

    @Test
    void emptyBudgetSourceFallsBackToDefaultBudgetItem() {
        // The bill has no listmodelentry rows, so the path yields nothing and the default 23, B1's
        // id, is used instead. Both rows then get PB1, the project budget for B1.
        DynamicObject none = rule(BUDGET, SOURCEBILLFIELD, "listmodelentry.sublistentry.material");
        none.set("defaultvalue", "{\"expression\":\"23\"}");
        assertEquals(asList("P1 PB1", "P2 PB1"), budgets(none));
    }

    @Test
    void moreBudgetsThanProjectsShareTheHeaderProjectUnmapped() {
        // The header project gives one value against two budgets, so both rows take P1, and the
        // budgets stay D1 and D2 even though the rule is mapped. The amount is 9 / 3 = 3, and with
        // no period rule the date stays null.
        assertEquals(asList("P1 D1 null CNY 3 IN", "P1 D2 null CNY 3 IN"), rows(tBill,
                rule(PROJECT, SOURCEBILLFIELD, "project"), mapped(rule(BUDGET, SOURCEBILLFIELD, "e.budgetitem")),
                rule(AMOUNT, FORMULA, "amt / 3"), rule(CURRENCY, CONSTANT, "1"), rule(BUDGETTYPE, CONSTANT, "in")));
    }

    @Test
    void subEntryPathsAndFormulasGiveOneValuePerSubEntryRow() {
        // The sub-entry project path gives three rows. qty comes from the sub-row and amount from
        // its parent entry: 1 * 10 = 10, 2 * 10 = 20 and 3 * 20 = 60.
        assertEquals(asList("P1 null null CNY 10 IN", "P2 null null CNY 20 IN", "P2 null null CNY 60 IN"),
                rows(tBill, rule(PROJECT, SOURCEBILLFIELD, "e.s.project"), rule(AMOUNT, FORMULA, "qty * amount"),
                        rule(CURRENCY, CONSTANT, "1"), rule(BUDGETTYPE, CONSTANT, "in")));
        // Budgets pair with projects by position, not by parent: the second sub-row, which is
        // under e1, gets D2, and the third gets none.
        assertEquals(asList("P1 D1 null CNY 1 IN", "P2 D2 null CNY 1 IN", "P2 null null CNY 1 IN"),
                rows(tBill, rule(PROJECT, SOURCEBILLFIELD, "e.s.project"), rule(BUDGET, SOURCEBILLFIELD, "e.budgetitem"),
                        rule(AMOUNT, CONSTANT, "1"), rule(CURRENCY, CONSTANT, "1"), rule(BUDGETTYPE, CONSTANT, "in")));
    }

    @Test
    void constantsAreLoadedByIdOrKeptAsGiven() {
        // Constants 31 and 71 are loaded by id as PB1 and the period, whose begin date is shown;
        // the constant 12.50 keeps its scale.
        assertEquals(asList("P1 PB1 2027-01-01 CNY 12.50 IN", "P2 PB1 2027-01-01 CNY 12.50 IN"),
                rows(tBill, rule(PROJECT, SOURCEBILLFIELD, "e.project"), rule(BUDGET, CONSTANT, "31"),
                        rule(PERIOD, CONSTANT, "71"), rule(AMOUNT, CONSTANT, "12.50"),
                        rule(CURRENCY, CONSTANT, "1"), rule(BUDGETTYPE, CONSTANT, "in")));
    }
}
