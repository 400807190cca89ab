/*
 * Keeps a pool of SocketChannels connected to ChannelPool.address, so ChannelPool must set ip,
 * address and initConn before constructing it. Construction opens ChannelPool.initConn channels as
 * idle entries. acquireChannel lends one out and counts it in inUse, release returns it and wakes
 * threads blocked in waitForChannel, and closeAll closes every idle channel.
 */
package dorlato.socketpool;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class ChannelBuffer {
    private Vector channels;
    private int inUse;
    private int maxConnections;
	
    public ChannelBuffer(int maxConn) {
	channels = new Vector();
	this.maxConnections = maxConn;

	// pre-fill pool
	fillPool();
    }

    private void fillPool(){
	for(int i = 0; i < ChannelPool.initConn; i++) {
	    SocketChannel s = createChannel();
	    channels.addElement(s);
	}
	// Pre-filled channels are idle: they count toward inUse only when taken.
	inUse = 0;
    } /* fillPool() */
    
    /**
     * Returns null when ChannelPool.ip is unset or opening or connecting fails, closing a
     * half-opened channel first; callers treat null as no channel.
     */
    private SocketChannel createChannel() {
	SocketChannel s = null;
	try {
	    if (ChannelPool.ip != null) {
		s = SocketChannel.open();
		s.connect(ChannelPool.address);
	    }
	} catch (Exception e) {
	    try {
		if (s != null) s.close();
	    } catch (IOException ce) {
	    }
	    s = null;
	}
	return s;
    }
    
    /**
     * Each pass retries acquireChannel, then waits up to the full timeout for a release; once
     * total elapsed time reaches the timeout it returns null, so with 500 ms and no release it
     * gives up after about 500 ms.
     */
    public synchronized SocketChannel waitForChannel(long timeout) {
	Date d = new Date();
	long start = d.getTime();
	SocketChannel channel;
	
	while ( ((channel = acquireChannel()) == null) ) {
	    try {
		wait(timeout);
	    } catch (InterruptedException e) {
	    }
	    if ( ( new Date().getTime() - start ) >= timeout) {
		// Wait has timed out; we have done the best we could ...
		break; // return to calling method 
	    }
	}
	return channel;
    }

    public synchronized void closeAll() {
	Enumeration ss = channels.elements();
	while( ss.hasMoreElements() ) {
	    try {
		SocketChannel c = (SocketChannel)ss.nextElement();
		if (c != null) c.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	channels.removeAllElements();
    }


    public synchronized void release(SocketChannel s) {
	channels.addElement(s);
	inUse--;
	notifyAll(); // Inform threads waiting on this.
    }

    /**
     * Takes the most recently added idle channel, dropping null entries left by failed pre-fills;
     * with none idle it opens a new one only while inUse is below maxConnections, 0 meaning no
     * cap.
     */
    public synchronized SocketChannel acquireChannel() {
	SocketChannel channel = null;
	int channelCount =  channels.size();
	if( channelCount > 0) {
	    channel = (SocketChannel) channels.remove(channelCount-1);
	    if (channel == null) {
		// try next; the recursive call does its own counting
		return acquireChannel();
	    }
	} else {
	    if (maxConnections == 0 || inUse < maxConnections) {
		    channel = createChannel();
	    } 
	}
	if (channel != null) { inUse++; }
	return channel;
    } /* acquireChannel() */

    public int getInUseCount() {
	return inUse;
    }


} /* ChannelBuffer */
