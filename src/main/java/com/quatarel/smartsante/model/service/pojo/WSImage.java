/*
 * Wraps a web-service reply that carries an image as Base64 text. The constructor parses the
 * stream and keeps the text of the first appel_wsCTPResult element, which is WS_METHOD_NAME_CARD
 * with Result appended. getImage decodes that text again on each call.
 */
package com.quatarel.smartsante.model.service.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.quatarel.smartsante.utils.XmlTool;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WSImage extends WSMessage {
    public static final String LOG_TAG = WSImage.class.getSimpleName();
    String data;

    public WSImage(InputStream xml) throws ParserConfigurationException, SAXException,
            IOException {
        XmlTool xmlTool = new XmlTool();
        // Replaces the placeholder document that the superclass constructor has already built.
        doc = xmlTool.loadXMLFromStream(xml);
        Node node = doc.getElementsByTagName("appel_wsCTPResult").item(0);
        data = XmlTool.getNodeText(node);
    }

    public BitmapDrawable getImage() {
        BitmapDrawable result = null;

        if (data == null) {
            return null;
        }

        // Returns null when the text is not valid Base64, because the exception is caught and
        // printed.
        try {
            byte[] decodedByte = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory
                    .decodeByteArray(decodedByte, 0, decodedByte.length);
            result = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
