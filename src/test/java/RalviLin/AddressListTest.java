/*
 * Checks AddressList and AddressEntry directly, without the emulator. It covers parsing of the
 * stored text, promote's ordering, its cap and its true or false result, and how an entry splits,
 * formats and names its host. promote's result reports whether the list changed.
 */
package RalviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The history's rules: the stored form, promotion and the entries' keys. */
public class AddressListTest {

    private static AddressList list(String stored) {
        AddressList list = new AddressList();
        list.parseList(stored);
        return list;
    }

    @Test
    public void parseListReadsSemicolonTerminatedEntries() {
        // The trailing "unterminated" has no ';' and is dropped, giving two entries; an entry
        // without "->" gets an empty alias.
        AddressList list = list("Ann->+100;+200;unterminated");
        assertEquals(2, list.size());
        assertEquals("+100", list.getAddressAt(0));
        assertEquals("Ann", list.getAliasAt(0));
        assertEquals("+200", list.getAddressAt(1));
        assertEquals("", list.getAliasAt(1));

        // Parsing null replaces the two earlier entries with none.
        list.parseList(null);
        assertEquals(0, list.size());
    }

    @Test
    public void promoteAddsNewEntriesFirstAndKeepsAtMostMaxEntries() {
        // With a cap of 3, the new +4 goes first and +3 falls off the end, leaving +4, +1, +2.
        AddressList list = list("+1;+2;+3;");
        assertTrue(list.promote("+4", "Dan", 3));
        assertEquals(3, list.size());
        assertEquals("Dan->+4", list.getDisplayAt(0));
        assertEquals("+2", list.getAddressAt(2));
    }

    @Test
    public void promoteMovesAnExistingEntryFirstReplacingOrKeepingItsAlias() {
        AddressList list = list("+1;Bob->+2;Cid->+3;");
        // An empty alias keeps Bob's alias, and the others shift down, giving +2, +1, +3.
        assertTrue(list.promote("+2", "", 3));
        assertEquals("Bob->+2", list.getDisplayAt(0));
        assertEquals("+1", list.getDisplayAt(1));

        // A new alias replaces Cid; the size stays 3 because no duplicate is added.
        assertTrue(list.promote("+3", "Cyd", 3));
        assertEquals("Cyd->+3", list.getDisplayAt(0));
        assertEquals(3, list.size());
    }

    @Test
    public void promoteOfTheFirstEntryChangesOnlyANewAlias() {
        AddressList list = list("Ann->+1;+2;");
        // Promoting the top entry with no alias or the same alias changes nothing, so promote
        // returns false.
        assertFalse(list.promote("+1", "", 5));
        assertFalse(list.promote("+1", "Ann", 5));
        assertTrue(list.promote("+1", "Anna", 5));
        assertEquals("Anna->+1", list.getDisplayAt(0));
        assertEquals(2, list.size());
    }

    @Test
    public void entriesParseFormatAndGiveTheirHostKey() {
        AddressEntry named = new AddressEntry("Ann->sip:ann@pbx.example.org");
        assertEquals("Ann", named.alias);
        assertEquals("sip:ann@pbx.example.org", named.address);
        assertEquals("Ann->sip:ann@pbx.example.org", named.format());
        assertEquals("Ann", named.getHostKey());

        // Without an alias, the key is the host's first label in upper case and the user part,
        // with the scheme dropped.
        assertEquals("PBX:bob", new AddressEntry("SIP:bob@pbx.example.org").getHostKey());
        assertEquals("GATEWAY:200", new AddressEntry("200@gateway").getHostKey());
        AddressEntry number = new AddressEntry("+100");
        assertEquals("", number.alias);
        assertEquals("+100", number.format());
        // A plain number has no host, so its key is the address itself.
        assertEquals("+100", number.getHostKey());
    }
}
