/*
 * Collects, during a SAX parse, the URI attribute of every element that has one, in document
 * order, into uris, which the caller reads after parsing finishes.
 */
package kr.co.welletro.eco_epub3_module.manager;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class EncryptionXmlHandler extends DefaultHandler {

    List<String> uris = new ArrayList<>();

    @Override
    public final void startElement(String pURI, String pLocalName, String pQName, Attributes pAttributes) {
        final String uri = pAttributes.getValue("URI");
        if (uri != null) {
            uris.add(uri);
        }
    }
}
