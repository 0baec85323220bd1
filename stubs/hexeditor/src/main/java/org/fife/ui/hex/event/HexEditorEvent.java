package org.fife.ui.hex.event;

import java.util.EventObject;

/**
 * Stand-in for the HexEditor library's event: the offset where a change starts.
 */
public class HexEditorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int offset;

	public HexEditorEvent(Object source, int offset) {
		super(source);
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}
}
