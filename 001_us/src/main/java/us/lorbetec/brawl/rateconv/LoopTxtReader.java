package us.lorbetec.brawl.rateconv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import us.lorbetec.brawl.rateconv.music.BrstmBuilder;
import us.lorbetec.brawl.rateconv.music.NonLoopingMusic;

/**
 * Reads loop.txt into three parallel lists where the same index describes one file.
 */
public class LoopTxtReader {

	private ArrayList<String> filenames = new ArrayList<String>();
	private ArrayList<Integer> loopStarts = new ArrayList<Integer>();
	private ArrayList<Integer> loopEnds = new ArrayList<Integer>();

	public LoopTxtReader() {
	}

	public LoopTxtReader(String filename) throws IOException {
		this(new File(filename));
	}

	public LoopTxtReader(File f) throws IOException {
		int loopStart, loopEnd;
		String inputName;
		FileReader fr;
		BufferedReader br;
		String readIn;
		String data = "";
		String line;
		fr = new FileReader(f);
		if (f.exists()) {
			br = new BufferedReader(fr);
			readIn = br.readLine();
			while (readIn != null) {
				// Every line gets a trailing newline, so indexOf("\n") in the loop below always
				// finds one.
				data += readIn + "\n";
				readIn = br.readLine();
			}
			br.close();
			fr.close();
			// replace runs of tabs with a single space
			data = data.replaceAll("\t+", " ");
			// collapse runs of spaces
			data = data.replaceAll("  +", " ");
			// A whitespace-only line has been reduced to one space; making it empty lets the
			// length check skip it. Multiline mode also catches the first line and runs of them.
			data = data.replaceAll("(?m)^ $", ""); // replace blank lines with actually blank lines
			while (!data.equals("")) {
				line = data.substring(0, data.indexOf("\n"));
				if (line.length() > 0 && line.charAt(0) != '#') {
					//line format: loopStart loopEnd filepath
					loopStart = Integer.parseInt(line.substring(0,
							line.indexOf(" ")));
					line = line.substring(line.indexOf(" ") + 1);
					loopEnd = Integer.parseInt(line.substring(0,
							line.indexOf(" ")));
					line = line.substring(line.indexOf(" ") + 1);
					// Everything after the second space is the file name, so names may contain
					// spaces.
					inputName = line;
					// round loop start up to a whole BRSTM block (14336 samples), shifting loop end
					// along with it
					if (loopStart % BrstmBuilder.SAMPLES_PER_BLOCK != 0) {
						// For example, a start of 100000 leaves 13984, so 352 is added and the
						// loop becomes 100352 to end+352.
						int difference = BrstmBuilder.SAMPLES_PER_BLOCK - (loopStart % BrstmBuilder.SAMPLES_PER_BLOCK);
						loopStart += difference;
						loopEnd += difference;
					}
					filenames.add(inputName);
					loopStarts.add(loopStart);
					loopEnds.add(loopEnd);
				}

				data = data.substring(data.indexOf("\n") + 1);
			}
		}
	}

	public void setLoops(NonLoopingMusic music, boolean loop_if_not_in_file) {
		this.setLoops(music, music.getName(), loop_if_not_in_file);
	}

	public void setLoops(NonLoopingMusic music, String original_filename,
			boolean loop_if_not_in_file) {
		// Names must match exactly, and the first entry wins when a file is listed twice.
		int index = filenames.indexOf(original_filename);
		if (index > -1 && loopStarts.get(index) > -1) {
			music.setLoop(loopStarts.get(index), loopEnds.get(index));
		} else if (loop_if_not_in_file)
			music.setLoop(0, -1);
		else
			music.setLoop(-1, -1);
	}

	/**
	 * Returns -1 when the file is not listed.
	 */
	public int getLoopStart(String filename) {
		int retVal;
		int index = filenames.indexOf(filename);
		if (index > -1) {
			retVal = loopStarts.get(index);
		} else
			retVal = -1;
		return retVal;
	}

	public int getLoopEnd(String filename) {
		int retVal;
		int index = filenames.indexOf(filename);
		if (index > -1) {
			retVal = loopEnds.get(index);
		} else
			retVal = -1;
		return retVal;
	}
}
