/*
 * Runs the suite through Phone to check that the language and input mode lists store their choice
 * in the record store. It checks that a new language shows only after a restart while a new input
 * mode applies at once, and how the phone locale and the overrides decide the language and display
 * mode. It also checks message formatting and the UTF-8 helpers. The default locale is saved at
 * class load and restored after each test, because one test switches it to Russian.
 */
package RalviLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

/** The languages, the input mode and the about text. */
public class LanguageTest {

    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    /** Chooses a row of the current implicit list, as its select key does. */
    private static void choose(Phone phone, int index) {
        // The lists are IMPLICIT, so a choice is the selection followed by List.SELECT_COMMAND,
        // which the MIDlet maps to its select step.
        List list = (List)phone.current();
        list.setSelectedIndex(index, true);
        ((CommandListener)phone.midlet).commandAction(List.SELECT_COMMAND, list);
        phone.waitIdle();
    }

    @Test
    public void chosenLanguageIsStoredAndShownAtTheNextStart() {
        Phone phone = Phone.fresh();
        phone.press("Language");
        // A fresh phone has no settings record, so the automatic row 0 is preselected.
        assertEquals(0, ((List)phone.current()).getSelectedIndex());
        choose(phone, 2);
        // The labels stay in English until the next start.
        assertEquals("The new language is used from the next start.", ((Alert)phone.current()).getString());

        // The restart reads record 2, so the labels and commands are now Russian and row 2 is
        // preselected.
        phone = new Phone();
        assertEquals("Новый вызов", phone.row(phone.item(0), 0));
        phone.press("Язык");
        assertEquals(2, ((List)phone.current()).getSelectedIndex());
        phone.press("Назад");
        assertEquals("NETCall", phone.current().getTitle());
    }

    @Test
    public void inputModeIsStoredAndApplied() {
        Phone phone = Phone.fresh();
        phone.press("Input mode");
        phone.press("Back");
        assertEquals("NETCall", phone.current().getTitle());
        phone.press("Input mode");
        choose(phone, 3);
        assertEquals("NETCall", phone.current().getTitle());
        // The new mode is reported at once, because storeSettings passes it to setOverrides.
        assertEquals(3, phone.call("Messages", "getDisplayMode"));

        phone = new Phone();
        assertEquals(3, phone.call("Messages", "getDisplayMode"));
        // The stored language is still 0, so the mode override leaves the language as the locale
        // chooses.
        assertEquals(1, phone.call("Messages", "getLanguageId"));
        phone.press("Input mode");
        assertEquals(3, ((List)phone.current()).getSelectedIndex());
    }

    @Test
    public void aboutShowsTheSuiteVersion() {
        Phone phone = Phone.fresh();
        phone.press("About");
        // The version comes from the suite's MIDlet-Version attribute and is filled into ABOUTTXT.
        assertTrue(((Alert)phone.current()).getString().startsWith("NETCall 1.0.0\n"));
    }

    @Test
    public void phoneLocalePicksTheLanguageAndInputModeUntilOverridden() {
        // With no stored settings, a Russian locale gives language 2 and display mode 2.
        Locale.setDefault(new Locale("ru", "RU"));   // the phone's locale
        Phone phone = Phone.fresh();
        assertEquals("Новый вызов", phone.row(phone.item(0), 0));
        assertEquals(2, phone.call("Messages", "getLanguageId"));
        assertEquals(2, phone.call("Messages", "getDisplayMode"));

        // Language 5 with automatic mode gives Latin display mode 1.
        phone.call("Messages", "setOverrides", 5, 0);
        assertEquals(5, phone.call("Messages", "getLanguageId"));
        assertEquals(1, phone.call("Messages", "getDisplayMode"));
        // Language 0 falls back to the locale's language 2 again, while mode 1 forces Latin.
        phone.call("Messages", "setOverrides", 0, 1);
        assertEquals(2, phone.call("Messages", "getLanguageId"));
        assertEquals(1, phone.call("Messages", "getDisplayMode"));
    }

    @Test
    public void messagesFillArgumentsAndMarkWhatIsMissing() {
        Phone phone = Phone.fresh();
        assertEquals("Calling PBX:bob...", phone.call("Messages", "formatMessage", "CALLING", new Object[] {"PBX:bob"}));
        // A missing argument and an unknown key both show as "???".
        assertEquals("Cannot call ???.", phone.call("Messages", "formatMessage", "CALLERR", null));
        assertEquals("???", phone.call("Messages", "getMessage", "NOSUCHKEY"));

        byte[] utf8 = (byte[]) phone.call("Messages", "encodeUtf8", "Привіт");
        // The helpers must match the JDK's UTF-8, in both directions, for Cyrillic text.
        assertArrayEquals("Привіт".getBytes(java.nio.charset.StandardCharsets.UTF_8), utf8);
        assertEquals("Привіт", phone.call("Messages", "decodeUtf8", utf8, 0, utf8.length));
    }
}
