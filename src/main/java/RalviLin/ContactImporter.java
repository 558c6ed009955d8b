/*
 * Reads the phone's address book through the PIM API into AddressEntry objects, the same form the
 * address lists use. The first loadContacts call opens the contact list through openContacts and
 * caches the outcome in initialized and available. A failed open is never retried, so later calls
 * add nothing. On any failure a localized error text is stored in ERROR_message for callers to
 * read.
 */
package RalviLin;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

final class ContactImporter {
    private boolean initialized;
    private boolean available;
    private PIM pim;
    private ContactList clist;
    /**
     * Holds FORMATTED_NAME or NAME, whichever openContacts found supported; loadContacts reads
     * each contact's name from this field.
     */
    private int shortNameField;
    String ERROR_message = "";


    private boolean openContacts() {
        try
        {
            // The property is null when the device lacks the PIM API, so this check comes before
            // PIM.getInstance.
            String pimVersion = System.getProperty("microedition.pim.version");

            if(pimVersion == null)
            {
                ERROR_message = Messages.getMessage("CONTERR");
                return false;
            }
            pim = PIM.getInstance();

            clist = (ContactList)pim.openPIMList(PIM.CONTACT_LIST,
                                                 PIM.READ_ONLY);
            if((!clist.isSupportedField(Contact.FORMATTED_NAME)) &&
               (!clist.isSupportedField(Contact.NAME))) {
                ERROR_message = Messages.getMessage("CONTERR");
                return false;
            }
            // FORMATTED_NAME is a single string and wins when both fields are supported; NAME is a
            // string array that loadContacts must join.
            if(clist.isSupportedField(Contact.FORMATTED_NAME)) {
                shortNameField = Contact.FORMATTED_NAME;
            } else {
                shortNameField = Contact.NAME;
            }


            if((clist.isSupportedField(Contact.TEL)) == false) {
                ERROR_message = Messages.getMessage("CONTERR");
                return false;
            }
            return true;
        }
        catch (Throwable e)
        {
            ERROR_message = Messages.getMessage("CONTERR");
            return false;
        }
    }

    /**
     * Load the contact from the Contact list of the phone into the same format used by the address lists, so that they can be accessed uniformly.
     * A contact with more than one phone number yields one entry per number, with the number appended to its name.
     * @param v The Vector that stores the contact list (AddressList)
     * @param filter A filter pattern that can be used to filter users based on their name. Filter semantics is device specific. Leave blank or set to null to obtain the full contact list.
     */
    final void loadContacts(Vector v, String filter) {
        String nickname;
        if(!initialized) {
            available = openContacts();
            initialized = true;
        }
        if (!available)
            return;

        try {
            Enumeration contacts;
            // A null or empty filter lists every contact; otherwise how names are matched is left
            // to the device's ContactList.items(String).
            if (filter != null && !filter.equals(""))
            {   contacts = clist.items(filter);
            }
            else
            {
                contacts = clist.items();
            }
            while (contacts.hasMoreElements()) {
                Contact c = (Contact)contacts.nextElement();

                // Contacts that lack a name value or a phone number are skipped.
                if((c.countValues(shortNameField) > 0) &&
                   (c.countValues(Contact.TEL) > 0)) {
                    if(c.countValues(Contact.TEL) == 1) {
                        if(shortNameField == Contact.NAME) {
                            // NAME parts are joined with single spaces, skipping null and empty
                            // parts; for example {"A", null, "B"} gives "A B".
                            String[] structshortname = c.getStringArray(shortNameField,0);
                            nickname = "";
                            for(int i=0;i<structshortname.length;i++)
                            {   if(structshortname[i] != null && 
                                   !structshortname[i].equals(""))
                                {
                                    if(nickname.equals("")) {
                                        nickname = structshortname[i];
                                    } else
                                        nickname += " " + structshortname[i];
                                }
                            }
                            v.addElement(new AddressEntry(c.getString(Contact.TEL,0),nickname));
                        } else
                            v.addElement(new AddressEntry(c.getString(Contact.TEL, 0),c.getString(shortNameField,0)));
                    } else {
                        nickname = "";
                        if(shortNameField == Contact.NAME) {
                            String[] structshortname = c.getStringArray(shortNameField,0);
                            for(int i=0;i<structshortname.length;i++)
                            {   if(structshortname[i] != null && 
                                   !structshortname[i].equals(""))
                                {
                                    if(nickname.equals(""))
                                        nickname = structshortname[i];
                                    else
                                        nickname += " " + structshortname[i];
                                }
                            }
                        } else
                            nickname = c.getString(shortNameField,0);

                        // Each number becomes its own entry whose alias is the name plus that
                        // number, so name "Home" with numbers 123 and 456 gives aliases "Home 123"
                        // and "Home 456", keeping the entries distinct in the list.
                        for(int i=0;i<c.countValues(Contact.TEL);i++) {
                            v.addElement(new AddressEntry(c.getString(Contact.TEL,i),nickname + " " + c.getString(Contact.TEL,i)));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Entries added before the failure stay in v; the rest of the enumeration is not read.
            ERROR_message = Messages.getMessage("CONTERR");
        }
    }
}
