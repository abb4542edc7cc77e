/*
 * Stand-in for the business backend: GoodsItemList/GetPicByFilePath, a stored picture.
 */
package backend.giftlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the picture's path as AddGoodsItemPhoto gave it. Answers ["true", the picture,
 * base64], or ["false", reason] when the business has no picture there.
 */
public class GetPicByFilePath implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> photo = call.state.row("Photo", "BusinessAccount", call.session.business, "Path", call.arg(0));
		if (photo == null)
		{
			return new Object[] { "false", "图片不存在" };
		}
		return new Object[] { "true", photo.get("Stream") };
	}
}
