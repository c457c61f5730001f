/*
 * Holder for an alert's type and its message text, as public fields.
 */
package com.quatarel.smartsante.model.pojo;

public class AlertMessage {

	public String mType;
	public String mMessage;
}
