/*
 * Checks a jar against a signed list of per-entry SHA-1 digests. The jar comes from a file
 * (FILE_RSC_TYPE) or from a stream that a static no-arg method returns by reflection
 * (RESOURCE_RSC_TYPE). verify reads the jar twice: first through readEntries to capture the three
 * META-INF entries, then through loadEntries to hash every other entry. Once the digest list
 * matches the jar exactly, the embedded certificate must equal the file named by a system property
 * byte for byte, and its public key must verify the signature over the list. verifyDefault chooses
 * the jar source, and main is the command-line entry point.
 */
package dorlato.verify;

import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.Base64;
import dorlato.xcrypto.CryptoContext;
import dorlato.xcrypto.MessageDigest2;
import dorlato.xcrypto.Signature;
import dorlato.xutil.ZipUtil;
import dorlato.xutil.ZipUtil.ZipEntryContent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CodeVerifier implements Testable{
	/**
	 * Resource kinds passed with rsc. FILE_RSC_TYPE expects a File, and RESOURCE_RSC_TYPE expects
	 * a two-element String array of class name and method name.
	 */
	public static final int FILE_RSC_TYPE = 1;
	public static final int RESOURCE_RSC_TYPE = 2;
	/**
	 * Static, takes no arguments and returns an InputStream, which is the shape loadResource can
	 * call by reflection. It opens a fixed local path and throws FileNotFoundException if that
	 * file is absent.
	 */
	public static InputStream openDevJar() throws FileNotFoundException{
		System.out.println(" - [*] getResourceInMyEnv() invoked..");
		File devJar = new File("e:/work/eclipse_ws/BTW-Crypto/release/jar/dorlato4jce-kcmv.jar");
		System.out.println(" - [*] getResourceInMyEnv() exists ? : "+devJar.exists());
		return new FileInputStream(devJar);
	}
	// calls the named static no-arg method, which supplies the jar as a stream
	private InputStream loadResource(String rscClassName,
			String rscMethodName){
		// Any failure here, including a result that is not an InputStream, is rethrown as a
		// RuntimeException that carries only the original exception's text. A method that returns
		// null yields null, and both callers reject that.
		try{
			Class rscClass = Class.forName(rscClassName);
			// A null parameter-type array selects the no-parameter overload, and invoking with a
			// null target requires the method to be static.
			Method rscMethod = rscClass.getMethod(rscMethodName, null);
			Object res = rscMethod.invoke(null, null);
			return (InputStream)res;
		}catch(Exception e){
			throw new RuntimeException(e+"");
		}
	}
	/**
	 * Returns every jar entry as a ZipEntryContent for the digest pass in verify.
	 */
	private List loadEntries(int rscType,
			Object rsc) throws IOException{
		if(rscType==FILE_RSC_TYPE){
			File jarFile = (File)rsc;
			// The message names the expected jar file name, not the path that was checked.
			if(!jarFile.exists()){
				throw new FileNotFoundException(
					"crypto-module is not found : "+CodeVerifier.MY_JAR_FILENAME);
			}
			return ZipUtil.decompressFileAsList(jarFile);
		}else if(rscType==RESOURCE_RSC_TYPE){
			String[] names = (String[])rsc;
			String className = names[0];
			String methodName = names[1];
			InputStream in = null;
			// This is the second reflective call in a verify run, and readEntries has already
			// closed the first stream, so the method must return a fresh stream on each call.
			try{
				in = this.loadResource(className,
					methodName);
				if(in==null) throw new 
					IllegalArgumentException(
						"crypto-module-resource is invalid : "
						+className+" - "+methodName+"()");
				return ZipUtil.decompressAsList(in);
			}finally{
				// The stream is closed even if decompression throws, and errors from close itself
				// are ignored.
				if(in!=null)try{in.close();}catch(Exception e){};
			}
		}
		// Reached only for a type that matches neither constant.
		throw new IllegalArgumentException("invalid rsc-type : "+rscType);
	}
	/**
	 * verify seeds envMap with the three META-INF entry names as keys and reads byte arrays back
	 * under those keys after this call. Source handling here matches loadEntries.
	 */
	private void readEntries(int rscType,
			Object rsc,Map envMap) throws IOException{
		if(rscType==FILE_RSC_TYPE){
			File jarFile = (File)rsc;
			if(!jarFile.exists()){
				throw new FileNotFoundException(
					"crypto-module is not found : "+CodeVerifier.MY_JAR_FILENAME);
			}
			ZipUtil.decompressFileWithEnv(jarFile,envMap);
		}else if(rscType==RESOURCE_RSC_TYPE){
			String[] names = (String[])rsc;
			String className = names[0];
			String methodName = names[1];
			InputStream in = null;
			try{
				in = this.loadResource(className,
					methodName);
				if(in==null) throw new 
					IllegalArgumentException(
						"crypto-module-resource is invalid : "
						+className+" - "+methodName+"()");
				ZipUtil.decompressWithEnv(in,envMap);
			}finally{
				if(in!=null)try{in.close();}catch(Exception e){};
			}
		}else throw new 
			IllegalArgumentException("invalid rsc-type : "+rscType);
	}
	/**
	 * With no argument, prints usage and exits with status 0. The argument EXT, in any letter
	 * case, searches the default locations; any other argument is taken as a jar path.
	 */
	public static void main(String[] args) throws IOException,
			InvalidKeyException,SignatureException {
		if(args.length==0){
			System.out.println(
				"* usage: java dorlato.test.cs.CodeVerifier EXT|JAR_FILE");
			System.out.println(
				"     eg. java dorlato.test.cs.CodeVerifier EXT");
			System.out.println(
				"     eg. java dorlato.test.cs.CodeVerifier release/jar/dorlato4jce-kcmv.jar");
			System.exit(0);
		}
		boolean result = false;
		// Approved mode is switched on in the shared CryptoContext before any digest or signature
		// object is created.
		CryptoContext.getInstance().setApprovedMode(true);
		if(args[0].equalsIgnoreCase("ext")){
			CodeVerifier verifier = new CodeVerifier();
			result = verifier.verifyDefault();
		}else{
			File jarFile = new File(args[0]);
			CodeVerifier verifier = new CodeVerifier();
			result = verifier.verify(FILE_RSC_TYPE,jarFile);
		}
		System.out.println(" -> verification result : "+result);
	}	
	private static final String MY_JAR_FILENAME = 
		"dorlato4jce-kcmv.jar";
	/**
	 * Entry that holds the digest list; its raw bytes are exactly what the signature covers.
	 */
	private static final String KJAR_TO_BE_SIGNED = 
		"META-INF/BTW-CRYPTO.TBS";
	/**
	 * Entry that holds the signature over KJAR_TO_BE_SIGNED.
	 */
	private static final String 
		KJAR_SIGNATURE = 
			"META-INF/BTW-CRYPTO.SIG";
	/**
	 * Entry that holds the signer certificate; it is compared byte for byte with the configured
	 * file and then decoded by X509Cert.
	 */
	private static final String 
		KJAR_SIGN_CERT = 
			"META-INF/BTW-CRYPTO.CERT";
	/**
	 * Tries three sources in order and uses the first that applies: a directory from
	 * btwcrypto.jar.path that contains the jar, a Class.method reference in
	 * btwcrypto.jar.resource-by-reflection, then each directory of JAR_SEARCH_PATH. If the path
	 * property is set but its directory lacks the jar, the search falls through to the next
	 * source. When nothing is found, it throws FileNotFoundException.
	 */
	public boolean verifyDefault() throws IOException,
			InvalidKeyException,SignatureException {
		String jarFile = System.getProperty("btwcrypto.jar.path");
		if(jarFile!=null){
			File f = new File(jarFile,
				MY_JAR_FILENAME);
			if(f.exists()){
				return this.verify(FILE_RSC_TYPE,f);
			}
		}
		String jarRsc = System.getProperty(
			"btwcrypto.jar.resource-by-reflection");
		if(jarRsc!=null){
			// The last dot separates class from method, so "pkg.Holder.open" gives class
			// "pkg.Holder" and method "open". No dot (-1) or a leading dot (0) is rejected.
			int idx = jarRsc.lastIndexOf(".");
			if(idx<=0) throw new 
				IllegalArgumentException("illegal resource for reflection: "+jarRsc);
			String className = jarRsc.substring(0,idx);
			String methodName = jarRsc.substring(idx+1);
			return this.verify(RESOURCE_RSC_TYPE,
				new String[]{className,methodName});
		}
		// Entries are split on the platform path separator, so the search path is written like a
		// classpath list of directories.
		StringTokenizer st = new StringTokenizer(JAR_SEARCH_PATH,
			File.pathSeparator);
		while (st.hasMoreTokens()) {
			String path = st.nextToken();
			File f = new File(path,MY_JAR_FILENAME);
			if (f.exists()) {
				return this.verify(FILE_RSC_TYPE, f);
			}
		}
		throw new FileNotFoundException("crypto-module is not found : "+MY_JAR_FILENAME);
	}
	public boolean verify(int rscType,
			Object rsc) throws IOException,
			InvalidKeyException,SignatureException {
		// Keys are seeded with null. A key still null after readEntries means the jar lacks that
		// entry, and the checks below throw.
		Map envMap = new HashMap();
		envMap.put(CodeVerifier.KJAR_TO_BE_SIGNED,null);
		envMap.put(CodeVerifier.KJAR_SIGNATURE,null);
		envMap.put(CodeVerifier.KJAR_SIGN_CERT,null);
		this.readEntries(rscType,rsc,envMap);
		byte[] bytesToBeSigned = (byte[])envMap.get(
			CodeVerifier.KJAR_TO_BE_SIGNED);
		byte[] bytesToSignature = (byte[])envMap.get(
			CodeVerifier.KJAR_SIGNATURE);
		byte[] bytesOfCertificate = (byte[])envMap.get(
			CodeVerifier.KJAR_SIGN_CERT);
		if(bytesToBeSigned==null) throw new 
			IllegalArgumentException("jar-entry required: "+CodeVerifier.KJAR_TO_BE_SIGNED);
		if(bytesToSignature==null) throw new 
			IllegalArgumentException("jar-entry required: "+CodeVerifier.KJAR_SIGNATURE);
		if(bytesOfCertificate==null) throw new 
			IllegalArgumentException("jar-entry required: "+CodeVerifier.KJAR_SIGN_CERT);
		//1. TBS 파일에서 파일별 해쉬 목록 읽기
		BufferedReader in = 
			new BufferedReader(
				new InputStreamReader(
					new ByteArrayInputStream(
						bytesToBeSigned)));
		String line = null;
		String fileName = null;
		Map hashOnFiles = new Hashtable();
		// Each "Name: " line must be followed directly by a line containing a colon, and the
		// trimmed text after that first colon is the digest. For example, "Name: a/B.class"
		// followed by "SHA1-Digest: xyz=" maps "a/B.class" to "xyz=". Other lines are ignored, a
		// repeated name keeps its last digest, and the reader uses the platform default charset.
		while(true){
			line = in.readLine();
			if(line==null) break;
			if(line.startsWith("Name: ")){
				fileName = line.substring(line.indexOf(":")+1).trim();
				line = in.readLine();
				if(line==null||line.indexOf(":")<0) throw new 
					IllegalArgumentException("illegal format: "
						+CodeVerifier.KJAR_TO_BE_SIGNED);
				hashOnFiles.put(fileName,line.substring(
					line.indexOf(":")+1).trim());
			}
		}
		in.close();
		// Without this check, a jar holding only META-INF entries would pass the digest pass with
		// nothing compared.
		if(hashOnFiles.isEmpty()) throw new 
			IllegalArgumentException("illegal format: "+CodeVerifier.KJAR_TO_BE_SIGNED);
		//2. 파일 해쉬 체크
		List entries = this.loadEntries(rscType,rsc);
		Iterator it = entries.iterator();
		while(it.hasNext()){
			ZipEntryContent entry = (ZipEntryContent)it.next();
			// Skipping META-INF keeps the TBS, SIG and CERT entries out of their own digest list.
			if(entry.isDirectory||
					entry.name.startsWith("META-INF/")){
				continue;
			}
			byte[] digest = MessageDigest2
				.getInstance("SHA-1").digest(entry.content);
			String digestToCompare = Base64.encode(digest);
			String digestOnFile = 
				(String)hashOnFiles.get(entry.name);
			if(digestOnFile==null) throw new 
				SignatureException("non-registered class: "+entry.name);
			if(!digestOnFile.equals(digestToCompare)) throw new 
				SignatureException("invalid class: "+entry.name);
			// Removing each matched name makes a second entry with the same name fail as
			// non-registered. It also leaves behind only names that are listed but absent from the
			// jar.
			hashOnFiles.remove(entry.name);
		}
		if(!hashOnFiles.isEmpty()) throw new 
			SignatureException("removed class(es): "+hashOnFiles);
		//서명자 인증서가 신뢰하는 인증서인지 확인.
		String trustedCert = System.getProperty("btwcrypto.signer.cert");
		// The embedded certificate is accepted only if it equals the bytes of the file named by
		// btwcrypto.signer.cert. An unset property fails with the same exception, and an
		// unreadable file throws IOException from readAllBytes.
		if(trustedCert==null||!Arrays.equals(bytesOfCertificate,
				Files.readAllBytes(new File(trustedCert).toPath()))) throw new 
			SignatureException("untrusted signer certificate");
		//signature 검증.
		dorlato.pkix.x509.X509Cert crt = new dorlato.pkix.x509.X509Cert("signerCert");
		// Only the subject public key is taken from the decoded certificate, and its bit-string
		// contents go to the RSAPublicKeyDorlato byte constructor.
		crt.decode(bytesOfCertificate);
		byte[] publicKeyEncoded = (byte[])crt.getTbsCertificate().getSubjectPublicKeyInfo()
				.getSubjectPublicKey().getValue();
		RSAPublicKeyDorlato pubKey = new RSAPublicKeyDorlato(publicKeyEncoded);
		// The signature is checked over the raw TBS bytes as stored, not over the parsed digest
		// map.
		Signature sig = Signature.getInstance("SHA1withRSAandMGF1");
		sig.initVerify(pubKey);
		sig.update(bytesToBeSigned);
		// The outcome is whatever verify reports, while every earlier check fails by throwing.
		return sig.verify(
			bytesToSignature);
	}
}
