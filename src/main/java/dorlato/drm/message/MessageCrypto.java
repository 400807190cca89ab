/*
 * Static helpers that turn dom4j elements into EncryptedData and EncryptedKey elements and back,
 * using inherited cipher, encoding and random helpers. Subclasses call encryptElement with 32
 * bytes of key material to replace an element with an EncryptedData element. They call encryptKey
 * to wrap those same bytes under an RSA public key. On receipt, decryptKey recovers the bytes and
 * decryptElement rebuilds the original element. The two encryption templates are parsed lazily
 * into shared static documents and cloned for each use, so the shared copies are never edited.
 */
package dorlato.drm.message;

import dorlato.crypto.engine.XMLSecurityTool;
import dorlato.util.Base64;
import dorlato.util.HexUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MessageCrypto extends XMLSecurityTool {
    
    /**
     * When true, the plaintext of every element passed through encryptElement or decryptElement is
     * printed to standard output as UTF-8, with its byte count.
     */
    public static boolean TRACED = false;
    /**
     * Parsed once by loadTemplates and afterwards only cloned; null until the first encryptElement
     * or encryptKey call.
     */
    private static Document encDataTemplate = null;
    private static Document encKeyTemplate = null;
    
    /**
     * Request skeleton: ReqMessage fills the empty attributes and texts, and uses the single
     * Parameter element as a prototype that it clones once per parameter.
     */
    protected static String REQ_MSG_TEMPLATE =
        "<ReqMessage ID=\"\" IssueInstant=\"\" Version=\"1.0\" xmlns=\"urn:ids:names:tc:IDS:1.0:message\">\n"
        + "  <Requestor>"
        + "    <UserID></UserID>\n"
        + "  </Requestor>\n"
        + "  <Operation></Operation>\n"
        + "  <Parameters>\n"
        + "    <Parameter Name=\"\">"
        + "      <ParameterValue></ParameterValue>\n"
        + "    </Parameter>\n"
        + "  </Parameters>\n"
        + "</ReqMessage>\n";
    
    /**
     * Response skeleton, filled by RespMessage in the same way, with Result carrying the result
     * code and message text.
     */
    protected static String RESP_MSG_TEMPLATE =
        "<RespMessage ID=\"\" InResponseTo=\"\" IssueInstant=\"\" Version=\"1.0\" xmlns:ids\t=\"urn:ids:names:tc:IDS:1.0:message\">\n"
        + "  <Operation></Operation>\n"
        + "  <Result>\n"
        + "    <ResultCode></ResultCode>\n"
        + "    <Message></Message>\n"
        + "  </Result>\n"
        + "  <Parameters>\n"
        + "    <Parameter Name=\"\">"
        + "      <ParameterValue></ParameterValue>\n"
        + "    </Parameter>\n"
        + "  </Parameters>\n"
        + "</RespMessage>\n";
    
    /**
     * Parses both templates together, so whichever lazy null check triggers it also prepares the
     * other; a parse failure surfaces as an unchecked exception.
     */
    private static void loadTemplates(){
        try {
            encDataTemplate = DocumentHelper.parseText(ENCRYPTED_DATA_TEMPLATE);
            encKeyTemplate = DocumentHelper.parseText(ENCRYPTED_KEY_TEMPLATE);
        } catch (Exception e) {
            throw new RuntimeException("unexpected error occurs in loading template", e);
        }
    }
    
    
    protected static Element decryptElement(byte[] keyMaterial, Element encDataElement) 
    throws 
    UnsupportedEncodingException,
    CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException,
    BadPaddingException,
    IllegalBlockSizeException {
        // first 16 bytes are the SEED key, the next 16 bytes the IV
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        // Only bytes 0 to 31 of keyMaterial are read: a shorter array makes arraycopy throw, and
        // bytes past 31 are ignored.
        System.arraycopy(keyMaterial, 0, key, 0, 16);
        System.arraycopy(keyMaterial, 16, iv, 0, 16);
        
        // The element must contain CipherData/CipherValue, otherwise a NullPointerException is
        // thrown; the text there is the Base64 ciphertext.
        String cipherValue = encDataElement.element("CipherData")
            .element("CipherValue").getText();
        byte[] ciphertext = Base64.decode(cipherValue);
        byte[] plaintext = _seed_decrypt(key, iv, ciphertext, 0, ciphertext.length);
        if(TRACED){
            System.out.println("\n[data-dec] "+plaintext.length+" bytes : \n"+
                new String(plaintext, "UTF-8")+"<-\n");
        }
        // The decrypted bytes must form a complete XML document; its root element is what the
        // caller inserts back into the message.
        Document decDoc = _decode(plaintext);
        return decDoc.getRootElement();
    }
    
    protected static byte[] decryptKey(PrivateKey privateKey, Element encKeyElement) 
    {
        byte[] cipherKey = 
            Base64.decode(encKeyElement.element("CipherData").element("CipherValue").getText());
        // Any failure in the RSA step is rethrown unchecked, carrying only the original
        // exception's text and not the exception as its cause.
        try {
            return _rsa_decrypt(privateKey, cipherKey);
        } catch (Exception e) {
            throw new RuntimeException("rsa decryption failed: "+e);
        }
    }
    
    
    protected static Element encryptElement(byte[] keyMaterial, Element targetElement,
        boolean requireKeyName)
    throws 
    UnsupportedEncodingException,
    CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException,
    BadPaddingException,
    IllegalBlockSizeException {
        // Only encDataTemplate is checked here, but loadTemplates fills both templates.
        if(encDataTemplate==null) loadTemplates();
        
        byte[] plaintext = _encode(targetElement);
        if(TRACED){
            System.out.println("\n[data-src] "+plaintext.length+" bytes : \n"+
                new String(plaintext, "UTF-8")+"<-\n");
        }
        // An element that encodes to zero bytes yields null, and callers then add no EncryptedData
        // at all.
        if(plaintext.length==0)
            return null;
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        // The same 16 + 16 split as in decryptElement, so one 32-byte array serves both
        // directions.
        System.arraycopy(keyMaterial, 0, key, 0, 16);
        System.arraycopy(keyMaterial, 16, iv, 0, 16);
        byte[] ciphertext = _seed_encrypt(key, iv, plaintext, 0, plaintext.length);
        String cipherValue = Base64.encode(ciphertext);
        
        // A fresh clone per call keeps the shared template unchanged between messages.
        Element encryptedData = ((Document) encDataTemplate.clone()).getRootElement();
        encryptedData.element("EncryptionMethod").addAttribute("Algorithm", ENCALG_SEED_CBC);
        // Without a key name, the KeyInfo child is dropped, leaving only the method and the cipher
        // value.
        if (!requireKeyName){
            encryptedData.remove(encryptedData.element("KeyInfo"));
        }
        encryptedData.element("CipherData").element("CipherValue").setText(cipherValue);
        return encryptedData;
    }
    
    
    protected static Element encryptKey(PublicKey publicKey, String keyId, byte[] key)
    throws CloneNotSupportedException 
    {
        if (encKeyTemplate == null) loadTemplates();
        byte[] cipherKey;
        try {
            cipherKey = _rsa_encrypt(publicKey, key);
        } catch (Exception e) {
            throw new RuntimeException("rsa encryption failed: "+e);
        }
        String cipherValue = Base64.encode(cipherKey);
        
        Element encKeyElement = ((Document) encKeyTemplate.clone()).getRootElement();
        encKeyElement.element("CipherData").element("CipherValue").setText(cipherValue);
        encKeyElement.element("KeyInfo").element("KeyName").setText(keyId);
        return encKeyElement;
    }
    
    
    /**
     * Takes the text of 20 random bytes, lower-cased, keeps its first 32 characters and groups
     * them 8-4-4-4-12; for example abcdef0123456789abcdef0123456789 becomes
     * abcdef01-2345-6789-abcd-ef0123456789.
     */
    protected static String generateId() {
        String id = HexUtil.toString( _prngNextBytes(20) ).toLowerCase();
        return id.substring(0, 8)+"-"
            +id.substring(8, 12)+"-"
            +id.substring(12, 16)+"-"
            +id.substring(16, 20)+"-"
            +id.substring(20, 32);
    }

}
