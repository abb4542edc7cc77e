/*
 * Stand-in for the business backend: MemberList/GetAlertDateType, the kinds of timed sending.
 */
package backend.memberlist;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers [record] of the table AlertDateType in order of Id: Id, Value (the name,
 * e.g. 每天); the client sends a type's position as its Id.
 */
public class GetAlertDateType implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { State.record(call.state.table("AlertDateType"), "Id", "Value").toString() };
	}
}
