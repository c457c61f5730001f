/*
 * Builds a list of agencies from a web service XML response: each AGENCE node becomes an Agency,
 * which copies its child elements by case-insensitive name into string fields. Agency exposes
 * these through ILocationResult and parses the numbers only when asked, turning bad or missing
 * text into 0 or a fallback string. Calling fromXml more than once appends to the list.
 */
package com.quatarel.smartsante.model.pojo;

import android.content.Context;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.XmlTool;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Agencies {

    public static final String LOG_TAG = Agencies.class.getSimpleName();
    /**
     * Filled only by fromXml, which appends; all() returns this same list, not a copy.
     */
    ArrayList<ILocationResult> list = new ArrayList<>();

    public ArrayList<ILocationResult> all() {
        return this.list;
    }

    public ILocationResult get(int position) {
        // A position at or past the end gives null, but a negative one still reaches ArrayList.get
        // and throws IndexOutOfBoundsException.
        return position < this.list.size() ? this.list.get(position) : null;
    }

    public int size() {
        return this.list.size();
    }

    public void fromXml(WSResponse response) {
        NodeList nodelist = response.getNodes("AGENCE");
        // One Agency per AGENCE node, in document order.
        for (int i = 0; i < nodelist.getLength(); i++) {
            Agency agency = new Agency();
            agency.fromXml(nodelist.item(i));
            this.list.add(agency);
        }
    }

    /**
     * An inner class, so each Agency belongs to an Agencies instance. Every field starts null
     * except distanceStr and openedHours, which start empty.
     */
    public class Agency implements ILocationResult {

        String geoPlaceId;
        String address;
        String latitude;
        String longitude;
        String distance;
        String postalCode;
        String town;
        String distanceStr = "";
        String openedHours = "";
        String telephoneMember;
        String telephoneNonMember;
        String departmentId;
        String planCode;
        String carCom;
        String order;
        String location;
        String access;
        String name;

        public String getGeoPlaceId() {
            return this.geoPlaceId;
        }

        @Override
        public String getAddress() {
            // Only non-empty text is trimmed; null and "" come back unchanged.
            if (this.address != null && !this.address.equals("")) {
                return this.address.trim();
            }
            return this.address;
        }

        public String getCpTown() {
            StringBuilder builder = new StringBuilder();
            // Postal code "75001" and town "Paris" give "75001 Paris"; with no postal code only
            // the town is kept, and with neither the result is "".
            builder.append(this.postalCode != null ? this.postalCode + " " : "");
            builder.append(this.town != null ? this.town : "");
            return builder.toString();
        }

        @Override
        public double getLatitude() {
            // Missing or non-numeric text yields 0.0.
            double value = 0.0;
            try {
                value = Double.parseDouble(this.latitude);
            } catch (NumberFormatException | NullPointerException e) {
                // nop
            }
            return value;
        }

        @Override
        public double getLongitude() {
            double value = 0.0;
            try {
                value = Double.parseDouble(this.longitude);
            } catch (NumberFormatException | NullPointerException e) {
                // nop
            }
            return value;
        }

        @Override
        public String getDistance() {
            // The distance is read as kilometres: "0.45" gives "450.00 m" and "2.3" gives "2.30
            // km", with the decimal separator following the default locale. Null or unparseable
            // text falls through and returns distanceStr.
            if (this.distanceStr.equals("")) {
                try {
                    DecimalFormat df = new DecimalFormat("0.00");
                    double value = Double.parseDouble(this.distance);
                    if (value < 1.0) {
                        return df.format(value * 1000) + " m";
                    } else {
                        return df.format(value) + " km";
                    }
                } catch (Exception e) {
                    // nop
                }
            }
            return this.distanceStr;
        }

        @Override
        public String getName() {
            // Returns the town, not the agency name; getRealName gives the name.
            return this.town;
        }

        public String getRealName() {
            return this.name;
        }

        public String getPostalCode() {
            return this.postalCode;
        }

        public String getTown() {
            return this.town;
        }

        public String getOpenedHours() {
            return this.openedHours;
        }

        public String getTelephoneMember() {
            return this.telephoneMember;
        }

        @Override
        public String getTelephone() {
            return this.telephoneMember;
        }

        public String[] getTelephones() {
            // Always two entries, member number first; either may be null.
            return new String[] { this.telephoneMember, this.telephoneNonMember };
        }

        public String getTelephoneNonMember() {
            return this.telephoneNonMember;
        }

        public String getDepartmentId() {
            return this.departmentId;
        }

        public String getPlanCode() {
            return this.planCode;
        }

        public String getCarCom() {
            return this.carCom;
        }

        public String getOrder() {
            return this.order;
        }

        public String getLocation() {
            return this.location;
        }

        public String getAccess() {
            return this.access;
        }

        @Override
        public HealthContact toContact(Context c) {
            // The agency name becomes the first name and the town the last name; the position
            // label comes from a string resource.
            HealthContact contact = new HealthContact(c);
            contact.setStreet(this.address);
            contact.setPostalCode(this.postalCode);
            contact.setCity(this.town);
            contact.setTelephone(this.telephoneMember);
            contact.setFirstname(this.name);
            contact.setLastname(this.town);
            contact.setPosition(c.getString(R.string.section_am_agency));
            return contact;
        }

        public void fromXml(Node root) {
            Node child;
            String name;
            String value;

            NodeList children = root.getChildNodes();
            // Loops over every child node, text nodes included; unknown names are skipped and a
            // repeated element overwrites the earlier value.
            for (int i = 0; i < children.getLength(); i++) {
                child = children.item(i);
                name = child.getNodeName();
                value = XmlTool.getNodeText(child);

                if (name.equalsIgnoreCase("GeoPlaceId")) {
                    this.geoPlaceId = value;
                } else if (name.equalsIgnoreCase("Adresse")) {
                    this.address = value;
                } else if (name.equalsIgnoreCase("Latitude")) {
                    this.latitude = value;
                } else if (name.equalsIgnoreCase("Longitude")) {
                    this.longitude = value;
                } else if (name.equalsIgnoreCase("Distance")) {
                    this.distance = value;
                } else if (name.equalsIgnoreCase("NomAgence")) {
                    this.name = value;
                } else if (name.equalsIgnoreCase("Cp")) {
                    this.postalCode = value;
                } else if (name.equalsIgnoreCase("Ville")) {
                    this.town = value;
                } else if (name.equalsIgnoreCase("Ouverture1")) {
                    this.openedHours = value;
                } else if (name.equalsIgnoreCase("Ouverture2")) {
                    // Ouverture2 is appended to Ouverture1 with no separator, but if it comes
                    // first in the document, a later Ouverture1 replaces the combined text.
                    this.openedHours += value;
                } else if (name.equalsIgnoreCase("TelAdherent")) {
                    this.telephoneMember = value;
                } else if (name.equalsIgnoreCase("TelNonAdherent")) {
                    this.telephoneNonMember = value;
                } else if (name.equalsIgnoreCase("idDepartement")) {
                    this.departmentId = value;
                } else if (name.equalsIgnoreCase("CodePlan")) {
                    this.planCode = value;
                } else if (name.equalsIgnoreCase("comcar")) {
                    this.carCom = value;
                } else if (name.equalsIgnoreCase("ordre")) {
                    this.order = value;
                } else if (name.equalsIgnoreCase("situation")) {
                    this.location = value;
                } else if (name.equalsIgnoreCase("acces_stat")) {
                    this.access = value;
                }
            }
        }

        @Override
        public int getLatitudeE6() {
            return this.getCoordinate(this.latitude);
        }

        @Override
        public int getLongitudeE6() {
            return this.getCoordinate(this.longitude);
        }

        private int getCoordinate(String value) {
            int coordinate = 0;
            try {
                // Degrees times one million, truncated toward zero by the cast: "45.5" gives
                // 45500000. Null or non-numeric text leaves 0.
                coordinate = (int) (Double.parseDouble(value) * 1E6);
            } catch (Exception e) {
                // nop
            }
            return coordinate;
        }

        @Override
        public LocSearchType getType() {
            return LocSearchType.AGENCY;
        }
    }
}
