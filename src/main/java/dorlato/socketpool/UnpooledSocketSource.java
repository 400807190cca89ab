/*
 * Hands out a newly connected socket to UnpooledSocketPool.ip and port on every request, with no
 * reuse and no limit check. Sockets passed to release are kept only so closeAll can close them
 * later. waitForSocket retries creation until one connects or the timeout passes.
 */
package dorlato.socketpool;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class UnpooledSocketSource {
    private Vector sockets;
    private int inUse;
    private int maxConnections;
	
    public UnpooledSocketSource(int maxConn) {
	sockets = new Vector();
	this.maxConnections = maxConn;
    }

    /**
     * Prints the failure and returns null when the connection cannot be made; with no ip
     * configured it connects to a fixed default host and port.
     */
    private Socket createSocket() {
	Socket s = null;
	try {
	    if (UnpooledSocketPool.ip == null)
		s = new Socket("192.168.77.77", 777);	// default
	    else
		s = new Socket(UnpooledSocketPool.ip, UnpooledSocketPool.port);
	    
	    if (UnpooledSocketPool.debug) System.out.println(" make new socket");
	} catch (Exception e) {
	    e.printStackTrace();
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
	if (UnpooledSocketPool.debug) System.out.println(" Try to close all opened sockets");
	int i = 0;
	while( ss.hasMoreElements() ) {
	    try {
		((Socket)ss.nextElement()).close();
		if (UnpooledSocketPool.debug) System.out.println("  socket" + i + " is closed...");
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	sockets.removeAllElements();
    }


    /**
     * Wakes threads in waitForSocket, but their retries create a new socket rather than take this
     * one.
     */
    public synchronized void release(Socket s) {
	sockets.addElement(s);
	inUse--;
	notifyAll(); // Inform threads waiting on this.
    }

    // every request gets a fresh socket
    public synchronized Socket acquireSocket() {
	return createSocket();
    } /* acquireSocket() */



} /* UnpooledSocketSource */
