package RalviLin;

import java.util.Vector;

/**
 * Holds AddressEntry items; the getters cast, so any other element type fails there.
 */
final class AddressList extends Vector {
    /**
     * Parse a stringified address list into the corresponding Vector Elements.
     * @param addresslist a String with semicolon-terminated alias->address items.
     */
    final void parseList(String addresslist) {
        int linePos;
        int pos = 0;

        // The list is cleared first, so null or empty input leaves it empty.
        this.removeAllElements();
        if (addresslist == null || addresslist.equals(""))
            return;

          linePos = addresslist.indexOf(";");

          // Only items ended by ';' are added. "Home->1;2;" gives two entries, and any text after
          // the last ';' is dropped.
          while (linePos >= 0) {
            insertElementAt(new AddressEntry(addresslist.substring(pos,linePos)), this.size());
            pos = linePos+1;
            linePos = addresslist.indexOf(";",pos);
        }
    }

    /** Element Vector interface */
    final String getDisplayAt(int pos) {
        return ((AddressEntry)elementAt(pos)).format();
    }

    /** Element Vector interface */
    final String getAddressAt(int pos) {
        return ((AddressEntry)elementAt(pos)).address;
    }

    /** Element Vector interface */
    final String getAliasAt(int pos) {
        return ((AddressEntry)elementAt(pos)).alias;
    }

    /**
     * Put in the first position of the Vector the entry containing the specified address.
     * Create the entry if it doesn't exist. A non-empty alias that differs from the stored one replaces it.
     * If the entry is already first and its alias is unchanged, leave it untouched.
     * @param address An entry address.
     * @param alias An entry alias; empty keeps the existing alias.
     * @param maxentries Maximum number of entries to keep in the list when adding a new one.
     * @return true if the list was changed.
     */
    final boolean promote(String address, String alias, int maxentries) {
        // Entries match on address only, so aliases may repeat.
        for(int i = 0; i < size(); i++)
        {   AddressEntry ale = (AddressEntry)elementAt(i);
            if (ale.address.equals(address))
            {   if (i!=0) {
                if (!ale.alias.equals(alias)
                    && !alias.equals("")) {
                    ale.alias = alias;
                }
                removeElementAt(i);
                // Moving an entry keeps the length the same, so maxentries only applies when a new
                // entry is inserted.
                insertElementAt(new AddressEntry(address,ale.alias),0);
                return true;
            }
            else
            {
                if (!ale.alias.equals(alias)  && !alias.equals(""))
                {
                    ale.alias = alias; // Update the alias (first position)
                    return true;
                }
                return false;
            }
            }
        }

        //not in list: add
        insertElementAt(new AddressEntry(address,alias),0);
        // Trims from the end, dropping the least recently promoted entries.
        while (size()>maxentries)
            removeElementAt(size()-1);
        return true;
    }
}
