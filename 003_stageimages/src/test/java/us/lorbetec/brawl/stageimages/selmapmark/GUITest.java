/*
 * Drives one GUI window through its whole life: a file dropped and then pasted into the preview, a
 * change of the first spinner, Save and Save As, the Help and About dialogs, and Close. Actions
 * that open a dialog are queued with invokeLater, so the test thread stays free to find that
 * dialog by polling. invokeAndWait is used where the test must wait for the event thread to
 * finish. findAll also looks inside menus, which is how menu items are reached.
 */
package us.lorbetec.brawl.stageimages.selmapmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's jobs, under a display (xvfb-run).
 */
public class GUITest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A drop as the desktop delivers it: a list of files. */
    private static void drop(DropTarget target, final File file) {
        final Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                return Collections.singletonList(file);
            }
        };
        // The event's accept and complete are replaced, since no drag session backs it.
        // dropComplete asserts success, so a drop reported as failed throws here.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            private static final long serialVersionUID = 1L;
            public Transferable getTransferable() { return files; }
            public boolean isDataFlavorSupported(DataFlavor flavor) { return files.isDataFlavorSupported(flavor); }
            public void acceptDrop(int action) { }
            public void dropComplete(boolean success) { assertTrue(success); }
        });
    }

    @Test
    public void loadPreviewReconvertSaveAndClose() throws Exception {
        File logo = BatchConversionTest.logo(dir.getRoot(), "logo.png");
        GUI gui = new GUI(null);
        // The window GUI just opened is taken to be the last frame listed.
        Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
        PreviewPanel preview = findAll(frame, PreviewPanel.class).get(0);
        assertNull(preview.getImage());
        // save returns false while there is no image to write.
        assertFalse("nothing loaded yet", gui.save());

        drop(preview.getDropTarget(), logo);
        BufferedImage first = preview.getImage();
        assertNotNull(first);
        assertEquals(120, first.getWidth());
        assertEquals(logo.getPath() + "_MenSelmapMark.png", preview.getDefaultOutputFile());

        JSpinner gap = findAll(frame, JSpinner.class).get(0);
        gap.setValue(20);
        assertEquals(20, preview.getGap());
        // Changing the gap rebuilds the mark, so the preview holds a new image object.
        assertNotSame(first, preview.getImage());

        assertTrue(gui.save());
        assertEquals(56, ImageIO.read(new File(logo.getPath() + "_MenSelmapMark.png")).getHeight());

        // Paste takes a copied file the same way.
        SwingUtilities.invokeAndWait(() -> preview.readFile(null));
        // The clipboard gets a file list, the same flavor a drop carries.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) {
                return Collections.singletonList(logo);
            }
        }, null);
        gui.paste();
        assertNotNull(preview.getImage());

        // Save As writes where the chooser says
        final File chosen = new File(dir.getRoot(), "chosen.png");
        // saveAs is queued rather than called, so the test thread stays free to find and drive the
        // chooser it shows.
        SwingUtilities.invokeLater(gui::saveAs);
        JFileChooser chooser = findAll(dialog(), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });
        // The file is written on the event thread after approval, so it is polled for up to 100 ×
        // 50 ms = 5 s.
        for (int tries = 0; tries < 100 && !chosen.exists(); tries++) {
            Thread.sleep(50);
        }
        assertEquals(120, ImageIO.read(chosen).getWidth());

        // Help and About open; Close clears the preview
        menu(frame, "Help");
        assertTrue(dialogText().contains("MenSelmapMark Help"));
        menu(frame, "About");
        assertTrue(dialogText().contains("Brawl Stage Image Creator"));
        menu(frame, "Close");
        // Running an empty task and waiting for it lets the queued Close click run first, because
        // the event queue runs tasks in order.
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(preview.getImage());
        frame.dispose();
    }

    private static void menu(Frame frame, String name) {
        for (JMenuItem item : findAll(frame, JMenuItem.class)) {
            // A JMenu with the same text is skipped, so only a leaf item is clicked. The click is
            // queued so the test thread is not held while it runs.
            if (name.equals(item.getText()) && !(item instanceof JMenu)) {
                SwingUtilities.invokeLater(item::doClick);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Dialogs already handed out. The list is never cleared, so each call to dialog returns a
     * window not returned before, even if an old one is still showing.
     */
    private static List<Window> seen = new ArrayList<Window>();

    /** The next dialog that shows. */
    private static JDialog dialog() throws InterruptedException {
        // Polls up to 200 × 50 ms = 10 s for a new showing JDialog, then waits 200 ms more before
        // returning it.
        for (int tries = 0; tries < 200; tries++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !seen.contains(w)) {
                    seen.add(w);
                    Thread.sleep(200);
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The labels of the next dialog that shows, which is closed once they are read. */
    private static String dialogText() throws InterruptedException {
        JDialog d = dialog();
        String text = text(d);
        SwingUtilities.invokeLater(d::dispose);
        return text;
    }

    private static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (JLabel label : findAll(c, JLabel.class)) {
            // Label texts are joined with nothing between them, so callers look for substrings.
            sb.append(label.getText());
        }
        return sb.toString();
    }

    private static <T> List<T> findAll(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A JMenu keeps its items in a popup, which getComponents does not return;
        // getMenuComponents reaches them.
        for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }
}
