package RalviLin;

class AddressEntry {
    // Alias/display label (may be empty).
    String alias;
    // The calling address.
    String address;

    AddressEntry() {
        alias = "";
        address = "";
    }

    AddressEntry(String _address, String _alias) {
        alias = _alias;
        address = _address;
    }

    /**
     * Splits at the first "->", so "Home->123" gives alias "Home" and address "123". Without "->"
     * the whole text is the address and the alias is empty.
     */
    AddressEntry(String itemStr) {
        int linePos;

        if ((linePos = itemStr.indexOf("->"))<0) {
            address = itemStr;
            alias = "";
        } else {
            address = itemStr.substring(linePos+2);
            alias = itemStr.substring(0,linePos);
        }
    }

    /** Displayable representation (alias -> address when present). */
    String format() {
        // Reverses the parsing constructor as long as the alias itself holds no "->".
        if (alias.equals("")) {
            return address;
        } else {
            return alias + "->" + address;
        }
    }

    /** Key of the form HOST:user built from the address, or the alias when present. */
    String getHostKey() {
        String hostKey;

        if (alias.equals("")) {
            // address string
            hostKey = address;

            int pos;
            // Normalize common "SIP:" scheme prefix if present.
            if((pos=hostKey.indexOf("SIP:")) == 0)
                hostKey = hostKey.substring(4);

            // Split user@host.
            if((pos=hostKey.indexOf('@')) >= 0) {
                int pos2; // position of the first '.' in hostname (for possible domain suffix)

                String name = hostKey.substring(0,pos); // user/peer name
                hostKey = hostKey.substring(pos+1).toUpperCase(); // uppercased host

                // Using ">0" keeps a host that starts with '.' whole.
                if ((pos2=hostKey.indexOf('.'))>0) {
                    hostKey = hostKey.substring(0,pos2); // strip ".domain"
                }
                hostKey +=  ':'+name; // host:user
                return hostKey;
            }
        } else {
            hostKey = alias;
        }
        return hostKey;
    }
}
