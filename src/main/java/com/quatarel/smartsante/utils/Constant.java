/*
 * Holds app-wide configuration as static fields: contact details, web-service method names and
 * endpoints, format strings and shared fonts. setWSUrl picks WS_URL between the production and
 * test endpoints according to IS_PROD.
 */
package com.quatarel.smartsante.utils;

import android.graphics.Typeface;

public class Constant {
    public static boolean IS_PROD = true;
    public static String WS_URL;


    // numero de telephone accueil pour les adherents
    public static final String QUATAREL_TELEPHONE = "00 00 00 00 01";
    // numero de telephone accueil pour les non-adherents
    public static final String QUATAREL_TELEPHONE_NON_MEMBER = "00 00 00 00 02";
    // adresse mail pour les adherents
    public static final String EMAIL_ADHERENT = "adherent@mutuelle.example";
    // adresse mail pour les non-adherents
    public static final String EMAIL_CONTACT = "contacts@mutuelle.example";
    public static final String XITI_URL = "logi242";
    public static final String XITI_KEY = "XITI_SITE_ID";

    /**
     * Starts with a space so it can be appended directly after an amount.
     */
    public static final String MONEY_SIGN = " €";
    /**
     * Kept as strings, so callers must parse them before doing arithmetic.
     */
    public static final String SIMULATION_MAJOR_BASE = "2.84";
    public static final String SIMULATION_MINOR_BASE = "30.49";

    static {
        setWSUrl();
    }

    public static final String CP_MEA1 = "MEA1";
    public static final String CP_MEA1A = "MEA1A";
    public static final String CP_MEA2 = "MEA2";
    public static final String CP_MEA2A = "MEA2A";
    public static final String CP_MEA3 = "MEA3";
    public static final String CP_MEA3A = "MEA3A";

    public static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Mutable, and null until some code assigns them.
     */
    public static Typeface APP_TITLE_FONT;
    public static Typeface APP_FONT;

    public static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    public static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    public static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    public static final String WS_METHOD_NAME = "appel_Aia";
    public static final String WS_METHOD_NAME_CARD = "appel_wsCTP";
    public static final String WS_METHOD_LISTE_PIECES = "pRecupListePieces";
    public static final String WS_METHOD_UPLOAD_FILE_INFO = "UploadInfoDataPJ";
    public static final String WS_METHOD_UPLOAD_FILE = "UploadFilePJ";
    public static final String WS_NAMESPACE = "http://ws.mutuelle.example/";
    /**
     * Concatenated with no separator, so the trailing slash of the namespace is what divides it
     * from the method name. Both parts are final constants, so this is a compile-time constant
     * too.
     */
    public static final String WS_SOAP_ACTION = WS_NAMESPACE + WS_METHOD_NAME;

    public static String WS_URL_PROD = "http://ws.mutuelle.example/Service.asmx";
    public static String WS_URL_DEV = "http://ws-test.mutuelle.example/service.asmx";

    /**
     * Templates for String.format: the GPS one takes latitude then longitude, and the other two
     * take a single postal code or id.
     */
    public static String WS_URL_OPTICIANS_GPS = "http://opticians.example/search_xml.asp?lat=%s&lon=%s";
    public static String WS_URL_OPTICIANS_CP = "http://opticians.example/search_xml.asp?zip=%s";
    public static String WS_URL_OPTICIANS_DETAIL = "http://opticians.example/search_xml.asp?id=%s";

    /**
     * Reads IS_PROD each time it runs, so after IS_PROD changes at run time, this must be called
     * again for WS_URL to follow.
     */
    public static void setWSUrl() {
        WS_URL = (IS_PROD) ? WS_URL_PROD : WS_URL_DEV;
    }
}
