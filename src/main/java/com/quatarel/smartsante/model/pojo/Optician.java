/*
 * Describes one optician result parsed from XML and shows it both as a location result and as
 * formatted text. fromXml copies known child elements into the public fields and expands three
 * nested groups: SCHEDULES into labeled day lines, DISTINCTIONS into a list, and REMISE into two
 * integer percentages. The getters format those values, convert coordinates as Professional does
 * (0 on bad input), and map the fields onto a HealthContact. The lists are appended to and never
 * cleared, so calling fromXml twice on the same object accumulates schedules and distinctions.
 */
package com.quatarel.smartsante.model.pojo;

import android.content.Context;
import android.util.Log;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.utils.XmlTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Optician implements ILocationResult {
    public static final String LOG_TAG = Optician.class.getSimpleName();
    /**
     * Used only by getFormattedDistance; it keeps at most one decimal place and drops a trailing
     * zero, so 2.0 prints as "2".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#");
    public String mId;
    public String mName;
    public String mBrand;
    public String mAdress1;
    public String mAdress2;
    public String mZip;
    public String mCity;
    public String mLat;
    public String mLon;
    public String mDist;
    public String mTel;
    /**
     * Percentages taken from REMISE; each stays 0 when that group or its RM or RL child is absent.
     */
    public int mRemiseMonture;
    public int mRemiseLentille;
    public List<String> mSchedules = new ArrayList<String>();
    public List<String> mDistinctions = new ArrayList<String>();
    
    public Optician() {}
    
    /**
     * Top-level names match without regard to case, while the D1 to D7, RM and RL child names
     * inside the groups must match exactly. Text nodes between elements fall through every branch.
     */
    public void fromXml(Node node) {
        NodeList childsNodes = node.getChildNodes();
        for ( int j = 0; j < childsNodes.getLength(); j++ ) {
            Node nodeItem = childsNodes.item(j);
            String nodeName = nodeItem.getNodeName();
            String nodeValue = XmlTool.getNodeText(nodeItem);
            if ( nodeName.equalsIgnoreCase("ID") ) {
                mId = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("NAME") ) {
                mName = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("BRAND") ) {
                mBrand = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("ADDRESS1") ) {
                mAdress1 = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("ADDRESS2") ) {
                mAdress2 = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("ZIP") ) {
                mZip = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("CITY") ) {
                mCity = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("TEL") ) {
                mTel = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("LAT") ) {
                mLat = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("LON") ) {
                mLon = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("DIST") ) {
                mDist = nodeValue;
            }
            else if ( nodeName.equalsIgnoreCase("SCHEDULES") ) {
                // Each of D1 through D7 adds one line prefixed by its label, in the order the
                // children appear in the XML, not sorted by day number.
                NodeList nodes = nodeItem.getChildNodes();
                for ( int k=0; k<nodes.getLength(); k++ ) {
                    Node tmpNode = nodes.item(k);
                    // nodeName and nodeValue are reused here; the outer loop reassigns both before
                    // its next test, so this does not affect it.
                    nodeName = tmpNode.getNodeName();
                    nodeValue = XmlTool.getNodeText(tmpNode);
                    Log.i(LOG_TAG, "Schedules " + nodeName + " => " + nodeValue);
                    if ( nodeName.equals("D1") ) {
                        mSchedules.add("Lun " + nodeValue);
                    }
                    else if ( nodeName.equals("D2") ) {
                        mSchedules.add("Mar " + nodeValue);
                    }
                    else if ( nodeName.equals("D3") ) {
                        mSchedules.add("Mer " + nodeValue);
                    }
                    else if ( nodeName.equals("D4") ) {
                        mSchedules.add("Jeu " + nodeValue);
                    }
                    else if ( nodeName.equals("D5") ) {
                        mSchedules.add("Ven " + nodeValue);
                    }
                    else if ( nodeName.equals("D6") ) {
                        mSchedules.add("Sam " + nodeValue);
                    }
                    else if ( nodeName.equals("D7") ) {
                        mSchedules.add("Dim " + nodeValue);
                    }
                }
            }
            else if ( nodeName.equalsIgnoreCase("DISTINCTIONS") ) {
                // Every child element is added with no name check; text between elements, such as
                // indentation, adds no entry.
                NodeList nodes = nodeItem.getChildNodes();
                for ( int k=0; k<nodes.getLength(); k++ ) {
                    Node tmpNode = nodes.item(k);
                    nodeName = tmpNode.getNodeName();
                    nodeValue = XmlTool.getNodeText(tmpNode);
                    Log.i(LOG_TAG, "Distinctions " + nodeName + " => " + nodeValue);
                    if ( tmpNode.getNodeType() == Node.ELEMENT_NODE )
                        mDistinctions.add(nodeValue);
                }
            }
            else if ( nodeName.equalsIgnoreCase("REMISE") ) {
                NodeList nodes = nodeItem.getChildNodes();
                for ( int k=0; k<nodes.getLength(); k++ ) {
                    Node tmpNode = nodes.item(k);
                    nodeName = tmpNode.getNodeName();
                    nodeValue = XmlTool.getNodeText(tmpNode);
                    Log.i(LOG_TAG, "Remises " + nodeName + " => " + nodeValue);
                    // Integer.valueOf throws NumberFormatException for empty or non-integer text,
                    // which ends fromXml with the remaining children unread.
                    if ( nodeName.equals("RM") ) {
                        mRemiseMonture = Integer.valueOf(nodeValue);
                    }
                    else if ( nodeName.equals("RL") ) {
                        mRemiseLentille = Integer.valueOf(nodeValue);
                    }
                }
            } 
        }
    }
    
    /**
     * mDist is in meters. "850" gives "850.0 m", because String.valueOf keeps one decimal for a
     * double, and "2345" gives 2.345, formatted as "2.3 km". A null or non-numeric mDist throws.
     */
    public String getFormattedDistance() {
        String formattedDistance = "";
        double dist = Double.parseDouble(mDist);
        if ( dist < 1000 )
            formattedDistance = String.valueOf(dist) + " m";
        else {
            formattedDistance = DECIMAL_FORMAT.format(dist/1000) + " km";
        }
        return formattedDistance;
    }

    /**
     * Joins the schedule lines in list order, each followed by a newline; an empty list gives an
     * empty string.
     */
    public String getOpenHours() {
        StringBuffer hours = new StringBuffer();
        for (String schedule: mSchedules) {
            hours.append(schedule);
            hours.append("\n"); 
        }
        return hours.toString();
    }

    /**
     * Joins the distinctions the same way getOpenHours joins the schedules.
     */
    public String getDistinctions() {
        StringBuffer distinctions = new StringBuffer();
        for ( String distinction : mDistinctions ) {
            distinctions.append(distinction);
            distinctions.append("\n"); 
        }
        return distinctions.toString();
    }

    /**
     * Always two lines; a missing discount shows as 0 %.
     */
    public String getRemises() {
        StringBuffer remises = new StringBuffer();
        remises.append("Sur les montures : "+mRemiseMonture +" %\n");
        remises.append("Sur les lentilles : "+mRemiseLentille +" %\n");
        return remises.toString();
    }

    @Override
    public double getLatitude() {
        double d = 0;
        try {
            d = Double.parseDouble(mLat);
        } catch (NumberFormatException | NullPointerException nfe) {
            d =  0;
        }; 
        return d;
    }

    @Override
    public int getLatitudeE6() {
        return getCoordinate(mLat);
    }

    @Override
    public double getLongitude() {
        double d = 0;
        try {
            d = Double.parseDouble(mLon);
        } catch (NumberFormatException | NullPointerException nfe) {
            d =  0;
        }; 
        return d;
    }

    @Override
    public int getLongitudeE6() {
        return getCoordinate(mLon);
    }

    /**
     * Returns the raw mDist text, unlike the formatted value Professional returns;
     * getFormattedDistance gives the display form.
     */
    @Override
    public String getDistance() {
        return mDist;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAddress() {
        // Returns only the first address line; mAdress2, mZip and mCity are left out.
        return mAdress1;
    }

    @Override
    public String getTelephone() {
        return mTel;
    }

    @Override
    public LocSearchType getType() {
        return LocSearchType.OPTICIAN;
    }

    /**
     * Unlike getAddress, this also passes the postal code and city. The last name is empty, and
     * the position comes from the section_opticians string resource.
     */
    @Override
    public HealthContact toContact(Context c) {
        HealthContact contact = new HealthContact(c);
        contact.setStreet(mAdress1);
        contact.setPostalCode(mZip);
        contact.setCity(mCity);
        contact.setTelephone(mTel);
        contact.setFirstname(mName);
        contact.setLastname("");
        contact.setPosition(c.getString(R.string.section_opticians));
        return contact;
    }

    /**
     * Same scaling as in Professional: degrees times one million, truncated to int, with 0 for
     * null or bad text.
     */
    private int getCoordinate(String coordinate) {
        try {
            return (int)(Double.parseDouble(coordinate)*1E6);
        } catch (Exception e) {
            return 0;
        }
    }

}
