/*
 * Runs one user action on the midlet. run reads the midlet's current step code, calls the one
 * static NETCallmidlet handler that code selects, and then sets the step back to 0. The step is
 * shared state kept by the midlet, so the caller must set it before this runnable executes, and
 * the runnable leaves it cleared for the next action.
 */
package RalviLin;

final class ActionRunner implements Runnable {
    private final NETCallmidlet midlet;

    public final void run()
    {
        try {
            // A step with no case here, such as 0 or 5, runs nothing but is still reset to 0 by
            // the finally block.
            switch(NETCallmidlet.getStep(midlet)) {
                case 1:
                    NETCallmidlet.selectMainRow(midlet);
                    break;

                case 2:
                    NETCallmidlet.callHistoryEntry(midlet);
                    break;

                case 3:
                    NETCallmidlet.callEnteredAddress(midlet);
                    break;

                case 4:
                    NETCallmidlet.saveEnteredAddress(midlet);
                    break;

                case 6:
                    NETCallmidlet.deleteHistoryEntry(midlet);
                    break;

                case 7:
                    NETCallmidlet.closeEntryForm(midlet);
                    break;

                case 8:
                    NETCallmidlet.showPhoneBook(midlet);
                    break;

                case 9:
                    NETCallmidlet.searchPhoneBook(midlet);
                    break;

                case 10:
                    NETCallmidlet.callContact(midlet);
                    break;

                case 11:
                    NETCallmidlet.showLanguageList(midlet);
                    break;

                case 12:
                    NETCallmidlet.closePhoneBook(midlet);
                    break;

                case 13:
                    NETCallmidlet.showAbout(midlet);
                    break;

                case 14:
                    // Steps 14 and 15 use the same form handler and differ only in the entry
                    // passed: the selected history entry here, the selected contact in step 15.
                    NETCallmidlet.showEntryForm(midlet, NETCallmidlet.getSelectedHistoryEntry(midlet));
                    break;

                case 15:
                    NETCallmidlet.showEntryForm(midlet, NETCallmidlet.getSelectedContact(midlet));
                    break;

                case 16:
                    NETCallmidlet.selectLanguage(midlet);
                    break;

                case 17:
                    NETCallmidlet.closeLanguageList(midlet);
                    break;

                case 18: 
                    NETCallmidlet.showInputModeList(midlet);
                    break;

                case 19:
                    NETCallmidlet.selectInputMode(midlet);
                    break;

                case 20:
                    NETCallmidlet.closeInputModeList(midlet);
                    break;

                case 21:
                    NETCallmidlet.closeCallingScreen(midlet);
                    break;
                case 22:
                    NETCallmidlet.exit(midlet);
                    break;
            }
        } finally {
            // Reset the step even if a handler throws.
            NETCallmidlet.setStep(midlet, 0);
        }
    }

    /**
     * Keeps only the midlet; the step is read from it when run executes, not when the runnable is
     * built.
     */
    ActionRunner(NETCallmidlet midlet) {
        this.midlet = midlet;
    }
}
