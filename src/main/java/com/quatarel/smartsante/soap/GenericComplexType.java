/*
 * Callback contract for receiving parsed element starts and keyed string values.
 */
package com.quatarel.smartsante.soap;

import org.xml.sax.Attributes;

public interface GenericComplexType {

    void setValue(String key, String value);

    void startElement(String name, Attributes attrs);
}
