/*
 * Stand-in for the business backend: its TCP side - RPC over a socket in the Message frame of the
 * client's ServiceSocketClient.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import draderel.AndroidClient.Components.Communication.MessageType;
import draderel.AndroidClient.Components.Communication.Seperator;

/**
 * <pre>
 * frame   = type (1 byte: MessageType.getInt) size (4 bytes, little-endian) content (size bytes)
 * content = UTF-8 of: identity (36-character UUID) action { PS item }
 * </pre>
 * A Request gets a Response with the same identity and action and the result items, or an
 * Exception whose one item is the message. A socket works in the session that its
 * "UserLogin/Login" took up; when the user logs in on another client, the socket gets a Push
 * "Logout" and its later calls an Exception.
 */
public class TcpFront
{
	private final State state;

	private final Registry registry;

	private final ServerSocket server;

	private final Set<Connection> connections = new HashSet<Connection>();

	private final Thread acceptor;

	TcpFront(State state, Registry registry, InetAddress address, int port) throws IOException
	{
		this.state = state;
		this.registry = registry;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		acceptor = new Thread(this::accept, "backend-tcp");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept()
	{
		while (!server.isClosed())
		{
			try
			{
				Connection connection = new Connection(server.accept());
				synchronized (connections)
				{
					connections.add(connection);
				}
				Thread thread = new Thread(connection, "backend-tcp-connection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	void stop()
	{
		try
		{
			server.close();
			// the socket is released only once the acceptor, blocked in accept(), has returned
			acceptor.join(5000);
		}
		catch (IOException | InterruptedException e)
		{
		}
		synchronized (connections)
		{
			for (Connection connection : connections)
			{
				connection.close();
			}
			connections.clear();
		}
	}

	/**
	 * One client socket.
	 */
	public class Connection implements Runnable
	{
		private final Socket socket;

		private final OutputStream out;

		/** The session this socket works in (guarded by the state's lock). */
		private Session session;

		/** The user logged in on another client (guarded by the state's lock). */
		private boolean forcedOff;

		Connection(Socket socket) throws IOException
		{
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true)
				{
					int type = in.read();
					if (type < 0)
					{
						break;
					}
					byte[] size = new byte[4];
					in.readFully(size);
					byte[] content = new byte[(size[0] & 0xff) | (size[1] & 0xff) << 8 | (size[2] & 0xff) << 16 | (size[3] & 0xff) << 24];
					in.readFully(content);
					if (MessageType.getMessageType(type) == MessageType.Request)
					{
						handle(new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			catch (IOException e)
			{
				// the client went away
			}
			finally
			{
				close();
				synchronized (state)
				{
					if (session != null && session.connection == this)
					{
						session.connection = null;
					}
				}
				synchronized (connections)
				{
					connections.remove(this);
				}
			}
		}

		private void handle(String content) throws IOException
		{
			String[] parts = content.split(Pattern.quote(Seperator.PS()), -1);
			String identity = parts[0].substring(0, 36);
			String name = parts[0].substring(36);
			List<String> args = new ArrayList<String>(Arrays.asList(parts).subList(1, parts.length));
			RpcAction action = registry.action(name);
			MessageType type = MessageType.Response;
			Object[] result;
			try
			{
				if (action == null)
				{
					throw new ServiceError("未知的操作：" + name);
				}
				synchronized (state)
				{
					if (action.needsSession())
					{
						if (forcedOff || session != null && session.forcedOff)
						{
							throw new ServiceError(Session.FORCED_OFF);
						}
						if (session == null)
						{
							throw new ServiceError(Session.NOT_LOGGED_IN);
						}
						if (!session.usable())
						{
							throw new ServiceError(Session.TIMED_OUT);
						}
						session.touch();
					}
					result = action.run(new Call(state, session, this, args));
				}
			}
			catch (ServiceError e)
			{
				type = MessageType.Exception;
				result = new Object[] { e.getMessage() };
			}
			catch (Exception e)
			{
				e.printStackTrace();
				type = MessageType.Exception;
				result = new Object[] { e.toString() };
			}
			send(type, identity, name, result);
		}

		/**
		 * This socket works in the session from now on (the caller holds the state's lock). A
		 * socket that worked in it before is forced off line, and so are the user's other
		 * sessions.
		 */
		public void bind(Session login)
		{
			if (session != null && session != login && session.connection == this)
			{
				session.connection = null;
			}
			if (login.connection != null && login.connection != this)
			{
				login.connection.forceOff();
			}
			login.connection = this;
			session = login;
			forcedOff = false;
			state.takeUp(login);
		}

		/**
		 * Tells the client it is forced off line (Push "Logout"); its later calls are refused.
		 */
		void forceOff()
		{
			forcedOff = true;
			try
			{
				send(MessageType.Push, UUID.randomUUID().toString(), "Logout", new Object[0]);
			}
			catch (IOException e)
			{
				// the client went away
			}
		}

		private synchronized void send(MessageType type, String identity, String action, Object[] items) throws IOException
		{
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write((identity + action).getBytes(StandardCharsets.UTF_8));
			for (Object item : items)
			{
				content.write(Seperator.PS().getBytes(StandardCharsets.UTF_8));
				if (item != null)
				{
					content.write(String.valueOf(item).getBytes(StandardCharsets.UTF_8));
				}
			}
			int size = content.size();
			out.write(MessageType.getInt(type));
			out.write(new byte[] { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
			content.writeTo(out);
			out.flush();
		}

		void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
