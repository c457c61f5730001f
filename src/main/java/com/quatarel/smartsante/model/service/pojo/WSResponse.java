/*
 * Parses a web-service reply into the shared document and reads values from it by element name
 * through XmlTool. isSuccess checks the STATUS element and getErrorMessage reads ERROR_LABEL.
 */
package com.quatarel.smartsante.model.service.pojo;

import com.quatarel.smartsante.utils.XmlTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WSResponse extends WSMessage {
    public static final String LOG_TAG = WSResponse.class.getSimpleName();

    public WSResponse(InputStream xml) throws ParserConfigurationException, SAXException,
            IOException {
        XmlTool xmlTool = new XmlTool();
        doc = xmlTool.loadXMLFromStream(xml);
    }

    /**
     * Starts from the empty WS placeholder instead of parsed input; the second build only retries
     * if the first one failed.
     */
    public WSResponse() {
        super();
        build();
    }

    public boolean isSuccess() {
        if (doc == null) {
            return false;
        }
        XmlTool xt = new XmlTool();
        String success = xt.getXmlSingleTextValue(doc, "STATUS");
        // Lowercases with the French locale and checks for the prefix succes, so STATUS values
        // such as Success, SUCCES or success all count as success.
        return success.toLowerCase(Locale.FRANCE).startsWith("succes");
    }

    public String getErrorMessage() {
        XmlTool xt = new XmlTool();
        return xt.getXmlSingleTextValue(doc, "ERROR_LABEL");
    }

    public String getValue(String key) {
        XmlTool xt = new XmlTool();
        return xt.getXmlSingleTextValue(doc, key);
    }

    public List<String> getValues(String key) {
        XmlTool xt = new XmlTool();
        return xt.getXmlAllTextValue(doc, key);
    }

    public NodeList getNodes(String key) {
        return doc.getElementsByTagName(key);
    }

    public Document getXml() {
        return getXmlDocument();
    }
}
