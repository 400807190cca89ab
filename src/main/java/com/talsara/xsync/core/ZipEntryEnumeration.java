/*
 * Walks the entries in names-list order, looking each one up in the map and handing out a clone so
 * callers cannot alter the shared entries. totalEntry is fixed at construction.
 */
package com.talsara.xsync.core;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

class ZipEntryEnumeration implements Enumeration<ZipEntry> {
	private final HashMap<String, ZipEntry>	elements;
	private final ArrayList<String> names;
	int pos = 0;
	int totalEntry = 0;
	
	public ZipEntryEnumeration(HashMap<String, ZipEntry> m, ArrayList<String> names) {
		elements = m;
        this.names = names;
        totalEntry = names.size();
	}

	public boolean hasMoreElements() {
		return (pos < totalEntry);
	}

	public ZipEntry nextElement() {
		ZipEntry ze = elements.get(names.get(pos++));
		return (ZipEntry)ze.clone();
	}
}
