/*
 * One dental line of a request: a coefficient and an amount, written by addToRequest as a LIGNE
 * node together with the act type the caller gives.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;

import org.w3c.dom.Node;

public class DentalLine {

    String memberNumber;
    String coef;
    double amount;

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getCoef() {
        return coef;
    }

    public void setCoef(String coef) {
        this.coef = coef;
    }

    public boolean isCoefValid() {
        // Valid means non-null and non-empty; the text itself is not checked.
        if (coef != null && coef.length() > 0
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

    /**
     * Adds ACTE, COEF and MONTANT to the LIGNE node in that order; the amount goes through
     * String.valueOf, so 30 becomes "30.0".
     */
    public void addToRequest(WSRequest request, String type) {
        Node node = request.createNode("LIGNE");
        request.addToNode(node, "ACTE", type);
        request.addToNode(node, "COEF", coef);
        request.addToNode(node, "MONTANT", String.valueOf(amount));
    }
}
