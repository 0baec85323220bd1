package us.lorbetec.brawl.rateconv;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Runs the converter's Main in this JVM, in the stand-in folder (the tests' working directory),
 * as a user runs it: each dialog it opens is handed to an Answer (by default it is closed), and
 * its System.exit ends the run.
 */
public class ConverterRun {

	/** What the user does with one dialog or window. */
	public interface Answer {
		/** Returns false to leave the window to the program. */
		boolean answer(Window w, String text) throws Exception;
	}

	private static class Exit extends SecurityException {
		private static final long serialVersionUID = 1L;
		final int status;
		Exit(int status) {
			this.status = status;
		}
	}

	public int status = -1;
	public String out = "";
	public List<String> dialogs = new ArrayList<String>();

	public static File output(String name) {
		return new File(Shared.OUTPUT_DIR, name);
	}

	public static ConverterRun run(Answer answer, String... args) throws Exception {
		final ConverterRun run = new ConverterRun();
		new File("tmp").mkdir();
		PrintStream stdout = System.out, stderr = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream both = new PrintStream(captured, true);
		System.setOut(both);
		System.setErr(both);
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			/** Only a real exit ends the run; JFrame asks the same when it is set to EXIT_ON_CLOSE. */
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit")) {
						throw new Exit(status);
					}
				}
			}
		});
		Thread main = new Thread(() -> us.lorbetec.brawl.rateconv.Main.main(args));
		main.setUncaughtExceptionHandler((t, e) -> {
			if (e instanceof Exit) {
				run.status = ((Exit) e).status;
			} else {
				e.printStackTrace();
			}
		});
		Set<Window> seen = new HashSet<Window>();
		try {
			main.start();
			long end = System.currentTimeMillis() + 120000;
			while (main.isAlive() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (!w.isShowing() || seen.contains(w)) {
						continue;
					}
					String text = text(w);
					if (answer != null && answer.answer(w, text)) {
						seen.add(w);
					} else if (!(w instanceof Frame)) {
						seen.add(w);
						run.dialogs.add(text);
						SwingUtilities.invokeLater(w::dispose);
					}
				}
			}
			main.join(1000);
		} finally {
			System.setSecurityManager(null);
			System.setOut(stdout);
			System.setErr(stderr);
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		}
		run.out = captured.toString();
		stdout.print(run.out);
		return run;
	}

	/** The texts shown in a window. */
	public static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				sb.append(((JLabel) child).getText()).append('\n');
			} else if (child instanceof JTextArea) {
				sb.append(((JTextArea) child).getText()).append('\n');
			}
			if (child instanceof Container) {
				sb.append(text((Container) child));
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	public static void click(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + text(c));
	}
}
