/*
 * Lends out sockets connected to SocketPool.ip, opening each new one on the next port. Released
 * sockets are kept in a vector and handed back first-in first-out. The number lent at once is
 * capped by maxConnections, 0 meaning no cap. waitForSocket blocks until release wakes it or the
 * timeout passes.
 */
package dorlato.socketpool;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class VectorPool {
    private Vector sockets;
    private int inUse;
    private int maxConnections;
	
    public VectorPool(int maxConn) {
	sockets = new Vector();
	this.maxConnections = maxConn;
    }

    private Socket createSocket() {
	Socket s = null;
	try {
	    // Each connection attempt advances SocketPool.port, even a failed one, because the
	    // increment happens before connecting: with port 5000 the first socket uses 5000 and the
	    // next 5001. Both buffer sizes come from SocketPool.bufferSize.
	    if (SocketPool.ip == null)
		s = new Socket("192.168.77.77", 777);	// default
	    else
		s = new Socket(SocketPool.ip, SocketPool.port++);	// next socket uses the next port
	    
	    s.setReceiveBufferSize(SocketPool.bufferSize);
	    s.setSendBufferSize(SocketPool.bufferSize);
	    if (SocketPool.debug) System.out.println(" make new socket");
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
	if (SocketPool.debug) System.out.println(" Try to close all opened sockets");
	int i = 0;
	while( ss.hasMoreElements() ) {
	    try {
		((Socket)ss.nextElement()).close();
		if (SocketPool.debug) System.out.println("  socket" + i + " is closed...");
		i++; 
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

    /**
     * Closed sockets found at the front are dropped and the next one tried; a new socket is opened
     * only when none are idle and inUse is under the cap.
     */
    public synchronized Socket acquireSocket() {
	Socket s = null;
	if (SocketPool.debug) System.out.println(" freeSockets: " + sockets.size());
	if( sockets.size() > 0) {
	    s = (Socket) sockets.elementAt(0);
	    sockets.removeElementAt(0);
	    if (s.isClosed()) {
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



} /* VectorPool */
