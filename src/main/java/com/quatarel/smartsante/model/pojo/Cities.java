/*
 * Fetches the town names for one postal code: getRequest sends the code padded to five digits, and
 * fromXml collects the text of every VILLE element of a successful response.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.NodeList;

/**
 * Récupération des villes par code postal
 */
public class Cities {

    /**
     * Null until fromXml runs; afterwards the list from the latest call.
     */
    List<String> citiesList;
    int postalCode;

    public Cities(int postalCode) {
        this.postalCode = postalCode;
    }

    public List<String> getList() {
        return citiesList;
    }

    public void setPostalCode(int postalCode) {
        // Empties the previous results in place, so a list taken from getList earlier stops
        // showing old towns; the next fromXml replaces it.
        if (citiesList != null) {
            citiesList.clear();
        }
        this.postalCode = postalCode;
    }

    public void fromXml(WSResponse response) {
        // A fresh list on each call, so a failed response leaves it empty rather than null.
        citiesList = new ArrayList<>();
        if (response.isSuccess()) {
            NodeList citiesNode = response.getXml().getElementsByTagName("VILLE");
            for (int i = 0; i < citiesNode.getLength(); i++) {
                citiesList.add(XmlTool.getNodeText(citiesNode.item(i)));
            }
        }
    }

    public WSRequest getRequest() {
        WSRequest req = new WSRequest();
        // Five digits, so 1000 (typed "01000") is asked as "01000".
        req.add("CODE_POSTAL", String.format(Locale.ROOT, "%05d", postalCode));
        return req;
    }
}
