/*
 * Stand-in for the business backend: ReturnConsume/GetMoneyToPointRate, the points a return gives
 * back for one yuan that was paid by points.
 */
package backend.returnconsume;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [the business's Parameter PointPerYuan], the rate a consume took points
 * at, so a return gives them back at the same rate.
 */
public class GetMoneyToPointRate implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { ReturnConsumeModule.points(ReturnConsumeModule.pointPerYuan(call)) };
	}
}
