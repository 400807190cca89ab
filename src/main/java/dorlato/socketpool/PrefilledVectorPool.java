package dorlato.socketpool;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Idle sockets sit in the vector; acquireSocket takes the last one, so the most recently released
 * socket is reused first. A maxConnections of 0 means no limit.
 */
class PrefilledVectorPool {
    private Vector sockets;
    private int inUse;
    private int maxConnections;
	
    public PrefilledVectorPool(int maxConn) {
	sockets = new Vector();
	this.maxConnections = maxConn;

	// pre-fill pool
	fillPool();
    }

    private void fillPool(){
	for(int i = 0; i < VectorSocketPool.initConn; i++) {
	    Socket s = createSocket();
	    // A failed connect stores null; acquireSocket discards such entries.
	    sockets.addElement(s);
	}
	// Pre-filled sockets are idle and count toward inUse only when taken: with initconn 3 and
	// maxconn 6, taking all three leaves room for three new sockets.
	inUse = 0;
    } /* fillPool() */
    
    private Socket createSocket() {
	Socket s = null;
	try {
	    if (VectorSocketPool.ip == null)
		s = new Socket("192.168.77.77", 777);	// default
	    else
		s = new Socket(VectorSocketPool.ip, VectorSocketPool.port);
	    // Nagle's algorithm is turned off so small writes go out immediately.
	    s.setTcpNoDelay(true);
	    s.setReuseAddress(true);
	    
	    if (VectorSocketPool.debug) System.out.println(" make new socket");
	} catch (Exception e) {
	    s = null;
	}
	return s;
    }
    
    public synchronized Socket waitForSocket(long timeout) {
	Date d = new Date();
	long start = d.getTime();
	Socket poolSocket;
	
	while ( ((poolSocket = acquireSocket()) == null) ) {
	    try {
		wait(timeout);
	    } catch (InterruptedException e) {
	    }
	    if ( ( new Date().getTime() - start ) >= timeout) {
		// Wait has timed out; we have done the best we could ...
		break; // return to calling method 
	    }
	}
	return poolSocket;
    }

    public synchronized void closeAll() {
	Enumeration ss = sockets.elements();
	if (VectorSocketPool.debug) System.out.println(" Try to close all opened sockets");
	int i = 0;
	while( ss.hasMoreElements() ) {
	    try {
		Socket s = (Socket)ss.nextElement();
		if (s != null) s.close();
		if (VectorSocketPool.debug) System.out.println("  socket" + i + " is closed...");
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	sockets.removeAllElements();
    }


    public synchronized void release(Socket s) {
	sockets.addElement(s);
	inUse--;
	notifyAll(); // Inform threads waiting on this.
    }

    public synchronized Socket acquireSocket() {
	Socket s = null;
	if( sockets.size() > 0) {
	    s = (Socket) sockets.remove(sockets.size()-1);
	    if (s == null) {
		// try next; the recursive call does its own counting
		return acquireSocket();
	    }
	} else {
	    if (maxConnections == 0 || inUse < maxConnections) {
		    s = createSocket();
	    } 
	}
	if (s != null) { inUse++; }
	return s;
    } /* acquireSocket() */

    public int getInUseCount() {
	return inUse;
    }


} /* PrefilledVectorPool */
