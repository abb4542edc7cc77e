/*
 * Stand-in for the business backend: MemberList/GetFinderDropList, the saved search conditions of
 * the caller's business.
 */
package backend.memberlist;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers [record] of the table MemberFinder: Title, WhereClause (the condition's
 * XML, see MemberListModule).
 */
public class GetFinderDropList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] {
				State.record(call.state.rows("MemberFinder", "BusinessAccount", call.session.business), "Title", "WhereClause").toString() };
	}
}
