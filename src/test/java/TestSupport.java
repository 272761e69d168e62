/*
 * Gives UI tests shared helpers: one controlFrame built lazily on the install folder named by
 * MYBLAST_HOME, reflective reads of fields, button clicks on the event thread, and timed polling.
 * Polling checks a condition every 200 ms until a deadline, then fails with an AssertionError; the
 * dialog, message-box and browser-log waits are built on it. Commands run with their error output
 * merged into their standard output. Files are read as ISO-8859-1, so any bytes decode, and a
 * missing file reads as empty.
 */
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Shared helpers: the install folder the test command made, the program's fields, waiting, commands. */
public class TestSupport {
    /**
     * Null when the variable is unset, and file() then resolves paths against the working folder.
     */
    static final String HOME = System.getenv("MYBLAST_HOME");

    /**
     * Synchronized, so concurrent callers build only one frame; invokeAndWait returns only after
     * construction on the event thread has finished.
     */
    static synchronized controlFrame frame() throws Exception {
        if (controlFrame.frame == null) {
            controlFrame.path = HOME;
            SwingUtilities.invokeAndWait(() -> controlFrame.frame = new controlFrame());
        }
        return controlFrame.frame;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        // Walks from the runtime class up to Object, so private fields of superclasses are found;
        // a subclass field hides a superclass field of the same name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** shows a dialog as the program does, with the parent's controlFrame hidden */
    static <T extends java.awt.Dialog> T shown(T dialog) throws Exception {
        // invokeLater rather than invokeAndWait, because setVisible on a modal dialog blocks until
        // the dialog closes.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        waitFor("the dialog shown", 10, dialog::isShowing);
        return dialog;
    }

    /** counts the changes of a message area made off the event thread, which Swing forbids */
    static AtomicInteger offEventThread(JTextArea area) {
        AtomicInteger count = new AtomicInteger();
        area.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
            public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            public void changedUpdate(DocumentEvent e) {
                if (!SwingUtilities.isEventDispatchThread()) count.incrementAndGet();
            }
        });
        return count;
    }

    static void click(Object o, String button) throws Exception {
        javax.swing.AbstractButton b = get(o, button);
        // doClick runs the button's listeners, so they see the event thread as the program's own
        // clicks do.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        // For 10 seconds the deadline is 10000 ms from now; a condition already true returns at
        // once, and the deadline can be overrun by up to one 200 ms sleep.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(200);
        }
    }

    /** waits for a JOptionPane dialog, closes it and returns its message */
    static String optionPaneMessage() throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor("a message dialog", 10, () -> {
            // If several message dialogs are showing, the last one found in the window list is the
            // one kept.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    found[0] = (JDialog) w;
            return found[0] != null;
        });
        String text = String.valueOf(((JOptionPane) found[0].getContentPane().getComponent(0)).getMessage());
        SwingUtilities.invokeAndWait(found[0]::dispose);
        return text;
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    static boolean running(String service) {
        try {
            return run("sc", "query", service).contains("RUNNING");
        } catch (Exception e) {
            return false;
        }
    }

    static String read(File f) throws Exception {
        return f.exists() ? Files.readString(f.toPath(), StandardCharsets.ISO_8859_1) : "";
    }

    static String browserLog() throws Exception {
        return read(new File(System.getenv("MYBLAST_BROWSER_LOG")));
    }

    /** waits until the browser stand-in has been handed the url */
    static void waitForBrowser(String url) throws InterruptedException {
        waitFor(url + " opened", 30, () -> {
            try {
                // Matching the url with its newline keeps a logged url that merely starts with
                // this one from counting.
                return browserLog().contains(url + "\n");
            } catch (Exception e) {
                return false;
            }
        });
    }

    static File file(String relative) {
        return new File(HOME, relative);
    }
}
