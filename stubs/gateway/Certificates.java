/*
 * Stand-in for the payment gateway (com.brilavia's card-payment SDK talks to it): the terminal
 * certificates it hands out at activation (M020). It is its own certificate authority: each
 * terminal gets a fresh RSA key and an X.509 certificate for it, signed by the gateway's key.
 */
package gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

/**
 * Makes (terminal key, certificate) pairs; the certificate is written in DER by hand (an X.509 v1
 * certificate: serial, SHA256withRSA, issuer and subject common names, validity, public key).
 */
class Certificates
{
	private static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";

	private static final String COMMON_NAME = "2.5.4.3";

	private static final String ISSUER = "Payment gateway stand-in CA";

	private final KeyPair authority;

	private long serial = 1000;

	Certificates() throws GeneralSecurityException
	{
		authority = newKeyPair();
	}

	/** A terminal's key and its certificate. */
	static class Issued
	{
		final PrivateKey key;

		final X509Certificate certificate;

		Issued(PrivateKey key, X509Certificate certificate)
		{
			this.key = key;
			this.certificate = certificate;
		}

		/** The certificate file the terminal keeps: its private key (PKCS#8) and the certificate. */
		String pem() throws GeneralSecurityException
		{
			return block("PRIVATE KEY", key.getEncoded()) + block("CERTIFICATE", certificate.getEncoded());
		}
	}

	/** A new key and a certificate for it, one year valid, for the subject's common name. */
	synchronized Issued issue(String subject) throws GeneralSecurityException, IOException
	{
		KeyPair terminal = newKeyPair();
		long now = System.currentTimeMillis();
		byte[] algorithm = seq(oid(SHA256_WITH_RSA), new byte[] { 0x05, 0x00 });
		byte[] tbs = seq(tlv(0x02, BigInteger.valueOf(++serial).toByteArray()), algorithm, name(ISSUER),
				seq(time(new Date(now - 60000L)), time(new Date(now + 365L * 24 * 3600 * 1000))), name(subject),
				terminal.getPublic().getEncoded());
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(authority.getPrivate());
		signer.update(tbs);
		byte[] signature = signer.sign();
		byte[] bits = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bits, 1, signature.length);
		byte[] der = seq(tbs, algorithm, tlv(0x03, bits));
		X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		certificate.verify(authority.getPublic());
		return new Issued(terminal.getPrivate(), certificate);
	}

	private static KeyPair newKeyPair() throws GeneralSecurityException
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static String block(String type, byte[] der)
	{
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	private static byte[] name(String commonName) throws IOException
	{
		return seq(tlv(0x31, seq(oid(COMMON_NAME), tlv(0x0C, commonName.getBytes(StandardCharsets.UTF_8)))));
	}

	private static byte[] time(Date date) throws IOException
	{
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tlv(0x17, format.format(date).getBytes(StandardCharsets.US_ASCII));
	}

	private static byte[] oid(String dotted) throws IOException
	{
		String[] arcs = dotted.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
		for (int i = 2; i < arcs.length; i++)
		{
			long arc = Long.parseLong(arcs[i]);
			int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
			for (int group = shift / 7; group > 0; group--)
			{
				out.write((int) ((arc >> (7 * group)) & 0x7f) | 0x80);
			}
			out.write((int) (arc & 0x7f));
		}
		return tlv(0x06, out.toByteArray());
	}

	private static byte[] seq(byte[]... parts) throws IOException
	{
		return tlv(0x30, parts);
	}

	private static byte[] tlv(int tag, byte[]... parts) throws IOException
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] part : parts)
		{
			content.write(part);
		}
		int length = content.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (length < 0x80)
		{
			out.write(length);
		}
		else
		{
			int bytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
			{
				out.write(length >> (8 * i));
			}
		}
		content.writeTo(out);
		return out.toByteArray();
	}
}
