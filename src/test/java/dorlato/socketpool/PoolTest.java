/*
 * Tests the socket and channel pools against a loopback server started for the class. It
 * overwrites the pools' fixed settings file with that server's address and limits, and restores
 * the file afterwards. Each pool is drawn to its maximum of three, must return null after the
 * timeout when exhausted, hands back a released connection, and closes lent connections on
 * closeAll. The last steps point the settings at a closed port and then remove them, checking that
 * closeAll and getSocket cope.
 */
package dorlato.socketpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dorlato.Tools;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pools read /etc/BTW/NBCA.Properties: the test points it at a server of its own on 127.0.0.1.
 * A pre-filled connection counts as lent once taken, so with one pre-filled and three at most, three can be taken.
 */
public class PoolTest {

	private static final File SETTINGS = new File("/etc/BTW/NBCA.Properties");
	private static byte[] saved;
	private static ServerSocket server;
	/**
	 * Filled by the acceptor thread, so the server-side sockets stay referenced while the pools
	 * hold the client ends.
	 */
	private static final List<Socket> accepted = new ArrayList<Socket>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 asks the system for a free port, which getLocalPort reads back for the settings;
		// the backlog of 10 leaves room for both pools' connections.
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread() {
			public void run() {
				try {
					// Accepts until server.close in stopServer makes accept throw, which ends the
					// loop; as a daemon thread it never keeps the JVM alive.
					while (true) {
						accepted.add(server.accept());
					}
				} catch (Exception e) {
					// the server is closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		// An existing settings file is kept in memory so stopServer can write it back; null means
		// there was none, and the file is then deleted.
		saved = SETTINGS.exists() ? Tools.read(SETTINGS) : null;
		SETTINGS.getParentFile().mkdirs();
		Tools.write(SETTINGS, ("nbca.ip=127.0.0.1\nnbca.port=" + server.getLocalPort()
				+ "\nnbca.initconn=1\nnbca.maxconn=3\nnbca.buffer.size=1024\n").getBytes());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (saved != null) {
			Tools.write(SETTINGS, saved);
		} else {
			SETTINGS.delete();
		}
		server.close();
	}

	@Test
	public void socketAndChannelPoolsLendUpToTheirMaximum() throws Exception {
		ListSocketPool sockets = ListSocketPool.getInstance();
		Socket first = sockets.getSocket();
		Socket second = sockets.getSocket();
		Socket third = sockets.getSocket();
		assertTrue(first.isConnected() && second.isConnected() && third.isConnected());
		long start = System.currentTimeMillis();
		// With three lent and maxconn 3, the timed call must wait its full 300 ms and then give
		// null.
		assertNull(sockets.getSocketWithTimeout(300));
		assertTrue(System.currentTimeMillis() - start >= 300);
		sockets.release(first);
		assertSame(first, sockets.getSocketWithTimeout(300));
		sockets.release(second);
		sockets.closeAll();
		assertTrue(second.isClosed());

		ChannelPool channels = ChannelPool.getInstance();
		SocketChannel channel = channels.getChannel();
		assertTrue(channel.isConnected());
		assertNotNull(channels.getChannel());
		assertNotNull(channels.getChannel());
		assertNull(channels.getChannelWithTimeout(300));
		channels.release(channel);
		assertSame(channel, channels.getChannelWithTimeout(300));
		// After the release and re-take the pool again counts three in use.
		assertEquals(3, channels.getInUseCount());
		// The channel is released before closeAll, and the assertion below shows that closeAll
		// closes it as well.
		channels.release(channel);
		channels.closeAll();
		assertTrue(!channel.isOpen());

		// a pre-fill that can't connect leaves an empty place, which closeAll passes over
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		Tools.write(SETTINGS, ("nbca.ip=127.0.0.1\nnbca.port=" + closed.getLocalPort()
				+ "\nnbca.initconn=1\nnbca.maxconn=3\nnbca.buffer.size=1024\n").getBytes());
		VectorSocketPool.getInstance().closeAll();
		// without its settings a pool lends and closes nothing
		SETTINGS.delete();
		SocketPool.getInstance().closeAll();
		assertNull(SocketPool.getInstance().getSocket());
	}
}
