package dorlato.socketpool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;

//parameters:
// nbca.ip	: the ip address to connect the sockets we make to
// nbca.port	: the port to connect to
// nbca.maxconn	: the maxmum number of connections
// nbca.initconn : initial number of connections (pre-filled)

public class ListSocketPool {
   private static ListSocketPool instance;
   static int initConn, port; // initial connections and the port to connect to

   static final boolean debug=false;

   static String ip; // the ip address to connect to

   private PrefilledListPool pool;

   private ListSocketPool() {
	 loadConfig();
   }

   private void applySettings(Properties props) {

	ip = props.getProperty("nbca.ip");
	// A missing or non-numeric key throws NumberFormatException out of getInstance.
	port = Integer.parseInt(props.getProperty("nbca.port"));

	initConn = Integer.parseInt(props.getProperty("nbca.initconn"));

	int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

	// Built last because the pool constructor reads initConn, ip and port to pre-fill its sockets.
	pool = new PrefilledListPool(maxConn);
   }

   public static synchronized ListSocketPool getInstance() {
	  if (instance == null)
	 instance = new ListSocketPool();
	  return instance;
   }

   private void loadConfig() {
	  Properties props = new Properties();
	  try {
	 InputStream in = new FileInputStream("/etc/BTW/NBCA.Properties");
	 props.load(in);
	 in.close();
	  } catch (FileNotFoundException fnfe) {
	 // Only a missing first file reaches this second path; other read errors, or failure here,
	 // leave pool null so the getters return null.
	 try{
	   InputStream in = new FileInputStream("c:/NBCA.Properties");
	   props.load(in);
		  in.close();
		} catch (Exception ex) {
	   return ;
	  }
	  } catch (Exception e) {
	 return;	// do not bother if can not read
	  }
	  applySettings(props);
   }
   
   /**
    * Returns 0 when no pool was configured.
    */
   public int getInUseCount() {
	if (pool != null)
	   return pool.getInUseCount();
	else
	   return 0;
   }

   public Socket getSocketWithTimeout(int timeout) {
	if (pool != null)
	   return pool.waitForSocket(timeout);
	else
	   return null;
   }

   public void release(Socket s) {
	if (pool != null)
	   pool.release(s);
   }

   public synchronized void closeAll() {
	if (pool != null)
	   pool.closeAll();
   }

   public Socket getSocket() {
	  if (pool != null)
	 return pool.acquireSocket();
	  else
	 return null;
   }
}
