/*
 * Drives a DialogList through Next, Next, Back and Close from the test thread while showDialog
 * blocks on another thread, checking the text of each dialog that shows and the number showDialog
 * returns.
 */
package us.lorbetec.dialoglist;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;

import org.junit.Test;

import us.lorbetec.brawl.rateconv.ConverterRun;

public class DialogListTest {

	/** Clicks the button in the next dialog that shows, and returns that dialog's text. */
	private static String press(String button, List<Window> done) throws Exception {
		// Up to 200 rounds with a 50 ms pause each, so a dialog gets roughly ten seconds to
		// appear.
		for (int tries = 0; tries < 200; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !done.contains(w)) {
					// A handled window is never picked again, so each step expects a new JDialog
					// to show.
					done.add(w);
					// let the dialog settle into its modal loop before the click
					Thread.sleep(300);
					// The text is read before the click, because the click runs later on the event
					// thread and may close the dialog.
					String text = ConverterRun.text(w);
					ConverterRun.click(w, button);
					return text;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void nextBackAndCloseWalkTheMessages() throws Exception {
		final DialogList list = new DialogList();
		list.setTitle("Tips");
		list.add("first");
		list.add("second");
		list.add("third");
		FutureTask<Integer> shown = new FutureTask<Integer>(new Callable<Integer>() {
			public Integer call() {
				return list.showDialog(0);
			}
		});
		new Thread(shown).start();
		List<Window> done = new ArrayList<Window>();
		assertEquals("first\n", press("Next", done));
		assertEquals("second\n", press("Next", done));
		assertEquals("third\n", press("Back", done));
		assertEquals("second\n", press("Close", done));
		// 1 is the place of "second", the message on show when Close was pressed, counted from 0
		// as the start argument is.
		assertEquals(Integer.valueOf(1), shown.get());
	}
}
