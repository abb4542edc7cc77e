/*
 * Stand-in for the business backend: its HTTP side - the form pages under
 * /Interface/MobileClient/ (Login.ashx, Update.ashx) and RPC over HTTP (POST /<Module>/<Action>).
 * The form pages under /Business/ (the statistics) and /Management/ (the merchant registration)
 * answer HTML.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RPC over HTTP, as HttpClientUtil speaks it: the arguments come as the form field "data", a JSON
 * array; the answer is a JSON array with status 200, or [message] with status 220 (service error),
 * 210 (the user logged in on another client) or 211 (no session, or it timed out). The session
 * travels in the cookie SessionId. The client's login page post and its RPC calls use different
 * cookie stores, so a call without a usable session cookie takes up the last login made from the
 * same address (and gets its cookie); a later login from that address replaces the cookie's one.
 */
class HttpFront
{
	private static final String COOKIE = "SessionId";

	private final State state;

	private final Registry registry;

	private final String tcpHost;

	private final HttpServer server;

	private final ExecutorService executor;

	HttpFront(State state, Registry registry, InetAddress address, int port, String tcpHost) throws IOException
	{
		this.state = state;
		this.registry = registry;
		this.tcpHost = tcpHost;
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/Interface/MobileClient/", this::page);
		server.createContext("/Business/", this::page);
		server.createContext("/Management/", this::page);
		server.createContext("/", this::rpc);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "backend-http");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * A form page: the page's action named by the field "action" answers plain text.
	 */
	private void page(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = form(exchange);
		FormAction action = registry.pageAction(page, form.get("action"));
		String answer;
		if (action == null)
		{
			answer = "False|未知的操作";
		}
		else
		{
			try
			{
				synchronized (state)
				{
					answer = action.run(new FormCall(state, form, address(exchange), tcpHost));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				answer = "False|" + e;
			}
		}
		send(exchange, 200, !path.startsWith("/Interface/") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", answer);
	}

	private void rpc(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring(1);
		List<String> args = args(form(exchange).get("data"));
		RpcAction action = registry.action(name);
		if (action == null)
		{
			answer(exchange, 220, "未知的操作：" + name);
			return;
		}
		String cookie = cookie(exchange);
		int status = 200;
		Object[] result;
		synchronized (state)
		{
			Session known = state.session(cookie);
			Session latest = state.latestLogin(address(exchange));
			Session session = null;
			if (latest != null && latest != known && (known == null || latest.order > known.order))
			{
				state.takeUp(latest);
				session = latest;
			}
			else if (known != null && known.forcedOff)
			{
				status = 210;
			}
			else if (known != null && known.usable())
			{
				session = known;
			}
			else
			{
				status = 211;
			}
			if (status != 200 && action.needsSession())
			{
				result = new Object[] { status == 210 ? Session.FORCED_OFF : Session.TIMED_OUT };
			}
			else
			{
				status = 200;
				if (session != null)
				{
					session.touch();
					if (!session.id.equals(cookie))
					{
						exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
					}
				}
				try
				{
					result = action.run(new Call(state, session, null, args));
				}
				catch (ServiceError e)
				{
					status = 220;
					result = new Object[] { e.getMessage() };
				}
				catch (Exception e)
				{
					e.printStackTrace();
					status = 220;
					result = new Object[] { e.toString() };
				}
			}
		}
		send(exchange, status, "application/json; charset=utf-8", json(result));
	}

	private void answer(HttpExchange exchange, int status, String message) throws IOException
	{
		send(exchange, status, "application/json; charset=utf-8", json(new Object[] { message }));
	}

	/**
	 * The result as a JSON array. Non-ASCII text goes as JSON unicode escapes, since the client
	 * reads the body in its default charset.
	 */
	private static String json(Object[] result)
	{
		JsonArray json = new JsonArray();
		for (Object item : result)
		{
			if (item == null)
			{
				json.add(JsonNull.INSTANCE);
			}
			else if (item instanceof Boolean)
			{
				json.add((Boolean) item);
			}
			else if (item instanceof Number)
			{
				json.add((Number) item);
			}
			else
			{
				json.add(item.toString());
			}
		}
		StringBuilder text = new StringBuilder();
		for (char c : json.toString().toCharArray())
		{
			if (c < 0x80)
			{
				text.append(c);
			}
			else
			{
				text.append(String.format("\\u%04x", (int) c));
			}
		}
		return text.toString();
	}

	/**
	 * The JSON array of arguments as text: strings as they are, numbers and booleans as written,
	 * null as "", arrays and objects as JSON.
	 */
	private static List<String> args(String data)
	{
		List<String> args = new ArrayList<String>();
		if (data == null || data.trim().length() == 0)
		{
			return args;
		}
		for (JsonElement item : JsonParser.parseString(data).getAsJsonArray())
		{
			if (item.isJsonNull())
			{
				args.add("");
			}
			else if (item.isJsonPrimitive())
			{
				JsonPrimitive primitive = item.getAsJsonPrimitive();
				args.add(primitive.getAsString());
			}
			else
			{
				args.add(item.toString());
			}
		}
		return args;
	}

	/**
	 * The query and the url-encoded body, decoded in the charset the Content-Type names (the login
	 * page's posts are GB2312, the RPC posts UTF-8).
	 */
	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		Charset charset = StandardCharsets.UTF_8;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset="))
		{
			try
			{
				charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
			}
			catch (IllegalArgumentException e)
			{
				// an unknown charset: keep UTF-8
			}
		}
		Map<String, String> form = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), charset, form);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			body.write(buffer, 0, n);
		}
		parse(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), charset, form);
		return form;
	}

	private static void parse(String encoded, Charset charset, Map<String, String> form) throws IOException
	{
		if (encoded == null)
		{
			return;
		}
		for (String pair : encoded.split("&"))
		{
			if (pair.length() == 0)
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, charset.name()), URLDecoder.decode(value, charset.name()));
		}
	}

	private static String cookie(HttpExchange exchange)
	{
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null)
		{
			for (String header : headers)
			{
				for (String part : header.split(";"))
				{
					String[] pair = part.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(COOKIE))
					{
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	private static String address(HttpExchange exchange)
	{
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
