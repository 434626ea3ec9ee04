package kd.pmgt.pmct.common.utils;

import static kd.pmgt.pmct.common.TestData.addRow;
import static kd.pmgt.pmct.common.TestData.create;
import static kd.pmgt.pmct.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class SettleUpdateAmtUtilsTest {
    DynamicObject c, c2, v, w, org, org2, prj, prj2, per, per2, settled, add, sub;

    @BeforeEach
    void setUp() {
        BusinessDataServiceHelper.clear();
        c = save("pmct_outcontract", 1, "totalcaloftaxamt", 1000, "totalcalofamt", 900, "totalnotcaloftaxamt", 200,
                "totalnotcalofamt", 180, "totalapplyoftaxamount", 500, "totalapplyamount", 450,
                "totalrealoftaxamount", 300, "totalrealamount", 270, "totalsettleoftaxamount", 1200,
                "totalsettleamount", 1080);
        c2 = save("pmct_outcontract", 2);
        v = save("bd_supplier", 3);
        w = save("bd_supplier", 4);
        org = save("bos_org", 5);
        org2 = save("bos_org", 6);
        prj = save("bd_project", 7);
        prj2 = save("bd_project", 8);
        per = save("bd_period", 9);
        per2 = save("bd_period", 10);
        settled = save("pmct_payitem", 850444247600913408L, "direction", "add");
        add = save("pmct_payitem", 11, "direction", "add");
        sub = save("pmct_payitem", 12, "direction", "sub");
    }

    /** A bill on C (as a reference holding only its pk), with the three item rows. */
    DynamicObject bill(Object... fieldValues) {
        DynamicObject b = create("pmct_outcontract_settle", fieldValues);
        b.set("contract", create("pmct_outcontract", "id", 1L));
        addRow(b, "itementry", "payitem", settled, "oftaxamount", 113, "amount", 100);
        addRow(b, "itementry", "payitem", add, "oftaxamount", 226, "amount", 200);
        addRow(b, "itementry", "payitem", sub, "oftaxamount", 56.5, "amount", 50);
        return b;
    }

    static IDataModel run(DynamicObject bill) {
        IDataModel m = new FormView(bill).getModel();
        SettleUpdateAmtUtils.calAllTypeAmount(m);
        return m;
    }

    static void check(IDataModel m, String expected) {
        for (String pair : expected.split(" ")) {
            String[] kv = pair.split("=");
            Object got = m.getValue(kv[0]);
            assertTrue(got != null && new BigDecimal(kv[1]).compareTo((BigDecimal) got) == 0, kv[0] + " was " + got);
        }
    }

    /** Stores a bill that counts, then one copy per change, none of which may count. */
    static DynamicObject counted(String form, Object[] head, Object[] row, Object[]... changes) {
        DynamicObject first = null;
        for (int i = -1; i < changes.length; i++) {
            DynamicObject o = create(form, head);
            if (i >= 0) {
                o.set((String) changes[i][0], changes[i][1]);
            }
            if (row != null) {
                addRow(o, "entryentity", row);
            }
            BusinessDataServiceHelper.save(o);
            first = first == null ? o : first;
        }
        return first;
    }

    static Object[] kv(Object... fieldValues) {
        return fieldValues;
    }

    @Test
    void recomputesTheBillFromItsRowsAndTheStoredContract() {
        IDataModel m = run(bill("paydirection", "in"));
        check(m, "caloftaxamt=113 calofamt=100 caltaxamt=13 notcaloftaxamt=169.5 notcalofamt=150 notcaltaxamt=19.5"
                + " settleoftaxamount=282.5 settleamount=250 taxamount=32.5 totalcaloftaxamt=1113 totalcalofamt=1000"
                + " totalcaltaxamt=113 totalnotcaloftaxamt=369.5 totalnotcalofamt=330 totalnotcaltaxamt=39.5"
                + " totalsettleoftaxamount=1482.5 totalsettleofamount=1330 totalsettletaxamount=152.5"
                + " totalplanpayoftaxamt=500 totalplanpayofamt=450 totalplanpaytaxamt=50"
                + " totalrealpayoftaxamt=300 totalrealpayofamt=270 totalrealpaytaxamt=30");
        assertNull(m.getValue("suptotalcaloftaxamt"));
        assertNull(m.getValue("sumcalofamt"));
    }

    @Test
    void settledItemOnSubIsNegatedAndRowWithoutItemOrDirectionIsSkipped() {
        settled.set("direction", "sub");
        DynamicObject b = create("pmct_outcontract_settle", "contract", c);
        addRow(b, "itementry", "payitem", settled, "oftaxamount", 113, "amount", 100);
        addRow(b, "itementry", "payitem", save("pmct_payitem", 13), "oftaxamount", 999, "amount", 99);
        addRow(b, "itementry", "oftaxamount", 5, "amount", 4);
        check(run(b), "caloftaxamt=-113 calofamt=-100 caltaxamt=-13 notcaloftaxamt=0 notcalofamt=0"
                + " settleoftaxamount=-113 settleamount=-100 totalcaloftaxamt=887 totalnotcaloftaxamt=200");
    }

    @Test
    void outBillAddsTheContractorsAuditedBillsOnThisContract() {
        counted("pmct_outcontract_settle", kv("billstatus", "C", "paydirection", "out", "contpartb", v, "contract", c,
                "caloftaxamt", 50, "notcaloftaxamt", 20, "settleoftaxamount", 70, "calofamt", 45, "notcalofamt", 18,
                "settleamount", 63), null, kv("billstatus", "A"), kv("contpartb", w), kv("paydirection", "in"),
                kv("contract", c2));
        DynamicObject pa = counted("pmct_paymentapply", kv("billstatus", "C"), kv("contpartb", v, "entrycontract", c,
                "applyoftaxamount", 40, "applyamount", 36), kv("billstatus", "A"));
        DynamicObject pr = counted("pmct_paymentregister", kv("billstatus", "C"), kv("contpartb", v,
                "entrycontract", c, "thispaymentoftaxamount", 30, "thispaymentamount", 27), kv("billstatus", "A"));
        for (DynamicObject p : new DynamicObject[] {pa, pr}) {
            addRow(p, "entryentity", "contpartb", w, "entrycontract", c, "applyoftaxamount", 9,
                    "thispaymentoftaxamount", 9);
            addRow(p, "entryentity", "contpartb", v, "entrycontract", c2, "applyoftaxamount", 9,
                    "thispaymentoftaxamount", 9);
            addRow(p, "entryentity", "applyoftaxamount", 9, "thispaymentoftaxamount", 9);
        }
        DynamicObject b = bill("paydirection", "out", "contpartb", v);
        check(run(b), "suptotalcaloftaxamt=163 suptotalcalofamt=145 suptotalcaltaxamt=18 suptotalnotcaloftaxamt=189.5"
                + " suptotalnotcalofamt=168 suptotalnotcaltaxamt=21.5 suptotalsettleoftaxamt=352.5"
                + " suptotalsettleofamt=313 suptotalsettletaxamt=39.5 suptotalplanpayoftaxamt=40"
                + " suptotalplanpayofamt=36 suptotalplanpaytaxamt=4 suptotalrealpayoftaxamt=30"
                + " suptotalrealpayofamt=27 suptotalrealpaytaxamt=3");
        b.set("contpartb", null);
        check(run(b), "suptotalcaloftaxamt=113 suptotalsettleofamt=250 suptotalplanpayoftaxamt=0"
                + " suptotalrealpayofamt=0");
    }

    @Test
    void multiPartySumsTheAuditedBillsOfTheOrgProjectAndPeriod() {
        c.set("multipartsettlement", true);
        counted("pmct_outcontract_settle", kv("billstatus", "C", "org", org, "project", prj, "period", per2,
                "contract", c, "caloftaxamt", 50, "notcaloftaxamt", 20, "settleoftaxamount", 70, "calofamt", 45,
                "notcalofamt", 18, "settleamount", 63, "caltaxamt", 1, "notcaltaxamt", 2, "taxamount", 3), null,
                kv("org", org2), kv("project", prj2), kv("contract", c2), kv("billstatus", "A"));
        Object[] here = kv("billstatus", "C", "org", org, "project", prj, "period", per);
        Object[][] elsewhere = {kv("org", org2), kv("project", prj2), kv("period", per2), kv("billstatus", "A")};
        addRow(counted("pmct_paymentapply", here, kv("entrycontract", c, "applyoftaxamount", 40, "applyamount", 36,
                "applytaxamount", 4), elsewhere), "entryentity", "entrycontract", c2, "applyoftaxamount", 9);
        addRow(counted("pmct_paymentregister", here, kv("entrycontract", c, "thispaymentoftaxamount", 30,
                "thispaymentamount", 27, "thispaymenttaxamount", 3), elsewhere), "entryentity", "entrycontract", c2,
                "thispaymentoftaxamount", 9);
        counted("pmct_applymentpay", kv("billstatus", "C", "org", org, "project", prj, "period", per, "contract", c,
                "curpaytotal", 113, "applypaytotal", 100), null, kv("contract", c2), kv("period", per2),
                kv("billstatus", "A"));
        check(run(bill("paydirection", "in", "org", org, "project", prj, "period", per)), "sumamountfield_org_pro=163"
                + " sumnotcaloftaxamt_org_pro=189.5 sumsettleoftaxamt_org_pro=352.5 sumcalofamt=145"
                + " sumnotcalofamt=168 sumsettleofamt=313 sumcaltaxamt=14 sumnotcaltaxamt=21.5 sumsettletaxamt=35.5"
                + " totalplanpayoftaxamt=153 totalplanpayofamt=136 totalplanpaytaxamt=17"
                + " totalrealpayoftaxamt=30 totalrealpayofamt=27 totalrealpaytaxamt=3");
    }

    @Test
    void billWithoutContractIsLeftAsItWas() {
        DynamicObject b = bill("settleoftaxamount", 5);
        b.set("contract", null);
        IDataModel m = run(b);
        check(m, "settleoftaxamount=5");
        assertNull(m.getValue("caloftaxamt"));
        assertNull(m.getValue("totalcaloftaxamt"));
    }
}
