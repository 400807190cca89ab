package dorlato.rsa.tests;

import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signature;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaPkcs1Md5Test extends BaseTestCase {
	public RsaPkcs1Md5Test(){
		super("RSASignaturePKCS1MD5");
	}
	static public void main(String[] args) throws Exception{
		TestSuite tests = new TestSuite();
		tests.addTest(new RsaPkcs1Md5Test());
		tests.run();
	}
	@Override
	public void runTest() throws InvalidKeyException,SignatureException{
		this.testSignature2();
	}
	@Override
	public void printEnd() {
		super.printEnd();
	}
	@Override
	public void printBegin() {
		super.printBegin();
	}
	public static String LOG_PREFIX ="[Signature:MD5:RSA]";
	static byte[] PKCS8_PRIVATE_KEY_HEX = HexUtil.fromString("3082029f020100300d06092a864886f70d0101010500048202603082025c02010001239db680710e6867631c26f2a66979326fff44dc30a3894728a10dd7bf8fa94db48c721078b03649271cf353b4482b17d6f7607a6b7c7859ae18485a66661914fb85ac8ccf7f2dcb8c230bc66f891b0b110c8e0f92b49cdde261bf177d00aec8097ec10db29b7b77d93b86fa8d9de5352516cdca1a17cb05223d8b8d45bf73724ff44fa6df1955b2ce5a99c0cefd2e79bf9c3abdd687225fa443d54558c945ec4c18b7c0c03bb08b01d89aacd55f93b87ac42feaacfc2aa87c06293b791a11b32708a8fdac7cf0f6fa9f134b911b91642534e6ed3c096532e67954e1c9614d05cf1eee65f7d5f343d919b68ffeb8aabe56c9c23b0ee77814f206d9166ca318cd30d9d9f854441a61eb7c155c9388d416eb20cbc76502cc8c9f9b2da4cb1f4d83cdac833881dbf63d9303b24ae1e5b3df25298a6fb767ade6877ed58bac105a91eba7f70085168756955ec7cf698aa8f23d9a46dfdca55c738e811e2d1b2d247bb2021b1e2a621a5471d628b3cad10133ae018f6dd9af0bd4d11515dd6f9715e39a9fca13e86998600a249eebc87b0e3f42f31c1f15295cc8df938d6be92170f0f36991c860370c3aea216d222a77beccfcf9e6ddc6b6c06ed37e07232976e635fab0b02aa1adf853b73859eeab25cf34731152592d31bc7828a10b567360cfa1571cce133d002d64b7d7a5f769e8a66af3864cc1b2784727a7f95604de5488a9bbe14255ff70e22263e853c845b5e7d8af64c70d4d987e8159fb59faea8914b1c2207438088d4d1bd254f948bb62b5aced8c3addd172ee8e1201181b159ff9177bc18ae8a1cd86226cfe3918cd902af47065a964399c982f4cfb347511a8b3c9a3edd46e5020021d15785fc0678bcacffe83b54e86bf35069f9cce1743c828ed49");
	static byte[] PRIVATE_KEY_HEX = HexUtil.fromString("3082025c02010002818100b623d0a37886e67ff24b68bb2a0a8b528db02a4de48f35bed86cd8c6c51db215d1756929eb744e87b397089a52bcd817d598b920c1b890b50889cdbfd7c1ebda4df5317681d77f8b062368a77000c2d31b9479f36d50c6218bc6402a3e64dcee21dc8c909143938289c5fe9a459d9b7ac207fa260849e81e01c222c5d19f459dd618df283a691d3e91038baf1810729fe44f6c8ba1c152dbce519139dd0ca155048d5c7c2756b28fcbb2fc1d5febb24d4d952d676650b58e18c1910623f243f920f731195614651f32b58907570c37b1b693bb8ed0f4a72c26290bde5aab2d69f912b15d0815652663fb46791b5cfb00be832343c91254a473a82936f45d7216b8851479b996441651c5de66e1418417d985a6b4bd914e6ce206648854b6ae58c1b54ecd45afb36e31fa36f990c335f4bba5dd8eaf98d736c2addae060ebcd45179043f33caf2211d909afe528a93053de02d8d0468f4ffb7171524325bad1577c455d61a2117bd5e4d81ee752f1f8b2f5c4768c5a40be219a5d6886bc00d0827afdff04810b53074f03a75f8503ddf6a5415a0413f2136fdf8413491def9930a8c89a59ad305fc97531952e53b1ad6c05b2df8f84bb664bbace5a0bfc5400a06b559038693930f5800d247e55affb42c723004733104721ad2c0ee9d05fc84dd14a06edf536ecfb8999fd690a1738d407ae4279fa39c7ef691bcf1120da76d7653577d39c3a6167f7fbefa49eba6d99cbe3944cedc88e3a0386164e4f63a038170bc9e1a3980281c409203474c5a38f6d790bd561528115bcc06267795af71b24ae2a3c463410869043a056546b0b066caeab864c");
	static byte[] X509_PUBLIC_KEY_HEX = HexUtil.fromString("30819f300d06092a864886f70d010101050003818d0030818902818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e9144973930203010001");
	static byte[] PUBLIC_KEY_HEX = HexUtil.fromString("30818902818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e9144973930203010001");
	static String DATA_HEX = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E2E2028696E20617274206F66206C69666520233129";
	static String SIGNATURE_HEX = "A1AD2CBF212239EA03490A08029456CF079C92A3CF2F3B78C5DFEC6DDE6E4D2AE33F6649D5AD425A97E68BDF808AD0F601FD6DB1C5A5B68EC588C216F5B65CAF8D233EADF59859DFD81C9437F591F38F6EA520C86CFBC01D9F801931B0392EFE9EF91230AFBE9CACC93A9BE351E1D3ABD42522922FB0EE77013CF11E939A24F2";
	public void testEncodedSpecSignature() throws InvalidKeyException,NoSuchAlgorithmException,
			SignatureException,InvalidKeySpecException {
		final String LP = RsaPkcs1Md5Test.LOG_PREFIX;
		this.logLine(LP+"testSignatureWithEncodedSpec() start..");
		byte[] data = HexUtil.fromString(DATA_HEX);
		
		PKCS8EncodedKeySpec keySpec1 = new PKCS8EncodedKeySpec(PKCS8_PRIVATE_KEY_HEX);
		PrivateKey prvKey1 = KeyFactory.getInstance("RSA").generatePrivate(keySpec1);
		
		Signature sig = Signature.getInstance("MD5WithRSA");
		sig.initSign(prvKey1);
		sig.update(data);
		byte[] signature = sig.sign();
		this.assertNotNull(signature);
		assertEquals(SIGNATURE_HEX, HexUtil.toString(signature));
		
		X509EncodedKeySpec keySpec2 = new X509EncodedKeySpec(X509_PUBLIC_KEY_HEX);
		PublicKey pubKey2 = KeyFactory.getInstance("RSA").generatePublic(keySpec2);
		sig = Signature.getInstance("MD5WithRSA");
		sig.initVerify(pubKey2);
		sig.update(data);
		
		assertEquals(true,sig.verify(HexUtil.fromString(SIGNATURE_HEX)));
		
		this.logLine(LP+"testSigantureWithEncodedSpec() end..");
		this.logLine("=========================================");		
	}
	public void testSignature2() throws InvalidKeyException,SignatureException{
		final String LP = RsaPkcs1Md5Test.LOG_PREFIX;
		this.logLine(LP+"testSignature() start..");
		byte[] data = HexUtil.fromString(DATA_HEX);
		
		{
			RSAPrivateKeyDorlato prvKey = new RSAPrivateKeyDorlato(PRIVATE_KEY_HEX);
			Signature sig = Signature.getInstance("MD5WithRSA");
			sig.initSign(prvKey);
			sig.update(data);
			byte[] signature = sig.sign();
			this.assertNotNull(signature);
			assertEquals(SIGNATURE_HEX, HexUtil.toString(signature));
			
			RSAPublicKeyDorlato pubKey2 = new RSAPublicKeyDorlato(PUBLIC_KEY_HEX);
			sig = Signature.getInstance("MD5WithRSA");
			sig.initVerify(pubKey2);
			sig.update(data);
			assertEquals(true,sig.verify(HexUtil.fromString(SIGNATURE_HEX)));			
		}
		
		this.logLine(LP+"testSiganture() end..");
		this.logLine("==================================");
	}	
}
