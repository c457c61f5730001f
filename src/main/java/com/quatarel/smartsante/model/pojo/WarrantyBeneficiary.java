package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.utils.XmlTool;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A beneficiary covered by a warranty, read from a BENEF element of GARANTIE: NOM, PRENOM and
 * DATE_EFFET (the warranty's effective date for him, dd/MM/yyyy as the server sends it).
 */
public class WarrantyBeneficiary {

    String lastname;
    String firstname;
    String date;

    public String getName() {
        return firstname + " " + lastname;
    }

    public String getDate() {
        return date;
    }

    public void fromXml(Node root) {
        NodeList childs = root.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node child = childs.item(i);
            String childName = child.getNodeName();
            if (childName.equalsIgnoreCase("NOM")) {
                lastname = XmlTool.getNodeText(child);
            } else if (childName.equalsIgnoreCase("PRENOM")) {
                firstname = XmlTool.getNodeText(child);
            } else if (childName.equalsIgnoreCase("DATE_EFFET")) {
                date = XmlTool.getNodeText(child);
            }
        }
    }
}
