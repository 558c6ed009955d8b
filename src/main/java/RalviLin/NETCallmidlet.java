/*
 * Runs a dialer MIDlet whose main form lists a New call row, a Phone book row and up to twenty
 * recent addresses; calling one asks the device to dial it through a tel: platform request. The
 * commandAction methods and CustomPressed turn each command or list press into a step number, and
 * runStep starts it on a new ActionRunner thread, one step at a time. The static methods below,
 * each marked with its screen and command, carry out those actions through the MIDlet's fields and
 * package-level accessors. The history and the language and input mode choices persist as records
 * 1 and 2 of the "NETCall" record store; startApp reads them once, and each change rewrites them.
 */
package RalviLin;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements both command listener interfaces, so screen commands and item commands both arrive
 * here; ListItemListener supplies the row texts and row presses.
 */
public final class NETCallmidlet extends MIDlet implements CommandListener, ItemCommandListener, ListItemListener {
    // Record ids in the "NETCall" record store.
    private static final int HISTORY_RECORD = 1;
    private static final int SETTINGS_RECORD = 2;
    /**
     * The cap passed to promote on every call and save, so the history never grows past twenty
     * entries.
     */
    private static final int MAX_HISTORY = 20;

    /**
     * Number of the running action, 0 when idle; only runStep and setStep assign it, and runStep
     * refuses new work while it is non-zero.
     */
    private int step;
    /**
     * pressing is set by call while a dial request is under way and also blocks runStep; call
     * clears it on failure, and setPressing can clear it otherwise.
     */
    private boolean lastLow, pressing;
    /**
     * When the current call began, read through getPressTime.
     */
    private long pressTime;
    /**
     * Row indices into languageList and modeList, 0 meaning automatic; they are stored as the two
     * bytes of the settings record.
     */
    private int language, mode;
    private Display display;
    private Timer timer;
    /**
     * Newest entry first; row r of mainList shows history entry r - 2.
     */
    private final AddressList history = new AddressList();
    /**
     * Refilled by the importer each time the phone book is opened or searched; row r of
     * contactList is contact r.
     */
    private final AddressList contacts = new AddressList();
    private final ContactImporter importer = new ContactImporter();

    private Form mainForm, entryForm, bookForm;
    private TextListItem mainList, contactList;
    private TextField addressField, aliasField, filterField;
    private List languageList, modeList;
    private BlankCanvas blankCanvas;
    private Command selectCommand, callCommand, editCommand, deleteCommand, phonebookCommand, languageCommand,
                    inputModeCommand, aboutCommand, exitCommand, saveCommand, backCommand, searchCommand;

    public NETCallmidlet() {
    }

    protected void startApp() {
        // A display that is already set means startApp has run before, so the screens, commands
        // and timer are not built a second time.
        if (display != null) {
            // resumed: show the current screen again
            display.setCurrent(display.getCurrent());
            return;
        }
        display = Display.getDisplay(this);

        // With settings missing or shorter than two bytes, language and mode stay at 0, the
        // automatic choice, as on a first start.
        byte[] settings = readRecord(SETTINGS_RECORD);
        if (settings != null && settings.length >= 2) {
            language = settings[0];
            mode = settings[1];
        }
        // Set before any label is fetched, so every command and title built below uses the stored
        // language.
        Messages.setOverrides(language, mode);
        byte[] list = readRecord(HISTORY_RECORD);
        // If the record is missing, or the record store returns null because the record holds no
        // data, the history stays empty.
        if (list != null)
            history.parseList(Messages.decodeUtf8(list, 0, list.length));

        // Labels are read only here, so a later language change shows after a restart. SELECT and
        // CALL are ITEM commands, attached to the lists rather than to the forms.
        selectCommand = new Command(Messages.getMessage("SELECT"), Command.ITEM, 1);
        callCommand = new Command(Messages.getMessage("CALL"), Command.ITEM, 1);
        editCommand = new Command(Messages.getMessage("EDIT"), Command.SCREEN, 2);
        deleteCommand = new Command(Messages.getMessage("DELETE"), Command.SCREEN, 3);
        phonebookCommand = new Command(Messages.getMessage("PHONEBOOK"), Command.SCREEN, 4);
        languageCommand = new Command(Messages.getMessage("LANGUAGE"), Command.SCREEN, 5);
        inputModeCommand = new Command(Messages.getMessage("INPUTMODE"), Command.SCREEN, 6);
        aboutCommand = new Command(Messages.getMessage("ABOUT"), Command.HELP, 7);
        exitCommand = new Command(Messages.getMessage("EXIT"), Command.EXIT, 8);
        saveCommand = new Command(Messages.getMessage("SAVE"), Command.SCREEN, 2);
        searchCommand = new Command(Messages.getMessage("SEARCH"), Command.SCREEN, 2);
        backCommand = new Command(Messages.getMessage("BACK"), Command.BACK, 9);

        // Main screen: NEWCALL, PHONEBOOK, then the history
        mainList = new TextListItem(null);
        mainList.setListener(this);
        mainList.setItemCommandListener(this);
        // the highlight starts on NEWCALL: PollTimerTask swaps SELECT and CALL from here
        mainList.addCommand(selectCommand);
        // Starts true to agree with SELECT being the list's command while the highlight is on the
        // first row.
        lastLow = true;
        mainForm = new Form(Messages.getMessage("TITLE"));
        mainForm.append(mainList);
        addCommands(mainForm, new Command[] {editCommand, deleteCommand, phonebookCommand, languageCommand,
                                             inputModeCommand, aboutCommand, exitCommand});

        entryForm = new Form(Messages.getMessage("TITLE"));
        // Addresses can be up to 128 characters; aliases and filters can be up to 64.
        addressField = new TextField(Messages.getMessage("ADDRESS"), "", 128, TextField.ANY);
        aliasField = new TextField(Messages.getMessage("ALIAS"), "", 64, TextField.ANY);
        entryForm.append(addressField);
        entryForm.append(aliasField);
        addCommands(entryForm, new Command[] {callCommand, saveCommand, backCommand});

        bookForm = new Form(Messages.getMessage("PHONEBOOK"));
        filterField = new TextField(Messages.getMessage("FILTER"), "", 64, TextField.ANY);
        contactList = new TextListItem(null);
        contactList.setListener(this);
        contactList.setItemCommandListener(this);
        // The contact list offers only CALL, so a press or CALL on any row dials that contact.
        contactList.addCommand(callCommand);
        bookForm.append(filterField);
        bookForm.append(contactList);
        addCommands(bookForm, new Command[] {searchCommand, editCommand, backCommand});

        // The selected row is the stored language value: row 0 follows the phone, and rows 1 to 5
        // pick a fixed language. The names are written in their own scripts and are not
        // translated.
        languageList = new List(Messages.getMessage("LANGUAGE"), List.IMPLICIT,
            new String[] {Messages.getMessage("AUTO"), "English", "Русский", "Українська", "Tiếng Việt", "Türkçe"}, null);
        addCommands(languageList, new Command[] {backCommand});
        modeList = new List(Messages.getMessage("INPUTMODE"), List.IMPLICIT,
            new String[] {Messages.getMessage("AUTO"), Messages.getMessage("LATIN"), "Русский", "Українська"}, null);
        addCommands(modeList, new Command[] {backCommand});

        // Shown as the calling screen; BACK, step 21, is its only way out.
        blankCanvas = new BlankCanvas(mainList);
        addCommands(blankCanvas, new Command[] {backCommand});

        // Needs aliasField and filterField, so it runs after they are built.
        setInputModes();
        // Sets the row count from the loaded history before the form is first shown.
        refreshMain(this);
        timer = new Timer();
        // The first poll runs after 200 ms, and later polls follow every 200 ms.
        timer.schedule(new PollTimerTask(this), 200, 200);
        display.setCurrent(mainForm);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Also makes this MIDlet the listener of d, so each screen built in startApp reports to
     * commandAction(Command, Displayable).
     */
    private void addCommands(Displayable d, Command[] commands) {
        for (int i = 0; i < commands.length; i++)
            d.addCommand(commands[i]);
        d.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Stays 0 for any screen and command pair not matched below, and runStep ignores 0.
        int s = 0;
        if (d == mainForm) {
            if (c == editCommand) s = 14;
            else if (c == deleteCommand) s = 6;
            else if (c == phonebookCommand) s = 8;
            else if (c == languageCommand) s = 11;
            else if (c == inputModeCommand) s = 18;
            else if (c == aboutCommand) s = 13;
            else if (c == exitCommand) s = 22;
        } else if (d == entryForm) {
            if (c == callCommand) s = 3;
            else if (c == saveCommand) s = 4;
            else if (c == backCommand) s = 7;
        } else if (d == bookForm) {
            if (c == searchCommand) s = 9;
            else if (c == editCommand) s = 15;
            else if (c == backCommand) s = 12;
        } else if (d == languageList) {
            // The list is IMPLICIT, so choosing a row arrives as List.SELECT_COMMAND and becomes
            // step 16; only BACK gives 17.
            s = (c == backCommand) ? 17 : 16;
        } else if (d == modeList) {
            s = (c == backCommand) ? 20 : 19;
        } else if (d == blankCanvas && c == backCommand) {
            s = 21;
        }
        runStep(s);
    }

    public void commandAction(Command c, Item item) {
        // mainList carries either SELECT or CALL, so any command other than SELECT is taken as
        // CALL, step 2.
        if (item == mainList)
            runStep(c == selectCommand ? 1 : 2);
        else if (item == contactList)
            runStep(10);
    }

    /**
     * Supplies the row text for both lists. mainList has two fixed rows first, so its row 4 shows
     * history entry 2.
     */
    public String getString(TextListItem tl, int i) {
        if (tl == contactList)
            return contacts.getDisplayAt(i);
        if (i == 0)
            return Messages.getMessage("NEWCALL");
        if (i == 1)
            return Messages.getMessage("PHONEBOOK");
        return history.getDisplayAt(i - 2);
    }

    public void CustomPressed(TextListItem tl) {
        // A press on a row, such as a double tap, acts as SELECT on mainList and as CALL on
        // contactList.
        runStep(tl == mainList ? 1 : 10);
    }

    /** Runs a step on its own thread; ignored while another step runs or a press is held. */
    private synchronized void runStep(int s) {
        // The test and the assignment are in one synchronized method, so two commands that arrive
        // together cannot both start a thread.
        if (s == 0 || step != 0 || pressing)
            return;
        step = s;
        new Thread(new ActionRunner(this)).start();
    }

    public Display getDisplay() {
        return display;
    }

    /**
     * Static accessors that let other classes of the package read and change private state of the
     * given MIDlet.
     */
    static int getStep(NETCallmidlet m) { return m.step; }
    static void setStep(NETCallmidlet m, int s) { m.step = s; }
    static TextListItem getMainList(NETCallmidlet m) { return m.mainList; }
    static boolean getLastLow(NETCallmidlet m) { return m.lastLow; }
    static void setLastLow(NETCallmidlet m, boolean low) { m.lastLow = low; }
    static Command getCallCommand(NETCallmidlet m) { return m.callCommand; }
    static Command getSelectCommand(NETCallmidlet m) { return m.selectCommand; }
    static BlankCanvas getBlankCanvas(NETCallmidlet m) { return m.blankCanvas; }
    static long getPressTime(NETCallmidlet m) { return m.pressTime; }
    static void setPressing(NETCallmidlet m, boolean p) { m.pressing = p; }

    /** The highlighted history entry; an empty one on the NEWCALL and PHONEBOOK rows. */
    static AddressEntry getSelectedHistoryEntry(NETCallmidlet m) {
        int row = m.mainList.getSelectedIndex();
        // Example: highlight on row 3 gives history entry 1; rows 0 and 1 give a new, empty entry.
        return row >= 2 ? (AddressEntry)m.history.elementAt(row - 2) : new AddressEntry();
    }

    /** The highlighted contact; an empty entry when there is none. */
    static AddressEntry getSelectedContact(NETCallmidlet m) {
        int row = m.contactList.getSelectedIndex();
        // The bounds check covers a negative index and an empty contact list.
        return (row >= 0 && row < m.contacts.size()) ? (AddressEntry)m.contacts.elementAt(row) : new AddressEntry();
    }

    /** Fills the entry form with the entry and shows it. */
    static void showEntryForm(NETCallmidlet m, AddressEntry entry) {
        m.addressField.setString(entry.address);
        m.aliasField.setString(entry.alias);
        m.display.setCurrent(m.entryForm);
    }

    // main, SELECT or double tap
    static void selectMainRow(NETCallmidlet m) {
        int row = m.mainList.getSelectedIndex();
        // Row 0 opens an empty entry form, row 1 opens the phone book, and any later row is called
        // at once.
        if (row == 0)
            showEntryForm(m, new AddressEntry());
        else if (row == 1)
            showPhoneBook(m);
        else
            callHistoryEntry(m);
    }

    // main, CALL
    static void callHistoryEntry(NETCallmidlet m) {
        int row = m.mainList.getSelectedIndex();
        // Rows 0 and 1 are not addresses, so CALL on them does nothing.
        if (row >= 2)
            call(m, (AddressEntry)m.history.elementAt(row - 2));
    }

    // entry, CALL
    static void callEnteredAddress(NETCallmidlet m) {
        if (checkAddress(m))
            call(m, new AddressEntry(m.addressField.getString(), m.aliasField.getString()));
    }

    // entry, SAVE
    static void saveEnteredAddress(NETCallmidlet m) {
        if (checkAddress(m)) {
            // promote moves an address already in the history to the top instead of adding a
            // duplicate, and drops entries past MAX_HISTORY.
            m.history.promote(m.addressField.getString(), m.aliasField.getString(), MAX_HISTORY);
            storeHistory(m);
            refreshMain(m);
            m.display.setCurrent(m.mainForm);
        }
    }

    // main, DELETE
    static void deleteHistoryEntry(NETCallmidlet m) {
        int row = m.mainList.getSelectedIndex();
        // Rows 0 and 1 cannot be deleted; the remaining entries are stored at once, so a restart
        // shows the same list.
        if (row >= 2) {
            m.history.removeElementAt(row - 2);
            storeHistory(m);
            refreshMain(m);
        }
    }

    // entry, BACK
    static void closeEntryForm(NETCallmidlet m) {
        m.display.setCurrent(m.mainForm);
    }

    // main, PHONEBOOK
    static void showPhoneBook(NETCallmidlet m) {
        // An empty filter asks the importer for the whole phone book.
        loadContacts(m, "");
    }

    // phone book, SEARCH
    static void searchPhoneBook(NETCallmidlet m) {
        loadContacts(m, m.filterField.getString());
    }

    // phone book, CALL or double tap
    static void callContact(NETCallmidlet m) {
        int row = m.contactList.getSelectedIndex();
        if (row >= 0 && row < m.contacts.size())
            call(m, (AddressEntry)m.contacts.elementAt(row));
    }

    // main, LANGUAGE
    static void showLanguageList(NETCallmidlet m) {
        // Preselects the stored choice, so row 0 (automatic) on a first start.
        m.languageList.setSelectedIndex(m.language, true);
        m.display.setCurrent(m.languageList);
    }

    // phone book, BACK
    static void closePhoneBook(NETCallmidlet m) {
        m.display.setCurrent(m.mainForm);
    }

    // main, ABOUT
    static void showAbout(NETCallmidlet m) {
        showAlert(m, "INFO", Messages.formatMessage("ABOUTTXT", new Object[] {m.getAppProperty("MIDlet-Version")}),
                  AlertType.INFO);
    }

    // language list, select: the bundle in use stays until the next start
    static void selectLanguage(NETCallmidlet m) {
        // The list row is the language value itself, which storeSettings keeps in one byte.
        m.language = m.languageList.getSelectedIndex();
        storeSettings(m);
        showAlert(m, "INFO", Messages.getMessage("RESTART"), AlertType.INFO);
    }

    // language list, BACK
    static void closeLanguageList(NETCallmidlet m) {
        m.display.setCurrent(m.mainForm);
    }

    // main, INPUTMODE
    static void showInputModeList(NETCallmidlet m) {
        m.modeList.setSelectedIndex(m.mode, true);
        m.display.setCurrent(m.modeList);
    }

    // input mode list, select
    static void selectInputMode(NETCallmidlet m) {
        m.mode = m.modeList.getSelectedIndex();
        storeSettings(m);
        // The input mode takes effect at once on the alias and filter fields, unlike a language
        // change.
        m.setInputModes();
        m.display.setCurrent(m.mainForm);
    }

    // input mode list, BACK
    static void closeInputModeList(NETCallmidlet m) {
        m.display.setCurrent(m.mainForm);
    }

    // calling, BACK
    static void closeCallingScreen(NETCallmidlet m) {
        m.display.setCurrent(m.mainForm);
    }

    // main, EXIT
    static void exit(NETCallmidlet m) {
        // The history is written once more before the poll timer stops and the MIDlet ends.
        storeHistory(m);
        m.timer.cancel();
        m.notifyDestroyed();
    }

    private static boolean checkAddress(NETCallmidlet m) {
        // Only the address must be filled; an empty alias is accepted.
        if (!m.addressField.getString().equals(""))
            return true;
        // The entry form comes back with the typed text once the alert is dismissed.
        m.display.setCurrent(new Alert(Messages.getMessage("ERROR"), Messages.getMessage("EMPTYADDR"), null,
                                       AlertType.ERROR), m.entryForm);
        return false;
    }

    /** Promotes the entry into the history, shows the calling screen and asks the device to call. */
    private static void call(NETCallmidlet m, AddressEntry entry) {
        m.history.promote(entry.address, entry.alias, MAX_HISTORY);
        storeHistory(m);
        refreshMain(m);
        // Set before the request, so runStep drops every command until pressing is cleared, BACK
        // on the calling screen included.
        m.pressing = true;
        m.pressTime = System.currentTimeMillis();
        m.blankCanvas.setTitle(Messages.formatMessage("CALLING",
                               new Object[] {((AddressEntry)m.history.elementAt(0)).getHostKey()}));
        m.display.setCurrent(m.blankCanvas);
        try {
            // the device may need the MIDlet to exit before it calls
            if (m.platformRequest("tel:" + entry.address))
                exit(m);
        } catch (Exception e) {
            // platformRequest throws when it cannot handle the tel: URL. The address is then shown
            // in an error over the main form, and clearing pressing lets commands work again.
            showAlert(m, "ERROR", Messages.formatMessage("CALLERR", new Object[] {entry.address}), AlertType.ERROR);
            m.pressing = false;
        }
    }

    private static void loadContacts(NETCallmidlet m, String filter) {
        // Cleared first, so the results of one search never mix with those of the previous one.
        m.contacts.removeAllElements();
        m.importer.loadContacts(m.contacts, filter);
        // On an import error the phone book form is not shown, and the alert returns to the main
        // form.
        if (!m.importer.ERROR_message.equals("")) {
            showAlert(m, "ERROR", m.importer.ERROR_message, AlertType.ERROR);
            return;
        }
        m.contactList.setItemCount(m.contacts.size());
        m.contactList.updateVisibleRows();
        m.display.setCurrent(m.bookForm);
    }

    private static void refreshMain(NETCallmidlet m) {
        // Two more rows than history entries, for NEWCALL and PHONEBOOK; a full history of 20
        // gives 22 rows.
        m.mainList.setItemCount(m.history.size() + 2);
        m.mainList.updateVisibleRows();
    }

    /** An Alert over the main screen. */
    private static void showAlert(NETCallmidlet m, String titleKey, String text, AlertType type) {
        // The two-argument setCurrent shows mainForm once the alert ends, whatever screen was
        // current before.
        m.display.setCurrent(new Alert(Messages.getMessage(titleKey), text, null, type), m.mainForm);
    }

    private void setInputModes() {
        // Display mode 1 gives Latin input; every other value gives Cyrillic input.
        String inputMode = Messages.getDisplayMode() == 1 ? "UCB_BASIC_LATIN" : "UCB_CYRILLIC";
        aliasField.setInitialInputMode(inputMode);
        filterField.setInitialInputMode(inputMode);
    }

    private static void storeHistory(NETCallmidlet m) {
        StringBuffer sb = new StringBuffer();
        // Each entry is followed by ';', the form parseList reads back. Example: Ann->+100 and
        // +200 are stored as "Ann->+100;+200;".
        for (int i = 0; i < m.history.size(); i++)
            sb.append(((AddressEntry)m.history.elementAt(i)).format()).append(';');
        // An empty history writes zero bytes.
        writeRecord(HISTORY_RECORD, Messages.encodeUtf8(sb.toString()));
    }

    private static void storeSettings(NETCallmidlet m) {
        Messages.setOverrides(m.language, m.mode);
        // Both values are small list indices, so each fits in one byte.
        writeRecord(SETTINGS_RECORD, new byte[] {(byte)m.language, (byte)m.mode});
    }

    private static byte[] readRecord(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("NETCall", true);
            try {
                // Records here are only added, never deleted, and ids start at 1, so id exists
                // once the next id is larger. On a fresh store the next id is 1, so null is
                // returned.
                return rs.getNextRecordID() > id ? rs.getRecord(id) : null;
            } finally {
                // The store is closed on every path, including a failed read.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Any failure is treated as nothing stored, so startApp falls back to its defaults.
            return null;
        }
    }

    private static void writeRecord(int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("NETCall", true);
            try {
                // records 1 (history) and 2 (settings) are made together
                while (rs.getNextRecordID() <= SETTINGS_RECORD)
                    rs.addRecord(null, 0, 0);
                // The empty records added above are overwritten here. A record written with an
                // empty history stays empty, and readRecord then gets null for it.
                rs.setRecord(id, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
