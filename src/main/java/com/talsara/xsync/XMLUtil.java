/*
 * Parses XML byte arrays into DOM documents. Any parser failure is wrapped in an XSyncException
 * with code 0x80004005 and a message naming what was parsed. It also reads the text of named
 * elements from a DOM tree.
 */
package com.talsara.xsync;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	public static Document generateMetaDataDoc(byte[] xml) throws XSyncException {
		return parse(xml, "meta data");
	}

	public static Document generateLicenseDoc(byte[] xml) throws XSyncException {
		return parse(xml, "license");
	}

	private static Document parse(byte[] xml, String what) throws XSyncException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new XSyncException(0x80004005L, what + " xml parsing error.", e);
		}
	}

	/**
	 * 하위 노드 중 처음 나오는 tag 의 값, 없으면 null
	 */
	public static String getElementValue(Element element, String tag) {
		// getElementsByTagName searches all descendants in document order, so a match nested deep
		// under an earlier sibling wins over a later direct child.
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	/**
	 * 바로 아래 자식 노드 tag 의 값, 없으면 null
	 */
	public static String getChildElementValue(Element element, String tag) {
		// Only direct children are checked; text and comment nodes fail the node-type test.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}
