/*
 * Represents one request message, either built from a user ID, an operation name and a parameter
 * list, or parsed from received bytes. An outgoing message holds only fields until encode or
 * applyEncrypt first needs the XML. At that point buildDocument fills a clone of the shared
 * template, and that document is reused from then on. applyEnvelop encrypts the Parameters under a
 * fresh 32-byte session key and appends that key wrapped for a certificate's RSA key. A received
 * message with encrypted parameters must go through applyOpen or applyDecrypt before getParamList
 * or getParamValue return anything but null.
 */
package dorlato.drm.message;

import dorlato.drm.util.TimeUtil;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.security.cert.CertInfoException;
import dorlato.security.cert.X509CertInfo;
import dorlato.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ReqMessage extends MessageCrypto {
    
    /**
     * Parsed once from REQ_MSG_TEMPLATE by the first building constructor; the byte-array
     * constructor does not use it.
     */
    private static Document reqTemplate = null;
    /**
     * Null for an outgoing message until buildDocument runs; set by decode for a received one.
     * Once set, it is reused, so repeated encode calls give the same ID and IssueInstant.
     */
    private Document doc = null;
    private boolean encrypted;
    private String msgId = null;
    private String userId = null;
    private String opName = null;
    /**
     * Each entry is a String[] of name and value, optionally followed by an index.
     */
    private List paramList = null;
    
    
    public ReqMessage(String userId, String opName){
        this(userId, opName, null);
    }
    
    /**
     * The ID is generated here, but the document and its IssueInstant are created only when the
     * message is first encoded or encrypted.
     */
    public ReqMessage(String userId, String opName, List paramList){
        encrypted = false;
        if(reqTemplate == null) loadTemplate();
        msgId = generateId();
        this.userId = userId;
        this.opName = opName;
        this.paramList = paramList;
    }
    
    /**
     * Parses immediately; decode throws a NullPointerException if the bytes lack Requestor/UserID
     * or Operation.
     */
    public ReqMessage(byte[] message){
        encrypted = false;
        decode(message);
    }
    
    
    /**
     * Runs only while doc is null, from encode or applyEncrypt, so it happens at most once per
     * message.
     */
    private void buildDocument() throws CloneNotSupportedException{
        doc =  (Document) reqTemplate.clone();
        Element root = doc.getRootElement();
        
        root.addAttribute("ID", msgId);
        root.addAttribute("IssueInstant", TimeUtil.getTimeStamp_0900());
        
        Element reqEl = root.element("Requestor");
        Element userIdEl = reqEl.element("UserID");
        // A null userId leaves UserID present but empty.
        if(userId != null)
            userIdEl.setText(userId);
        
        root.element("Operation").setText(opName);
        
        // Parameters and its placeholder Parameter are detached first, and the placeholder is then
        // cloned for each entry. As a result, a null or empty list leaves the message with no
        // Parameters element at all.
        Element paramsEl = root.element("Parameters");
        root.remove(paramsEl);
        Element paramEl = paramsEl.element("Parameter");
        paramsEl.remove(paramEl);
        
        if(paramList != null && paramList.size() > 0){
            String name, value, index;
            for(Iterator iter = paramList.iterator();iter.hasNext();){
                // Entries must be String[] with at least two items; for example {"count","3","1"}
                // becomes a Parameter with Name="count" and Index="1" whose ParameterValue is 3.
                String[] param = (String[]) iter.next();
                name = param[0];
                value = param[1];
                index = (param.length > 2) ? param[2] : null;
                Element newParamEl = (Element) paramEl.clone();
                newParamEl.addAttribute("Name", name);
                newParamEl.element("ParameterValue").setText(value);
                if(index != null)  newParamEl.addAttribute("Index", index);
                paramsEl.add(newParamEl);
                
            }
            root.add(paramsEl);
        }
    }
    
    
    private static void loadTemplate(){
        try {
            reqTemplate = DocumentHelper.parseText(REQ_MSG_TEMPLATE);
        } catch (Exception e) {
            throw new RuntimeException("unexpected error occurs in loading template", e);
        }
    }
    
    
    /**
     * Rebuilds paramList from the current document; when there is no Parameters element or it has
     * no Parameter children, paramList keeps its previous value.
     */
    private void readParams(){
        Element paramsEl = doc.getRootElement().element("Parameters");
        if(paramsEl != null){
            List list = paramsEl.elements("Parameter");
            if(list != null && list.size() > 0){
                paramList = new ArrayList();
                String name, index, value;
                Element paramEl = null;
                for(Iterator iter = list.iterator();iter.hasNext();){
                    paramEl = (Element) iter.next();
                    name = paramEl.attributeValue("Name");
                    value = paramEl.element("ParameterValue").getText();
                    index = paramEl.attributeValue("Index");
                    // A missing Index attribute gives a two-item entry, which getParamValue(name,
                    // index) never matches.
                    if(index == null)
                        paramList.add(new String[]{name, value});
                    else
                        paramList.add(new String[]{name, value, index});
                }
            }
        }
    }
    
    
    
    /**
     * Expects an EncryptedData child, as left by applyEncrypt or found by decode. That child is
     * replaced by the decrypted Parameters element, and paramList is refreshed from it;
     * isEncrypted stays true afterwards.
     */
    public void applyDecrypt(byte[] keyMaterial)
    throws UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        
        Element root = doc.getRootElement();
        Element dataEl = root.element("EncryptedData");
        root.remove(dataEl);
        
        root.add( decryptElement(keyMaterial, dataEl) );
        readParams();
    }
    
    
    public void applyEncrypt(byte[] keyMaterial)
    throws UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        
       applyEncrypt(keyMaterial, false);
    }
    
    
    /**
     * trusted is passed as requireKeyName, so true keeps KeyInfo inside EncryptedData and false
     * removes it.
     */
    public void applyEncrypt(byte[] keyMaterial, boolean trusted)
    throws UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        
        // Builds the document on first use, so encrypting fixes the ID, IssueInstant and
        // parameters just as encode does.
        if(doc == null) buildDocument();
        
        Element root = doc.getRootElement();
        Element paramsEl = root.element("Parameters");
        root.remove(paramsEl);
        Element dataEl = encryptElement(keyMaterial, paramsEl, trusted);
        // If the parameters encode to nothing, no EncryptedData is added, but the message is still
        // flagged as encrypted.
        if ( dataEl!= null)
            root.add(dataEl);
        
        encrypted = true;
    }
    
    
    public byte[] applyEnvelop(String certB64)
    throws CertInfoException,
    UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        
        // 32 bytes: 16-byte SEED key followed by a 16-byte IV
        byte[] sessionKey = new byte[32];
        new SecureRandom().nextBytes(sessionKey);
        // applyEncrypt must run first so that the document exists before EncryptedKey is appended
        // to its root; KeyInfo is kept in EncryptedData.
        applyEncrypt(sessionKey, true);
        
        // The certificate arrives Base64-encoded. Its subject DN becomes the KeyName, and its
        // public key bytes build the RSA key that wraps the session key.
        byte[] certBytes = Base64.decode(certB64);
        X509CertInfo certInfo = new X509CertInfo(certBytes);
        String keyId = certInfo.getSubjectDN();
        
        byte[] rsaKeyBytes = certInfo.getPublicKey();
        RSAPublicKeyDorlato publicKey = new RSAPublicKeyDorlato(rsaKeyBytes);
        doc.getRootElement().add(encryptKey(publicKey, keyId, sessionKey));
        
        return sessionKey;
    }
    
    
    /**
     * Reverses applyEnvelop: the EncryptedKey child is removed and its 32 bytes are recovered with
     * privateKey. Those bytes then decrypt the Parameters, and the recovered session key is
     * returned. An RSA failure arrives as a RuntimeException.
     */
    public byte[] applyOpen(PrivateKey privateKey)
    throws UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException, InvalidKeyException, 
    BadPaddingException, IllegalBlockSizeException{
        Element root = doc.getRootElement();
        Element keyEl = root.element("EncryptedKey");
        root.remove(keyEl);
        byte[] sessionKey = decryptKey(privateKey, keyEl);
        applyDecrypt(sessionKey);
        return sessionKey;
    }
    
    
    /**
     * Reads the ID, user and operation from the parsed bytes. Parameters are read now only when
     * they are not encrypted; otherwise isEncrypted is set and paramList is left as it was until
     * decryption.
     */
    public void decode(byte[] message) {
        doc = _decode(message);
        Element root = doc.getRootElement();
        
        msgId = root.attributeValue("ID");
        // IssueInstant is read but not kept.
        root.attributeValue("IssueInstant");
        String userIdStr = root.element("Requestor").element("UserID").getText();
        
        userId = userIdStr;
        opName = root.element("Operation").getText();
        Element dataEl = root.element("EncryptedData");
        if(dataEl != null)
            encrypted = true;
        else
            readParams();
    }
    
  
    /**
     * Serialises the current document, building it first for an outgoing message; after
     * applyEncrypt, EncryptedData appears in place of Parameters.
     */
    public byte[] encode() throws CloneNotSupportedException{
        if(doc == null) buildDocument();
        return _encode(doc);
    }
 
    
    public String getMsgId() {
        return msgId;
    }
    
    public String getOpName() {
        return opName;
    }
    
    public List getParamList() {
        return paramList;
    }
    
    /**
     * Returns the value of the first entry with this name, whatever its index; returns null when
     * nothing matches or no parameters are loaded.
     */
    public String getParamValue(String name){
        if(paramList != null){
            for(Iterator iter = paramList.iterator();iter.hasNext();){
                String[] param = (String[]) iter.next();
                if(param[0].equals(name)) {
                    return param[1];
                }
            }
        }
        return null;
    }



    /**
     * Only entries carrying an index are considered; for example, with entries {a,1,0} and
     * {a,2,1}, getParamValue("a","1") returns 2.
     */
    public String getParamValue(String name, String index){
        if(paramList != null){
            for(Iterator iter = paramList.iterator();iter.hasNext();){
                String[] param = (String[]) iter.next();
                String paramIndex = (param.length > 2) ? param[2] : null;
                if(paramIndex!=null && param[0].equals(name) && paramIndex.equals(index)) {
                    return param[1];
                }
            }
        }
        return null;
    }



    public String getUserId() {
        return userId;
    }
    
    /**
     * True after applyEncrypt or after decoding a message with EncryptedData; decryption does not
     * reset it.
     */
    public boolean isEncrypted(){
        return encrypted;
    }

}
