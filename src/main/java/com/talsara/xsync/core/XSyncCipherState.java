/*
 * Derives a 256-byte permutation table from a key by swapping entries at positions driven by the
 * key bytes, then keeps a copy of the finished table. The cipher stream changes the live table
 * while processing a block and calls reset afterwards to restore the copy and zero both indices.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

public class XSyncCipherState {

	private static final int TABLESIZE = 256;
	
	private byte[] state       = new byte[TABLESIZE];
	private byte[] backupState = new byte[TABLESIZE];
	private int    stateIdx      = 0;
	private int    moveStateIdx  = 0;
	
	
	protected XSyncCipherState(byte[] cipherKey) 
		throws XSyncException {
		
		// A null key is rejected before any table work starts.
		if(cipherKey == null) {
			throw new XSyncException(2147500037L, "cipher key is null.");
		}
		
		init(cipherKey);

	}
	
	private void init(byte[] cipherKey) throws XSyncException {
		try {
			
			stateIdx = 0;
			moveStateIdx = 0;
			for(int i = 0; i < TABLESIZE; i++) {
				state[i] = (byte) i;			
			}
			
			for(int i = 0, j = 0, k = 0; i < TABLESIZE; i++) {
				byte tmp = state[i];
				j = (j + tmp + cipherKey[k]) & 0xff;
		
				state[i] = state[j];
				state[j] = tmp;
				k++;
				k &= cipherKey.length-1;
			}
			
			// This post-shuffle snapshot is the only source that reset restores from.
			System.arraycopy(state, 0, backupState, 0, backupState.length);
			
		} catch(Exception e){
			throw new XSyncException(2147795969L , "state table setup error!", e);
		}
	}
	
	protected int getMoveStateIndex() {
		return moveStateIdx;
	}

	/**
	 * Returns the live array rather than a copy, so the cipher's changes stay in this object until
	 * reset.
	 */
	protected byte[] getState() {
		return state;
	}

	protected int getStateIndex() {
		return stateIdx;
	}

	protected void reset(){
		stateIdx = 0;
		moveStateIdx = 0;
		System.arraycopy(backupState, 0, state, 0, backupState.length);
	}

	protected void setMoveStateIndex(int moveStateIdx) {
		this.moveStateIdx = moveStateIdx;
	}

	protected void setState(byte[] state) {
		this.state = state;
	}

	protected void setStateIndex(int stateIdx) {
		this.stateIdx = stateIdx;
	}
}
