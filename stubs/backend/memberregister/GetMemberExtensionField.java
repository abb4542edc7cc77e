/*
 * Stand-in for the business backend: MemberRegister/GetMemberExtensionField, the extension fields
 * of the caller's business's members.
 */
package backend.memberregister;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * No arguments. Answers [count, record] of the business's MemberExtensionField rows in their
 * order: Name, Caption, DataType (ExtensionDataTypes), Nullable ("False" = required), ProOptions
 * (the comma separated options of a dropdown).
 */
public class GetMemberExtensionField implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> fields = call.state.rows("MemberExtensionField", "BusinessAccount", call.session.business);
		return new Object[] { String.valueOf(fields.size()),
				State.record(fields, "Name", "Caption", "DataType", "Nullable", "ProOptions").toString() };
	}
}
