/*
 * Groups the string identifiers of remote operations as public constants, so callers share one
 * spelling of each; the class holds no state and no logic.
 */
package com.quatarel.smartsante.model.service.pojo;

public class Methods {
    /**
     * Each field is a compile-time constant, so Java copies its value into every class that reads
     * it; changing a value means recompiling those classes too.
     */
    public static final String LOGIN = "Control_Login";
    public static final String MAIL_LOGIN = "mail_login";
    public static final String REFUND = "Liste_Rbts";
    public static final String QUOTE = "devis";
    public static final String MESSAGES = "VosMessages";
    public static final String HCPRO_NEAR = "liste_PS_proche";
    public static final String HCPRO_CP = "liste_PS_proche_CP";
    public static final String AGENCIES_NEAR = "liste_AGENCES_proche";
    public static final String AGENCIES_CP = "liste_AGENCES_proche_CP";
    public static final String CITIES_LIST = "cpostal_ville";
    public static final String WARRANTY_HEADER = "descriptif_garantie_entete";
    public static final String WARRANTY_DESC = "descriptif_garantie";
    public static final String WARRANTY_DETAIL = "descriptif_garantie_detail";
    public static final String CTP_INFO = "GetInfosLastCTP";
    public static final String CTP_IMG = "GetCTPadh";
    public static final String WEB_CALLBACK = "ContactWebcallback";
    public static final String CONTACT_REQUEST = "MER_tel";
    public static final String DENTAL_SIM = "simul_dentaire";
    public static final String OPTIC_SIM = "simul_optique";
    public static final String LIST_E_SERVICE = "liste_e_services";
    public static final String LIST_CCAM = "liste_table";
    public static final String MAJ_EMAIL = "MAJ_EMAIL";
    /**
     * The constant name and its value differ here: MAJ_ADRESS holds a value ending in an extra E.
     * Search the code by constant name, not by value text.
     */
    public static final String MAJ_ADRESS = "MAJ_ADRESSE";
    public static final String MAJ_PHONE = "MAJ_TEL";
    public static final String MAJ_E_SERVICE = "maj_e_services";
    public static final String BENEFICIARIES = "liste_benef";
    public static final String CONTRACT = "contrat_benef";
}
