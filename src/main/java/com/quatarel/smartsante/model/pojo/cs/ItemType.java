/*
 * Four constants, one per health item kind: profile, note, meeting, contact.
 */
package com.quatarel.smartsante.model.pojo.cs;

public enum ItemType {
	PROFIL,
	NOTE,
	MEETING,
	CONTACT
}
