package com.quatarel.smartsante.model.pojo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One warranty (GARANTIE) of a contract, as the contrat_benef answer gives it: the label is the
 * first attribute of the GARANTIE element (set by Contract), and each BENEF child element is a
 * beneficiary covered by it, e.g.
 * &lt;GARANTIE LIBELLE="Santé Confort"&gt;&lt;BENEF&gt;&lt;NOM&gt;Martin&lt;/NOM&gt;
 * &lt;PRENOM&gt;Paul&lt;/PRENOM&gt;&lt;DATE_EFFET&gt;01/01/2015&lt;/DATE_EFFET&gt;&lt;/BENEF&gt;&lt;/GARANTIE&gt;
 */
public class Warranty {

    String label;
    List<WarrantyBeneficiary> beneficiaries = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<WarrantyBeneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    /**
     * Reads the BENEF children of a GARANTIE element. Text and other nodes between them are
     * skipped.
     */
    public void fromXml(Node root) {
        NodeList childs = root.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node child = childs.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("BENEF")) {
                WarrantyBeneficiary beneficiary = new WarrantyBeneficiary();
                beneficiary.fromXml(child);
                beneficiaries.add(beneficiary);
            }
        }
    }
}
