/*
 * Stand-in for the business backend: GoodsItemList/AddGoodsItemPhoto, which stores an uploaded
 * picture (of a gift, goods item or member).
 */
package backend.giftlist;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the picture, base64. Keeps it in the table Photo (Path BusinessAccount Stream) and
 * answers ["true", its path on the server, "/Upload/&lt;business&gt;/&lt;name&gt;.jpg"]; a picture that
 * is empty or not base64 answers ["false", reason].
 */
public class AddGoodsItemPhoto implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String stream = call.arg(0).replaceAll("\\s", "");
		byte[] picture;
		try
		{
			picture = Base64.getDecoder().decode(stream);
		}
		catch (IllegalArgumentException e)
		{
			picture = new byte[0];
		}
		if (picture.length == 0)
		{
			return new Object[] { "false", "图片格式有误" };
		}
		Map<String, String> photo = new LinkedHashMap<String, String>();
		photo.put("Path", "/Upload/" + call.session.business + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
		photo.put("BusinessAccount", call.session.business);
		photo.put("Stream", stream);
		call.state.table("Photo").add(photo);
		return new Object[] { "true", photo.get("Path") };
	}
}
