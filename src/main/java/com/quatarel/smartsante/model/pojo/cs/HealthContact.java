/*
 * Holds a health professional's contact details and mirrors them to and from the Android contacts
 * database through the ContactsHelper library. copyToDb writes the fields into a PersonContact:
 * the one linked by dbContactRef, or a new one whose id is then kept. loadFromDb reads a contact
 * back, either by that stored link or from the first entry of a person id. Writing merges rather
 * than replaces: existing numbers and addresses stay, and only unmatched values are appended. The
 * id inherited from HealthItem identifies the object inside the app and is separate from
 * dbContactRef.
 */
package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.jalronex.lib.contactslib.ContactsHelper;
import com.jalronex.lib.contactslib.ContactsInterface;
import com.jalronex.lib.contactslib.exceptions.NoIdException;
import com.jalronex.lib.contactslib.model.EmailAddress;
import com.jalronex.lib.contactslib.model.Person;
import com.jalronex.lib.contactslib.model.PersonContact;
import com.jalronex.lib.contactslib.model.PersonName;
import com.jalronex.lib.contactslib.model.PostalAddress;
import com.jalronex.lib.contactslib.model.TelephoneNumber;

import java.util.Iterator;
import java.util.List;

public class HealthContact extends HealthItem
{
    String firstname;
    String lastname;
    String position;
    String telephone;
    String cellphone;
    String email;
    String street;
    String postalCode;
    String city;
    String note;

    /**
     * Row id of the linked device contact; -1 means no link, and hasDbReference treats any value
     * of 0 or less the same way.
     */
    long dbContactRef = -1;

    public HealthContact(Context context)
    {
        super(context);
    }

    public String getPosition()
    {
        return position;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public String getFirstname()
    {
        return firstname;
    }

    public void setFirstname(String firstname)
    {
        this.firstname = firstname;
    }

    public String getLastname()
    {
        return lastname;
    }

    public void setLastname(String lastname)
    {
        this.lastname = lastname;
    }

    /**
     * String concatenation prints a null part as the text null, so a first name alone gives 'Anne
     * null'.
     */
    public String getFullname()
    {
        return this.firstname + " " + this.lastname;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public String getCellphone()
    {
        return cellphone;
    }

    public void setCellphone(String cellphone)
    {
        this.cellphone = cellphone;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }


    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public String getStreet()
    {
        return street;
    }

    public String getPostalcode()
    {
        return postalCode;
    }

    public String getCity()
    {
        return city;
    }

    public String getAddress()
    {
        return this.street + " " + this.postalCode + " " + this.city;
    }

    public String getAddressFirstPart()
    {
        return this.street;
    }

    /**
     * Unlike getAddress, null parts are left out: postal code '75001' with a null city gives
     * '75001 ', and both null give an empty string.
     */
    public String getAddressSecondPart()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.postalCode != null ? this.postalCode + " " : "");
        sb.append(this.city != null ? this.city : "");

        return sb.toString();
    }

    public String getNote()
    {
        return note;
    }
    
	public void setDbReference(long dbreference)
	{
		this.dbContactRef = dbreference;
	}

	public boolean hasDbReference()
	{
		return dbContactRef > 0;
	}

	/**
	 * With a link, the existing contact is reloaded, merged and updated. Otherwise a new one is
	 * added, which stores its id in dbContactRef, and then updated. Only the update result is
	 * returned; a link to a contact no longer on the phone writes nothing and returns false.
	 */
	public boolean copyToDb(Context c)
	{
		boolean ok = false;
		ContactsInterface cs = new ContactsHelper(c);
		PersonContact pc;

		if (hasDbReference())
		{
			pc = cs.getPersonContactById(dbContactRef);
			if (pc == null)
			{
				return false;
			}
			try
			{
				// A failure in fill is only logged, and the merge and update still run on the
				// contact as loaded.
				pc.fill(c);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			setPersonContact(c, pc);
			ok = savePersonContact(cs, pc);
		}
		else
		{
			pc = PersonContact.newPersonContact(null, null);
			setPersonContact(c, pc);
			addPersonContact(cs, pc);
			ok = savePersonContact(cs, pc);
		}

		return ok;
	}

	/**
	 * Merges this object's fields into pc. Null name parts keep what the contact already has. New
	 * phone numbers and a new address are appended only when no equal entry exists, and when the
	 * contact already had numbers or addresses, such entries are written at once through a
	 * separate ContactsHelper, with errors ignored. The email always overwrites the first existing
	 * address, even with null.
	 */
	private void setPersonContact(Context c, PersonContact pc)
	{
		// Set nom prenom
		if (pc.name == null)
		{
			pc.name = PersonName.newPersonName(firstname, lastname, null, null, null);
		}
		else
		{
            if(firstname!=null)
            {
                pc.name.givenName = firstname;
            }
            if(lastname!=null)
            {
                pc.name.familyName = lastname;
            }
		}
		// Set telephone & Cellphone
		if (pc.telephoneNumbers.size() <= 0)
		{
            if(telephone!=null)
            {
                pc.addTelephoneNumber(TelephoneNumber.newTelephoneNumber(telephone, Phone.TYPE_HOME, null));
            }
            if(cellphone!=null)
            {
                pc.addTelephoneNumber(TelephoneNumber.newTelephoneNumber(cellphone, Phone.TYPE_MAIN, null));
            }
		}
		else
		{

			try
			{
				// addNumber returns null when the value is already present, so only a new number
				// is linked to pc.id and updated here.
				TelephoneNumber tel = addNumber(pc.telephoneNumbers, telephone, Phone.TYPE_HOME);
				if (tel != null)
				{
					tel.personContactId = pc.id;
					ContactsHelper db = new ContactsHelper(c);
					db.update(tel);
				}

				tel = addNumber(pc.telephoneNumbers, cellphone, Phone.TYPE_MAIN);
				if (tel != null)
				{
					tel.personContactId = pc.id;
					ContactsHelper db = new ContactsHelper(c);
					db.update(tel);
				}
			}
			catch (Exception e)
			{
			}
		}

		// Set Email
		if (pc.emailAddresses.size() <= 0)
		{
			// A contact with no email gets one of work type, even when email is null.
			pc.addEmailAddress(EmailAddress.newEmailAddress(email, Email.TYPE_WORK, null));
		}
		else
		{
			pc.emailAddresses.get(0).email = email;
		}

		// Set Adresse
		if (pc.postalAddresses != null)
		{
			PostalAddress pa = addAddress(pc.postalAddresses);
			try
			{
				pa.personContactId = pc.id;
				ContactsHelper db = new ContactsHelper(c);
				db.update(pa);
			}
			catch (Exception e)
			{
			}

		}
	}

	/**
	 * Returns the newly appended entry, or null when list or number is null or the number already
	 * appears exactly. For example, adding '0601' to ['0102', '0601'] returns null and leaves the
	 * list unchanged.
	 */
	private TelephoneNumber addNumber(List<TelephoneNumber> list, String number, int type)
	{
		TelephoneNumber tel = null;
		if (list != null && number != null)
		{
			boolean ok = false;
			for (TelephoneNumber t : list)
			{
				if (number.equals(t.number))
				{
					ok = true;
				}
			}
			if (!ok)
			{
				tel = TelephoneNumber.newTelephoneNumber(number, type, null);
				list.add(tel);
			}
		}

		return tel;
	}

	/**
	 * An existing entry with a null city, street or postcode never counts as a match, so in that
	 * case a new work address is appended and returned.
	 */
	private PostalAddress addAddress(List<PostalAddress> list)
	{
		PostalAddress pa = null;

		if (list != null)
		{
			boolean ok = false;
			for (PostalAddress add : list)
			{
				if ((add.city != null && add.city.equalsIgnoreCase(city)) && (add.street != null && add.street.equalsIgnoreCase(street)) && (add.postcode != null && add.postcode.equalsIgnoreCase(postalCode)))
				{
					ok = true;
				}
			}

			if (!ok)
			{
				pa = PostalAddress.newPostalAddress(StructuredPostal.TYPE_WORK, null, street, null, null, city, null, postalCode, null);
				list.add(pa);
			}
		}
		return pa;
	}

	/**
	 * Returns false when the library throws; both exception types are only logged.
	 */
	private boolean savePersonContact(ContactsInterface cs, PersonContact pc)
	{
		boolean ok = false;

		// modification sur base existante
		try
		{
			ok = cs.update(pc);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (OperationApplicationException e)
		{
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * dbContactRef takes whatever id add returns, so a later copyToDb updates that contact instead
	 * of inserting again; an id of 0 or less counts as failure.
	 */
	private boolean addPersonContact(ContactsInterface cs, PersonContact pc)
	{
		// sauvegarde dans la base de donnée android
		boolean ok = false;
		try
		{
			dbContactRef = cs.add(pc);
			ok = dbContactRef > 0;
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (OperationApplicationException e)
		{
			e.printStackTrace();
		}
		return ok;
	}

	// *****************************************
	// Initialisation de l'objet avec une fiche
	// de contact
	// *****************************************
	public boolean loadFromDb(Context c)
	{
		boolean ok = false;
		// True when the linked contact still exists, even if fill threw; a missing link or a
		// contact no longer present leaves every field untouched.
		if (hasDbReference())
		{
			ContactsInterface cs = new ContactsHelper(c);
			PersonContact pc = cs.getPersonContactById(dbContactRef);

			if (pc != null)
			{
				try
				{
					pc.fill(c);
				}
				catch (NoIdException e)
				{
					e.printStackTrace();
				}
				ok = true;
				loadFromDb(pc);
			}
		}

		return ok;
	}

	/**
	 * Takes the first non-null contact entry of the person and adopts its row id as dbContactRef,
	 * so later copyToDb calls update that entry. Returns false when the person has no such entry
	 * or NoIdException is thrown.
	 */
	public boolean loadFromDb(Context c, long idContact)
	{
		ContactsInterface cs = new ContactsHelper(c);
		Person p = cs.getPersonById(idContact);

		try
		{
			p.loadPersonContacts(c);
			Iterator<PersonContact> cit = p.personContactsIterator();
			while (cit.hasNext())
			{
				PersonContact pc = cit.next();

				if (pc != null)
				{
					dbContactRef = pc.id; // mémorisation de la ref de la
											// première fiche trouvée

					loadFromDb(pc);
					return true;
				}
			}
		}
		catch (NoIdException e)
		{
		}

		return false;
	}

	/**
	 * Only non-null values overwrite fields, so anything absent from the contact keeps its current
	 * value. Only the first email and the first postal address are read, and position and note are
	 * never loaded.
	 */
	private void loadFromDb(PersonContact pc)
	{
		if (pc.name != null)
		{
            if(pc.name.givenName!=null)
            {
                firstname = pc.name.givenName;
            }
            if(pc.name.familyName!=null)
            {
                lastname = pc.name.familyName;
            }
		}

        List<TelephoneNumber> tels = pc.telephoneNumbers;

		if(tels!=null)
		{
			if (tels.size() > 0)
			{
				// Read in the order setPersonContact writes them: telephone first, then
				// cellphone.
				telephone = tels.get(0).number;
			}
			if (tels.size() > 1)
			{
				cellphone = tels.get(1).number;
			}
		}

        List<EmailAddress> emails = pc.emailAddresses;
		if(emails!=null)
		{
			if (emails.size() > 0)
			{
				email = emails.get(0).email;
			}
		}

        List<PostalAddress> locations = pc.postalAddresses;

		if(locations != null)
		{
			if (locations.size() > 0)
			{
                if(locations.get(0).street!=null)
                {
				    street = locations.get(0).street;
                }
                if(locations.get(0).postcode!=null)
                {
                    postalCode = locations.get(0).postcode;
                }
                if(locations.get(0).city!=null)
                {
                    city = locations.get(0).city;
                }
			}
		}
	}

	/**
	 * Génère le texte du mail
	 */
	public String toMail(String profiles)
	{
		// Fields are joined with blank lines between labels; null values, including parts of
		// getAddress, are printed as the text null by string concatenation.
		return "Profession : " + position + "\n\nNom : " + getFullname() + "\n\nTéléphone : " + telephone + "\n\nMobile : " + cellphone + "\n\nEmail : " + email + "\n\nAdresse : " + getAddress() + "\n\nNotes : " + note + "\n\nProfils : " + profiles;
	}
}
