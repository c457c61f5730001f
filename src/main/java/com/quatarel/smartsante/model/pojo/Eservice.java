/*
 * Holds the e-mail, the phone and the subscribed services read from a response, and writes them
 * back into a request. fromXml fills email and telephone from single tags and appends one Service
 * per SERVICE element. getRequest adds those values to a request the caller supplies, and each
 * Service writes its own children under SERVICE_LST.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abonnements aux e-services (relevés et remboursements par e-mail ou SMS)
 */
public class Eservice {

    public static final String ERELEV_MAIL = "ERELEV_MAIL";
    public static final String ERELEV_SMS = "ERELEV_SMS";
    public static final String EREMBOURS_MAIL = "EREMBOURS_MAIL";
    public static final String EREMBOURS_SMS = "EREMBOURS_SMS";

    String email;
    String telephone;

    /**
     * Parsed and added services share this list, which getServices returns directly.
     */
    List<Service> services = new ArrayList<Service>();

    public Eservice() {
    }

    /**
     * Service is an inner class, so it needs this Eservice; the new service is not added to the
     * list.
     */
    public Service newService() {
        return new Eservice.Service();
    }

    public List<Service> getServices() {
        return services;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Appended without a duplicate check, so the same code can appear twice.
     */
    public void addService(String code, String threshold) {
        services.add(new Service(code, threshold));
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Appends to services without clearing them, so a second call adds the parsed services again.
     */
    public void fromXml(WSResponse response) {

        XmlTool tool = new XmlTool();

        this.email = tool.getXmlSingleTextValue(response.getXml(), "EMAIL");
        this.telephone = tool.getXmlSingleTextValue(response.getXml(), "NO_TELEPHONE");

        // SERVICE elements are found at any depth of the document.
        NodeList serviceNodes = response.getXml().getElementsByTagName("SERVICE");
        for (int i = 0; i < serviceNodes.getLength(); i++) {
            Service serv = new Service();
            serv.fromXml(serviceNodes.item(i));
            services.add(serv);
        }
    }

    /**
     * Adds EMAIL and NO_TELEPHONE, then the SERVICE_LST container, then one SERVICE under
     * it per entry in list order. An empty list still sends the empty container.
     */
    public WSRequest getRequest(WSRequest req) {
        req.add("EMAIL", email);
        req.add("NO_TELEPHONE", telephone);
        req.createNode("SERVICE_LST");
        for (Service serv : services) {
            Node serviceNode = req.addSubNode("SERVICE_LST", "SERVICE");
            serv.toXml(serviceNode);
        }
        return req;

    }

    public class Service {

        String code;
        /**
         * Default kept when the no-argument constructor is used and no SEUIL child is parsed.
         */
        String threshold = "0";

        public Service() {
        }

        public Service(String ccode, String cthreshold) {
            code = ccode;
            threshold = cthreshold;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getThreshold() {
            return threshold;
        }

        public void setThreshold(String threshold) {
            this.threshold = threshold;
        }


        /**
         * Reads only direct children; other tags are ignored and a repeated tag overwrites the
         * earlier value.
         */
        public void fromXml(Node rootNode) {

            NodeList childs = rootNode.getChildNodes();
            for (int j = 0; j < childs.getLength(); j++) {
                Node child = childs.item(j);
                String childName = child.getNodeName();

                if (childName.equalsIgnoreCase("CODE")) {
                    this.code = XmlTool.getNodeText(child);
                } else if (childName.equalsIgnoreCase("SEUIL")) {
                    this.threshold = XmlTool.getNodeText(child);
                }
            }
        }

        /**
         * Appends CODE, SEUIL and ABONNE in that order after any existing children. ABONNE is
         * always OUI, so every service written is marked subscribed. The nodes are created from
         * the root's owner document so they can be attached to it.
         */
        public void toXml(Node rootNode) {

            Node codeNode = rootNode.getOwnerDocument().createElement("CODE");
            Node codeValueNode = rootNode.getOwnerDocument().createTextNode(code);
            codeNode.appendChild(codeValueNode);

            Node thresholdNode = rootNode.getOwnerDocument().createElement("SEUIL");
            Node thresholdValueNode = rootNode.getOwnerDocument().createTextNode(threshold);
            thresholdNode.appendChild(thresholdValueNode);

            Node memberNode = rootNode.getOwnerDocument().createElement("ABONNE");
            Node memberValueNode = rootNode.getOwnerDocument().createTextNode("OUI");
            memberNode.appendChild(memberValueNode);

            rootNode.appendChild(codeNode);
            rootNode.appendChild(thresholdNode);
            rootNode.appendChild(memberNode);
        }
    }
}
