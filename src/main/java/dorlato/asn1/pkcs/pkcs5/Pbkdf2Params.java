/*
 * Encodes and decodes PBKDF2 parameters. Salt and iteration count are read by position. The
 * remaining elements are sorted by tag: an INTEGER (0x02) is taken as keyLength and anything else
 * as prf. encode writes each optional part only when it has a value.
 */
package dorlato.asn1.pkcs.pkcs5;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.Asn1Integer;
import dorlato.asn1.primitive.OctetString;
import dorlato.asn1.x509.AlgorithmId;

import java.util.List;

/**
 * PBKDF2-params ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER, keyLength INTEGER OPTIONAL,
 * prf AlgorithmIdentifier DEFAULT hmacWithSHA1 }. An absent keyLength has a null value, an absent prf
 * a null algorithm.
 */
public class Pbkdf2Params extends Asn1Type {

	private OctetString salt = new OctetString("salt");
	private Asn1Integer iterationCount = new Asn1Integer("iterationCount");
	private Asn1Integer keyLength = new Asn1Integer("keyLength");
	private AlgorithmId prf = new AlgorithmId("prf");

	public Pbkdf2Params(String label) {
		super(label);
	}

	public OctetString getSalt() {
		return salt;
	}

	public void setSalt(OctetString salt) {
		this.salt = salt;
	}

	public Asn1Integer getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(Asn1Integer iterationCount) {
		this.iterationCount = iterationCount;
	}

	public Asn1Integer getKeyLength() {
		return keyLength;
	}

	public AlgorithmId getPrf() {
		return prf;
	}

	public byte[] encode() {
		return tlv(0x30, salt.encode(), iterationCount.encode(), optional(keyLength),
				prf.getAlgorithm().getValue() == null ? null : prf.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		salt = new OctetString("salt");
		salt.decode(e.get(0));
		iterationCount = new Asn1Integer("iterationCount");
		iterationCount.decode(e.get(1));
		// Both optional fields are reset before the loop, so an absent one cannot keep a value
		// from an earlier decode.
		keyLength = new Asn1Integer("keyLength");
		prf = new AlgorithmId("prf");
		// For example, [salt, 2048, SEQUENCE{oid}] has no INTEGER after index 1, so keyLength
		// stays valueless and prf takes the sequence; a second INTEGER would overwrite the first.
		for (byte[] part : e.subList(2, e.size())) {
			if (tag(part) == 0x02) {
				keyLength.decode(part);
			} else {
				prf.decode(part);
			}
		}
	}
}
