package RalviLin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the NETCall suite in MicroEmulator's headless host, with its own class loader and a
 * record store kept in files, and works its screens the way the phone's keys do.
 */
final class Phone {
    /** What the host told the user, such as the tel: requests it was asked to handle. */
    static final List<String> told = new CopyOnWriteArrayList<String>();

    static {
        // The list collects messages from every Phone and is never cleared, so tests match with
        // anyMatch.
        Message.addListener((level, title, text, t) -> told.add(text));
    }

    final MIDlet midlet;

    Phone() {
        // The file record store keeps history and settings from one Phone to the next.
        Headless.main(new String[] {"--rms", "file", "target/netcall.jar"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The constructor returns only once the main form is showing.
        waitFor(() -> current() instanceof Form);
    }

    /** A phone with no stored history or settings. */
    static Phone fresh() {
        // Deleting this directory removes the file record store.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return new Phone();
    }

    /**
     * Children go first, because File.delete fails on a directory that is not empty.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    Item item(int index) {
        return ((Form) current()).get(index);
    }

    /** The address and name the entry form holds. */
    String[] entry() {
        return new String[] {((TextField) item(0)).getString(), ((TextField) item(1)).getString()};
    }

    /** Presses the current screen's command with this label and waits for its step to end. */
    void press(String label) {
        Command c = command(invoke(Displayable.class, current(), "getCommands"), label);
        assertNotNull("no command " + label, c);
        ((CommandListener) midlet).commandAction(c, current());
        waitIdle();
    }

    /** Presses the item's command with this label, once the list shows it. */
    void press(Item item, String label) {
        // The poll task adds SELECT or CALL some time after the highlight moves.
        waitFor(() -> hasCommand(item, label));
        ((ItemCommandListener) midlet).commandAction(command(field(Item.class, item, "commands"), label), item);
        waitIdle();
    }

    boolean hasCommand(Item item, String label) {
        return command(field(Item.class, item, "commands"), label) != null;
    }

    /** Moves the list's highlight as the phone's key does; false when it stays. */
    boolean traverse(Item list, int dir) {
        // The traverse arguments are the direction, a 0 by 0 viewport and the int[4] visible
        // rectangle.
        return (Boolean) invoke(list.getClass(), list, "traverse", dir, 0, 0, new int[4]);
    }

    /** Two taps on a row of the list. */
    void doubleTap(Item list, int row) {
        // This assumes rows of font height plus 2 pixels, hitting 1 pixel inside the row. With a
        // 14-pixel font, row 3 gives 3 * 16 + 1 = 49.
        int y = row * (javax.microedition.lcdui.Font.getDefaultFont().getHeight() + 2) + 1;
        // Two presses at the same point make the double tap.
        invoke(list.getClass(), list, "pointerPressed", 0, y);
        invoke(list.getClass(), list, "pointerPressed", 0, y);
        waitIdle();
    }

    /** The text the list shows on a row. */
    String row(Item list, int row) {
        return (String) invoke(midlet.getClass(), midlet, "getString", list, row);
    }

    int rows(Item list) {
        return (Integer) invoke(list.getClass(), list, "getItemCount");
    }

    /** Calls a static method of one of NETCall's classes, as loaded in this phone. */
    Object call(String className, String method, Object... args) {
        try {
            // The suite has its own class loader, so its classes and static state differ from the
            // test's copies.
            return invoke(midlet.getClass().getClassLoader().loadClass("RalviLin." + className), null, method, args);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the step to end and the screen it shows to be current. */
    void waitIdle() {
        // A step of 0 means no step is running.
        waitFor(() -> ((Integer) call("NETCallmidlet", "getStep", midlet)) == 0);
        // After exit there is no context, and the display must not be used.
        if (MIDletBridge.getMIDletContext(midlet) == null)
            return;   // the MIDlet has ended
        boolean[] shown = new boolean[1];
        // callSerially runs after pending display events, so the step's screen change has been
        // applied.
        Display.getDisplay(midlet).callSerially(() -> shown[0] = true);
        waitFor(() -> shown[0]);
    }

    static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 5 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Command command(Object commands, String label) {
        for (Object c : (Vector<?>) commands)
            if (((Command) c).getLabel().equals(label))
                return (Command) c;
        return null;
    }

    private static Object field(Class<?> cls, Object target, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object invoke(Class<?> cls, Object target, String name, Object... args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods match by name and argument count only, and the first match in the
                // subclass wins.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
