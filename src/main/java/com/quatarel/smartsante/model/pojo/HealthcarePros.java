/*
 * Turns a web-service reply into a list of location results. fromXml asks the response for every
 * "PS" node, builds one Professional per node and appends it, and the list is then read through
 * all, get and size. Professional copies the text of each recognized child element into a string
 * field and converts it on demand: coordinates become degrees or integer millionths, and the
 * distance string is formatted once and cached. Professional is an inner, non-static class, so
 * each one belongs to the HealthcarePros that created it. Repeated fromXml calls add to the same
 * list, and nothing clears it.
 */
package com.quatarel.smartsante.model.pojo;

import android.content.Context;

import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.XmlTool;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HealthcarePros {
    

    /**
     * Shared by all, get, size and fromXml; all returns this same list object, so a caller's
     * changes to it show up here.
     */
    ArrayList<ILocationResult> list = new ArrayList<ILocationResult>();
    
    public ArrayList<ILocationResult> all() {
        return list;
    }
    /**
     * An index at or past the end gives null rather than an exception; a negative index still
     * reaches ArrayList.get and throws.
     */
    public ILocationResult get(int index) {
        if ( index < list.size() )
            return list.get(index);
        return null;
    }
    
    public int size() {
        return list.size();
    }
    
    /**
     * The loop runs zero times when there is no PS node, leaving the list unchanged.
     */
    public void fromXml(WSResponse xmlresponse) {
        NodeList nodelist = xmlresponse.getNodes("PS");
        for ( int i = 0; i < nodelist.getLength(); i++ ){
            Professional pro = new Professional();
            pro.fromXml(nodelist.item(i));
            list.add(pro);
        }
    }
    
    
    public class Professional implements ILocationResult {
        
        /**
         * Each field holds raw element text from fromXml and stays null when its element is
         * absent; Distance and distanceStr are the exceptions, starting as empty strings.
         */
        String NumFiness;
        String Adresse;
        String Latitude;
        String Longitude;
        String Distance = "";
        String CdSpePs;
        String LibSpePs;
        String IdentPS;
        String NomPS;
        String TitrePS;
        String TypTiers;
        String TypRo;
        String IdentTiers;
        String Adresse1;
        String Adresse2;
        String Adresse3;
        String Adresse4;
        String CdPostVille;
        String Pays;
        String Telephone;
        String Convention;
        String TelephonePS;
        String distanceStr = "";
        
        public String getNumFiness() {
            return NumFiness;
        }
        /**
         * Non-empty text is trimmed; null or empty text comes back unchanged.
         */
        public String getAdresse() {
            if ( Adresse != null && !Adresse.equals(""))
                return Adresse.trim();
            return Adresse;
        }
        @Override
        public double getLatitude() {
            // Missing or non-numeric text gives 0, which is indistinguishable from a real coordinate
            // of 0.
            double d = 0;
            try {
                d = Double.parseDouble(Latitude);
            } catch (NumberFormatException | NullPointerException nfe) {
                d =  0;
            }; 
            return d;
        }
        @Override
        public double getLongitude() {
            double d = 0;
            try {
                d = Double.parseDouble(Longitude);
            } catch (NumberFormatException | NullPointerException nfe) {
                d =  0;
            }; 
            return d;
        }
        @Override
        public String getDistance() {
            if ( distanceStr.equals("")) {
                try {
                    DecimalFormat formatter = new DecimalFormat("0.00");
                    double kilometers = Double.parseDouble(Distance);
                    if ( kilometers < 1  )
                        distanceStr = formatter.format( 1000*kilometers) + METER;
                    else
                        distanceStr = formatter.format( kilometers ) + KILOMETER;
                    return distanceStr;
                } catch( Exception nfe ) {
                    return distanceStr;
                }
            }
            return distanceStr;
        }
        public String getCdSpePs() {
            return CdSpePs;
        }
        public String getLibSpePs() {
            return LibSpePs;
        }
        public String getIdentPS() {
            return IdentPS;
        }
        public String getTitrePS() {
            return TitrePS;
        }
        public String getTypTiers() {
            return TypTiers;
        }
        public String getTypRo() {
            return TypRo;
        }
        public String getIdentTiers() {
            return IdentTiers;
        }
        public String getCdPostVille() {
            return CdPostVille;
        }
        public String getPays() {
            return Pays;
        }
        public String getConvention() {
            return Convention;
        }
        
        /**
         * Falls back to Telephone when TelephonePS is null or empty.
         */
        public String getTelephonePS() {
            if ( TelephonePS != null && !TelephonePS.equals(""))
                return TelephonePS;
            return Telephone;
        }
        /**
         * Joins the four address lines with a space after each, so the result always ends in a
         * space.
         */
        @Override
        public String getAddress() {
            return Adresse1+" "+Adresse2+" "+Adresse3+" "+Adresse4+" ";
        }
        @Override
        public String getTelephone() {
            return Telephone;
        }
        @Override
        public String getName() {
            if ( NomPS != null && !NomPS.equals(""))
                return NomPS.trim();
            return NomPS;
        }
        @Override
        public HealthContact toContact(Context c) {
            HealthContact contact = new HealthContact(c);
            contact.setStreet(Adresse);
            contact.setTelephone( Telephone );
            contact.setFirstname(NomPS);
            contact.setLastname(TypTiers);
            contact.setPosition(TypTiers);
            return contact;
        }
        /**
         * Child element names match without regard to case. Unknown names, including text nodes
         * between elements, are skipped, and a repeated name keeps its last value. Fields are only
         * ever set, never reset, so calling this again on another node mixes values from both
         * nodes.
         */
        public void fromXml(Node node) {
            NodeList childsNodes = node.getChildNodes();
            for ( int j = 0; j < childsNodes.getLength(); j++ ){
                Node nodeItem = childsNodes.item(j);
                String nodeName = nodeItem.getNodeName();
                String nodeValue = XmlTool.getNodeText(nodeItem);
                if ( nodeName.equalsIgnoreCase("NumFiness")) {
                    NumFiness = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Adresse")) {
                    Adresse = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Latitude")) {
                    Latitude = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Longitude")) {
                    Longitude = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Distance")) {
                    Distance = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("CdSpePs")) {
                    CdSpePs = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("LibSpePs")) {
                    LibSpePs = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("IdentPS")) {
                    IdentPS = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("NomPS")) {
                    NomPS = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("TitrePS")) {
                    TitrePS = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("TypTiers")) {
                    TypTiers = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("TypRo")) {
                    TypRo =  nodeValue;
                } else if ( nodeName.equalsIgnoreCase("IdentTiers")) {
                    IdentTiers = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Adresse1")) {
                    Adresse1 = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Adresse2")) {
                    Adresse2 = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Adresse3")) {
                    Adresse3 = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Adresse4")) {
                    Adresse4 = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("CdPostVille")) {
                    CdPostVille = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Pays")) {
                    Pays = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Telephone")) {
                    Telephone = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("Convention")) {
                    Convention = nodeValue;
                } else if ( nodeName.equalsIgnoreCase("TelephonePS")) {
                    TelephonePS = nodeValue;
                }
            }
        }
        @Override
        public int getLatitudeE6() {
            return getCoordinate(Latitude);
        }
        @Override
        public int getLongitudeE6() {
            return getCoordinate(Longitude);
        }
        /**
         * Scales degrees to integer millionths and truncates toward zero: "1.5" gives 1500000 and
         * "-0.25" gives -250000. Null or non-numeric text gives 0.
         */
        private int getCoordinate(String coordinate) {
            try {
                return (int)(Double.parseDouble(coordinate)*1E6);
            } catch (Exception e) {
                return 0;
            }
        }
        /**
         * Every Professional reports HEALTHCARE as its kind.
         */
        @Override
        public LocSearchType getType() {
            return LocSearchType.HEALTHCARE;
        }
    }
}
