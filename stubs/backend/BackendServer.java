/*
 * Stand-in for the business backend: the member/POS service the app logs in to and calls. A small
 * server on loopback that keeps the business's data in memory (State, seeded from seed.json) and
 * answers the app's form pages (/Interface/MobileClient/Login.ashx, Update.ashx) and its RPC
 * actions, over HTTP (POST /<Module>/<Action>) and over TCP (the Message frame), each from that
 * state and the call's arguments, changing the state as the call asks. Handlers are found through
 * Registry.
 */
package backend;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The running server; start(httpPort, tcpPort) starts it, stop() ends it. The app's defaults are
 * HTTP 18080 (res/values/arrays.xml) and TCP 9096 (LoginAct).
 */
public class BackendServer
{
	private final HttpFront http;

	private final TcpFront tcp;

	private State state;

	private BackendServer(HttpFront http, TcpFront tcp)
	{
		this.http = http;
		this.tcp = tcp;
	}

	/**
	 * The server's data, for a test to set up or look at (holding its lock, as the handlers do).
	 */
	public State state()
	{
		return state;
	}

	/**
	 * Loads the seed and listens on the loopback address: form pages and RPC over HTTP on
	 * httpPort, RPC over TCP on tcpPort. The login page tells clients the loopback address as the
	 * TCP host.
	 */
	public static BackendServer start(int httpPort, int tcpPort) throws IOException
	{
		State state = State.load();
		Registry registry = Registry.create();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		TcpFront tcp = new TcpFront(state, registry, loopback, tcpPort);
		try
		{
			BackendServer server = new BackendServer(new HttpFront(state, registry, loopback, httpPort, loopback.getHostAddress()), tcp);
			server.state = state;
			return server;
		}
		catch (IOException e)
		{
			tcp.stop();
			throw e;
		}
	}

	public void stop()
	{
		http.stop();
		tcp.stop();
	}

	/**
	 * Runs the server alone: arguments [httpPort [tcpPort]], by default 18080 and 9096. Run from
	 * the project's root (or with backend/seed.json on the class path).
	 */
	public static void main(String[] args) throws Exception
	{
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9096;
		start(httpPort, tcpPort);
		System.out.println("backend: HTTP on port " + httpPort + ", TCP on port " + tcpPort + " (loopback)");
		Thread.currentThread().join();
	}
}
