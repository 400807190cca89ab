package dorlato.socketpool;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.LinkedList;

/**
 * Idle sockets queue in the list: release appends at the tail and acquireSocket takes from the
 * head. A maxConnections of 0 means no limit.
 */
class PrefilledListPool {
    private LinkedList sockets;
    private int inUse;
    private int maxConnections;
	
    public PrefilledListPool(int maxConn) {
	sockets = new LinkedList();
	this.maxConnections = maxConn;

	// pre-fill pool
	fillPool();
    }

    private void fillPool(){
	for(int i = 0; i < ListSocketPool.initConn; i++) {
	    Socket s = createSocket();
	    // A failed connect stores null here; acquireSocket discards such entries.
	    sockets.addLast(s);
	}
	// Pre-filled sockets are idle: with initconn 4 and maxconn 10, taking those four raises inUse
	// to 4, leaving room for 6 new sockets.
	inUse = 0;
    } /* fillPool() */
    
    private Socket createSocket() {
	Socket s = null;
	try {
	    if (ListSocketPool.ip == null)
		s = new Socket("192.168.77.77", 777);	// default
	    else
		s = new Socket(ListSocketPool.ip, ListSocketPool.port);
	    
	    if (ListSocketPool.debug) System.out.println(" make new socket");
	} catch (Exception e) {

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

    /**
     * Only idle sockets in the list are closed; ones still handed out are left open.
     */
    public synchronized void closeAll() {
	Socket[] ss = (Socket[]) sockets.toArray(new Socket[0]);
	if (ListSocketPool.debug) System.out.println(" Try to close all opened sockets");
	int len=ss.length;
	for (int i=0; i<len; i++) {
	    try {
		if (ss[i] != null) ss[i].close();
		if (ListSocketPool.debug) System.out.println("  socket" + i + " is closed...");
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	sockets.clear();
    }


    public synchronized void release(Socket s) {
	sockets.addLast(s);
	inUse--;
	notifyAll(); // Inform threads waiting on this.
    }

    public synchronized Socket acquireSocket() {
	Socket s = null;
	if( sockets.size() > 0) {
	    s = (Socket) sockets.removeFirst();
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


} /* PrefilledListPool */
