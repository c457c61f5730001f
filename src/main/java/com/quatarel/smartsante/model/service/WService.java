package com.quatarel.smartsante.model.service;

import android.util.Base64;

import com.quatarel.smartsante.model.service.pojo.WSImage;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.soap.MyHttpConnectionManager;
import com.quatarel.smartsante.utils.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Client of the mutual's SOAP 1.1 web service at Constant.WS_URL (read on every call, as the login
 * screen can switch between production and test). Business calls go through the generic operation
 * appel_Aia (method name + the request's XML as a string), the member card image through
 * appel_wsCTP, and the document upload through pRecupListePieces, UploadFilePJ and
 * UploadInfoDataPJ. The answer's envelope is parsed as it comes: the business elements (STATUS,
 * ERROR_LABEL, ...) and the operation's Result element are read from it by tag name.
 * Holds no state between calls, so the instance is shared by all threads.
 */
public class WService {
    public static final String LOG_TAG = WService.class.getSimpleName();

    public static final String CONTENT_TYPE = "text/xml; charset=utf-8";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final String ENVELOPE_END = "</soap:Body></soap:Envelope>";

    private static class Holder {
        static final WService INSTANCE = new WService();
    }

    private WService() {
    }

    public static WService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Calls a business method (e.g. "liste_benef") through appel_Aia. A failed transport or an
     * unreadable answer throws an unchecked exception.
     */
    public WSResponse call(String methodName, WSRequest request) {
        try {
            return new WSResponse(post(Constant.WS_METHOD_NAME,
                    "methode", methodName,
                    "parametres", request.toString()));
        } catch (IOException e) {
            throw new IllegalStateException(methodName + ": " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(methodName + ": " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new IllegalStateException(methodName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Calls an image method (e.g. "GetCTPadh") through appel_wsCTP; the answer carries the image in
     * Base64 in appel_wsCTPResult.
     */
    public WSImage callImage(String methodName, WSRequest request)
            throws IOException, ParserConfigurationException, SAXException {
        return new WSImage(post(Constant.WS_METHOD_NAME_CARD,
                "methode", methodName,
                "parametres", request.toString()));
    }

    /**
     * The labels of the documents that can be sent for a category, one libelle_mobile each.
     */
    public WSResponse callListePieces(String origin, String category)
            throws IOException, ParserConfigurationException, SAXException {
        return new WSResponse(post(Constant.WS_METHOD_LISTE_PIECES,
                "origine", origin,
                "categorie", category));
    }

    /**
     * Uploads one document into the folder; the answer's UploadFilePJResult is "OK" when stored.
     */
    public WSResponse sendPieces(byte[] fileBytes, String folderName, String extension, String fileIndex)
            throws IOException, ParserConfigurationException, SAXException {
        return new WSResponse(post(Constant.WS_METHOD_UPLOAD_FILE,
                "fichier", Base64.encodeToString(fileBytes, Base64.NO_WRAP),
                "dossier", folderName,
                "extension", extension,
                "index", fileIndex));
    }

    /**
     * Describes the uploaded folder (member, beneficiary, document label and category); the answer's
     * UploadInfoDataPJResult is "OK" when recorded.
     */
    public WSResponse sendPiecesInfo(String memberNumber, String folderName, String beneficiaryNumber,
                                     String comment, String pieceLabel, String category)
            throws IOException, ParserConfigurationException, SAXException {
        return new WSResponse(post(Constant.WS_METHOD_UPLOAD_FILE_INFO,
                "numAdherent", memberNumber,
                "dossier", folderName,
                "numBeneficiaire", beneficiaryNumber,
                "commentaire", comment,
                "libellePiece", pieceLabel,
                "categorie", category));
    }

    /**
     * Posts the operation with its parameters (name, value pairs, values sent as escaped text) to
     * Constant.WS_URL and returns the answer's body.
     */
    private InputStream post(String operation, String... params) throws IOException {
        StringBuilder body = new StringBuilder(ENVELOPE_START);
        body.append('<').append(operation).append(" xmlns=\"").append(Constant.WS_NAMESPACE).append("\">");
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('<').append(params[i]).append('>');
            body.append(escape(params[i + 1]));
            body.append("</").append(params[i]).append('>');
        }
        body.append("</").append(operation).append('>');
        body.append(ENVELOPE_END);

        MyHttpConnectionManager.MyHttpConnection connection = MyHttpConnectionManager
                .getConnectionForRequest(Constant.WS_URL, CONTENT_TYPE, body.toString().getBytes(UTF8));
        connection.setHeader("SOAPAction", "\"" + Constant.WS_NAMESPACE + operation + "\"");
        return connection.execute();
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }
}
