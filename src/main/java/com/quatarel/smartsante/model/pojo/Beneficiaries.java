/*
 * Holds the beneficiaries parsed from a web-service response and answers lookups over them.
 * fromXml turns each BENEF node into a Beneficiary and appends it to the list. Each Beneficiary
 * turns the children of its TELEPHONE_LST into Phone entries. Once parsing is done, the instance
 * is published in a static slot. load and delete read and clear that slot, so callers see
 * whichever instance parsed last until delete runs. The lookups scan the list in parse order and
 * either return the first match or filter by the status text.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Liste des bénéficiaires de l'utilisateur
 */
public class Beneficiaries {

    public static final String LOG_TAG = Beneficiaries.class.getSimpleName();
    /**
     * Instance most recently filled by fromXml; null before the first parse and after delete.
     */
    private static Beneficiaries _benef = null;
    /**
     * Beneficiaries in the order their BENEF nodes appear; getAll returns this same list, so
     * changes through either reach it.
     */
    List<Beneficiary> list = new ArrayList<>();

    /**
     * Returns the first beneficiary whose status is adhérent ignoring case, or null when none is;
     * like the status filters below, it calls equalsIgnoreCase on each entry's status, so every
     * entry needs one.
     */
    public Beneficiary getMainBeneficiary() {
        for (Beneficiary b : list) {
            if (b.isMain()) {
                return b;
            }
        }
        return null;
    }
    /**
     * Parses nothing: returns the shared instance, null unless fromXml has run since the last
     * delete.
     */
    public static Beneficiaries load() {
        return _benef;
    }

    public static void delete() {
        _benef = null;
    }

    public List<Beneficiary> getAll() {
        return list;
    }

    /**
     * Builds a new list of the entries whose status is enfant ignoring case, in list order; empty
     * when none match.
     */
    public List<Beneficiary> getChildren() {
        List<Beneficiary> children = new ArrayList<>();
        for (Beneficiary b : list) {
            if (b.status.equalsIgnoreCase("enfant")) {
                children.add(b);
            }
        }
        return children;
    }

    /**
     * Same filter with conjoint; every match is returned in a new list, empty when none.
     */
    public List<Beneficiary> getPartner() {
        List<Beneficiary> partners = new ArrayList<>();
        for (Beneficiary b : list) {
            if (b.status.equalsIgnoreCase("conjoint")) {
                partners.add(b);
            }
        }
        return partners;
    }

    /**
     * Compares against firstname, a space, then lastname, ignoring case, so the caller must give
     * the name in that order; returns the first match's number, or null if none.
     */
    public String getNumberByFullname(String fullname) {
        for (Beneficiary b : list) {
            if (b.getFullName().equalsIgnoreCase(fullname)) {
                return b.getNumber();
            }
        }
        return null;
    }


    /**
     * Appends rather than replaces, so calling it twice on one instance keeps the earlier entries
     * too.
     */
    public void fromXml(WSResponse response) {

        NodeList benefNodes = response.getNodes("BENEF");
        for (int i = 0; i < benefNodes.getLength(); i++) {
            Beneficiary beneficiary = new Beneficiary();
            beneficiary.fromXml(benefNodes.item(i));
            list.add(beneficiary);
        }
        // Published only once all BENEF nodes are added; from here load returns this instance.
        _benef = this;
    }

    public WSRequest getRequest(User user) {
        // Adds nothing of its own: the request is exactly what the user builds.
        return user.getRequest();
    }

    /**
     * Inner, non-static class, so each instance is tied to a Beneficiaries object; fields hold raw
     * XML text and stay null when their tag is absent.
     */
    public class Beneficiary {
        String number;
        String status;
        String civility;
        String lastname;
        String firstname;
        String dateOfBirth;
        String address1;
        String address2;
        String address3;
        String postalCode;
        String town;
        /**
         * Phones in TELEPHONE_LST order, one per child node of that list.
         */
        List<Phone> listPhone = new ArrayList<>();
        String emailId;
        String email;
        String categEmail;

        // An unparseable date of birth counts as adult
        public boolean isOver18() {
            boolean result = true;
            if(Tools.tryParseDate(dateOfBirth)){
                Calendar calBenef = Tools.parseDate(dateOfBirth);
                Calendar calCurrent = Calendar.getInstance();
                // The cutoff is the current instant moved back 18 years, same time of day.
                calCurrent.set(Calendar.YEAR, calCurrent.get(Calendar.YEAR)-18);
                // A birth instant at or after the cutoff means under 18, e.g. someone turning 18
                // tomorrow falls after it and gets false.
                if (calBenef.getTimeInMillis() >= calCurrent.getTimeInMillis())
                    result = false;
            }
            return result;
        }

        public String getNumber()
        {
            return number;
        }
        public String getStatus()
        {
            return status;
        }
        public String getCivility()
        {
            return civility;
        }
        // 1 = M. (default), 2 = Mme, 3 = Mlle
        public int getCivilityInt() {
            int civ = 1;
            if (civility != null) {
                if (civility.equalsIgnoreCase("mme")) {
                    civ = 2;
                } else if (civility.equalsIgnoreCase("mlle")) {
                    civ = 3;
                }
            }
            return civ;
        }
        public String getLastname() {
            return lastname;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getFullName() {
            // Joins the two parts with one space; a null part shows as the text null, as Java
            // string concatenation does.
            return firstname + " " + lastname;
        }
        public String getDateOfBirth()
        {
            return dateOfBirth;
        }
        public String getAddress1()
        {
            return address1;
        }
        public String getAddress2()
        {
            return address2;
        }
        public String getAddress3()
        {
            return address3;
        }
        public String getPostalCode()
        {
            return postalCode;
        }
        public String getTown()
        {
            return town;
        }
        /**
         * Mobile number first; when no mobile is listed, the fixed number, and "" when neither
         * exists.
         */
        public String getNumberMobileIfNotFix() {
            String phoneNumber = getMobileNumber();
            if (phoneNumber.equals(""))
                phoneNumber = getFixNumber();
            return phoneNumber;
        }
        /**
         * This and the three lookups below return the first phone of the matching type, or "" when
         * none matches. A phone without a type (e.g. from the whitespace between the list's
         * entries) matches none.
         */
        public String getPhoneIdFix() {
            for (Phone p : listPhone) {
                if ("fix".equalsIgnoreCase(p.typeTelephone)) {
                    return p.phoneId;
                }
            }
            return "";
        }
        public String getPhoneIdMobile() {
            for (Phone p : listPhone) {
                if ("mobile".equalsIgnoreCase(p.typeTelephone)) {
                    return p.phoneId;
                }
            }
            return "";
        }
        public String getMobileNumber() {
            for (Phone p : listPhone) {
                if ("mobile".equalsIgnoreCase(p.typeTelephone)) {
                    return p.telephoneNumber;
                }
            }
            return "";
        }
        public String getFixNumber() {
            for (Phone p : listPhone) {
                if ("fix".equalsIgnoreCase(p.typeTelephone)) {
                    return p.telephoneNumber;
                }
            }
            return "";
        }
        public String getEmailId()
        {
            return emailId;
        }
        public String getEmail()
        {
            return email;
        }
        public String getCategEmail() {
            // Falls back to prvt when the CATEG_EMAIL text is null or empty.
            return categEmail != null && !categEmail.equals("") ? categEmail : "prvt";
        }

        public boolean isMain() {
            // The main member is the one whose status reads adhérent, compared ignoring case.
            if (status.equalsIgnoreCase("adhérent")) {
                return true;
            }
            return false;
        }

        /**
         * Walks only the direct children of the BENEF node, matching tag names ignoring case;
         * unknown tags are skipped and a repeated tag overwrites the earlier value.
         */
        public void fromXml(Node root) {
            NodeList childs = root.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node child = childs.item(i);
                String childName = child.getNodeName();
                // Text is read for every child, including the phone list and unknown nodes, before
                // its name is checked.
                String nodeText = XmlTool.getNodeText(child);
                if (childName.equalsIgnoreCase("NO_BENEF")) {
                    number = nodeText;
                } else if (childName.equalsIgnoreCase("STATUS_BENEF")) {
                    status = nodeText;
                } else if (childName.equalsIgnoreCase("CIV")) {
                    civility = nodeText;
                } else if (childName.equalsIgnoreCase("NOM")) {
                    lastname = nodeText;
                } else if (childName.equalsIgnoreCase("PRENOM")) {
                    firstname = nodeText;
                } else if (childName.equalsIgnoreCase("DATE_NAISS")) {
                    dateOfBirth = nodeText;
                } else if (childName.equalsIgnoreCase("ADR1")) {
                    address1 = nodeText;
                } else if (childName.equalsIgnoreCase("ADR2")) {
                    address2 = nodeText;
                } else if (childName.equalsIgnoreCase("ADR3")) {
                    address3 = nodeText;
                } else if (childName.equalsIgnoreCase("CODE_POSTAL")) {
                    postalCode = nodeText;
                } else if (childName.equalsIgnoreCase("VILLE")) {
                    town = nodeText;
                } else if (childName.equalsIgnoreCase("EMAIL_ID")) {
                    emailId = nodeText;
                } else if (childName.equalsIgnoreCase("ADRESSE_EMAIL")) {
                    email = nodeText;
                } else if (childName.equalsIgnoreCase("CATEG_EMAIL")) {
                    categEmail = nodeText;
                } else if (childName.equalsIgnoreCase("TELEPHONE_LST")) {
                    // Every child node of the list becomes a Phone whatever its kind, and is
                    // appended after any phones already held.
                    NodeList phoneChilds = child.getChildNodes();
                    for (int phoneIndex = 0; phoneIndex < phoneChilds.getLength(); phoneIndex++) {
                        Phone newPhone = new Phone();
                        newPhone.fromXml(phoneChilds.item(phoneIndex));
                        listPhone.add(newPhone);
                    }
                }
            }
        }
    }

    /**
     * Inner class holding one TELEPHONE_LST entry as raw text; fields absent from the XML stay
     * null.
     */
    public class Phone {
        String telephoneNumber;
        String categTelephone;
        String typeTelephone;
        String phoneId;

        public String getTelephoneNumber()
        {
            return telephoneNumber;
        }
        public String getCategTelephone()
        {
            return categTelephone;
        }
        public String getTypeTelephone()
        {
            return typeTelephone;
        }
        public String getIdTelephone()
        {
            return phoneId;
        }
        /**
         * Same matching as Beneficiary.fromXml: direct children only, names ignoring case; a node
         * with no children leaves every field null.
         */
        public void fromXml(Node root) {
            NodeList childs = root.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node child = childs.item(i);
                String childName = child.getNodeName();
                String value = XmlTool.getNodeText(child);
                if (childName.equalsIgnoreCase("NO_TELEPHONE")) {
                    telephoneNumber = value;
                } else if (childName.equalsIgnoreCase("CATEG_TELEPHONE")) {
                    categTelephone = value;
                } else if (childName.equalsIgnoreCase("TYPE_TELEPHONE")) {
                    typeTelephone = value;
                } else if (childName.equalsIgnoreCase("PHONE_ID")) {
                    phoneId = value;
                }
            }
        }
    }
}
