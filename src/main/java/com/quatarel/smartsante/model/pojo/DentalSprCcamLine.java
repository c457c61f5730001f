/*
 * One dental line, written either as an SPR act that uses the selected value as its coefficient
 * or, for any other type, as an act named by the selected value plus a tooth number.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;

import org.w3c.dom.Node;

public class DentalSprCcamLine {

    String type = "SPR";
    String spinner = "";
    double amount = 0;
    int noDent = 0;


    public void setType(String type) {
        this.type = type;
    }

    public void setSpinner(String spinner) {
        this.spinner = spinner;
    }

    public boolean isSpinnerValid() {
        if (spinner != null && spinner.length() > 0
                ) {
            return true;
        } else
            return false;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNoDent(int nodent) {
        this.noDent = nodent;
    }

    /**
     * For SPR, NODENT is left out; for any other type NODENT is always added, as "36" for tooth 36
     * and as an empty value when noDent is 0, so tooth 0 cannot be sent. MONTANT follows in both
     * cases.
     */
    public void addToRequest(WSRequest request) {
        Node node = request.createNode("LIGNE");
        if (type.equals("SPR")) {
            request.addToNode(node, "ACTE", "SPR");
            request.addToNode(node, "COEF", spinner);
        } else {
            request.addToNode(node, "ACTE", spinner);
            if (noDent != 0) {
                request.addToNode(node, "NODENT", Integer.toString(noDent));
            }
            else {
                request.addToNode(node, "NODENT", "");
            }
        }
        request.addToNode(node, "MONTANT", String.valueOf(amount));
    }
}
