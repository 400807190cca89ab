/*
 * Wraps the cipher, MAC and random helpers inherited from CryptoEngine in static methods for
 * string fields and for unpacking an encrypted archive. Each field helper pairs a fixed label
 * prefix with a name, then encrypts or MACs the bytes and Base64-encodes the result. Its decrypt
 * twin reverses this with the same label. decryptContainer reads a header and decrypts an entry
 * map. It then walks the stream in map order, decrypting each ZIP header block and copying the
 * file data between headers unchanged.
 */
package dorlato.drm.container;

import dorlato.crypto.engine.CryptoEngine;
import dorlato.util.Base64;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EncryptedArchive extends CryptoEngine {
	
	public static String randomPlainToken(int length) {
		return randomToken(length, false);
	}
	
	/**
	 * Uses the platform default charset, so decryptFtkSkey must run under the same charset and be
	 * given the same ename to recover the token.
	 */
	public static String encryptFtkSkey(String ename, String token) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::FTK-SKEY::", ename, token.getBytes()));
		} catch (Exception ex) {
			// Every failure becomes a RuntimeException carrying only the cause's toString text;
			// the cause itself is not attached, and the helpers below follow this pattern.
			throw new RuntimeException(""+ex);
		}
	}
	public static String decryptFtkSkey(String ename, String enc_token) {
		try {
			return new String(_decrypt("BTW::IDS::FTK-SKEY::", ename, Base64.decode(enc_token)));
		} catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	
	public static String encryptCekInfo(String keyId, String cek_info) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::CEK-INFO::", keyId, cek_info.getBytes()));
		} catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String decryptCekInfo(String keyId, String enc_cek_info) {
		try {
			return new String(_decrypt("BTW::IDS::CEK-INFO::", keyId, Base64.decode(enc_cek_info)));
		} catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	/**
	 * Joins the label, fileId, '::' and tid, and hands those bytes to _mac together with hmacKey;
	 * the result is Base64 text.
	 */
	public static String macFt(byte[] hmacKey, String fileId, String tid) {
		try {
			return Base64.encode(_mac(("BTW::IDS::HMAC-FT::" + fileId + "::" + tid).getBytes(),hmacKey));
		} catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String encryptResid(String ename, String resid) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::RESID::", ename, resid.getBytes()));
		} catch(Exception ex){
			throw new RuntimeException(""+ex);
		}
	}
	public static String decryptResid(String ename, String enc_resid) {
		try {
			return new String(_decrypt("BTW::IDS::RESID::", ename, Base64.decode(enc_resid)));
		} catch(Exception ex){
			throw new RuntimeException(""+ex);
		}
	}
	
	public static String encryptKsPasswd(String ename, String ks_passwd) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::KS-PASSWD::", ename, ks_passwd.getBytes()));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String encryptPasswd(String ename, String passwd) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::PASSWD::", ename, passwd.getBytes()));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String decryptKsPasswd(String ename, String enc_ks_passwd) {
		try{
			return new String(_decrypt("BTW::IDS::KS-PASSWD::", ename, Base64.decode(enc_ks_passwd)));
		}catch(Exception ex){
			throw new RuntimeException(""+ex);
		}
	}
	public static String decryptPasswd(String ename, String enc_passwd) {
		try{
			return new String(_decrypt("BTW::IDS::PASSWD::", ename, Base64.decode(enc_passwd)));
		}catch(Exception ex){
			throw new RuntimeException(""+ex);
		}
	}
	/**
	 * Takes no separate key: the labelled ename string and the sysinfo bytes are the only two
	 * inputs to _mac, in that order.
	 */
	public static String macSysinfo(String ename, String sysinfo) {
		try{
			return Base64.encode(_mac(("BTW::IDS::HMAC-SYSINFO::" + ename).getBytes(),sysinfo.getBytes()));
		} catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String macPasswd(String ename, String passwd) {
		try {
			return Base64.encode(_mac(("BTW::IDS::HMAC-PASSWD::" + ename).getBytes(),passwd.getBytes()));
		} catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}

	public static String encryptIdexSckVh(String ename_appid_userid, String sck_vh) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::IDEX-SCK-VH::", ename_appid_userid, sck_vh.getBytes()));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String encryptIdexSckVb(String ename_appid_userid, String sck_vb) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::IDEX-SCK-VB::", ename_appid_userid, sck_vb.getBytes()));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String decryptIdexSkey(String ename_appid_userid, String idex_skey) {
		try{
			return new String(_decrypt("BTW::IDS::IDEX-SKEY::", ename_appid_userid, Base64.decode(idex_skey)));
		}catch(Exception ex){
			throw new RuntimeException(""+ex);
		}
	}
	public static String encryptIdexSkey(String ename_appid_userid, String idex_skey) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::IDEX-SKEY::", ename_appid_userid, idex_skey.getBytes()));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static String encryptIdexAck(String ename, String appid, String ack_vc) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::IDEX-ACK-VC::", ename+"::"+appid, ack_vc.getBytes()));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	
	public static String encryptKekPriv(String ename, byte[] kek_priv) {
		try{
			return Base64.encode(_encrypt("BTW::IDS::KEK-PRIV::", ename, kek_priv));
		}catch (Exception ex) {
			throw new RuntimeException(""+ex);
		}
	}
	public static byte[] decryptKekPriv(String ename, String enc_kek_priv) {
		try{
			return _decrypt("BTW::IDS::KEK-PRIV::", ename, Base64.decode(enc_kek_priv));
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(""+ex);
		}
	}
	
	/**
	 * Joins ename, appid and userid with '::' as the password-based input; pbeDecryptParts needs
	 * the same three values in the same order.
	 */
	public static String pbeEncryptParts(String ename, String appid, String userid, byte[] data) {
		try{
			return Base64.encode(_pbeEncrypt(ename+"::"+appid+"::"+userid, data));
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(""+ex);
		}
	}
	public static byte[] pbeDecryptParts(String ename, String appid, String userid, String enc_data) {
		try{
			// _pbeDecrypt returns an array; only its first element, cast to byte[], is used as the
			// plaintext.
			Object[] d = _pbeDecrypt(ename+"::"+appid+"::"+userid, Base64.decode(enc_data));
			return (byte[]) d[0];
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(""+ex);
		}
	}
	
	/**
	 * The key and IV must match the header's algorithm digit; output is written as it goes, so a
	 * failure part way leaves partial data in os.
	 */
	public static void decryptContainer(InputStream is, byte[] ceKey, byte[] ceIv, OutputStream os) throws IOException {
		// (1) header - 6-byte mark (algorithm digit at index 4) followed by a 4-byte big-endian map length
		byte[] head = readFully(is, 10);
		
		// The digit at index 4 picks the cipher; bytes 6 to 9 give the encrypted map size, e.g. 00
		// 00 01 20 gives 288.
		int head_alg = Integer.parseInt(new String(head,4,1));
		int diff_alg = (head[6]&0xff)<<24 | (head[7]&0xff)<<16 | (head[8]&0xff)<<8 | (head[9]&0xff);
		if(debug) System.out.println("[*] header-mark-info : "+new String(head,0,6)+", len="+diff_alg);
		
		// Counts bytes consumed from the stream, matching the map's offsets, which are positions
		// in the same stream; after a 288-byte map it is 298.
		int offset = 10;
		byte[] data = readFully(is, diff_alg);
		offset += data.length;
		byte[] dec = decryptContent(head_alg, ceKey, ceIv, data, 0, data.length);
		if(debug) {
			System.out.println("[*] decryption CEKEY : <hidden>");
			System.out.println("[*] decryption CEIV  : "+HexUtil.dumpString(ceIv));
			System.out.println("[*] decryption decMap: "+HexUtil.dumpString(dec));
			System.out.println("[*] decryption header-map-info : -->\n"+new String(dec).trim()+"\n<--\n");
		}
		
		// (2) map-info incl. file-entry list
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(dec)));
		// Map lines read 'index:offset,length' and stop at the end or the first blank line; the
		// index null0 is read as 0. Example: '3:1346,48' gives index 3, offset 1346, length 48.
		List<ArchiveEntry> flist = new ArrayList<ArchiveEntry>();
		while(true) {
			String line = reader.readLine();
			if(line==null || line.trim().length()==0) break;
			String[] parts = line.split(":");
			if(parts[0].equals("null0")) parts[0] = "0";
			String[] numbers = parts[1].split(",");
			ArchiveEntry ae = new ArchiveEntry();
			ae.index  = Integer.parseInt(parts[0].trim());
			ae.offset = Integer.parseInt(numbers[0].trim());
			ae.length = Integer.parseInt(numbers[1].trim());
			flist.add(ae);
		}
		
		// (3) decrypt/assemble archive file-entries
		for(int i=0; i<flist.size(); i++) {
			ArchiveEntry entry = flist.get(i);
			String head2 = "[*] decrypt content("+i+"/"+flist.size()+").. ";
			
			// (3-1) LFH
			byte[] enc = readFully(is, entry.length);
			offset += enc.length;
			if(debug) System.out.println(head2+"read LFH, offset: "+entry.offset+", length: "+entry.length);
			// The entry length is the size of its encrypted header block, which decrypts as a
			// whole with the same key and IV; its first four plaintext bytes choose the branch
			// below.
			byte[] lfh = decryptContent(head_alg, ceKey, ceIv, enc, 0, enc.length);
			if(debug) System.out.println(head2+" --> decrypt LFH : "+HexUtil.toString(lfh));
			byte[] plsig = BytesUtil.subBytes(lfh, 0, 4);
			
			// (3-2)-a. from LFH...
			if(Arrays.equals(plsig, LOCAL_HEADER_SIG)) {
				// (3-3) Data-Descriptor
				boolean hasDD = hasDataDescriptor(lfh);
				if(debug) System.out.println(head2+" --> has DD: "+hasDD);
				// With the descriptor flag set, the block holds the header plus a trailing 16-byte
				// descriptor; the header is written now and the descriptor after the file data,
				// restoring ZIP order.
				byte[] dd = null;
				if(hasDD) {
					byte[][] parts = splitTrailer(lfh);
					lfh = parts[0];
					dd  = parts[1];
				}
				os.write(lfh);
				
				// (3-4) file data
				int pdiff = flist.get(i+1).offset - offset;
				// File data is not encrypted: its size is the gap up to the next entry's offset,
				// copied unchanged. Example: offset 346 and next offset 1346 read 1000 bytes. A
				// local header therefore needs a following map entry.
				byte[] fdata = readFully(is, pdiff);
				offset += fdata.length;
				os.write(fdata);
				if(debug) System.out.println(head2+" --> fileData: "+fdata.length+" bytes");
				
				// (3-5) DD
				if(hasDD) {
					os.write(dd);
					if(debug) System.out.println(head2+" --> DD: "+HexUtil.toString(dd));
				}
			} else if(Arrays.equals(plsig, CENTRAL_HEADER_SIG)) {
				// (3-2)-b. from CDH...
				os.write(lfh);
				if(debug) System.out.println(head2+"CD has handled !");
			} else if(Arrays.equals(plsig, END_RECORD_SIG)) {
				os.write(lfh);
				if(debug) System.out.println(head2+"EOCDR has handled !");
			} else {
				throw new IllegalArgumentException("invalid LFH ("+i+") : "+HexUtil.toString(plsig));
			}
		}
	}
	
	/**
	 * Tests bit 3 (value 8) of the general purpose flag, whose low byte sits at offset 6 of a ZIP
	 * local header.
	 */
	private static boolean hasDataDescriptor(byte[] lfh) {
		int GPBF_DD_BIT = 8;
		return (lfh[6] & GPBF_DD_BIT) != 0;
	}
	/**
	 * Splits off the last 16 bytes, the size of a data descriptor that carries its own signature.
	 */
	private static byte[][] splitTrailer(byte[] lfh) {
		long DD_LENGTH = 16;
		byte[][] ret = new byte[2][];
		ret[0] = BytesUtil.subBytes(lfh, 0, (int)(lfh.length - DD_LENGTH));
		ret[1] = BytesUtil.subBytes(lfh, (int)(lfh.length - DD_LENGTH));
		return ret;
	}
	
	/**
	 * Digits 1 and 5 select SEED; 2, 4, 6 and 7 select AES. Any error, including an unknown digit,
	 * is rethrown as IllegalStateException with only the cause's text.
	 */
	private static byte[] decryptContent(int cemode, byte[] ceKey, byte[] ceIv, byte[] data, int offset, int length) {
		try{
			switch(cemode) {
			case 1:
			case 5:
				return _seed_decrypt(ceKey,ceIv,data,offset,length);
			case 4:
			case 7:
			case 2:
			case 6:
				return _aes_decrypt(ceKey,ceIv,data,offset,length);
			default:
				throw new IllegalArgumentException("invalid ce-alg: "+cemode);
			}
		} catch(Exception ex) {
			throw new IllegalStateException("content decryption failed : "+ex);
		}
	}
	
	/**
	 * ZIP record signatures compared against the first four decrypted bytes of each entry; the
	 * arrays are public and mutable.
	 */
	public static byte[] LOCAL_HEADER_SIG = {0x50, 0x4b, 0x03, 0x04};
	public static byte[] CENTRAL_HEADER_SIG = {0x50, 0x4b, 0x01, 0x02};
	public static byte[] END_RECORD_SIG = {0x50, 0x4b, 0x05, 0x06};
	
	/**
	 * Reads exactly diff bytes or throws EOFException. The buffer starts at min(diff, 8192) and
	 * doubles, capped at diff, so the result is exactly diff long: 20000 grows 8192, 16384, 20000.
	 * A diff of 0 returns an empty array.
	 */
	private static byte[] readFully(InputStream is, int diff) throws IOException {
		if(diff<0) {
			throw new IOException("invalid length ("+diff+")");
		}
		byte[] dest = new byte[Math.min(diff, 8192)];
		
		int off = 0;
		while(off<diff) {
			if(off==dest.length) {
				dest = Arrays.copyOf(dest, (int)Math.min((long)diff, 2L*dest.length));
			}
			int read = is.read(dest, off, dest.length-off);
			if(read<0) {
				throw new EOFException("invalid eof reached ("+off+")");
			}
			off += read;
		}
		
		return dest;
	}
	
	/**
	 * Names match ignoring case; each ZIP-HEADER variant gets its base algorithm's size: 16 bytes
	 * for SEED and AES128, 32 for AES256.
	 */
	public static byte[] randomKeyForAlg(String plKeyAlg) {
		byte[] ceKey = null;
		
		if(plKeyAlg.equalsIgnoreCase("SEED-CBC") || plKeyAlg.equalsIgnoreCase("SEED-CBC-ZIP-HEADER"))
			ceKey = _prngNextBytes(16);
		else if(plKeyAlg.equalsIgnoreCase("AES128-CBC") || plKeyAlg.equalsIgnoreCase("AES128-CBC-ZIP-HEADER"))
			ceKey = _prngNextBytes(16);
		else if(plKeyAlg.equalsIgnoreCase("AES256-CBC") || plKeyAlg.equalsIgnoreCase("AES256-CBC-ZIP-HEADER"))
			ceKey = _prngNextBytes(32);
		else
			throw new IllegalArgumentException("invalid ce-alg: "+plKeyAlg);
		
		return ceKey;
	}

	public static byte[] randomBytes(int diff) {
		return _prngNextBytes(diff);
	}
	/**
	 * Base64 text is about 4/3 the byte count, so trimming to diff characters keeps diff symbols.
	 * For example, 6 bytes give 8 characters, which are cut to 6. The URL form turns + into X and
	 * / into O.
	 */
	public static String randomToken(int diff, boolean isUrlForm) {
		String str = Base64.encode(_prngNextBytes(diff)).substring(0, diff);
		if (isUrlForm) {
			return str.replaceAll("\\+", "X").replaceAll("/", "O");
		}
		return str;
	}
	
	/**
	 * Accepts the same six names as randomKeyForAlg but returns 16 bytes for each, including the
	 * AES256 names.
	 */
	public static byte[] checkedKeyForAlg(String plKeyAlg) {
		byte[] ceKey = null;
		
		if(plKeyAlg.equalsIgnoreCase("SEED-CBC") ||
		   plKeyAlg.equalsIgnoreCase("AES128-CBC") ||
		   plKeyAlg.equalsIgnoreCase("AES256-CBC") ||
		   plKeyAlg.equalsIgnoreCase("SEED-CBC-ZIP-HEADER") ||
		   plKeyAlg.equalsIgnoreCase("AES128-CBC-ZIP-HEADER") ||
		   plKeyAlg.equalsIgnoreCase("AES256-CBC-ZIP-HEADER"))
			ceKey = _prngNextBytes(16);
		else
			throw new IllegalArgumentException("invalid ce-alg: "+plKeyAlg);
		
		return ceKey;
	}
	
	/**
	 * When true, decryptContainer prints progress, the IV and the decrypted map to standard
	 * output; the key is never printed.
	 */
	public static boolean debug = false;
}
