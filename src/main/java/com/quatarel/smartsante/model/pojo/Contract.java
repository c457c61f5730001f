/*
 * Models a contract as its number plus its warranties, parsed from CONTRAT elements and used to
 * build requests about one warranty. fromXml builds one Contract per CONTRAT. getRequest and
 * getRequestDetail extend the user's request with the contract number, the warranty label and, for
 * detail, the risk.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Contract {

    String number;
    List<Warranty> warranties = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void addWarranty(Warranty w) {
        warranties.add(w);
    }

    public List<Warranty> getWarranties() {
        return warranties;
    }

    /**
     * Finds CONTRAT elements at any depth of the document but reads only their direct children; a
     * contract with no NO_CONTRAT keeps a null number.
     */
    public static List<Contract> fromXml(Document document) {
        List<Contract> listContract = new ArrayList<>();
        NodeList list = document.getElementsByTagName("CONTRAT");
        for (int i = 0; i < list.getLength(); i++) {
            Contract con = new Contract();
            Node contractNode = list.item(i);
            NodeList contractChilds = contractNode.getChildNodes();
            for (int j = 0; j < contractChilds.getLength(); j++) {
                Node contractChild = contractChilds.item(j);
                if (contractChild.getNodeName().equalsIgnoreCase("NO_CONTRAT")) {
                    con.setNumber(XmlTool.getNodeText(contractChild));
                } else if (contractChild.getNodeName().equalsIgnoreCase("GARANTIE")) {
                    Warranty warranty = new Warranty();
                    if (contractChild.hasAttributes()) {
                        // The label is the value of the first entry in the node's attribute map,
                        // whatever that attribute is named, set before the warranty parses its own
                        // children.
                        warranty.setLabel(contractChild.getAttributes().item(0).getNodeValue());
                    }
                    warranty.fromXml(contractChild);
                    con.addWarranty(warranty);
                }
            }
            listContract.add(con);
        }
        return listContract;
    }

    public WSRequest getRequest(User user, String warrantyLabel) {
        WSRequest wsRequest = user.getRequest();
        wsRequest.add("NO_CONTRAT", number);
        wsRequest.add("GARANTIE", warrantyLabel);
        return wsRequest;
    }

    /**
     * Same fields as getRequest, with RISQUE added after them.
     */
    public WSRequest getRequestDetail(User user, String risk, String warrantyLabel) {
        WSRequest wsRequest = getRequest(user, warrantyLabel);
        wsRequest.add("RISQUE", risk);
        return wsRequest;
    }
}
