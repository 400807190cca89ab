/*
 * Gives XML-Encryption code two string templates with empty KeyName and CipherValue elements, plus
 * conversion between UTF-8 bytes and dom4j trees. _decode parses bytes into a Document and _encode
 * serializes any node back, so a template can be parsed, filled in and written out.
 */
package dorlato.crypto.engine;

import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * XML-Encryption templates and the XML text of dom4j trees, over the helpers of CryptoEngine.
 */
public class XMLSecurityTool extends CryptoEngine {

	public static final String ENCALG_SEED_CBC = "urn:oid:1.2.410.200004.1.4";

	/**
	 * The Algorithm attribute here is empty, unlike the EncryptedKey template below, whose method
	 * is fixed to RSA PKCS#1 v1.5.
	 */
	public static final String ENCRYPTED_DATA_TEMPLATE =
		"<EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\" Type=\"http://www.w3.org/2001/04/xmlenc#Element\">"
		+ "<EncryptionMethod Algorithm=\"\"/>"
		+ "<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><KeyName></KeyName></KeyInfo>"
		+ "<CipherData><CipherValue></CipherValue></CipherData>"
		+ "</EncryptedData>";

	public static final String ENCRYPTED_KEY_TEMPLATE =
		"<EncryptedKey xmlns=\"http://www.w3.org/2001/04/xmlenc#\">"
		+ "<EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"/>"
		+ "<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><KeyName></KeyName></KeyInfo>"
		+ "<CipherData><CipherValue></CipherValue></CipherData>"
		+ "</EncryptedKey>";

	/** the document of UTF-8 XML text */
	protected static Document _decode(byte[] xml) {
		try {
			return DocumentHelper.parseText(new String(xml, StandardCharsets.UTF_8));
		} catch (DocumentException e) {
			// Parse failures surface as an unchecked IllegalArgumentException keeping the
			// DocumentException as cause; bytes that are not valid UTF-8 are replaced with U+FFFD
			// by the String constructor rather than rejected.
			throw new IllegalArgumentException("invalid xml: " + e.getMessage(), e);
		}
	}

	/** the UTF-8 XML text of a document or element */
	protected static byte[] _encode(Node node) {
		return node.asXML().getBytes(StandardCharsets.UTF_8);
	}
}
