/*
 * Stand-in for the business backend: MessageAlert/EditServiceNote, a service note changed.
 */
package backend.messagealert;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Argument: a record of one row with Id, Title, ServiceTime, IsPublic, Detail, Status, AlertTime
 * and AlertDateType. Changes that note (one the caller sees); answers ["True", message], or
 * ["False", what is wrong].
 */
public class EditServiceNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		DataRecord sent = DataRecord.Parse(call.arg(0));
		Map<String, String> note = sent.getRows().isEmpty() ? null : Notes.find(call, sent.getRow(0).get("Id"));
		if (note == null)
		{
			return new Object[] { "False", "待办事项不存在" };
		}
		String wrong = Notes.fill(note, sent.getRow(0));
		if (wrong != null)
		{
			return new Object[] { "False", wrong };
		}
		return new Object[] { "True", "修改成功" };
	}
}
