/*
 * Stand-in for the business backend: MemberList/GetSmsTemplateList, the SMS templates of the
 * caller's business.
 */
package backend.memberlist;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers [record] of the table SmsTemplate: Guid, Title, Template (the text).
 */
public class GetSmsTemplateList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] {
				State.record(call.state.rows("SmsTemplate", "BusinessAccount", call.session.business), "Guid", "Title", "Template").toString() };
	}
}
