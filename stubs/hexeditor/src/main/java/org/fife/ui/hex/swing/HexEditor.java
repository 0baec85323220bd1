package org.fife.ui.hex.swing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

import org.fife.ui.hex.event.HexEditorEvent;
import org.fife.ui.hex.event.HexEditorListener;

/**
 * Stand-in for the HexEditor library's component: a table of the bytes in hex, 16 a row after
 * the row's offset. Typing a hex value over a cell, or replaceBytes, changes the bytes and tells
 * the listeners once, with the offset of the first byte replaced.
 */
public class HexEditor extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private byte[] bytes = new byte[0];
	private boolean cellEditable = true;
	private EventListenerList listeners = new EventListenerList();
	private Model model = new Model();

	public HexEditor() {
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		setViewportView(table);
	}

	/**
	 * Reads the stream to its end and shows those bytes.
	 */
	public void open(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		bytes = out.toByteArray();
		model.fireTableDataChanged();
	}

	public byte getByte(int offset) {
		return bytes[offset];
	}

	public int getByteCount() {
		return bytes.length;
	}

	/**
	 * Replaces the len bytes at offset with the given bytes.
	 */
	public void replaceBytes(int offset, int len, byte[] replacement) {
		byte[] result = new byte[bytes.length - len + replacement.length];
		System.arraycopy(bytes, 0, result, 0, offset);
		System.arraycopy(replacement, 0, result, offset, replacement.length);
		System.arraycopy(bytes, offset + len, result, offset + replacement.length, bytes.length - offset - len);
		bytes = result;
		model.fireTableDataChanged();
		fireBytesChanged(offset);
	}

	public void setCellEditable(boolean editable) {
		cellEditable = editable;
	}

	public void addHexEditorListener(HexEditorListener l) {
		listeners.add(HexEditorListener.class, l);
	}

	public void removeHexEditorListener(HexEditorListener l) {
		listeners.remove(HexEditorListener.class, l);
	}

	private void fireBytesChanged(int offset) {
		HexEditorEvent e = new HexEditorEvent(this, offset);
		for (HexEditorListener l : listeners.getListeners(HexEditorListener.class)) {
			l.hexBytesChanged(e);
		}
	}

	private class Model extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return (bytes.length + 15) / 16;
		}

		public int getColumnCount() {
			return 17;
		}

		public String getColumnName(int column) {
			return column == 0 ? "" : String.format("%X", column - 1);
		}

		public Object getValueAt(int row, int column) {
			if (column == 0) {
				return String.format("%04X", row * 16);
			}
			int offset = row * 16 + column - 1;
			return offset < bytes.length ? String.format("%02X", bytes[offset] & 0xFF) : "";
		}

		public boolean isCellEditable(int row, int column) {
			return cellEditable && column > 0 && row * 16 + column - 1 < bytes.length;
		}

		/**
		 * Text that is not a hex byte leaves the cell as it was.
		 */
		public void setValueAt(Object value, int row, int column) {
			try {
				int b = Integer.parseInt(value.toString().trim(), 16);
				if (b >= 0 && b <= 0xFF) {
					replaceBytes(row * 16 + column - 1, 1, new byte[] {(byte) b});
				}
			} catch (NumberFormatException e) {
				// keep the old value
			}
		}
	}
}
