/*
 * Stand-in for the business backend: Lakala/GetLakalaJson, the signed request for the outside
 * Lakala app (the real server signs and encrypts with the merchant's Lakala key, which a stand-in
 * doesn't have).
 */
package backend.cashier;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the request's params as JSON. Answers [sign, data]: the SHA-256 (hex) of the business
 * account and the params, and the params Base64-encoded as the data the Lakala app is handed.
 */
public class GetLakalaJson implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		byte[] params = call.arg(0).getBytes(StandardCharsets.UTF_8);
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(call.session.business.getBytes(StandardCharsets.UTF_8));
		StringBuilder sign = new StringBuilder();
		for (byte b : digest.digest(params))
		{
			sign.append(String.format("%02x", b));
		}
		return new Object[] { sign.toString(), Base64.getEncoder().encodeToString(params) };
	}
}
