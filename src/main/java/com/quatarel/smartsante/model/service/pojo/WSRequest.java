/*
 * Builds a request as child elements of the placeholder WS root. Flat key and value pairs go
 * through add, and nested groups through createNode, addSubNode and addToNode; toString then
 * serializes the tree.
 */
package com.quatarel.smartsante.model.service.pojo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSRequest extends WSMessage {
    public WSRequest() {
        super();
        // Does nothing when the superclass constructor succeeded; it retries only if that attempt
        // left doc null.
        build();
    }

    public WSRequest add(String key, String value) {
        build();
        Node root = doc.getFirstChild();
        if (root != null) {
            try {
                Node node = doc.createElement(key);
                Node data = doc.createTextNode(value);
                node.appendChild(data);
                root.appendChild(node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public Node createNode(String key) {
        build();

        Element result;
        Node root = doc.getFirstChild();
        if (root != null) {
            try {
                result = doc.createElement(key);
                root.appendChild(result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public Node addSubNode(String mainNodeName, String subKey) {
        Element result = null;
        // Searches the whole document and uses the first match, so with two groups of the same
        // name, sub-nodes always go into the first. With no match it returns null and adds
        // nothing.
        NodeList nodes = doc.getElementsByTagName(mainNodeName);
        if (nodes.getLength() > 0) {
            result = doc.createElement(subKey);
            nodes.item(0).appendChild(result);
        }
        return result;
    }

    public void addToNode(Node node, String key, String value) {
        try {
            if (node != null) {
                Node n = doc.createElement(key);
                Node data = (value == null) ? doc.createTextNode("") : doc.createTextNode(value);
                n.appendChild(data);
                node.appendChild(n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
