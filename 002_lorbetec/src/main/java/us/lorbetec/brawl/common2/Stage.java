/*
 * Builds the stage table once at class load: stages.txt entries from the working directory come
 * first, then built-in pairs whose id the file lacks. Results go into a map keyed by int id for
 * stageFor and a list sorted by compareTo for display. stageFor also makes STGCUSTOM stages for
 * unlisted ids of 64 and up.
 */
package us.lorbetec.brawl.common2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class Stage implements Comparable<Stage> {
	private String name;
	private byte id;
	public Stage(String name, int id) {
		this.name = name;
		this.id = (byte)id;
	}
	public String toString() {
		if (id == -1) {
			return name;
		} else {
			// Masking shows the unsigned value, so id 200, stored as byte -56, prints as
			// Shared.hex(200).
			return Shared.hex(id & 0xFF) + ": " + name;
		}
	}
	public boolean equals(Object o) {
		if (o instanceof Stage) {
			Stage s = (Stage)o;
			if (s.id == this.id) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	public byte getID() {
		return id;
		}
	@Override
	public int compareTo(Stage s) {
		// Ids compare as signed bytes, so -1 sorts first and ids from 0x80 up, being negative,
		// come before small positive ones; equal ids fall back to the name.
		int res = id - s.id;
		if (res == 0) res = name.compareTo(s.name);
		return res;
	}
	private final static String[] stageNames = {
		"-none-",
		"Battlefield",
		"Final Destination",
		"Delfino Plaza",
		"Luigi's Mansion",
		"Mushroomy Kingdom",
		"Mario Circuit",
		"75 m",
		"Rumble Falls",
		"Pirate Ship",
		"Norfair",
		"Frigate Orpheon",
		"Yoshi's Island (Brawl)",
		"Halberd",
		"Lylat Cruise",
		"Pokémon Stadium 2",
		"Spear Pillar",
		"Port Town Aero Dive",
		"Summit",
		"Flat Zone 2",
		"Castle Siege",
		"WarioWare Inc.",
		"Distant Planet",
		"Skyworld",
		"Mario Bros.",
		"New Pork City",
		"Smashville",
		"Shadow Moses Island",
		"Green Hill Zone",
		"Pictochat",
		"Hanenbow",
		"Temple",
		"Yoshi's Island (Melee)",
		"Jungle Japes",
		"Onett",
		"Green Greens",
		"Pokémon Stadium",
		"Rainbow Cruise",
		"Corneria",
		"Big Blue",
		"Brinstar",
		"Bridge of Eldin",
		"OnlineTraining"
	};
	/**
	 * Parallel to stageNames: both hold 43 entries, and index i of one pairs with index i of the
	 * other.
	 */
	private final static int[] stageIDs = {
		-1,		1,	2,	3,	4,	5,	6,	7,	8,	9,
		11,	12,	13,	14,	19,	20,	21,	22,	23,	24,
		25,	28,	29,	30,	31,	32,	33,	34,	35,	36,
		37,	41,	42,	43,	44,	45,	46,	47,	48,	49,
		50,	51,	55
	};
	private static HashMap<Integer, Stage> stageMap
		= new HashMap<Integer, Stage>();
	public static ArrayList<Stage> stageList
		= new ArrayList<Stage>(stageIDs.length);
	static {
		File replacedStageList = new File("stages.txt");
		if (replacedStageList.exists()) {
			try {
				BufferedReader br = new BufferedReader(
					new FileReader(replacedStageList));
				for (String line = br.readLine();line != null; line = br.readLine()) {
					int commentCharIndex = line.indexOf('#');
					// Text from '#' on is dropped, along with the whitespace before it: "1A;Foo #x"
					// and "1A;Foo#x" become "1A;Foo".
					if (commentCharIndex == 0) {
						line = "";
					} else if (commentCharIndex > 0) {
						line = line.substring(0, commentCharIndex).replaceAll("\\s+$", "");
					}
					// Tabs count as separators, so a tab-separated line parses like "1A;Foo"; a
					// name containing ';' or a tab gives more than two fields and is rejected.
					line = line.replaceAll("\t+", ";");
					String[] split = line.split(";");
					if (split.length == 2) {
						try {
							int id = Integer.parseInt(split[0], 16);
							Stage s = new Stage(split[1], id);
							stageMap.put(id, s);
							stageList.add(s);
						} catch (NumberFormatException ne) {
							System.err.println("Could not parse " + line);
						}
					} else {
						// Blank and comment-only lines are skipped without a message.
						if (line.length() > 0)
							System.err.println("Could not parse " + line);
					}
				}
				br.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		for (int i = 0; i < stageIDs.length; i++) {
			// The file was read first, so its entry wins over a built-in stage with the same id.
			if (!stageMap.containsKey(stageIDs[i])) {
				Stage s = new Stage(stageNames[i],stageIDs[i]);
				stageMap.put(stageIDs[i], s);
				stageList.add(s);
			}
		}
		Collections.sort(stageList);
	}
	public static String stgCustomNumber(int i) {
		// Custom numbering starts at 64, which gives Shared.hex(1); StageComboBox adds 63 back.
		return Shared.hex(i - 63);
	}
	public static Stage stageFor(int id) {
		if (id==255) id = -1;
		if (stageMap.containsKey(id)) {
			return stageMap.get(id);
		} else if (id >= 64) {
			// These stages are built anew on each call and never stored; equals still matches them
			// by id.
			return new Stage("STGCUSTOM" + stgCustomNumber(id), id);
		} else {
			return null;
		}
	}
	/**
	 * This function is called to create a default stages.txt
	 *
	 */
	public static boolean defaultstagestxt() {
		File f = new File("stages.txt");
		// An existing file is never overwritten; the user is told and false is returned.
		if (f.exists()) {
			JOptionPane.showMessageDialog(null, "stages.txt already exists.", "All-Star Editor 1.2", JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				for (int i=0; i < stageNames.length; i++) {
					// Lines use the "hex;name" form the static loader parses, but that loader has
					// already run, so the file takes effect only on the next class load.
					bw.write(Shared.hex(stageIDs[i]) + ";" + stageNames[i] + "\n");
				}
				bw.close();
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(null, "Could not write to stages.txt:\n"+ioe.getMessage(), "All-Star Editor 1.2", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
	}
}
