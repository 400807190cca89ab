/*
 * Test helpers for RSA key pairs, self-signed certificates built with Bouncy Castle and PKCS#1 key
 * export. They also write and read whole files and run a main class in a child JVM that shares the
 * test's class path, capturing its combined output with the exit code.
 */
package dorlato;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates, files and processes for the dorlato tests. */
public class Tools {

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 1024-bit keys keep key generation quick in tests.
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	/** a self-signed certificate of the pair, DER */
	public static byte[] certificate(KeyPair pair, String cn, long serial) throws Exception {
		// The same name serves as subject and issuer, and the pair's own private key signs it, so
		// the certificate is self-signed and valid from now for 86,400,000 ms, one day.
		X500Name name = new X500Name("CN=" + cn + ",O=Dorlato,C=KR");
		return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial), new Date(), new Date(System.currentTimeMillis() + 86400000L),
				name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
	}

	/** the PKCS#1 RSAPrivateKey bytes of a key */
	public static byte[] pkcs1(PrivateKey key) throws Exception {
		// getEncoded on a JCA RSA private key gives PKCS#8 PrivateKeyInfo, and parsePrivateKey
		// unwraps the inner RSAPrivateKey structure.
		return PrivateKeyInfo.getInstance(key.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
	}

	public static File write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	public static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** runs a main class in its own JVM in dir; the output, then "exit=" and the exit code */
	public static String run(File dir, Class<?> main, String... args) throws Exception {
		// Uses the java launcher of the running JVM and passes on its class path, so the child
		// sees the same classes.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output so that a single stream needs draining.
		// Reading it to the end before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// Output is decoded with the platform charset and then followed by the exit code; for
		// example, "done\nexit=0".
		return out.toString() + "exit=" + process.waitFor();
	}
}
