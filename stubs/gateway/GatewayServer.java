/*
 * Stand-in for the payment gateway that com.brilavia's card-payment SDK posts its requests to
 * (GlobalAPIURLs.baseurl + "payment", "initConfig" or "downloadCert"). A small HTTP server on
 * loopback: it checks each request's envelope and signature and answers its bizType from the
 * gateway's state (Gateway) in the form the SDK's Service for it parses.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * start(port) starts it, url() is the base url to give the SDK, gateway() its state. A request is
 * the SDK's XML message: version 1.0, appVersion, reqTime (14 digits), bizType, deviceInfo (mac,
 * imei, imsi), then, except for M019 and M020, signType 1, sign and merchantId, then msgContent.
 * A malformed message is answered 30, a bad signature A0; M020's answer is the certificate as a
 * zip file (Content-Disposition names the file in it), or HTTP 403.
 */
public class GatewayServer
{
	private static final String NAMESPACE = "https://mobile.99bill.com/payment";

	private static final Pattern LEAF = Pattern.compile("<([A-Za-z0-9]+)>([^<]*)</\\1>");

	private static final List<String> INIT_CONFIG = Arrays.asList("M017", "M019");

	private static final List<String> PAYMENT = Arrays.asList("M012", "M013", "M014", "M016", "M018", "M021", "M022",
			"M023", "M024", "M025", "M027", "M028", "M029", "M044", "M045");

	private final Gateway gateway;

	private final HttpServer server;

	private final ExecutorService executor;

	private GatewayServer(int port) throws Exception
	{
		gateway = new Gateway();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "gateway-http");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	public static GatewayServer start(int port) throws Exception
	{
		return new GatewayServer(port);
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	/** The base url the SDK's GlobalAPIURLs.baseurl is set to, ending in "/". */
	public String url()
	{
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public Gateway gateway()
	{
		return gateway;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String endpoint = exchange.getRequestURI().getPath().substring(1);
			String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, String> head = new HashMap<String, String>();
			Map<String, String> fields = new HashMap<String, String>();
			int open = body.indexOf("<msgContent>");
			int close = body.lastIndexOf("</msgContent>");
			String bizType = "";
			if (open > 0 && close > open)
			{
				leaves(body.substring(0, open), head);
				leaves(body.substring(open, close), fields);
				bizType = head.containsKey("bizType") ? head.get("bizType") : "";
			}
			if (bizType.equals("M020"))
			{
				certificate(exchange, endpoint, body, head, fields);
				return;
			}
			Map<String, String> answer;
			if (!wellFormed(body, head, open, close) || !endpoint.equals(endpoint(bizType)))
			{
				answer = Gateway.code("30", "报文格式错误");
			}
			else if (bizType.equals("M019"))
			{
				answer = gateway.m019(fields);
			}
			else if (!"1".equals(head.get("signType")) || !gateway.signedBy(fields.get("termId"), head.get("merchantId"),
					body.substring(open, close + "</msgContent>".length()), head.get("sign")))
			{
				answer = Gateway.code("A0", "签名验证失败");
			}
			else if (bizType.equals("M021"))
			{
				answer = gateway.m021(fields);
			}
			else if (!gateway.activated(fields.get("termId")))
			{
				answer = Gateway.code("03", "终端未激活");
			}
			else
			{
				answer = payment(bizType, head.get("merchantId"), fields);
			}
			send(exchange, 200, "text/xml;charset=UTF-8", xml(bizType, answer).getBytes(StandardCharsets.UTF_8), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain;charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private Map<String, String> payment(String bizType, String merchantId, Map<String, String> f)
	{
		switch (bizType)
		{
		case "M012":
		case "M027":
		case "M044":
		case "M045":
			return gateway.sale(bizType, merchantId, f);
		case "M013":
		case "M028":
			return gateway.refund(bizType, merchantId, f);
		case "M014":
		case "M029":
			return gateway.cancel(bizType, merchantId, f);
		case "M022":
		case "M023":
		case "M024":
			return gateway.reversal(bizType, merchantId, f);
		case "M016":
			return gateway.status(merchantId, f);
		case "M017":
			return gateway.settle(merchantId, f);
		case "M018":
			return gateway.signature(merchantId, f);
		default:
			return gateway.confirm(merchantId, f);
		}
	}

	/** M020: the zip holding the terminal's new certificate file, named <termId>.pem. */
	private void certificate(HttpExchange exchange, String endpoint, String body, Map<String, String> head,
			Map<String, String> fields) throws Exception
	{
		Gateway.Terminal terminal = null;
		if (wellFormed(body, head, body.indexOf("<msgContent>"), body.lastIndexOf("</msgContent>"))
				&& endpoint.equals("downloadCert"))
		{
			terminal = gateway.m020(fields);
		}
		if (terminal == null)
		{
			send(exchange, 403, "text/plain;charset=UTF-8", "激活信息不符".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		String name = terminal.termId + ".pem";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry(name));
		out.write(terminal.issued.pem().getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
		out.close();
		send(exchange, 200, "application/zip", zip.toByteArray(), "attachment;filename=" + name);
	}

	private static String endpoint(String bizType)
	{
		return INIT_CONFIG.contains(bizType) ? "initConfig" : PAYMENT.contains(bizType) ? "payment" : "";
	}

	/** The envelope around msgContent as the SDK writes it. */
	private static boolean wellFormed(String body, Map<String, String> head, int open, int close)
	{
		int root = body.indexOf("<message ");
		return body.startsWith("<?xml") && root > 0 && body.indexOf('>', root) < open
				&& body.substring(root, body.indexOf('>', root)).contains("xmlns=\"" + NAMESPACE + "\"")
				&& open > 0 && close > open && body.trim().endsWith("</msgContent></message>")
				&& "1.0".equals(head.get("version")) && !isEmpty(head.get("appVersion"))
				&& head.containsKey("reqTime") && head.get("reqTime").matches("\\d{14}")
				&& body.substring(0, open).contains("<deviceInfo>") && head.containsKey("mac")
				&& head.containsKey("imei") && head.containsKey("imsi");
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	/** Every element holding only text, by name (a later one of the same name wins), entities decoded. */
	private static void leaves(String xml, Map<String, String> into)
	{
		Matcher m = LEAF.matcher(xml);
		while (m.find())
		{
			into.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&"));
		}
	}

	private static String xml(String bizType, Map<String, String> answer)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<message xmlns=\"").append(NAMESPACE).append("\"><version>1.0</version>");
		xml.append("<bizType>").append(escape(bizType)).append("</bizType><msgContent>");
		for (Map.Entry<String, String> field : answer.entrySet())
		{
			String value = field.getValue() == null ? "" : field.getValue();
			xml.append('<').append(field.getKey()).append('>').append(escape(value)).append("</")
					.append(field.getKey()).append('>');
		}
		return xml.append("</msgContent></message>").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, String disposition)
			throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		if (disposition != null)
		{
			exchange.getResponseHeaders().set("Content-Disposition", disposition);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the gateway alone on the given port (by default 18090). */
	public static void main(String[] args) throws Exception
	{
		GatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		System.out.println("gateway: " + server.url() + " (loopback)");
		Thread.currentThread().join();
	}
}
