/*
 * Reads the PERMISSION elements of a parsed license into a map keyed by their TYPE attribute, in
 * document order. Each entry becomes a Permission holding begin and end dates and a count. A later
 * PERMISSION with the same TYPE replaces the value but keeps the first one's position.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * 라이선스의 권한 정보
 * &lt;LICENSE TYPE=NORMAL&gt;
 *   &lt;PACKKEY&gt;CEK(hex)&lt;/PACKKEY&gt;
 *   &lt;PERMISSION TYPE="SUBSCRIPTION" BEGIN="yyyyMMddHHmmss" END="yyyyMMddHHmmss"/&gt;
 *   &lt;PERMISSION TYPE="COUNT" COUNT="-1"/&gt;
 * &lt;/LICENSE&gt;
 * </pre>
 */
public class LicenseInfo {

	private Map<String, Permission> permissions = new LinkedHashMap<String, Permission>();

	public LicenseInfo(Document document) throws XSyncException {
		NodeList list = document.getDocumentElement().getElementsByTagName("PERMISSION");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// A missing attribute comes back from getAttribute as an empty string, which yields a
			// null date or a count of 0.
			String count = e.getAttribute("COUNT");
			try {
				permissions.put(e.getAttribute("TYPE"), new Permission(toDate(e.getAttribute("BEGIN")),
						toDate(e.getAttribute("END")), count.length() == 0 ? 0 : Integer.parseInt(count)));
			} catch (Exception ex) {
				// A single bad date or count fails the whole constructor.
				throw new XSyncException(2147796481L, "invalid permission in license.", ex);
			}
		}
	}

	private static Date toDate(String value) throws ParseException {
		// A new formatter is made per call, since SimpleDateFormat keeps parse state and is not
		// thread-safe.
		return value.length() == 0 ? null : new SimpleDateFormat("yyyyMMddHHmmss").parse(value);
	}

	public Permission getPermission(String type) {
		return permissions.get(type);
	}

	public List<Permission> copyPermission() {
		// Returns a fresh list, so changing it leaves the map untouched.
		return new ArrayList<Permission>(permissions.values());
	}
}
