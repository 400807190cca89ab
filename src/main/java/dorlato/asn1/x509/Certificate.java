/*
 * Reads a DER certificate just far enough to reach its serial number, issuer, subject and public
 * key, while keeping the exact input bytes. Certificate.decode stores the whole TLV and hands the
 * first element to TbsCertificate, which stores its own TLV and picks fields by position. Both of
 * those encode methods return the stored bytes unchanged, so the signed part is never re-encoded.
 * SubjectPublicKeyInfo, by contrast, re-encodes from its algorithm and key parts.
 */
package dorlato.asn1.x509;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.basic.AnyValue;
import dorlato.asn1.primitive.Any;
import dorlato.asn1.primitive.Asn1Integer;
import dorlato.asn1.primitive.BitString;

import java.util.List;

/**
 * X.509 Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signature }, read for its
 * serial number, issuer, subject and public key; it encodes as the bytes it was decoded from.
 */
public class Certificate extends Asn1Type {

	private TbsCertificate tbsCertificate = new TbsCertificate("tbsCertificate");

	public Certificate(String label) {
		super(label);
	}

	public TbsCertificate tbsCertificate() {
		return tbsCertificate;
	}

	public TbsCertificate getTbsCertificate() {
		return tbsCertificate;
	}

	/**
	 * Returns the bytes stored by decode, so decode must run before this yields a certificate.
	 */
	public byte[] encode() {
		return (byte[]) value;
	}

	public void decode(byte[] tlv) {
		value = tlv;
		tbsCertificate = new TbsCertificate("tbsCertificate");
		// The first element of the outer SEQUENCE is the TBSCertificate; the signature algorithm
		// and signature elements are not read.
		tbsCertificate.decode(elements(tlv).get(0));
	}

	/**
	 * TBSCertificate ::= SEQUENCE { version [0] EXPLICIT OPTIONAL, serialNumber, signature, issuer,
	 * validity, subject, subjectPublicKeyInfo, ... }; issuer and subject are held as raw TLVs.
	 */
	public static class TbsCertificate extends Asn1Type {

		private Asn1Integer serialNumber = new Asn1Integer("serialNumber");
		private AnyValue issuer = new Any("issuer");
		private AnyValue subject = new Any("subject");
		private SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo("subjectPublicKeyInfo");

		public TbsCertificate(String label) {
			super(label);
		}

		public Asn1Integer serialNumber() {
			return serialNumber;
		}

		public AnyValue issuer() {
			return issuer;
		}

		public AnyValue subject() {
			return subject;
		}

		public SubjectPublicKeyInfo subjectPublicKeyInfo() {
			return subjectPublicKeyInfo;
		}

		public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
			return subjectPublicKeyInfo;
		}

		public byte[] encode() {
			return (byte[]) value;
		}

		public void decode(byte[] tlv) {
			value = tlv;
			List<byte[]> e = elements(tlv);
			// The version field is optional and tagged [0], seen as 0xA0; when present every later
			// field shifts by one. For a v3 certificate e[0] is the version, so the serial is
			// e[1], issuer e[3], subject e[5] and the key info e[6].
			int i = tag(e.get(0)) == 0xA0 ? 1 : 0;
			serialNumber = new Asn1Integer("serialNumber");
			serialNumber.decode(e.get(i));
			issuer = new Any("issuer");
			// Offset 1 past the serial holds the signature algorithm and offset 3 the validity;
			// both are skipped.
			issuer.decode(e.get(i + 2));
			subject = new Any("subject");
			subject.decode(e.get(i + 4));
			subjectPublicKeyInfo = new SubjectPublicKeyInfo("subjectPublicKeyInfo");
			subjectPublicKeyInfo.decode(e.get(i + 5));
		}
	}

	/**
	 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
	 */
	public static class SubjectPublicKeyInfo extends Asn1Type {

		private AlgorithmId algorithm = new AlgorithmId("algorithm");
		private BitString subjectPublicKey = new BitString("subjectPublicKey");

		public SubjectPublicKeyInfo(String label) {
			super(label);
		}

		public BitString subjectPublicKey() {
			return subjectPublicKey;
		}

		public BitString getSubjectPublicKey() {
			return subjectPublicKey;
		}

		public byte[] encode() {
			// Unlike the enclosing types, this rebuilds the SEQUENCE from its two decoded parts
			// instead of returning stored bytes.
			return tlv(0x30, algorithm.encode(), subjectPublicKey.encode());
		}

		public void decode(byte[] tlv) {
			List<byte[]> e = elements(tlv);
			algorithm = new AlgorithmId("algorithm");
			algorithm.decode(e.get(0));
			subjectPublicKey = new BitString("subjectPublicKey");
			subjectPublicKey.decode(e.get(1));
		}
	}
}
