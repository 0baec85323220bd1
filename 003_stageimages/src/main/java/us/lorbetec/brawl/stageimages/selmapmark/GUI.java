/*
 * Builds the MenSelmapMark window around a PreviewPanel, which holds the conversion settings, the
 * loaded input path, the default output path and the converted image. Each option control writes
 * its value straight into the panel, whose setter reruns the conversion and repaints. Files reach
 * the panel through the Open dialog, drag and drop, the Paste button or the constructor argument,
 * and every one of these goes through readFile. Saving writes the panel's current image as PNG,
 * either to the panel's default output path or to a chosen file. The status bar label is shared:
 * the panel reports loads and conversion errors there, and this class reports saves and paste
 * results.
 */
package us.lorbetec.brawl.stageimages.selmapmark;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import us.lorbetec.brawl.stageimages.FileDrop;
import us.lorbetec.brawl.stageimages.ImageMagickWrapper;
import us.lorbetec.brawl.stageimages.Shared;
import us.lorbetec.brawl.stageimages.SpinnerExponentialNumberModel;
import us.lorbetec.brawl.stageimages.SupportedFormats;

/**
 * User interface for MenSelmapMark. Loads an image, shows a preview of the
 * converted result and saves it.
 */
public class GUI {

	/**
	 * Every menu action and option control reads from or writes to this panel.
	 */
	private PreviewPanel rightPanel;
	/**
	 * Each model starts from the panel's current value, so the controls show the panel's defaults
	 * when the window opens.
	 */
	private SpinnerNumberModel gapSelect, blurRadius, blurSigma, brightness,
			contrast;
	private JLabel statusBar;
	private JFrame frame;
	/**
	 * Starting folder for the Open and Save As dialogs; both dialogs store the folder last browsed
	 * to here, even when cancelled.
	 */
	private File defaultDir;

	/**
	 * SAVE_NOTE is the tooltip for both the Save New File item and the Save & Exit button.
	 */
	private static final String SAVE_NOTE = "Saves to a new file with _MenSelmapMark appended to the filename.", TITLE = "BSIC - MenSelmapMark";

	/**
	 * Builds and shows the window, and loads <tt>filename</tt> if it is not null.
	 * Exits if ImageMagick is not found.
	 */
	public GUI(String filename) {
		// No frame exists yet, so the dialogs get a null parent and the program ends before any
		// window is built.
		if (ImageMagickWrapper.EXE == null) {
			JOptionPane.showMessageDialog(null,
					"convert.exe not found. Please install ImageMagick.", TITLE,
					JOptionPane.ERROR_MESSAGE);

			Shared.showAboutDialog(null);
			System.exit(0);
		}

		try {
			// Location of the running code (a folder or archive), percent-decoded so that an
			// escaped path, such as one containing %20, becomes a usable file path.
			String decoded = URLDecoder.decode(
					getClass().getProtectionDomain().getCodeSource()
							.getLocation().getPath(), "UTF-8");
			defaultDir = new File(decoded);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the working directory.
			defaultDir = new File(".");
		}

		statusBar = new JLabel("using: " + ImageMagickWrapper.EXE);
		statusBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		// start building GUI
		rightPanel = new PreviewPanel(null);
		// Wired before any file is read, so load messages and conversion errors from the panel
		// appear in this label.
		rightPanel.setStatusBar(statusBar);

		new FileDrop(rightPanel, false, new FileDrop.Listener() {
			@Override
			public void filesDropped(File[] files) {
				// Only the first dropped file is loaded; the others are ignored.
				rightPanel.readFile(files[0].getPath());
			}
		});

		JPanel options = new JPanel();
		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));

		JPanel main = new JPanel(new BorderLayout());
		main.add(options, BorderLayout.CENTER);
		// The preview sits on the right, and the option rows fill the rest.
		main.add(rightPanel, BorderLayout.EAST);
		main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		// wrap around status bar
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(main, BorderLayout.CENTER);
		wrapper.add(statusBar, BorderLayout.SOUTH);

		frame = new JFrame(TITLE);
		frame.setContentPane(wrapper);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Five rows, top to bottom: gap; blur radius and sigma; brightness and contrast; the two
		// checkboxes; the Paste and Save & Exit buttons.
		JPanel[] optionRows = new JPanel[5];
		for (int i = 0; i < optionRows.length; i++) {
			optionRows[i] = new JPanel();
			optionRows[i].setLayout(new BoxLayout(optionRows[i], BoxLayout.X_AXIS));
			options.add(optionRows[i]);
		}

		optionRows[0].add(new JLabel("Gap from edges: "));
		// Gap is limited to 0 through 28 in steps of 1, starting from the panel default of 10.
		gapSelect = new SpinnerNumberModel(rightPanel.getGap(), 0, 28, 1);
		// Each change calls a panel setter, which reruns the whole conversion on the event thread
		// before the spinner returns.
		gapSelect.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				rightPanel.setGap(gapSelect.getNumber().intValue());
			}
		});

		optionRows[0].add(new SmallSpinner(gapSelect));

		optionRows[1].add(new JLabel("Blur: Radius "));
		blurRadius = new SpinnerNumberModel(rightPanel.getRadius(), 0, Integer.MAX_VALUE, 1);
		blurRadius.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				rightPanel.setRadius(blurRadius.getNumber().intValue());
			}
		});

		optionRows[1].add(new SmallSpinner(blurRadius));

		optionRows[1].add(new JLabel(" Sigma "));
		blurSigma = new SpinnerExponentialNumberModel(rightPanel.getSigma(), 0d, 65355d, 2d);
		blurSigma.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				rightPanel.setSigma(blurSigma.getNumber().doubleValue());
			}
		});

		optionRows[1].add(new SmallSpinner(blurSigma));

		optionRows[2].add(new JLabel("Brightness: "));
		// Brightness and contrast both run from -100 to 100 in steps of 1 and start at 0.
		brightness = new SpinnerNumberModel(rightPanel.getBrightness(), -100d, 100d, 1d);
		brightness.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				rightPanel.setBrightness(brightness.getNumber().doubleValue());
			}
		});

		optionRows[2].add(new SmallSpinner(brightness));

		optionRows[2].add(new JLabel("Contrast: "));
		contrast = new SpinnerNumberModel(rightPanel.getContrast(), -100d, 100d, 1d);
		contrast.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				rightPanel.setContrast(contrast.getNumber().doubleValue());
			}
		});

		optionRows[2].add(new SmallSpinner(contrast));

		final JCheckBox blackAdjust = new JCheckBox("Fix for solid black", rightPanel.isBlackAdjust());
		blackAdjust.setToolTipText("Whether to change fully black values (00-15) to one step up (16). "
				+ "This could be necessary to avoid a fully transparent (instead of black) result.");
		blackAdjust.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ae) {
				rightPanel.setBlackAdjust(blackAdjust.isSelected());
			}
		});
		optionRows[3].add(blackAdjust);

		final JCheckBox workaround = new JCheckBox("Workaround", rightPanel.isWorkaround());
		workaround.setToolTipText("Whether to negate the alpha channel of the blur before adjusting the levels.");
		workaround.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rightPanel.setWorkaround(workaround.isSelected());
			}
		});
		optionRows[3].add(workaround);

		// make the menu bar
		JMenuBar menubar = new JMenuBar();
		frame.setJMenuBar(menubar);

		// Make the menu items
		JMenu file = new JMenu("File");
		menubar.add(file);

		JMenuItem open = new JMenuItem("Open");
		open.setAccelerator(KeyStroke.getKeyStroke("control O"));
		open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				open();
			}
		});

		file.add(open);

		JMenuItem save = new JMenuItem("Save New File");
		save.setToolTipText(SAVE_NOTE);
		save.setAccelerator(KeyStroke.getKeyStroke("control S"));
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				save();
			}
		});

		file.add(save);

		JMenuItem saveAs = new JMenuItem("Save As");
		saveAs.setAccelerator(KeyStroke.getKeyStroke("control alt S"));
		saveAs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				saveAs();
			}
		});

		file.add(saveAs);

		JMenuItem close = new JMenuItem("Close");
		close.setAccelerator(KeyStroke.getKeyStroke("control W"));
		close.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ae) {
				// Reading null also clears the image and the default output path, so the panel
				// repaints its drop message and Save reports that no image is loaded.
				rightPanel.readFile(null);
			}
		});

		file.add(close);

		JMenuItem exit = new JMenuItem("Exit");

		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				exit();
			}
		});

		file.add(exit);

		// help menu
		JMenu help = new JMenu("Help");
		menubar.add(help);

		JMenuItem helpItem = new JMenuItem("Help");
		helpItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The help text is HTML, and the fixed preferred size makes the label wrap it
				// inside a 480 by 360 area.
				JLabel label = new JLabel(HelpDialog.HELP);
				label.setPreferredSize(HelpDialog.DIMENSION);
				JOptionPane.showMessageDialog(null, label, "BSIC - Help", JOptionPane.PLAIN_MESSAGE);
			}
		});

		help.add(helpItem);

		JMenuItem about = new JMenuItem("About");
		about.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ae) {
				Shared.showAboutDialog(frame);
			}
		});

		help.add(about);

		JButton paste = new JButton("Paste");
		paste.setToolTipText("Paste an image, an image file, or a URL to load.");
		paste.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ae) {
				paste();
			}
		});
		optionRows[4].add(paste);

		JButton saveB = new JButton("Save & Exit");
		saveB.setToolTipText(SAVE_NOTE);
		saveB.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ae) {
				// Exits only when the write succeeded, so a failed save leaves the window open
				// with the error shown.
				if (save()) {
					exit();
				}
			}
		});

		optionRows[4].add(saveB);

		frame.pack();
		// The window is shown before the argument file is read, so a slow conversion or an error
		// appears in the visible status bar.
		frame.setVisible(true);

		if (filename != null) {
			rightPanel.readFile(filename);
		}
	}

	public void saveAs() {
		// The panel's default output path also tells whether an image is loaded, because it is
		// null when nothing is loaded.
		String defaultFile = rightPanel.getDefaultOutputFile();
		if (defaultFile != null) {
			JFileChooser jfc = new JFileChooser();
			jfc.setCurrentDirectory(defaultDir);
			jfc.setFileFilter(new FileFilter() {
				public String getDescription() {
					return "PNG files";
				}

				public boolean accept(File file) {
					if (file.isDirectory()) {
						return true;
					} else {
						String name = file.getName();
						// A name shorter than four characters cannot end in .png and would make
						// the substring below fail, so it is rejected first; for example,
						// "map.PNG" yields ".png" and is shown.
						if (name.length() < 4)
							return false;
						String ext = name.substring(name.length() - 4)
								.toLowerCase();
						return ext.equals(".png");
					}
				}
			});
			jfc.setSelectedFile(new File(defaultFile));
			int result = jfc.showSaveDialog(frame);
			if (result == JFileChooser.APPROVE_OPTION)
				save(jfc.getSelectedFile());
			// Remembered whether or not the dialog was approved.
			defaultDir = jfc.getCurrentDirectory();
		} else
			statusBar.setText("No image is loaded.");
	}

	public void open() {
		JFileChooser jfc = new JFileChooser();
		jfc.setCurrentDirectory(defaultDir);
		jfc.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "ImageMagick supported formats";
			}

			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				} else {
					// Files are filtered by name through SupportedFormats; folders always pass so
					// that the user can browse into them.
					return SupportedFormats.isSupported(file.getName());
				}
			}
		});

		int result = jfc.showOpenDialog(frame);
		if (result == JFileChooser.APPROVE_OPTION)
			rightPanel.readFile(jfc.getSelectedFile().getPath());
		defaultDir = jfc.getCurrentDirectory();
	}

	/**
	 * Saves the current image. Change the <tt>defaultOutputFile</tt> to save to another file.
	 */
	public boolean save() {
		try {
			// With nothing loaded the default path is null, and new File(null) throws
			// NullPointerException, which is caught here to report that no image is loaded.
			return save(new File(rightPanel.getDefaultOutputFile()));
		} catch (NullPointerException ignore) {
			statusBar.setText("No image is loaded.");
			return false;
		}
	}

	/**
	 * Saves the current image to <tt>f</tt>.
	 * @param f the file to save to
	 * @return true if the operation was successful, false if not
	 */
	public boolean save(File f) {
		try {
			// Writes whatever the panel last converted, not the original input.
			ImageIO.write(rightPanel.getImage(), "png", f);
			statusBar.setText("Saved " + f.getName() + ".");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	/**
	 * Exits the application. Calls <tt>System.exit(0);</tt>
	 */
	public void exit() {
		// Hides the window first so that it disappears before the process ends.
		frame.setVisible(false);
		System.exit(0);
	}

	/**
	 * Loads from the clipboard. Text is treated as a URL and downloaded to a temporary file,
	 * an image is saved to a temporary file, and for a file list the first file is loaded.
	 */
	public void paste() {
		Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			// Checked in the order text, image, file list; text wins, so clipboard text that is
			// not a URL ends in the not-a-URL message even when an image is also present.
			if (c.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				URL url = new URL((String)c.getData(DataFlavor.stringFlavor));
				File tempFile = File.createTempFile("BSIC-download-", ".dat");
				tempFile.deleteOnExit();
				// try-with-resources closes both streams before the panel reads the file, so the
				// buffered output is fully flushed to disk first.
				try (BufferedInputStream input = new BufferedInputStream(url.openStream());
						BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile))) {
					// Copies one byte at a time until read returns -1 at the end of the stream.
					int read = input.read();
					while (read > -1) {
						output.write(read);
						read = input.read();
					}
				}
				rightPanel.readFile(tempFile.getPath());
				// Must follow readFile, which sets the default output beside the temporary file;
				// this call moves it to the home folder instead.
				setDefaultOutputToHomeDir();
				statusBar.setText("Loaded: " + url);
			} else if (c.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
				BufferedImage image  = (BufferedImage)c.getData(DataFlavor.imageFlavor);
				File tempFile = File.createTempFile("BSIC-clipboard-",".png");
				tempFile.deleteOnExit();
				ImageIO.write(image, "png", tempFile);
				rightPanel.readFile(tempFile.getPath());
				setDefaultOutputToHomeDir();
				statusBar.setText("Tempfile created: " + tempFile.getName());
			} else if (c.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
				@SuppressWarnings("unchecked")
				List<File> list = (List<File>) c.getData(DataFlavor.javaFileListFlavor);
				// A copied file is loaded in place, so its default output stays beside it; only
				// the first file in the list is used.
				rightPanel.readFile(list.get(0).getPath());
			} else {
				statusBar.setText("The clipboard data is not text or an image.");
			}
		} catch (MalformedURLException e) {
			// Reads the clipboard again to show the rejected text; if that read fails, the status
			// is left as it was.
			try {
				statusBar.setText(c.getData(DataFlavor.stringFlavor) + ": not a URL");
			} catch (Exception ignored) {}
		} catch (Exception e) {
			e.printStackTrace();
			statusBar.setText(e.getMessage());
		}
	}

	private void setDefaultOutputToHomeDir() {
		Calendar cal = Calendar.getInstance();
		// The name is user.home/MenSelmapMark-<year><month><day>-<hour><minute><second>.png,
		// each field after the year in two digits, so different times give different names.
		rightPanel.setDefaultOutputFile(System.getProperty("user.home")
				+ File.separator + "MenSelmapMark-"
				+ String.format("%tY%<tm%<td-%<tH%<tM%<tS", cal)
				+ ".png");
	}

	/**
	 * Gives every option spinner a fixed preferred size of 64 by 24 pixels.
	 */
	private static class SmallSpinner extends JSpinner {
		private static final long serialVersionUID = 1L;
		public SmallSpinner(SpinnerModel s) {
			super(s);
			setPreferredSize(new Dimension(64, 24));
		}
	}

}
