/*
 * Holds one LIGNE entry of a request: an act code plus base, percent and expense as text, which
 * addToRequest writes into a WSRequest.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;

import org.w3c.dom.Node;

public class OpticLine {
    public static final String FRAME = "LUN";
    public static final String LENS = "LEN";
    public static final String GLASS = "VER";
    public static final String LENSNO = "LENNR";
    String act;
    /**
     * Base, percent and expense default to "0", so a line built with only an act still sends
     * numeric values.
     */
    String base = "0";
    String percent = "0";
    String expense = "0";
    
    public OpticLine(String id) {
        act = id;
    }

    public OpticLine() {
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    /**
     * Creates a LIGNE node and adds ACTE, BASE, POURC_RO and DEPENSE children from the current
     * fields. act may be null when the no-argument constructor was used and setAct was never
     * called.
     */
    public void addToRequest(WSRequest request) {
        Node ligne = request.createNode("LIGNE");
        request.addToNode(ligne, "ACTE", act);
        request.addToNode(ligne, "BASE", base);
        request.addToNode(ligne, "POURC_RO", percent);
        request.addToNode(ligne, "DEPENSE", expense);
    }
}
