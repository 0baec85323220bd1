package org.fife.ui.hex.event;

import java.util.EventListener;

/**
 * Stand-in for the HexEditor library's listener: told of every changed byte.
 */
public interface HexEditorListener extends EventListener {
	public void hexBytesChanged(HexEditorEvent e);
}
