/*
 * Stand-in for the phone's PIM API (JSR 75): NETCall's host offers no contact list,
 * so the phone's contacts are read from the vCard file named by the system property
 * pim.contacts (none: an empty list). FN: is FORMATTED_NAME, N: is NAME, each TEL: a TEL value.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM();
    }

    public ContactList openPIMList(int pimListType, int mode) throws IOException {
        ContactList list = new ContactList();
        String file = System.getProperty("pim.contacts");
        if (file == null)
            return list;

        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            Contact card = null;
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                // property name without its parameters (TEL;TYPE=CELL:...)
                String name = line.substring(0, colon).split(";")[0].trim().toUpperCase();
                String value = line.substring(colon + 1).trim();

                if (name.equals("BEGIN")) {
                    card = new Contact();
                } else if (card == null) {
                    continue;
                } else if (name.equals("END")) {
                    list.add(card);
                    card = null;
                } else if (name.equals("FN")) {
                    card.add(Contact.FORMATTED_NAME, value);
                } else if (name.equals("N")) {
                    card.add(Contact.NAME, value.split(";", -1));
                } else if (name.equals("TEL")) {
                    card.add(Contact.TEL, value);
                }
            }
        } finally {
            in.close();
        }
        return list;
    }
}
