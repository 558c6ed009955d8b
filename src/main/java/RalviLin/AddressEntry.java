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
        if (alias.equals("")) {
            return address;
        } else {
            return alias + "->" + address;
        }
    }

    /** Key of the form HOST:user built from the address, or the alias when present. */
    String getHostKey() {
        String sameHost;

        if (alias.equals("")) {
            // address string
            sameHost = address;

            int pos;
            // Normalize common "SIP:" scheme prefix if present.
            if((pos=sameHost.indexOf("SIP:")) == 0)
                sameHost = sameHost.substring(4);

            // Split user@host.
            if((pos=sameHost.indexOf('@')) >= 0) {
                int pos2; // position of the first '.' in hostname (for possible domain suffix)

                String name = sameHost.substring(0,pos); // user/peer name
                sameHost = sameHost.substring(pos+1).toUpperCase(); // uppercased host

                if ((pos2=sameHost.indexOf('.'))>0) {
                    sameHost = sameHost.substring(0,pos2); // strip ".domain"
                }
                sameHost +=  ':'+name; // host:user
                return sameHost;
            }
        } else {
            sameHost = alias;
        }
        return sameHost;
    }
}
