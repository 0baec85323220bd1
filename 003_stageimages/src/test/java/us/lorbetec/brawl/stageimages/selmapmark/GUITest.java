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
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's jobs, under a display (xvfb-run).
 */
public class GUITest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
        Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
        PreviewPanel preview = find(frame, PreviewPanel.class);
        assertNull(preview.getImage());
        assertFalse("nothing loaded yet", gui.save());

        drop(preview.getDropTarget(), logo);
        BufferedImage first = preview.getImage();
        assertNotNull(first);
        assertEquals(120, first.getWidth());
        assertEquals(logo.getPath() + "_MenSelmapMark.png", preview.getDefaultOutputFile());

        JSpinner gap = find(frame, JSpinner.class);
        gap.setValue(20);
        assertEquals(20, preview.getGap());
        assertNotSame(first, preview.getImage());

        assertTrue(gui.save());
        assertEquals(56, ImageIO.read(new File(logo.getPath() + "_MenSelmapMark.png")).getHeight());

        // Paste takes a copied file the same way.
        preview.readFile(null);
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
        frame.dispose();
    }
}
