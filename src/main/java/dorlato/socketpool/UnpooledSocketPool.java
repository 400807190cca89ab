package dorlato.socketpool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;

// configurable parameters:
// nbca.ip	: the ip address to connect the sockets we make to
// nbca.port	: the port to connect to
// nbca.maxconn	: the maxmum number of connections
// nbca.buffer.size	: the socket buffer size

public class UnpooledSocketPool {
   private static UnpooledSocketPool instance;
   static int port; // the port to connect to
   static final boolean debug=false;
   public static int bufferSize;

   static String ip; // the ip address to connect to

   private UnpooledSocketSource pool;
   private int portUpperBound;
   private int portLowerBound;

   private UnpooledSocketPool() {
	 loadConfig();
   }

   private void applySettings(Properties props) {

	ip = props.getProperty("nbca.ip");
	// A missing or non-numeric key throws NumberFormatException out of getInstance.
	port = Integer.parseInt(props.getProperty("nbca.port"));

	int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));
	// With nbca.port 5000 and nbca.maxconn 20 the bounds are 5000 and 5020.
	portLowerBound = port;
	portUpperBound = port+maxConn;
	bufferSize = Integer.parseInt(props.getProperty("nbca.buffer.size"));
	pool = new UnpooledSocketSource(maxConn);
   }

   public static synchronized UnpooledSocketPool getInstance() {
	  if (instance == null)
	 instance = new UnpooledSocketPool();
	  return instance;
   }

   private void loadConfig() {
	  Properties props = new Properties();
	  // If the file cannot be read, pool stays null and getSocket and getSocketWithTimeout return
	  // null.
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

   // sockets are not reused: releasing one closes it
   public void release(Socket s) {
	// A null socket is ignored; a failed close is printed, not thrown, and the source's counters
	// are not touched.
	if (s!= null)
	   try {
		s.close();
	  } catch (Exception e) {
	 e.printStackTrace();
	  }
   }

   public Socket getSocket() {
	  if (pool != null)
	 return pool.acquireSocket();
	  else
	 return null;
   }
}
