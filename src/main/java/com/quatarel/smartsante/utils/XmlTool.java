/*
 * Parses XML streams into DOM documents and reads values back out of them: element text by tag
 * name with entities decoded and tags stripped, the trimmed text of a single node, and a recursive
 * rebuild of a node's markup. loadXMLFromStream produces the Document that the lookup methods
 * search. Parser warnings and errors are only logged under LOG_TAG. Apart from the constants,
 * nothing is kept between calls.
 */
package com.quatarel.smartsante.utils;

import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlTool {
    public static final String LOG_TAG = XmlTool.class.getSimpleName();

    private static final String TAG_START = "<";
    private static final String END_SLASH = "/";
    private static final String TAG_END = ">";

    public Document loadXMLFromStream(InputStream is) throws ParserConfigurationException, SAXException, IOException {

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

        // Coalescing merges CDATA sections into the text beside them, so reading a first child
        // below gets the whole text as one node, not just its first piece.
        dbFactory.setNamespaceAware(true);

        dbFactory.setCoalescing(true);

        try {
            // These two features turn off external entities; a parser that rejects them throws,
            // and it then runs with its default settings.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Not every parser implementation supports these features
        }

        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // Each callback logs at info level and returns without throwing.
        dBuilder.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException e) throws SAXException {
                Log.i(LOG_TAG, "****warning: " + e.getMessage());
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                Log.i(LOG_TAG, "****fatalError: " + e.getMessage());
            }

            @Override
            public void error(SAXParseException e) throws SAXException {
                Log.i(LOG_TAG, "****error line: " + e.getLineNumber() + " col: " + e.getColumnNumber());
            }
        });

        return dBuilder.parse(is);
    }

    public String getXmlSingleTextValue(Document xmldoc, String tag) {

        String value = "";

        // Matches come in document order, so the first element that has children wins; empty
        // elements are skipped, and no match at all gives "".
        NodeList list = xmldoc.getElementsByTagName(tag);

        for (int i = 0; i < list.getLength(); i++) {
            Node nNode = list.item(i);

            if (nNode.hasChildNodes()) {
                // Only the first child is read, so mixed content such as "a<b/>c" yields "a".
                value = cleanString(nNode.getFirstChild());
                break;
            }

        }

        return value;
    }

    public List<String> getXmlAllTextValue(Document xmldoc, String tag) {

        List<String> stringList = new ArrayList<String>();

        NodeList list = xmldoc.getElementsByTagName(tag);

        for (int i = 0; i < list.getLength(); i++) {

            // As in getXmlSingleTextValue, an empty element gives no value.
            if (list.item(i).hasChildNodes())
                stringList.add(cleanString(list.item(i).getFirstChild()));

        }

        return stringList;
    }

    public String cleanString(Node node) {

        // The parser has already decoded entities once, and this decodes them again and strips
        // tags. For example, XML text "A &amp;amp; B" parses to "A &amp; B" and ends up as "A &
        // B".
        return Html.fromHtml(node.getNodeValue()).toString();
    }

    /**
     * Rebuilds markup recursively. Element names and attributes are written as they are, and text
     * nodes add only their value. For example, <a x="1">hi</a> is rebuilt as the same string, and
     * an empty element <b/> as <b></b>.
     */
    public String nodeToString(Node rootNode) {
        NodeList children = rootNode.getChildNodes();
        String nodeString = "";

        // Text nodes add no tags; their value comes from the leaf branch below.
        if (rootNode.getNodeType() != Node.TEXT_NODE) {
            nodeString = TAG_START + rootNode.getNodeName();

            if (rootNode.hasAttributes()) {

                NamedNodeMap attributes = rootNode.getAttributes();

                for (int j = 0; j < attributes.getLength(); j++)
                {
                    Node attribute = attributes.item(j);
                    nodeString += " " + attribute.getNodeName() + "=\"" + attribute.getNodeValue() + "\"";
                }
            }

            nodeString += TAG_END;
        }

        // An element with children recurses into each of them in order; a leaf adds its node value
        // when that value isn't null.
        if (rootNode.hasChildNodes())
        {
            for (int i = 0; i < children.getLength(); i++)
            {
                nodeString += nodeToString(children.item(i));
            }
        } else if (rootNode.getNodeValue() != null) {
            nodeString += rootNode.getNodeValue();
        }

        if (rootNode.getNodeType() != Node.TEXT_NODE) {
            nodeString += TAG_START + END_SLASH + rootNode.getNodeName() + TAG_END;
        }

        return nodeString;
    }


    public static String getNodeText(Node node)
    {
        // Gives the trimmed value of the first child only when that child is a text or CDATA node,
        // and "" otherwise; unlike cleanString, it neither decodes entities nor strips tags.
        return (node.hasChildNodes() && (node.getFirstChild().getNodeType() == (Node.CDATA_SECTION_NODE) || (node.getFirstChild().getNodeType() == Node.TEXT_NODE)) ? node.getFirstChild().getNodeValue().trim() : "");
    }
}
