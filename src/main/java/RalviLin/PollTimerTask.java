/*
 * Periodic timer check on the midlet's main list and press state. It swaps the Call and Select
 * commands as the selection crosses index 2. It also clears the pressing flag once the blank
 * canvas has been shown for 500 ms. Every Throwable is caught, since an exception escaping a
 * TimerTask ends its Timer thread.
 */
package RalviLin;

import java.util.TimerTask;

final class PollTimerTask extends TimerTask {
    private final NETCallmidlet midlet;

    public final void run()
    {
        try {
            // Index 0 or 1 gives true and shows Select, while index 2 or more shows Call; the
            // commands change only when this differs from the stored value.
            boolean lowplace = NETCallmidlet.getMainList(midlet).getSelectedIndex()<2;

              if (lowplace!=NETCallmidlet.getLastLow(midlet)) {
                NETCallmidlet.setLastLow(midlet, lowplace);

                if (NETCallmidlet.getLastLow(midlet)) 
                {   NETCallmidlet.getMainList(midlet).removeCommand(NETCallmidlet.getCallCommand(midlet));
                    NETCallmidlet.getMainList(midlet).addCommand(NETCallmidlet.getSelectCommand(midlet));
                } else
                {
                    NETCallmidlet.getMainList(midlet).removeCommand(NETCallmidlet.getSelectCommand(midlet));
                    NETCallmidlet.getMainList(midlet).addCommand(NETCallmidlet.getCallCommand(midlet));
                }
            }

              // Release the press state once the blank canvas has been shown long enough
              if ((midlet.getDisplay().getCurrent() == NETCallmidlet.getBlankCanvas(midlet))
                &&  (NETCallmidlet.getPressTime(midlet) != 0L)) 
              {   if(System.currentTimeMillis() - NETCallmidlet.getPressTime(midlet) >= 500L)
                      NETCallmidlet.setPressing(midlet, false);
              }

        } catch (Throwable t) {}
    }

    PollTimerTask(NETCallmidlet midlet) {
        this.midlet = midlet;
    }
}
