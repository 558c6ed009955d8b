/*
 * Stand-in for the phone's contact list (JSR 75 ContactList): the contacts that
 * PIM.openPIMList read from the vCard file.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class ContactList {
    private final Vector<Contact> contacts = new Vector<Contact>();

    void add(Contact c) {
        contacts.addElement(c);
    }

    /** A field is supported when some contact has it. */
    public boolean isSupportedField(int field) {
        for (Contact c : contacts) {
            if (c.countValues(field) > 0)
                return true;
        }
        return false;
    }

    public Enumeration<Contact> items() {
        return contacts.elements();
    }

    /** The contacts having a value that contains the filter, ignoring case. */
    public Enumeration<Contact> items(String filter) {
        Vector<Contact> found = new Vector<Contact>();
        String lowerFilter = filter.toLowerCase();
        for (Contact c : contacts) {
            if (c.contains(lowerFilter))
                found.addElement(c);
        }
        return found.elements();
    }
}
