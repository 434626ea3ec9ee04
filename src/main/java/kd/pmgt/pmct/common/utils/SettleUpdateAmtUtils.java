/*
 * Computes the settlement amounts of an outsourcing-contract settle bill held in a form model and
 * writes them back into the bill's fields. calAllTypeAmount is the only public entry. It sums the
 * bill's item entries into settled (cal) and not-settled (notcal) buckets and adds them to the
 * running totals stored on the reloaded contract. It derives each tax amount as tax-inclusive
 * minus tax-exclusive, then sets all header fields. It then calls calSupplyAmount for bills whose
 * paydirection is out. When the contract has multipartsettlement set, it also calls the three
 * calOrgPro methods, which query audited bills through BusinessDataServiceHelper; these run after
 * the first block of setValue calls, so the plan-pay and real-pay totals they write replace the
 * ones taken from the contract.
 */
package kd.pmgt.pmct.common.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmct.common.enums.DirectionEnum;

/**
 * Stateless helper: every method is static and passes all data through the model and its
 * parameters.
 */
public class SettleUpdateAmtUtils {

	/**
	 * Precondition: the model's data entity is the settle bill, with a contract reference and an
	 * itementry entry collection. With no contract, the method returns before any field is set.
	 */
	public static void calAllTypeAmount(IDataModel model) {
		DynamicObject thisSettleObj = model.getDataEntity();
		DynamicObject contract = thisSettleObj.getDynamicObject("contract");
		if (contract == null) {
			return;
		}
		// Reloads the contract as a full pmct_outcontract record so its accumulated total fields
		// and the multipartsettlement flag can be read; these totals are the starting point for
		// every total field set below.
		contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(),
				"pmct_outcontract");
		// 本位币含税
		BigDecimal calOfTaxAmt = BigDecimal.ZERO;
		BigDecimal notCalOfTaxAmt = BigDecimal.ZERO;
		BigDecimal settleOfTaxAmount = thisSettleObj
				.getBigDecimal("settleoftaxamount");
		BigDecimal totalCalOfTaxAmt = contract
				.getBigDecimal("totalcaloftaxamt");
		BigDecimal totalNotCalOfTaxAmt = contract
				.getBigDecimal("totalnotcaloftaxamt");
		BigDecimal totalPlanPayOfTaxAmt = contract
				.getBigDecimal("totalapplyoftaxamount");
		BigDecimal totalRealPayOfTaxAmt = contract
				.getBigDecimal("totalrealoftaxamount");
		BigDecimal totalSettleOfTaxAmount = contract
				.getBigDecimal("totalsettleoftaxamount");
		// 本位币不含税
		BigDecimal calOfAmt = BigDecimal.ZERO;
		BigDecimal notCalOfAmt = BigDecimal.ZERO;
		BigDecimal settleAmount = thisSettleObj.getBigDecimal("settleamount");
		BigDecimal totalCalOfAmt = contract.getBigDecimal("totalcalofamt");
		BigDecimal totalNotCalOfAmt = contract.getBigDecimal("totalnotcalofamt");
		BigDecimal totalPlanPayOfAmt = contract
				.getBigDecimal("totalapplyamount");
		BigDecimal totalRealPayOfAmt = contract.getBigDecimal("totalrealamount");
		BigDecimal totalSettleOfAmount = contract
				.getBigDecimal("totalsettleamount");

		// Refreshes the model's cache before the item entries are read, so the loop works on the
		// model's current rows.
		model.updateCache();
		DynamicObjectCollection itemEntryCol = model.getEntryEntity("itementry");
		// Each row is routed by its pay item: rows whose pay item primary key equals the fixed id
		// compared below go to the cal sums, and all other rows go to the notcal sums. ADD adds
		// the row's oftaxamount and amount, and SUB subtracts them. Any other direction value, a
		// null direction or a missing pay item leaves the sums unchanged. Example: an ADD row of
		// 113/100 on the fixed item and a SUB row of 11.3/10 on another item give calOfTaxAmt 113,
		// calOfAmt 100, notCalOfTaxAmt -11.3 and notCalOfAmt -10.
		for (DynamicObject itemEntry : itemEntryCol) {
			DynamicObject payItem = itemEntry.getDynamicObject("payitem");
			if (payItem == null) {
				continue;
			}
			String direction = payItem.getString("direction");
			if (direction == null) {
				continue;
			} else if (StringUtils.equals("850444247600913408",
					String.valueOf(payItem.getPkValue()))) {
				// 已结算款项：按方向累计本行金额
				if (direction.equals(DirectionEnum.ADD.getValue())) {
					calOfTaxAmt = calOfTaxAmt.add(itemEntry.getBigDecimal("oftaxamount"));
					calOfAmt = calOfAmt.add(itemEntry.getBigDecimal("amount"));
				} else if (direction.equals(DirectionEnum.SUB.getValue())) {
					calOfTaxAmt = calOfTaxAmt
							.subtract(itemEntry.getBigDecimal("oftaxamount"));
					calOfAmt = calOfAmt.subtract(itemEntry.getBigDecimal("amount"));
				}
			} else {
				// Every row whose pay item is not the fixed one lands here, whatever that item is.
				if (direction.equals(DirectionEnum.ADD.getValue())) {
					notCalOfTaxAmt = notCalOfTaxAmt.add((itemEntry.getBigDecimal("oftaxamount")));
					notCalOfAmt = notCalOfAmt.add(itemEntry.getBigDecimal("amount"));
				} else if (direction.equals(DirectionEnum.SUB.getValue())) {
					notCalOfTaxAmt = notCalOfTaxAmt.subtract((itemEntry.getBigDecimal("oftaxamount")));
					notCalOfAmt = notCalOfAmt.subtract(itemEntry.getBigDecimal("amount"));
				}
			}
		}
		// The bill's settle amount is always cal plus notcal. With the example above,
		// settleoftaxamount becomes 113 + (-11.3) = 101.7 and settleamount becomes 100 + (-10) =
		// 90.
		settleOfTaxAmount = calOfTaxAmt.add(notCalOfTaxAmt);
		settleAmount = calOfAmt.add(notCalOfAmt);
		// 总计(包含本期)
		totalCalOfTaxAmt = totalCalOfTaxAmt.add(calOfTaxAmt);
		// Running totals include this bill: the contract total plus this bill's sum. For example,
		// a contract totalcalofamt of 500 with calOfAmt 100 gives 600. Plan-pay and real-pay
		// totals are taken from the contract unchanged.
		totalCalOfAmt = totalCalOfAmt.add(calOfAmt);
		totalNotCalOfTaxAmt = totalNotCalOfTaxAmt.add(notCalOfTaxAmt);
		totalNotCalOfAmt = totalNotCalOfAmt.add(notCalOfAmt);
		totalSettleOfTaxAmount = totalSettleOfTaxAmount.add(settleOfTaxAmount);
		totalSettleOfAmount = totalSettleOfAmount.add(settleAmount);
		/** 汇总 */
		// 本期
		BigDecimal calTaxAmt = calOfTaxAmt.subtract(calOfAmt);
		// Tax is never read from the entries. Each tax amount is tax-inclusive minus
		// tax-exclusive, e.g. 113 - 100 = 13 for the cal bucket and 101.7 - 90 = 11.7 for the
		// whole bill.
		BigDecimal notCalTaxAmt = notCalOfTaxAmt.subtract(notCalOfAmt);
		BigDecimal taxAmount = settleOfTaxAmount.subtract(settleAmount);
		// 总计(包含本期)
		BigDecimal totalCalTaxAmt = totalCalOfTaxAmt
				.subtract(totalCalOfAmt);
		BigDecimal totalNotCalTaxAmt = totalNotCalOfTaxAmt
				.subtract(totalNotCalOfAmt);
		BigDecimal totalSettleTaxAmount = totalSettleOfTaxAmount
				.subtract(totalSettleOfAmount);
		// Plan-pay and real-pay tax are derived the same way, from the contract totals alone,
		// because this bill adds nothing to them.
		BigDecimal totalPlanPayTaxAmt = totalPlanPayOfTaxAmt
				.subtract(totalPlanPayOfAmt);
		BigDecimal totalRealPayTaxAmt = totalRealPayOfTaxAmt
				.subtract(totalRealPayOfAmt);

		// 本位币含税---《结算台帐》
		model.setValue("caloftaxamt", calOfTaxAmt);
		model.setValue("notcaloftaxamt", notCalOfTaxAmt);
		model.setValue("settleoftaxamount", settleOfTaxAmount);
		model.setValue("totalcaloftaxamt", totalCalOfTaxAmt);
		model.setValue("totalnotcaloftaxamt", totalNotCalOfTaxAmt);
		model.setValue("totalsettleoftaxamount", totalSettleOfTaxAmount);
		// These plan-pay and real-pay fields, and their counterparts below, are set again by
		// calOrgProTotalPlanPayAmount and calOrgProTotalRealPayAmount when the contract is
		// multi-party.
		model.setValue("totalplanpayoftaxamt", totalPlanPayOfTaxAmt);
		model.setValue("totalrealpayoftaxamt", totalRealPayOfTaxAmt);
		// 本位币不含税---《结算台帐》
		model.setValue("calofamt", calOfAmt);
		model.setValue("notcalofamt", notCalOfAmt);
		model.setValue("settleamount", settleAmount);
		model.setValue("totalcalofamt", totalCalOfAmt);
		model.setValue("totalnotcalofamt", totalNotCalOfAmt);
		model.setValue("totalsettleofamount", totalSettleOfAmount);
		model.setValue("totalplanpayofamt", totalPlanPayOfAmt);
		model.setValue("totalrealpayofamt", totalRealPayOfAmt);
		// 本位币税额---《结算台帐》
		model.setValue("caltaxamt", calTaxAmt);
		model.setValue("notcaltaxamt", notCalTaxAmt);
		model.setValue("taxamount", taxAmount);
		model.setValue("totalcaltaxamt", totalCalTaxAmt);
		model.setValue("totalnotcaltaxamt", totalNotCalTaxAmt);
		model.setValue("totalsettletaxamount", totalSettleTaxAmount);
		model.setValue("totalplanpaytaxamt", totalPlanPayTaxAmt);
		model.setValue("totalrealpaytaxamt", totalRealPayTaxAmt);

		// 已结算供货量在出包结算单上
		if ("out".equals(thisSettleObj.getString("paydirection"))) {
			// Passes this bill's own six sums so calSupplyAmount can add them to the
			// supplier-level history; no other value computed above is used there.
			calSupplyAmount(model, thisSettleObj, contract, calOfTaxAmt,
					notCalOfTaxAmt, settleOfTaxAmount, calOfAmt, notCalOfAmt,
					settleAmount);
		}
		// 是否多方结算(合同上)
		boolean multiPartSettlement = contract.getBoolean("multipartsettlement");
		// The map carries this bill's six sums under exactly the keys calOrgProSumAmount reads.
		// Renaming a key on one side only would make HashMap.get return null there. The three
		// calls write separate groups of fields, so their order only matters relative to the
		// earlier setValue calls, not to each other.
		if (multiPartSettlement) {
			Map<String, BigDecimal> initData = new HashMap<>();
			initData.put("sumAmountFieldOrgPro", calOfTaxAmt);
			initData.put("sumNotCalOfTaxAmtOrgPro", notCalOfTaxAmt);
			initData.put("sumSettleOfTaxAmtOrgPro", settleOfTaxAmount);
			initData.put("sumCalOfAmt", calOfAmt);
			initData.put("sumNotCalOfAmt", notCalOfAmt);
			initData.put("sumSettleOfAmt", settleAmount);
			// 多方结算-工程结算币含税
			calOrgProSumAmount(model, thisSettleObj, contract, initData);
			// 多方结算-工程结算币总计本次请款金额
			calOrgProTotalPlanPayAmount(model, thisSettleObj, contract);
			// 多方结算-工程结算币总计本次实付金额
			calOrgProTotalRealPayAmount(model, thisSettleObj, contract);
		}
	}

	// 实际付款登记单
	private static void calOrgProTotalRealPayAmount(IDataModel model,
			DynamicObject thisSettleObj, DynamicObject contract) {
		// Sums this contract's rows on audited payment register bills of the same org and, when
		// set, the same project and period. It writes the result as the bill's real-pay totals,
		// replacing the values set from the contract in calAllTypeAmount. Unlike calAllTypeAmount,
		// tax here is summed from each row's thispaymenttaxamount rather than derived. With no
		// matching bill, all three fields are set to zero.
		BigDecimal totalRealPayOfTaxAmt = BigDecimal.ZERO;
		BigDecimal totalRealPayOfAmt = BigDecimal.ZERO;
		BigDecimal totalRealPayTaxAmt = BigDecimal.ZERO;
		DynamicObject org = thisSettleObj.getDynamicObject("org");
		DynamicObject project = thisSettleObj.getDynamicObject("project");
		// Requires org to be filled on the bill. Project and period only narrow the filter when
		// present, so a bill without a period sums across all periods.
		QFilter filter = new QFilter("org", QCP.equals,
				Long.parseLong(org.getPkValue().toString()));
		if (project != null) {
			filter.and(new QFilter("project", QCP.equals,
					Long.parseLong(project.getPkValue().toString())));
		}
		DynamicObject period = thisSettleObj.getDynamicObject("period");
		if (period != null) {
			filter.and(new QFilter("period", QCP.equals,
					Long.parseLong(period.getPkValue().toString())));
		}
		// Only bills whose billstatus is C are counted.
		filter.and(new QFilter("billstatus", "=", "C"));
		// The first load fetches ids only. Each bill is then reloaded whole so its entryentity
		// rows and their contract references can be read.
		DynamicObject[] paymentRegisterBills = BusinessDataServiceHelper.load(
				"pmct_paymentregister", "id", new QFilter[] { filter });
		if (paymentRegisterBills != null && paymentRegisterBills.length > 0) {
			for (DynamicObject paymentRegisterBill : paymentRegisterBills) {
				paymentRegisterBill = BusinessDataServiceHelper.loadSingle(
						Long.parseLong(paymentRegisterBill.getPkValue()
								.toString()), "pmct_paymentregister");
				DynamicObjectCollection entryEntity = paymentRegisterBill
						.getDynamicObjectCollection("entryentity");
				if (entryEntity != null && entryEntity.size() > 0) {
					for (DynamicObject item : entryEntity) {
						// 实付登记单合同
						DynamicObject con = item
								.getDynamicObject("entrycontract");
						// One bill can carry rows for several contracts, so only rows whose
						// entrycontract primary key equals this contract's key are added.
						if (con != null
								&& con.getPkValue().equals(
										contract.getPkValue())) {
							totalRealPayOfTaxAmt = totalRealPayOfTaxAmt
									.add(item
											.getBigDecimal("thispaymentoftaxamount"));
							totalRealPayOfAmt = totalRealPayOfAmt.add(item
									.getBigDecimal("thispaymentamount"));
							totalRealPayTaxAmt = totalRealPayTaxAmt.add(item
									.getBigDecimal("thispaymenttaxamount"));
						}
					}
				}
			}
		}
		// Set unconditionally, so zeros replace the contract-based values when nothing matches.
		model.setValue("totalrealpayoftaxamt", totalRealPayOfTaxAmt);
		model.setValue("totalrealpayofamt", totalRealPayOfAmt);
		model.setValue("totalrealpaytaxamt", totalRealPayTaxAmt);
	}

	// 付款申请单/总包请款单--同类型
	private static void calOrgProTotalPlanPayAmount(IDataModel model,
			DynamicObject thisSettleObj, DynamicObject contract) {
		// Builds the plan-pay totals from two sources added together. The first is rows of audited
		// pmct_paymentapply bills for this contract, filtered and row-checked as in
		// calOrgProTotalRealPayAmount. The second is the headers of audited pmct_applymentpay
		// bills whose contract field is this contract. The result replaces the plan-pay fields set
		// in calAllTypeAmount.
		BigDecimal totalPlanPayOfTaxAmt = BigDecimal.ZERO;
		BigDecimal totalPlanPayOfAmt = BigDecimal.ZERO;
		BigDecimal totalPlanPayTaxAmt = BigDecimal.ZERO;
		DynamicObject org = thisSettleObj.getDynamicObject("org");
		DynamicObject project = thisSettleObj.getDynamicObject("project");

		QFilter filter = new QFilter("org", QCP.equals,
				Long.parseLong(org.getPkValue().toString()));
		if (project != null) {
			filter.and(new QFilter("project", QCP.equals,
					Long.parseLong(project.getPkValue().toString())));
		}
		DynamicObject period = thisSettleObj.getDynamicObject("period");
		if (period != null) {
			filter.and(new QFilter("period", QCP.equals,
					Long.parseLong(period.getPkValue().toString())));
		}
		filter.and(new QFilter("billstatus", "=", "C"));
		DynamicObject[] paymentApplyBills = BusinessDataServiceHelper.load(
				"pmct_paymentapply", "id", new QFilter[] { filter });
		// A null or empty result leaves the three sums at zero and moves on to the second source.
		if (paymentApplyBills != null && paymentApplyBills.length > 0) {
			for (DynamicObject paymentApplyBill : paymentApplyBills) {
				paymentApplyBill = BusinessDataServiceHelper.loadSingle(
						Long.parseLong(paymentApplyBill.getPkValue()
								.toString()), "pmct_paymentapply");
				DynamicObjectCollection entryEntity = paymentApplyBill
						.getDynamicObjectCollection("entryentity");
				if (entryEntity != null && entryEntity.size() > 0) {
					for (DynamicObject item : entryEntity) {
						// 申请单对应的合同
						DynamicObject con = item
								.getDynamicObject("entrycontract");
						// 结算单传递的合同
						if (con != null
								&& con.getPkValue().equals(
										contract.getPkValue())) {
							totalPlanPayOfTaxAmt = totalPlanPayOfTaxAmt
									.add(item
											.getBigDecimal("applyoftaxamount"));
							totalPlanPayOfAmt = totalPlanPayOfAmt.add(item
									.getBigDecimal("applyamount"));
							totalPlanPayTaxAmt = totalPlanPayTaxAmt.add(item
									.getBigDecimal("applytaxamount"));
						}
					}
				}
			}
		}

		/**
		 * 多方结算-工程结算币总计本次请款金额
		 */
		filter = new QFilter("org", QCP.equals,
				Long.parseLong(org.getPkValue().toString()));
		if (project != null) {
			filter.and(new QFilter("project", QCP.equals,
					Long.parseLong(project.getPkValue().toString())));
		}
		if (period != null) {
			filter.and(new QFilter("period", QCP.equals,
					Long.parseLong(period.getPkValue().toString())));
		}
		// This second query also filters on the header contract field, so every returned bill
		// already belongs to this contract and its header totals are added without a row check.
		filter.and(new QFilter("contract", QCP.equals,
				Long.parseLong(contract.getPkValue().toString())));
		filter.and(new QFilter("billstatus", "=", "C"));
		paymentApplyBills = BusinessDataServiceHelper.load("pmct_applymentpay",
				"billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, billname, "
						+ "contractamount, totalsettleamt, totalinvoiceamt, totalpayamount, settleunpayamt, proloanamount, "
						+ "writeoffloanamt, invoiceunpayamt, contractcurrency, currency, project, contract, supplier, bank, account, "
						+ "period, bizdate, applicant, curpaytotal, loantotal, applypaytotal, totalapplyoftaxamount, costorg",
				new QFilter[] { filter });

		if (paymentApplyBills != null && paymentApplyBills.length > 0) {
			// 同类型直接累加计算
			for (DynamicObject paymentApplyBill : paymentApplyBills) {
				// Each pmct_applymentpay bill contributes curpaytotal as tax-inclusive and
				// applypaytotal as tax-exclusive, with their difference as tax. For example, 1130
				// and 1000 add 1130, 1000 and 130.
				BigDecimal curPayTotal = paymentApplyBill
						.getBigDecimal("curpaytotal");
				BigDecimal applyPayTotal = paymentApplyBill
						.getBigDecimal("applypaytotal");
				BigDecimal payTotalTaxAmt = curPayTotal.subtract(applyPayTotal);
				totalPlanPayOfTaxAmt = totalPlanPayOfTaxAmt.add(curPayTotal);
				totalPlanPayOfAmt = totalPlanPayOfAmt.add(applyPayTotal);
				totalPlanPayTaxAmt = totalPlanPayTaxAmt.add(payTotalTaxAmt);
			}
		}
		// Example across both sources: one payment apply row of 565/500/65 plus one applymentpay
		// bill of 1130/1000 give 1695, 1500 and 195.
		model.setValue("totalplanpayoftaxamt", totalPlanPayOfTaxAmt);
		model.setValue("totalplanpayofamt", totalPlanPayOfAmt);
		model.setValue("totalplanpaytaxamt", totalPlanPayTaxAmt);
	}

	// 出包结算单
	private static void calOrgProSumAmount(IDataModel model,
			DynamicObject thisSettleObj, DynamicObject contract,
			Map<String, BigDecimal> initData) {
		// Starts from this bill's own sums taken from initData, then adds every audited
		// pmct_outcontract_settle bill of the same org and contract and, when set, the same
		// project. Unlike the two pay-total methods, no period filter is applied here.
		BigDecimal sumAmountFieldOrgPro = initData.get("sumAmountFieldOrgPro");     //工程结算币本期已结算含税
		BigDecimal sumNotCalOfTaxAmtOrgPro = initData.get("sumNotCalOfTaxAmtOrgPro");//工程结算币本期未结算含税
		BigDecimal sumSettleOfTaxAmtOrgPro = initData.get("sumSettleOfTaxAmtOrgPro");//工程结算币本期结算含税
		BigDecimal sumCalOfAmt = initData.get("sumCalOfAmt");                       //工程结算币本期已结算不含税
		BigDecimal sumNotCalOfAmt = initData.get("sumNotCalOfAmt");                 //工程结算币本期未结算不含税
		BigDecimal sumSettleOfAmt = initData.get("sumSettleOfAmt");                 //工程结算币本期结算不含税
		// This bill's tax is derived as inclusive minus exclusive, e.g. 113 - 100 = 13, while each
		// loaded bill adds its own saved caltaxamt, notcaltaxamt and taxamount instead.
		BigDecimal sumCalTaxAmt = sumAmountFieldOrgPro.subtract(sumCalOfAmt);       //工程结算币--已结算税额
		BigDecimal sumNotCalTaxAmt = sumNotCalOfTaxAmtOrgPro.subtract(sumNotCalOfAmt);//工程结算币--未结算税额
		BigDecimal sumSettleTaxAmt = sumSettleOfTaxAmtOrgPro.subtract(sumSettleOfAmt);//工程结算币--结算税额

		DynamicObject org = thisSettleObj.getDynamicObject("org");
		DynamicObject project = thisSettleObj.getDynamicObject("project");
		// As in the other calOrgPro methods, org must be filled for the filter to be built.
		QFilter filter = new QFilter("org", QCP.equals, Long.parseLong(org.getPkValue().toString()));
		if (project != null) {
			filter.and(new QFilter("project", QCP.equals, Long.parseLong(project.getPkValue().toString())));
		}
		filter.and(new QFilter("contract", QCP.equals, Long.parseLong(contract.getPkValue().toString())));
		filter.and(new QFilter("billstatus", "=", "C"));
		// Only the listed header fields are loaded, and the loop reads nine of them.
		DynamicObject[] settleBills = BusinessDataServiceHelper.load("pmct_outcontract_settle",
				"billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, billname, contattr, org, project, period, begindate, enddate, "
						+ "conttotaloftaxamount, taxrate, ismultirate, ismulticurrency, isonlist, description, isvoucher, currency, stdcurrency, exratetable, "
						+ "exchangedate, exchangerate, radiofield, radiofield1, showcurrency, caloftaxamt, notcaloftaxamt, settleoftaxamount, totalcaloftaxamt, "
						+ "totalnotcaloftaxamt, totalsettleoftaxamount, totalplanpayoftaxamt, totalrealpayoftaxamt, stdcaloftaxamt, stdnotcaloftaxamt, stdsettleoftaxamount, "
						+ "stdtotalcaloftaxamt, stdtotalnotcaloftaxamt, stdtotalsettleoftaxamount, stdtotalplanpayoftaxamt, stdtotalrealpayoftaxamt, calofamt, notcalofamt, "
						+ "settleamount, totalcalofamt, totalnotcalofamt, totalsettleofamount, totalplanpayofamt, totalrealpayofamt, stdcalofamt, stdnotcalofamt, "
						+ "stdsettleamount, stdtotalcalofamt, stdtotalnotcalofamt, stdtotalsettleofamount, stdtotalplanpayofamt, stdtotalrealpayofamt, caltaxamt, "
						+ "notcaltaxamt, taxamount, totalcaltaxamt, totalnotcaltaxamt, totalsettletaxamount, totalplanpaytaxamt, totalrealpaytaxamt, stdcaltaxamt, "
						+ "stdnotcaltaxamt, stdtaxamount, stdtotalcaltaxamt, stdtotalnotcaltaxamt, stdtotalsettletaxamount, stdtotalplanpaytaxamt, stdtotalrealpaytaxamt, "
						+ "imageno, bizaccountorg, fiaccountorg, ismulticontract, sumamountfield_org_pro, sumnotcaloftaxamt_org_pro, sumsettleoftaxamt_org_pro, "
						+ "stdsumamtfield_org_pro, stdsumnotcalamt_org_pro, stdsumsettleamt_org_pro, sumcalofamt, sumnotcalofamt, sumsettleofamt, stdsumcalofamt, "
						+ "stdsumnotcalofamt, stdsumsettleofamt, sumcaltaxamt, sumnotcaltaxamt, sumsettletaxamt, stdsumcaltaxamt, stdsumnotcaltaxamt, stdsumsettletaxamt",
				new QFilter[] { filter });
		if (settleBills != null && settleBills.length > 0) {
			for (DynamicObject settleBill : settleBills) {
				// Example: this bill's cal sum of 113 plus two audited bills with caloftaxamt 200
				// and 300 sets sumamountfield_org_pro to 613.
				sumAmountFieldOrgPro = sumAmountFieldOrgPro.add(settleBill.getBigDecimal("caloftaxamt"));
				sumNotCalOfTaxAmtOrgPro = sumNotCalOfTaxAmtOrgPro.add(settleBill.getBigDecimal("notcaloftaxamt"));
				sumSettleOfTaxAmtOrgPro = sumSettleOfTaxAmtOrgPro.add(settleBill.getBigDecimal("settleoftaxamount"));
				sumCalOfAmt = sumCalOfAmt.add(settleBill.getBigDecimal("calofamt"));
				sumNotCalOfAmt = sumNotCalOfAmt.add(settleBill.getBigDecimal("notcalofamt"));
				sumSettleOfAmt = sumSettleOfAmt.add(settleBill.getBigDecimal("settleamount"));
				sumCalTaxAmt = sumCalTaxAmt.add(settleBill.getBigDecimal("caltaxamt"));
				sumNotCalTaxAmt = sumNotCalTaxAmt.add(settleBill.getBigDecimal("notcaltaxamt"));
				sumSettleTaxAmt = sumSettleTaxAmt.add(settleBill.getBigDecimal("taxamount"));
				
			}
		}
		// These sum fields differ from every field set in calAllTypeAmount, so nothing written
		// there is replaced.
		model.setValue("sumamountfield_org_pro", sumAmountFieldOrgPro);
		model.setValue("sumnotcaloftaxamt_org_pro", sumNotCalOfTaxAmtOrgPro);
		model.setValue("sumsettleoftaxamt_org_pro", sumSettleOfTaxAmtOrgPro);
		model.setValue("sumcalofamt", sumCalOfAmt);
		model.setValue("sumnotcalofamt", sumNotCalOfAmt);
		model.setValue("sumsettleofamt", sumSettleOfAmt);
		model.setValue("sumcaltaxamt", sumCalTaxAmt);
		model.setValue("sumnotcaltaxamt", sumNotCalTaxAmt);
		model.setValue("sumsettletaxamt", sumSettleTaxAmt);
		
	}

	// 已结算供货量
	private static void calSupplyAmount(IDataModel model,
			DynamicObject thisSettleObj, DynamicObject contract,
			BigDecimal calOfTaxAmt, BigDecimal notCalOfTaxAmt,
			BigDecimal settleOfTaxAmount, BigDecimal calOfAmt,
			BigDecimal notCalOfAmt, BigDecimal settleAmount) {
		// Computes supplier-level totals for this contract and the bill's contpartb. When
		// contpartb is empty, the history sums stay zero, so the settle totals equal this bill's
		// own sums and the plan-pay and real-pay totals are zero.
		BigDecimal suptotalcaloftaxamt = BigDecimal.ZERO;
		BigDecimal suptotalnotcaloftaxamt = BigDecimal.ZERO;
		BigDecimal suptotalsettleoftaxamt = BigDecimal.ZERO;
		BigDecimal suptotalplanpayoftaxamt = BigDecimal.ZERO;
		BigDecimal suptotalrealpayoftaxamt = BigDecimal.ZERO;
		BigDecimal suptotalcalofamt = BigDecimal.ZERO;
		BigDecimal suptotalnotcalofamt = BigDecimal.ZERO;
		BigDecimal suptotalsettleofamt = BigDecimal.ZERO;
		BigDecimal suptotalplanpayofamt = BigDecimal.ZERO;
		BigDecimal suptotalrealpayofamt = BigDecimal.ZERO;
		DynamicObject contPartb = thisSettleObj.getDynamicObject("contpartb");

		if (contPartb != null) {
			/**
			 * 已审核出包结算单已结算含税/不含税
			 */
			QFilter filter = new QFilter("paydirection", QCP.equals, "out");
			filter.and(new QFilter("contpartb", QCP.equals, contPartb.getPkValue()));
			filter.and(new QFilter("contract", QCP.equals, contract.getPkValue()));
			filter.and(new QFilter("billstatus", "=", "C"));
			DynamicObject[] outContractSettles = BusinessDataServiceHelper
					.load("pmct_outcontract_settle",
							"id,caloftaxamt,notcaloftaxamt,settleoftaxamount,calofamt,notcalofamt,settleamount",
							new QFilter[] { filter }, "auditdate desc");
			// Example: two earlier bills with caloftaxamt 200 and 300 give 500, to which this
			// bill's 113 is added further down, giving 613.
			if (outContractSettles.length > 0) {
				for (DynamicObject settle : outContractSettles) {
					suptotalcaloftaxamt = suptotalcaloftaxamt.add(settle
							.getBigDecimal("caloftaxamt"));
					suptotalnotcaloftaxamt = suptotalnotcaloftaxamt.add(settle
							.getBigDecimal("notcaloftaxamt"));
					suptotalsettleoftaxamt = suptotalsettleoftaxamt.add(settle
							.getBigDecimal("settleoftaxamount"));
					suptotalcalofamt = suptotalcalofamt.add(settle
							.getBigDecimal("calofamt"));
					suptotalnotcalofamt = suptotalnotcalofamt.add(settle
							.getBigDecimal("notcalofamt"));
					suptotalsettleofamt = suptotalsettleofamt.add(settle
							.getBigDecimal("settleamount"));
				}
			}
			/**
			 * 请款含税/不含税(取付款申请单)
			 */
			QFilter paymentApplyFilter = new QFilter("entryentity.contpartb", QCP.equals, contPartb.getPkValue());
			// The filter matches a bill when any of its rows has this party and contract. The loop
			// below therefore re-checks each row and adds only rows that match both keys, skipping
			// the bill's other rows.
			paymentApplyFilter.and(new QFilter("entryentity.entrycontract", QCP.equals, contract.getPkValue()));
			paymentApplyFilter.and(new QFilter("billstatus", "=", "C"));
			DynamicObject[] paymentApply = BusinessDataServiceHelper
					.load("pmct_paymentapply",
							"id,entryentity,entryentity.contpartb,entryentity.entrycontract,entryentity.applyoftaxamount,entryentity.applyamount",
							new QFilter[] { paymentApplyFilter });
			if (paymentApply.length > 0) {
				for (DynamicObject apply : paymentApply) {
					DynamicObjectCollection entryentity = apply
							.getDynamicObjectCollection("entryentity");
					for (DynamicObject entry : entryentity) {
						DynamicObject appContract = entry
								.getDynamicObject("entrycontract");
						DynamicObject appContPartb = entry
								.getDynamicObject("contpartb");
						// Rows missing either reference are skipped before the keys are compared.
						if (appContract != null && appContPartb != null
								&& contract.getPkValue().equals(appContract.getPkValue())
								&& contPartb.getPkValue().equals(
										appContPartb.getPkValue())) {
							suptotalplanpayoftaxamt = suptotalplanpayoftaxamt.add(entry.getBigDecimal("applyoftaxamount"));
							suptotalplanpayofamt = suptotalplanpayofamt.add(entry.getBigDecimal("applyamount"));
						}
					}
				}
			}
			/**
			 * 实付含税/不含税(取实际付款登记单)
			 */
			QFilter paymentRegisterFilter = new QFilter("entryentity.contpartb", QCP.equals, contPartb.getPkValue());
			// Applies the same row matching as the payment apply query, this time to payment
			// register bills, for the real-pay totals.
			paymentRegisterFilter.and(new QFilter("entryentity.entrycontract", QCP.equals, contract.getPkValue()));
			paymentRegisterFilter.and(new QFilter("billstatus", "=", "C"));
			DynamicObject[] paymentRegister = BusinessDataServiceHelper
					.load("pmct_paymentregister",
							"id,entryentity,entryentity.contpartb,entryentity.entrycontract,entryentity.thispaymentoftaxamount,entryentity.thispaymentamount",
							new QFilter[] { paymentRegisterFilter });
			if (paymentRegister.length > 0) {
				for (DynamicObject register : paymentRegister) {
					DynamicObjectCollection entryentity = register
							.getDynamicObjectCollection("entryentity");
					for (DynamicObject entry : entryentity) {
						DynamicObject appContract = entry
								.getDynamicObject("entrycontract");
						DynamicObject appContPartb = entry
								.getDynamicObject("contpartb");
						if (appContract != null && appContPartb != null
								&& contract.getPkValue().equals(appContract.getPkValue())
								&& contPartb.getPkValue().equals(
										appContPartb.getPkValue())) {
							suptotalrealpayoftaxamt = suptotalrealpayoftaxamt.add(entry.getBigDecimal("thispaymentoftaxamount"));
							suptotalrealpayofamt = suptotalrealpayofamt.add(entry.getBigDecimal("thispaymentamount"));
						}
					}
				}
			}
		}
		// 总计(包含本期)
		suptotalcaloftaxamt = suptotalcaloftaxamt.add(calOfTaxAmt);
		// Only the settle totals include this bill; the plan-pay and real-pay totals come from the
		// queried bills alone.
		suptotalcalofamt = suptotalcalofamt.add(calOfAmt);
		suptotalnotcaloftaxamt = suptotalnotcaloftaxamt.add(notCalOfTaxAmt);
		suptotalnotcalofamt = suptotalnotcalofamt.add(notCalOfAmt);
		suptotalsettleoftaxamt = suptotalsettleoftaxamt.add(settleOfTaxAmount);
		suptotalsettleofamt = suptotalsettleofamt.add(settleAmount);

		/** 汇总 */
		// 总计(包含本期)
		BigDecimal suptotalcaltaxamt = suptotalcaloftaxamt
				.subtract(suptotalcalofamt);
		// Tax is again inclusive minus exclusive. For example, a cal total of 613 inclusive and
		// 550 exclusive gives 63.
		BigDecimal suptotalnotcaltaxamt = suptotalnotcaloftaxamt
				.subtract(suptotalnotcalofamt);
		BigDecimal suptotalsettletaxamt = suptotalsettleoftaxamt
				.subtract(suptotalsettleofamt);
		BigDecimal suptotalplanpaytaxamt = suptotalplanpayoftaxamt
				.subtract(suptotalplanpayofamt);
		BigDecimal suptotalrealpaytaxamt = suptotalrealpayoftaxamt
				.subtract(suptotalrealpayofamt);

		// 含税
		model.setValue("suptotalcaloftaxamt", suptotalcaloftaxamt);
		// All fifteen supplier fields are set on every call, including zeros when contpartb is
		// empty or nothing matches.
		model.setValue("suptotalnotcaloftaxamt", suptotalnotcaloftaxamt);
		model.setValue("suptotalsettleoftaxamt", suptotalsettleoftaxamt);
		model.setValue("suptotalplanpayoftaxamt", suptotalplanpayoftaxamt);
		model.setValue("suptotalrealpayoftaxamt", suptotalrealpayoftaxamt);
		// 不含税
		model.setValue("suptotalcalofamt", suptotalcalofamt);
		model.setValue("suptotalnotcalofamt", suptotalnotcalofamt);
		model.setValue("suptotalsettleofamt", suptotalsettleofamt);
		model.setValue("suptotalplanpayofamt", suptotalplanpayofamt);
		model.setValue("suptotalrealpayofamt", suptotalrealpayofamt);
		// 税额
		model.setValue("suptotalcaltaxamt", suptotalcaltaxamt);
		model.setValue("suptotalnotcaltaxamt", suptotalnotcaltaxamt);
		model.setValue("suptotalsettletaxamt", suptotalsettletaxamt);
		model.setValue("suptotalplanpaytaxamt", suptotalplanpaytaxamt);
		model.setValue("suptotalrealpaytaxamt", suptotalrealpaytaxamt);
	}

}
