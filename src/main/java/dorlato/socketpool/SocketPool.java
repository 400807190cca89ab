package dorlato.socketpool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;

// configurable parameters:
// nbca.ip	: the ip address to connect the sockets we make to
// nbca.port	: the first port to connect to
// nbca.maxconn	: the maxmum number of connections
// nbca.buffer.size	: the send and receive buffer size of each socket

public class SocketPool {
   private static SocketPool instance;
   static int port; // the port to connect to, advanced for every new socket
   static final boolean debug=true;
   public static int bufferSize;

   static String ip; // the ip address to connect to

   private VectorPool pool;

   /**
    * Reads the properties file once; if it cannot be read, pool stays null and the getters below
    * return null instead of sockets.
    */
   private SocketPool() {
	 loadConfig();
   }

   private void applySettings(Properties props) {

	ip = props.getProperty("nbca.ip");
	// A missing or non-numeric value throws NumberFormatException, which escapes getInstance
	// because applySettings runs outside the try.
	port = Integer.parseInt(props.getProperty("nbca.port"));

	int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));
	bufferSize = Integer.parseInt(props.getProperty("nbca.buffer.size"));
	pool = new VectorPool(maxConn);
   }

   /**
    * Synchronized so concurrent first calls share one instance.
    */
   public static synchronized SocketPool getInstance() {
	  if (instance == null)
	 instance = new SocketPool();
	  return instance;
   }

   private void loadConfig() {
	  Properties props = new Properties();
	  try {
	 InputStream in = new FileInputStream("/etc//BTW/NBCA.Properties");
	 props.load(in);
	 in.close();
	  } catch (Exception e) {
	   return;	// do not bother if can not read
	  }
	  applySettings(props);
   }

   public Socket getSocketWithTimeout(int timeout) {
	if (pool != null)
	   return pool.waitForSocket(timeout);
	else
	   return null;
   }

   public synchronized void closeAll() {
	if (pool != null)
	   pool.closeAll();
   }

   public void release(Socket s) {
	if (pool != null)
	   pool.release(s);
   }

   public Socket getSocket() {
	  if (pool != null)
	 return pool.acquireSocket();
	  else
	 return null;
   }
}
