package us.lorbetec.brawl.stageimages;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * FileDrop.java
 * 
 * Makes a component a drop target for files. The files dropped on it
 * are handed to the listener.
 */
public class FileDrop {
    
    /**
     * Receives the files of each drop.
     */
    public static interface Listener {
        public void filesDropped(File[] files);
    }
    
    /**
     * With <tt>recursive</tt> set, the children of a container take drops as well.
     */
    public FileDrop(Component component, boolean recursive, final Listener listener) {
        new DropTarget(component, new DropTargetAdapter() {

            @Override
            public void drop(DropTargetDropEvent event) {
                // Anything that is not a file list, such as plain text, is refused.
                if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    event.rejectDrop();
                    return;
                }
                event.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    @SuppressWarnings("unchecked")
                    List<File> list = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(list.toArray(new File[list.size()]));
                    event.dropComplete(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    event.dropComplete(false);
                }
            }
        });
        
        if (recursive && component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                new FileDrop(child, true, listener);
            }
        }
    }

}
