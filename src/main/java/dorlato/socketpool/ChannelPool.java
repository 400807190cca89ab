package dorlato.socketpool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Properties;

//parameters:
// nbca.ip	: the ip address to connect the channels we make to
// nbca.port	: the port to connect to
// nbca.maxconn	: the maxmum number of connections
// nbca.initconn : initial number of connections (pre-filled)

public class ChannelPool {
   private static ChannelPool instance;
   static int initConn;
   static int port; // the port to connect to

   static final boolean debug=false;

   static String ip; // the ip address to connect to
   static InetSocketAddress address;

   private ChannelBuffer pool;

   private ChannelPool() {
	 loadConfig();
   }

   private void applySettings(Properties props) {

	ip = props.getProperty("nbca.ip");
	// A missing or non-numeric key throws NumberFormatException out of getInstance.
	port = Integer.parseInt(props.getProperty("nbca.port"));
	try {
	    // A failed lookup is only printed; address stays null and initConn, maxConn and the buffer
	    // are still set up.
	    InetAddress addr = InetAddress.getByName(ip);	    
	    address = new InetSocketAddress(addr, port);
	} catch(Exception e) {
	    e.printStackTrace();
	}
	initConn = Integer.parseInt(props.getProperty("nbca.initconn"));

	int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

	// Built last because the buffer constructor reads initConn, ip and address to pre-fill.
	pool = new ChannelBuffer(maxConn);
   }

   public static synchronized ChannelPool getInstance() {
	  if (instance == null)
	 instance = new ChannelPool();
	  return instance;
   }

   private void loadConfig() {
	  Properties props = new Properties();
	  // If the file cannot be read, pool stays null: the getters return null and getInUseCount
	  // returns 0.
	  try {
	 InputStream in = new FileInputStream("/etc/BTW/NBCA.Properties");
	 props.load(in);
	 in.close();
	  } catch (Exception e) {
	 return;	// do not bother if can not read
	  }

	  applySettings(props);
   }
   
   public int getInUseCount() {
	if (pool != null)
	   return pool.getInUseCount();
	else
	   return 0;
   }

   public SocketChannel getChannelWithTimeout(int timeout) {
	if (pool != null)
	   return pool.waitForChannel(timeout);
	else
	   return null;
   }

   public void release(SocketChannel s) {
	if (pool != null)
	   pool.release(s);
   }

   public SocketChannel getChannel() {
	  if (pool != null)
	 return pool.acquireChannel();
	  else
	 return null;
   }
   
   public synchronized void closeAll() {
	if (pool != null)
	   pool.closeAll();
   }
}
