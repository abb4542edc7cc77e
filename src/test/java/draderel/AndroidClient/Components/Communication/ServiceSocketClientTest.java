package draderel.AndroidClient.Components.Communication;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.host.AppTest;

/**
 * The connection over TCP: calls made at once from two threads each get their own reply, also
 * when the server answers the later call first.
 */
public class ServiceSocketClientTest extends AppTest {

	@Test
	public void twoCallsAtOnceEachGetTheirOwnReply() throws Exception {
		Mglobal app = (Mglobal) RuntimeEnvironment.getApplication();
		boolean http = Mglobal.getHttpModule();
		app.setHttpModule(false);
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CountDownLatch firstCame = new CountDownLatch(1);
		Thread answering = new Thread(() -> {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				Message first = read(in);
				firstCame.countDown();
				Message second = read(in);
				// both replies in one write, the later call's first
				ByteArrayOutputStream replies = new ByteArrayOutputStream();
				replies.write(reply(second));
				replies.write(reply(first));
				OutputStream out = socket.getOutputStream();
				out.write(replies.toByteArray());
				out.flush();
				in.read();
			} catch (IOException e) {
				// the test is over
			}
		});
		answering.start();
		ServiceSocketClient client = ServiceSocketClient.INSTANCE;
		client.setTimeoutSeconds(5);
		try {
			client.Connect("127.0.0.1", server.getLocalPort());
			final Object[][] got = new Object[2][];
			final Exception[] failed = new Exception[2];
			Thread a = call(client, "First", got, failed, 0);
			firstCame.await();
			Thread b = call(client, "Second", got, failed, 1);
			a.join(20000);
			b.join(20000);
			assertEquals(null, failed[0]);
			assertEquals(null, failed[1]);
			assertEquals("First", got[0][0]);
			assertEquals("Second", got[1][0]);
		} finally {
			client.setTimeoutSeconds(1000);
			server.close();
			answering.join(5000);
			app.setHttpModule(http);
		}
	}

	private static Thread call(final ServiceSocketClient client, final String action, final Object[][] got,
			final Exception[] failed, final int slot) {
		Thread thread = new Thread(() -> {
			try {
				got[slot] = client.Call(action, new Object[] { "x" });
			} catch (Exception e) {
				failed[slot] = e;
			}
		});
		thread.start();
		return thread;
	}

	/** One request as the client frames it: a type byte, the length (low byte first), the content. */
	private static Message read(DataInputStream in) throws IOException {
		byte[] head = new byte[5];
		in.readFully(head);
		int size = (head[1] & 0xff) | (head[2] & 0xff) << 8 | (head[3] & 0xff) << 16 | (head[4] & 0xff) << 24;
		byte[] frame = new byte[5 + size];
		System.arraycopy(head, 0, frame, 0, 5);
		in.readFully(frame, 5, size);
		return Message.FromBytes(frame, frame.length);
	}

	/** The reply to a request: its identity, and its action as the only item. */
	private static byte[] reply(Message request) throws IOException {
		Message answer = new Message(request.identity(), "", new Object[] { request.action() });
		answer.setType(MessageType.Response);
		return answer.ToBytes();
	}
}
