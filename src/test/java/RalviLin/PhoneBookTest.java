/*
 * Tests of the phone book screen, each driving a Phone through its commands and checking titles,
 * list rows and form entries. Each test writes vCards to a file, points the pim.contacts property
 * at it and sets microedition.pim.version before the Phone is built. Rows take the form
 * name->number. A contact with several TEL values gives one row per number, with the number
 * appended to the name.
 */
package RalviLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The phone book: contacts read through ContactImporter from the phone's contact list. */
public class PhoneBookTest {

    /** A phone whose contact list holds these vCards. */
    private static Phone phoneWith(String vcards) throws IOException {
        File file = new File("target/contacts-test.vcf");
        Files.write(file.toPath(), vcards.getBytes(StandardCharsets.UTF_8));
        System.setProperty("microedition.pim.version", "1.0");
        // PIM.openPIMList reads contacts from the file named here; without this property the list
        // would be empty.
        System.setProperty("pim.contacts", file.getPath());
        return Phone.fresh();
    }

    /**
     * Bob's TEL lines carry TYPE parameters, which the vCard reader drops, so his two numbers
     * become two rows beside Anna's one.
     */
    private static final String CONTACTS =
        "BEGIN:VCARD\nFN:Anna Petrova\nN:Petrova;Anna;;;\nTEL:+7916\nEND:VCARD\n" +
        "BEGIN:VCARD\nFN:Bob Miller\nTEL;TYPE=HOME:+1555\nTEL;TYPE=WORK:+1666\nEND:VCARD\n";

    @Test
    public void phoneBookListsFiltersAndCallsContacts() throws IOException {
        Phone phone = phoneWith(CONTACTS);
        phone.press("Phone book");
        assertEquals("Phone book", phone.current().getTitle());
        phone.press("Back");
        assertEquals("NETCall", phone.current().getTitle());

        // Moving down twice from the first item and choosing Select opens the phone book, just as
        // its command does.
        phone.traverse(phone.item(0), Canvas.DOWN);
        phone.traverse(phone.item(0), Canvas.DOWN);
        phone.press(phone.item(0), "Select");
        Item contacts = phone.item(1);
        assertEquals(3, phone.rows(contacts));
        assertEquals("Anna Petrova->+7916", phone.row(contacts, 0));
        // one entry per number, the number added to the name
        assertEquals("Bob Miller +1555->+1555", phone.row(contacts, 1));
        assertEquals("Bob Miller +1666->+1666", phone.row(contacts, 2));

        ((TextField)phone.item(0)).setString("BOB");
        // The filter ignores case, so BOB keeps both of Bob Miller's rows and drops Anna's.
        phone.press("Search");
        assertEquals(2, phone.rows(contacts));
        // The highlight must end on the +1666 row, the number the call is expected to dial.
        phone.traverse(contacts, Canvas.DOWN);
        phone.traverse(contacts, Canvas.DOWN);
        phone.press(contacts, "Call");
        // The call finishes asynchronously, so the test waits for a told message ending in
        // tel:+1666 before reading the title.
        Phone.waitFor(() -> Phone.told.stream().anyMatch(t -> t.endsWith("tel:+1666")));
        assertEquals("Calling Bob Miller +1666...", phone.current().getTitle());

        phone = new Phone();
        assertEquals("Bob Miller +1666->+1666", phone.row(phone.item(0), 2));
    }

    @Test
    public void editOpensTheHighlightedContactOrAnEmptyForm() throws IOException {
        Phone phone = phoneWith(CONTACTS);
        phone.press("Phone book");
        phone.press("Edit");
        // With no row moved, Edit opens the first row, Anna's, as number then name.
        assertArrayEquals(new String[] {"+7916", "Anna Petrova"}, phone.entry());

        phone.press("Back");
        phone.press("Phone book");
        ((TextField)phone.item(0)).setString("nobody");
        phone.press("Search");
        // When the search leaves no rows, Edit opens a form with both fields empty.
        phone.press("Edit");
        assertArrayEquals(new String[] {"", ""}, phone.entry());
    }

    @Test
    public void structuredNameIsJoinedWithSpacesWithoutAFormattedName() throws IOException {
        // Without FN the N parts are joined: Miller, Bob, an empty part and Jr. give Miller Bob
        // Jr., so the empty part adds no extra space.
        Phone phone = phoneWith("BEGIN:VCARD\nN:Miller;Bob;;Jr.\nTEL:+1555\nEND:VCARD\n");
        phone.press("Phone book");
        assertEquals("Miller Bob Jr.->+1555", phone.row(phone.item(1), 0));
    }

    @Test
    public void phoneWithoutThePimApiShowsContErr() throws IOException {
        Phone phone = phoneWith(CONTACTS);
        // The property is cleared only after the Phone is built, so the check happens when the
        // phone book opens, not at startup.
        System.clearProperty("microedition.pim.version");
        phone.press("Phone book");
        assertTrue(phone.current() instanceof Alert);
        assertEquals("The phone's contact list cannot be read.", ((Alert)phone.current()).getString());
    }
}
