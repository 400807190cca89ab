package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.basic.AnyValue;
import dorlato.asn1.primitive.Any;

import java.util.List;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY }. The content
 * set is written as it is, [0] tag included; the content decoded is the value inside the [0] tag.
 */
public class ContentInfo extends Asn1Type {

	private ObjectId contentType = new ObjectId("contentType");
	private AnyValue content = new Any("content");

	public ContentInfo(String label) {
		super(label);
	}

	public ObjectId contentType() {
		return contentType;
	}

	public void setContentType(ObjectId contentType) {
		this.contentType = contentType;
	}

	public AnyValue content() {
		return content;
	}

	public void setContent(AnyValue content) {
		this.content = content;
	}

	public byte[] encode() {
		return tlv(0x30, contentType.encode(), content.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		contentType = new ObjectId("contentType");
		contentType.decode(e.get(0));
		content = new Any("content");
		content.decode(elements(e.get(1)).get(0));
	}
}
