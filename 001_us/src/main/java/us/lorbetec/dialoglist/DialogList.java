/*
 * Holds an ordered list of messages, each paired with a JOptionPane message type, and shows them
 * as a paged series of option dialogs with Back, optional Close and Next buttons. add and remove
 * keep both lists aligned by index, and showDialog reads both and recurses to move between pages
 * until neither Back nor Next is chosen.
 */
package us.lorbetec.dialoglist;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DialogList {

	private ArrayList<Object> messageList;
	/**
	 * Parallel to messageList: entry i is the message type for message i, so every add and remove
	 * changes both lists.
	 */
	private ArrayList<Integer> messageTypes;
	private String title;
	private boolean closeButton;
	private String backName;
	private String closeName;
	private String nextName;

	public DialogList() {
		messageList = new ArrayList<Object>();
		messageTypes = new ArrayList<Integer>();
		title = "";
		closeButton = true;
		backName = "Back";
		closeName = "Close";
		nextName = "Next";
	}

	public void setCloseButtonEnabled(boolean b) {
		closeButton = b;
	}

	public boolean add(Object o) {
		messageTypes.add(JOptionPane.PLAIN_MESSAGE);
		return messageList.add(o);
	}

	public boolean add(Object o, int messageType) {
		messageTypes.add(messageType);
		return messageList.add(o);
	}

	public Object remove(int index) {
		messageTypes.remove(index);
		return messageList.remove(index);
	}

	/**
	 * Looks up the first equal message's index so its type can be dropped too; returns false when
	 * absent, leaving both lists unchanged.
	 */
	public boolean remove(Object o) {
		int index = messageList.indexOf(o);
		if (index < 0)
			return false;
		messageTypes.remove(index);
		return messageList.remove(o);
	}

	public Object get(int index) {
		return messageList.get(index);
	}

	public void setTitle(String s) {
		title = s;
	}

	public void setBackButtonTitle(String s) {
		backName = s;
	}

	public void setCloseButtonTitle(String s) {
		closeName = s;
	}

	public void setNextButtonTitle(String s) {
		nextName = s;
	}

	public String toString() {
		String s;
		if (messageList.size() < 1) {
			s = "";
		} else {
			s = messageList.get(0).toString();
		}
		// Messages are joined with a blank line between them, e.g. "a" and "b" give "a\n\nb".
		for (int i = 1; i < messageList.size(); i++) {
			s = s + "\n\n" + messageList.get(i).toString();
		}
		return s;
	}

	public boolean equals(Object o) {
		DialogList dl = (DialogList) o;
		return messageList.equals(dl.messageList);
	}

	public int size() {
		return messageList.size();
	}

	/**
	 * Shows the messages as a series of {@link JOptionPane} dialogs, starting
	 * at the given index.
	 * 
	 * @return The index of the dialog in which the series was closed
	 */
	public int showDialog(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= messageList.size())
			throw new IndexOutOfBoundsException();

		// With close enabled the options are [Back, Close, Next] and Next sits at 2; without it
		// they are [Back, Next] with Next at 1.
		Object[] opts = null;
		int lastOpt = 0;
		if (closeButton) {
			opts = new Object[3];
			lastOpt = 2;
			opts[1] = closeName;
		} else {
			opts = new Object[2];
			lastOpt = 1;
		}
		// On the first or last page a disabled JButton replaces the label, so Back or Next is
		// shown but cannot be chosen.
		if (index == 0) {
			JButton b = new JButton();
			b.setText(backName);
			b.setEnabled(false);
			opts[0] = b;
		} else {
			opts[0] = backName;
		}
		if (index == messageList.size() - 1) {
			JButton b = new JButton();
			b.setText(nextName);
			b.setEnabled(false);
			opts[lastOpt] = b;
		} else {
			opts[lastOpt] = nextName;
		}
		int ret = JOptionPane.showOptionDialog(null, messageList.get(index),
				title, JOptionPane.OK_CANCEL_OPTION, messageTypes.get(index),
				null, opts, null);

		// Back (0) and Next (lastOpt) recurse to the neighbouring page; Close, or closing the
		// window (CLOSED_OPTION, -1), ends the series at the current index.
		if (ret == 0) {
			return showDialog(index - 1);
		} else if (ret == lastOpt) {
			return showDialog(index + 1);
		}

		return index;
	}
}
