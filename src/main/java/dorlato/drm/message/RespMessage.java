/*
 * Represents a response message carrying the ID of the request it answers, an operation name, a
 * result code and text, and optional parameters. Like the request message, it is either built from
 * fields or parsed from bytes by decode. When built from fields, buildDocument creates the XML
 * lazily on the first encode or applyEncrypt. Only the parameters are encrypted, under
 * caller-supplied 32-byte key material with no wrapped key, and applyDecrypt restores them. The
 * setters affect the encoded output only while the document has not yet been built.
 */
package dorlato.drm.message;

import dorlato.drm.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RespMessage extends MessageCrypto {
    
    /**
     * Parsed once from RESP_MSG_TEMPLATE by the first building constructor.
     */
    private static Document respTemplate = null;
    /**
     * Built or parsed once and then reused, so later setter calls change the fields but not this
     * document.
     */
    private Document doc = null;
    private boolean encrypted = false;
    
    private String msgId = null;
    private String inResponseTo = null;
    private String opName = null;
    private String resultMessage = null;
    private String resultCode = null;
    private List paramList = null;
    
    
    public RespMessage(String inResponseTo, String opName){
        this(inResponseTo, opName, null, null, null);
    }
    
    
    public RespMessage(String inResponseTo, String opName, String resultCode, String resultMessage){
        this(inResponseTo, opName, resultCode, resultMessage, null);
    }
    
    /**
     * The ID is generated here; IssueInstant is stamped only when the document is first built.
     */
    public RespMessage(String inResponseTo, String opName, String resultCode, String resultMessage, List paramList){
        encrypted = false;
        if(respTemplate == null) loadTemplate();
        msgId = generateId();
        this.inResponseTo = inResponseTo;
        this.opName = opName;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.paramList = paramList;
    }
    
    /**
     * Parses immediately; the bytes must contain Operation, and Result with ResultCode and Message
     * children.
     */
    public RespMessage(byte[] message){
        encrypted = false;
        decode(message);
    }
    
    
    private void buildDocument() throws CloneNotSupportedException{
        // Cloning leaves the shared template untouched for the next response.
        doc =  (Document) respTemplate.clone();
        Element root = doc.getRootElement();
        
        root.addAttribute("ID", msgId);
        root.addAttribute("InResponseTo", inResponseTo);
        root.addAttribute("IssueInstant", TimeUtil.getTimeStamp_0900());
        root.element("Operation").setText(opName);
        Element resultEl = root.element("Result");
        resultEl.element("ResultCode").setText(resultCode);
        resultEl.element("Message").setText(resultMessage);
        
        // As in the request, the placeholder Parameter is cloned for each entry, and Parameters is
        // re-added only for a non-empty list.
        Element paramsEl = root.element("Parameters");
        root.remove(paramsEl);
        Element paramEl = paramsEl.element("Parameter");
        paramsEl.remove(paramEl);
        
        if(paramList != null && paramList.size() > 0){
            for (Iterator iter = paramList.iterator();iter.hasNext();){
                String[] param = (String[]) iter.next();
                
                String name = param[0];
                String value = param[1];
                String index = (param.length > 2) ? param[2] : null;
                Element newParamEl = (Element) paramEl.clone();
                newParamEl.addAttribute("Name", name);
                // license info is carried as CDATA
                if(!name.equals("ids.license.info"))
                    newParamEl.element("ParameterValue").setText(value);
                else
                    newParamEl.element("ParameterValue").addCDATA(value);

                if(index != null)
                    newParamEl.addAttribute("Index", index);
                
                paramsEl.add(newParamEl);
            }
            root.add(paramsEl);
        }
    }
    
    
    private static void loadTemplate(){
        try {
            respTemplate = DocumentHelper.parseText(RESP_MSG_TEMPLATE);
        } catch (Exception e) {
            throw new RuntimeException("unexpected error occurs in loading template", e);
        }
    }
    
    
    /**
     * Same rule as in the request: when the document has no Parameter children, paramList is left
     * unchanged.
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
                    if(index == null)
                        paramList.add(new String[]{name, value});
                    else
                        paramList.add(new String[]{name, value, index});
                }
            }
        }
    }
    
    
    
    /**
     * Does nothing for a message not flagged as encrypted. Otherwise it swaps EncryptedData for
     * the decrypted Parameters and reloads paramList, and the flag stays true.
     */
    public void applyDecrypt(byte[] keyMaterial)
    throws UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        
        if(!encrypted) return;
        Element root = doc.getRootElement();
        Element dataEl = root.element("EncryptedData");
        root.remove(dataEl);
        
        root.add( decryptElement(keyMaterial, dataEl) );
        readParams();
    }
    
    
    /**
     * keyMaterial supplies a 16-byte key followed by a 16-byte IV, and KeyInfo is always dropped
     * from EncryptedData here. Parameters that encode to nothing add no EncryptedData, yet the
     * flag is still set.
     */
    public void applyEncrypt(byte[] keyMaterial)
    throws UnsupportedEncodingException, CloneNotSupportedException,
    InvalidAlgorithmParameterException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        
        if(doc == null) buildDocument();
        
        Element root = doc.getRootElement();
        Element paramsEl = root.element("Parameters");
        root.remove(paramsEl);
        Element dataEl = encryptElement(keyMaterial, paramsEl, false);
        if ( dataEl!= null)
            root.add(dataEl);
        
        encrypted = true;
    }
    
    
    
    /**
     * Unlike the request, InResponseTo and both Result fields are read as well; IssueInstant is
     * read and discarded.
     */
    public void decode(byte[] message) {
        doc = _decode(message);
        Element root = doc.getRootElement();
        
        msgId = root.attributeValue("ID");
        inResponseTo = root.attributeValue("InResponseTo");
        root.attributeValue("IssueInstant");
        
        opName = root.element("Operation").getText();
        Element resultEl = root.element("Result");
        resultCode = resultEl.element("ResultCode").getText();
        resultMessage = resultEl.element("Message").getText();
        // Parameters are read now only if unencrypted; otherwise they wait for applyDecrypt.
        Element dataEl = root.element("EncryptedData");
        if(dataEl != null)
            encrypted = true;
        else
            readParams();
    }
    
    
    /**
     * Builds the document only on the first call, so result and parameter changes made after it
     * are not serialised.
     */
    public byte[] encode() throws CloneNotSupportedException{
        if(doc == null) buildDocument();
        return _encode(doc);
    }
    
    
    public String getOpName() {
        return opName;
    }
    
    public List getParamList() {
        return paramList;
    }
    
    /**
     * Returns the first entry with this name, whatever its index, or null when none matches or no
     * parameters are loaded.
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
     * Only entries carrying an index are compared, so a two-item entry never matches.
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



    public String getResultCode(){
        return resultCode;
    }
    
    
    public String getResultMessage(){
        return resultMessage;
    }
    
    
    /**
     * True after applyEncrypt or after decoding a message with EncryptedData; applyDecrypt does
     * not reset it.
     */
    public boolean isEncrypted(){
        return encrypted;
    }
    

    /**
     * Takes effect on the output only if called before the first encode or applyEncrypt of a
     * message built from fields, since buildDocument runs once. On a decoded message it changes
     * getParamList but not the encoded bytes.
     */
    public void setParamList(List paramList) {
        this.paramList = paramList;
    }

    
    /**
     * Follows the same timing rule as setParamList; this also applies to setResultMessage.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

}
