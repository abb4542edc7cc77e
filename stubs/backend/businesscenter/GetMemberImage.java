/*
 * Stand-in for the business backend: BusinessCenter/GetMemberImage, a member's photo.
 */
package backend.businesscenter;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the photo's path on the server (the member's ImagePath). Answers [the picture, base64]
 * of the business's row of Photo with that path, or [""] when there is none.
 */
public class GetMemberImage implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> photo = call.state.row("Photo", "BusinessAccount", call.session.business, "Path", call.arg(0).trim());
		return new Object[] { photo == null ? "" : photo.get("Stream") };
	}
}
