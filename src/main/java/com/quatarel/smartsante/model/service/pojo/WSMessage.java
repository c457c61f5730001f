/*
 * Base class for web-service XML messages, holding one shared DOM document. The constructor and
 * build lazily create a placeholder whose only element is WS. Subclasses either append to that
 * placeholder or replace doc with a parsed reply.
 */
package com.quatarel.smartsante.model.service.pojo;

import com.quatarel.smartsante.utils.XmlTool;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public abstract class WSMessage {
    Document doc;

    public WSMessage() {
        build();
    }

    /**
     * Returns false only when doc is still null after the attempt; an existing document is left
     * untouched.
     */
    protected boolean build() {
        boolean result = true;
        if (doc == null) {
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setNamespaceAware(true);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(new ByteArrayInputStream("<WS />".getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (doc == null) {
                result = false;
            }
        }
        return result;
    }

    protected Document getXmlDocument() {
        return doc;
    }

    @Override
    public String toString() {
        XmlTool xmlTool = new XmlTool();
        return build() ? xmlTool.nodeToString(doc.getFirstChild()) : "";
    }
}
