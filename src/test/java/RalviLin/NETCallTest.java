/*
 * Drives the MIDlet through Phone the way the keys do. It covers the fixed rows and the SELECT and
 * CALL swap, calling a typed address, refusing an empty one, and saving, editing, deleting and
 * calling history rows. Several tests start a new Phone on the same record store to check what
 * survives a restart. Step commands return only after Phone.waitIdle sees the step end and the new
 * screen shown.
 */
package RalviLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** NETCall's main screen, entry form and calls, run by the phone host. */
public class NETCallTest {

    /** Types an address and name into the entry form opened from the New call row, then presses the command. */
    private static void enter(Phone phone, String address, String name, String command) {
        // Edit from the main form with the highlight on New call opens an empty entry form; item 0
        // is the address and item 1 the alias.
        phone.press("Edit");
        ((TextField)phone.item(0)).setString(address);
        ((TextField)phone.item(1)).setString(name);
        phone.press(command);
    }

    /** Waits for the press to be released, then leaves the calling screen. */
    private static void backFromCall(Phone phone) {
        // Back is dropped while the call's press is still held, so it is retried until the main
        // form shows.
        Phone.waitFor(() -> {
            phone.press("Back");
            return phone.current() instanceof Form;
        });
    }

    @Test
    public void startShowsRowsAndSwapsSelectAndCallWithTheHighlight() {
        Phone phone = Phone.fresh();
        assertEquals("NETCall", phone.current().getTitle());
        Item list = phone.item(0);
        assertEquals(2, phone.rows(list));
        assertEquals("New call", phone.row(list, 0));
        assertEquals("Phone book", phone.row(list, 1));
        // The first poll of the timer must run before the list shows SELECT.
        Phone.waitFor(() -> phone.hasCommand(list, "Select"));

        enter(phone, "+100", "", "Save");
        // After the focusing move, UP at row 0 and DOWN at the last row, row 2, both report that
        // the highlight stayed.
        phone.traverse(list, Canvas.DOWN);   // the list takes the focus
        assertFalse(phone.traverse(list, Canvas.UP));
        assertTrue(phone.traverse(list, Canvas.DOWN));
        assertTrue(phone.traverse(list, Canvas.DOWN));
        assertFalse(phone.traverse(list, Canvas.DOWN));
        // On a history row the poll swaps SELECT for CALL, and moving back up swaps them again.
        Phone.waitFor(() -> phone.hasCommand(list, "Call") && !phone.hasCommand(list, "Select"));
        assertTrue(phone.traverse(list, Canvas.UP));
        Phone.waitFor(() -> phone.hasCommand(list, "Select") && !phone.hasCommand(list, "Call"));
    }

    @Test
    public void typedAddressIsCalledAndFirstInTheHistoryAfterARestart() {
        Phone phone = Phone.fresh();
        phone.press(phone.item(0), "Select");
        ((TextField)phone.item(0)).setString("alice@sip.example.org");
        phone.press("Call");

        assertTrue(phone.current() instanceof Canvas);
        assertEquals("Calling SIP:alice...", phone.current().getTitle());
        // Phone.told collects what the host was asked to handle, including the tel: request.
        Phone.waitFor(() -> Phone.told.stream().anyMatch(t -> t.endsWith("tel:alice@sip.example.org")));
        // commands are ignored while the call is being pressed
        phone.press("Back");
        assertTrue(phone.current() instanceof Canvas);
        backFromCall(phone);
        // Exit stores the history, so the restart shows the address on row 2, after the two fixed
        // rows.
        phone.press("Exit");

        phone = new Phone();
        assertEquals(3, phone.rows(phone.item(0)));
        assertEquals("alice@sip.example.org", phone.row(phone.item(0), 2));
    }

    @Test
    public void emptyAddressIsRefused() {
        Phone phone = Phone.fresh();
        enter(phone, "", "Nobody", "Call");
        assertEquals("Please enter an address.", ((Alert)phone.current()).getString());

        phone = new Phone();
        // Only the two fixed rows remain after a restart, so the refused entry was never stored.
        assertEquals(2, phone.rows(phone.item(0)));
    }

    @Test
    public void savedEntriesAreEditedAndDeleted() {
        Phone phone = Phone.fresh();
        enter(phone, "+100", "Ann", "Save");
        enter(phone, "+200", "", "Save");
        Item list = phone.item(0);
        // The newest save is first, on row 2, and the earlier aliased entry moves to row 3.
        assertEquals("+200", phone.row(list, 2));
        assertEquals("Ann->+100", phone.row(list, 3));

        // One DOWN takes the focus and three more reach row 3, Ann->+100.
        for (int i = 0; i < 4; i++)
            phone.traverse(list, Canvas.DOWN);
        phone.press("Edit");
        assertArrayEquals(new String[] {"+100", "Ann"}, phone.entry());
        phone.press("Back");
        assertEquals("NETCall", phone.current().getTitle());

        // Delete removes the highlighted row 3. The restart shows the change was stored.
        phone.press("Delete");
        assertEquals(3, phone.rows(list));
        phone = new Phone();
        assertEquals(3, phone.rows(phone.item(0)));
        assertEquals("+200", phone.row(phone.item(0), 2));
    }

    @Test
    public void historyRowsAreCalledByCallAndByADoubleTap() {
        Phone phone = Phone.fresh();
        enter(phone, "+100", "Ann", "Save");
        enter(phone, "+200", "", "Save");
        Item list = phone.item(0);
        for (int i = 0; i < 4; i++)
            phone.traverse(list, Canvas.DOWN);
        phone.press(list, "Call");
        assertEquals("Calling Ann...", phone.current().getTitle());
        Phone.waitFor(() -> Phone.told.stream().anyMatch(t -> t.endsWith("tel:+100")));
        // Calling promotes the entry to row 2, and the title uses its alias.
        assertEquals("Ann->+100", phone.row(list, 2));
        backFromCall(phone);

        // Row 3 is now +200; a double tap reaches CustomPressed, which calls a history row like
        // SELECT and moves it back to row 2.
        phone.doubleTap(list, 3);
        Phone.waitFor(() -> Phone.told.stream().anyMatch(t -> t.endsWith("tel:+200")));
        assertEquals("+200", phone.row(list, 2));
    }
}
