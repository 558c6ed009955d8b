/*
 * Stand-in for one contact of the phone's contact list (JSR 75 Contact):
 * the values of one vCard, by field.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps values per field; a class here, where JSR 75's Contact is an interface.
 */
public class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int TEL = 115;

    // field -> its values: String, or String[] for NAME
    private final Hashtable<Integer, Vector<Object>> fields = new Hashtable<Integer, Vector<Object>>();

    void add(int field, Object value) {
        if (!fields.containsKey(field))
            fields.put(field, new Vector<Object>());
        fields.get(field).addElement(value);
    }

    public int countValues(int field) {
        return fields.containsKey(field) ? fields.get(field).size() : 0;
    }

    public String getString(int field, int index) {
        // An absent field throws NullPointerException here; JSR 75 throws
        // IndexOutOfBoundsException.
        return (String) fields.get(field).elementAt(index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) fields.get(field).elementAt(index);
    }

    boolean contains(String lowerFilter) {
        for (Vector<Object> values : fields.values()) {
            for (Object v : values) {
                String[] parts = v instanceof String[] ? (String[]) v : new String[] {(String) v};
                for (String p : parts) {
                    if (p.toLowerCase().contains(lowerFilter))
                        return true;
                }
            }
        }
        return false;
    }
}
