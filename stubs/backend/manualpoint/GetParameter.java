/*
 * Stand-in for the business backend: ManualPoint/GetParameter, how quick consume takes its amount.
 */
package backend.manualpoint;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the member's Guid ("" for none). Answers [whether the amount is typed as points
 * ("true" when the business's ManualPointByPoint is set, else "false": money), the points earned
 * per yuan (the member's level's PointRate; 0 without a member), the rounding of the points (the
 * business's ConsumePointIndexChoice)].
 */
public class GetParameter implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String rate = "0";
		if (call.arg(0).trim().length() > 0)
		{
			Map<String, String> member = ManualPointModule.member(call, call.arg(0));
			Map<String, String> level = member == null ? null : ManualPointModule.level(call, member);
			if (level != null && level.get("PointRate") != null)
			{
				rate = level.get("PointRate");
			}
		}
		return new Object[] { String.valueOf(Boolean.parseBoolean(ManualPointModule.parameter(call, "ManualPointByPoint", "false"))), rate,
				ManualPointModule.parameter(call, "ConsumePointIndexChoice", "") };
	}
}
