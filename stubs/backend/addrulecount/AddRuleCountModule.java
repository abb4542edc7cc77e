/*
 * Stand-in for the business backend: the actions of adding counts by a rule (规则充次).
 */
package backend.addrulecount;

import backend.Registry;

/**
 * A rule (table CountAddRule: Guid, BusinessAccount, GoodsItemGuid, Count, TotalMoney, Duration in
 * days (0 no end), MemberGroupGuids ("" every level)) sells counts of one goods item at its price;
 * adding by rules is recorded as adding counts is (see backend.addcount.AddCountModule).
 */
public class AddRuleCountModule
{
	public static void register(Registry registry)
	{
		registry.add("AddRuleCount/GetCountAddByGoodsItemPaged", new GetCountAddByGoodsItemPaged());
		AddCountNoteByRuleForCoupon add = new AddCountNoteByRuleForCoupon();
		registry.add(AddCountNoteByRuleForCoupon.KIND, add);
		backend.cashier.CashierModule.completion(AddCountNoteByRuleForCoupon.KIND, backend.cashier.CashierModule.rerun(add, 2));
	}
}
