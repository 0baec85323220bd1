package us.lorbetec.brawl.common2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import us.lorbetec.StatusBar;

/**
 * Window shared by the two editors: the sections of the open .dat file in a list, the editor of
 * the chosen one beside it, a status bar, and a File menu to open, save and save as. Closing, or
 * opening another file, asks first while the file has unsaved changes.
 */
public abstract class DatEditorFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	protected DatFile df;
	protected File file;
	protected StatusBar statusBar = new StatusBar();
	protected JMenu fileMenu = new JMenu("File");

	private JList<DatSection> sectionList = new JList<DatSection>();
	private JPanel editorHolder = new JPanel(new BorderLayout());

	public DatEditorFrame(String title) {
		super(title);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (confirmDiscard()) {
					dispose();
					System.exit(0);
				}
			}
		});

		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);
		menubar.add(fileMenu);
		addMenuItem("Open", "control O", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (confirmDiscard()) {
					open(null);
				}
			}
		});
		addMenuItem("Save", "control S", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(file);
			}
		});
		addMenuItem("Save As", "control alt S", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		});

		sectionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showSelectedSection();
			}
		});
		JScrollPane listPane = new JScrollPane(sectionList);
		listPane.setPreferredSize(new Dimension(180, 400));

		setLayout(new BorderLayout());
		add(listPane, BorderLayout.WEST);
		add(editorHolder, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	protected void addMenuItem(String name, String accelerator, ActionListener action) {
		JMenuItem item = new JMenuItem(name);
		if (accelerator != null) {
			item.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		}
		item.addActionListener(action);
		fileMenu.add(item);
	}

	/**
	 * The editor for one section.
	 */
	protected abstract JComponent createEditor(DatSection section);

	/**
	 * Called with each file read, before its sections are listed.
	 */
	protected void fileRead(DatFile datFile) {
	}

	/**
	 * Rebuilds the editor of the chosen section from its bytes.
	 */
	protected void showSelectedSection() {
		editorHolder.removeAll();
		DatSection section = sectionList.getSelectedValue();
		if (section != null) {
			editorHolder.add(createEditor(section), BorderLayout.NORTH);
		}
		editorHolder.revalidate();
		editorHolder.repaint();
	}

	/**
	 * Reads the file, or the one picked in a file chooser when it is null.
	 */
	public void open(File f) {
		if (f == null) {
			JFileChooser jfc = new JFileChooser(file);
			if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			f = jfc.getSelectedFile();
		}
		try {
			DatFile read = new DatFile(f);
			fileRead(read);
			df = read;
			file = f;
			sectionList.setListData(df.getSortedList().toArray(new DatSection[0]));
			sectionList.setSelectedIndex(0);
			statusBar.setText("Opened " + f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			statusBar.showTemporarily(f.getPath() + ": " + e, java.awt.Color.RED);
		}
	}

	public boolean save(File f) {
		if (df == null) {
			statusBar.setText("No file is open.");
			return false;
		}
		try {
			df.writeFile(f);
			file = f;
			statusBar.setText("Saved " + f.getPath());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			statusBar.showTemporarily(e);
			return false;
		}
	}

	public void saveAs() {
		JFileChooser jfc = new JFileChooser(file);
		jfc.setSelectedFile(file);
		if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			save(jfc.getSelectedFile());
		}
	}

	/**
	 * True when there are no unsaved changes, or the user lets them go.
	 */
	protected boolean confirmDiscard() {
		return df == null || !df.wasChanged()
				|| JOptionPane.showConfirmDialog(this, file.getName() + " has unsaved changes. Discard them?", getTitle(),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows the window, with the file named by the first argument or one picked in a chooser, at
	 * least large enough for the first section's editor.
	 */
	protected void start(String[] args) {
		open(args.length > 0 ? new File(args[0]) : null);
		pack();
		setSize(Math.max(getWidth(), 1000), Math.max(getHeight(), 560));
		setVisible(true);
	}
}
