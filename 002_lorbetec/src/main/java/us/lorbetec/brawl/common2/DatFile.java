/*
 * Loads a binary table file made of a 32-byte header, a data block, a table of eight-byte entries
 * and a block of names, with every integer read big-endian. The constructor cuts the data block
 * into DatSection views that share its byte array, so edits made through a section land directly
 * in the bytes that write emits. wasChanged compares those bytes with a copy that each writeFile
 * refreshes. swapSections rewrites the entry table, and readEventMatchNames attaches display
 * titles to sections from a tab-separated text file.
 */
package us.lorbetec.brawl.common2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DatFile implements Iterable<DatSection> {

	private String description;
	private byte[] header = new byte[0x20];
	private int totalLength;
	/**
	 * Length of the data block, which follows the 32-byte header and is followed by the entry
	 * table of data-offset and name-offset pairs.
	 */
	private int offsetBlockPos;
	private int numEntries;

	private byte[] dataSection;
	private byte[] origDataSection;
	private byte[] offsets;
	private byte[] names;

	private HashMap<Integer, String> namesByDataOffset;

	private ArrayList<DatSection> sections;

	public DatFile(String filename) throws IOException {
		this(new FileInputStream(filename));
		description = filename;
	}

	public DatFile(File file) throws IOException {
		this(new FileInputStream(file));
		description = file.getName();
	}

	public DatFile(InputStream input) throws IOException {
		input.read(header);

		totalLength = bytesToInt(header, 0x0);
		offsetBlockPos = bytesToInt(header, 0x4);
		numEntries = bytesToInt(header, 0xC);

		dataSection = new byte[offsetBlockPos];
		input.read(dataSection);
		origDataSection = Arrays.copyOf(dataSection, dataSection.length);

		int[] dataOffsets = new int[numEntries];
		int[] nameOffsets = new int[numEntries];
		offsets = new byte[numEntries * 8];
		input.read(offsets);
		for (int i = 0; i < numEntries; i++) {
			dataOffsets[i] = bytesToInt(offsets, 8 * i + 0);
			nameOffsets[i] = bytesToInt(offsets, 8 * i + 4);
		}

		// The name block is whatever the header's total length leaves over; each name runs up to a
		// zero byte, one char per byte.
		names = new byte[totalLength - 32 - offsetBlockPos - numEntries * 8];
		input.read(names);
		input.close();
		namesByDataOffset = new HashMap<Integer, String>();
		for (int i = 0; i < numEntries; i++) {
			int j = nameOffsets[i];
			StringBuilder sb = new StringBuilder();
			while (names[j] != 0) {
				sb.append((char) (names[j] & 0xff));
				j++;
			}
			namesByDataOffset.put(dataOffsets[i], sb.toString());
		}

		ArrayList<Integer> sortedEvenOffsets = new ArrayList<Integer>();
		for (int dataOffset : dataOffsets) {
			if (dataOffset % 2 == 0) {
				sortedEvenOffsets.add(dataOffset);
			}
		}
		Collections.sort(sortedEvenOffsets);

		sections = new ArrayList<DatSection>(numEntries);
		int offset, indexInSortedList, sectionLength;
		for (int i = 0; i < numEntries; i++) {
			offset = dataOffsets[i];
			if (offset % 2 == 0) {
				indexInSortedList = sortedEvenOffsets.indexOf(offset);
				// A section runs to the next larger even offset, or to the end of the data block
				// for the largest one; for even offsets 0x0, 0x100 and 0x180 in a 0x200-byte
				// block, the lengths are 0x100, 0x80 and 0x80.
				if (indexInSortedList + 1 == sortedEvenOffsets.size()) {
					sectionLength = dataSection.length - offset;
				} else {
					sectionLength = sortedEvenOffsets.get(indexInSortedList + 1) - offset;
				}
				sections.add(new DatSection(namesByDataOffset.get(offset), dataSection, offset, sectionLength));
			} else {
				System.out.println("Skipped odd offset " + offset + " for " + namesByDataOffset.get(offset));
			}
		}
	}

	/*** Utility functions ***/
	private static int bytesToInt(byte[] array, int offset) {
		return ((array[offset] & 0xff) << 0x18) | ((array[offset + 1] & 0xff) << 0x10) | ((array[offset + 2] & 0xff) << 0x8)
				| (array[offset + 3] & 0xff);
	}

	public List<DatSection> getListReadOnly() {
		return Collections.unmodifiableList(sections);
	}

	public List<DatSection> getSortedList() {
		ArrayList<DatSection> newList = new ArrayList<DatSection>(sections.size());
		newList.addAll(sections);
		Collections.sort(newList);
		return newList;
	}

	@Override
	public Iterator<DatSection> iterator() {
		return getListReadOnly().iterator();
	}

	public void write(OutputStream os) throws IOException {
		// The block sizes never change, so the header stays valid; section edits and swaps show up
		// here because both change these arrays in place.
		for (byte[] buffer : new byte[][] { header, dataSection, offsets, names }) {
			os.write(buffer);
		}
	}

	public void writeFile(String filename) throws IOException {
		writeFile(new File(filename));
	}

	public void writeFile(File outFile) throws IOException {
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outFile))) {
			write(os);
		}

		// Only writeFile resets the baseline; a call to write alone leaves wasChanged reporting
		// the same edits.
		origDataSection = Arrays.copyOf(dataSection, dataSection.length);
	}

	public void swapSections(DatSection s1, DatSection s2) {
		if (s1 == s2)
			return;

		int index1 = sections.indexOf(s1);
		int index2 = sections.indexOf(s2);

		ByteBuffer offsets = ByteBuffer.wrap(this.offsets);
		int dataOffset1 = offsets.getInt(index1 * 8);
		int dataOffset2 = offsets.getInt(index2 * 8);

		System.out.println(dataOffset1 + ": " + s1);
		System.out.println(dataOffset2 + ": " + s2);

		offsets.putInt(index1 * 8, dataOffset2);
		offsets.putInt(index2 * 8, dataOffset1);

		// The data bytes stay put. Each object takes the other's name so that it again matches the
		// entry now pointing at its bytes, and setName re-derives the number and the 2P flag.
		// wasChanged does not see a swap.
		String tmp = s1.getName();
		s1.setName(s2.getName());
		s2.setName(tmp);
	}

	public void writetest() {
		// Writes one line per section, in sorted order, to event_matches.txt in the working
		// directory: the name, then one value per opponent, each followed by a comma.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter("event_matches.txt"))) {
			for (DatSection ds : getSortedList()) {
				bw.write(ds.getName() + ";    ");
				int count = ds.eventMatch_getOpponentCount();
				for (int i = 1; i <= count; i++) {
					bw.write(Opponent.opponentFor(ds.eventMatch_getOpponent(i)).toString() + ",");
				}
				bw.write("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void readEventMatchNames(String s) {
		readEventMatchNames(new File(s));
	}

	public void readEventMatchNames(File file) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (file.exists()) {
			String line;
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				line = br.readLine();
				int commentCharIndex;
				String[] split;
				while (line != null) {
					// A '#' starts a comment and the text before it is right-trimmed; runs of tabs
					// then become one separator, so "Stage01Tbl\tTitle  # x" yields the two fields
					// Stage01Tbl and Title. Blank and comment-only lines pass without a message.
					commentCharIndex = line.indexOf('#');
					if (commentCharIndex == 0) {
						line = "";
					} else if (commentCharIndex > 0) {
						line = line.substring(0, commentCharIndex).replaceAll("\\s+$", "");
					}
					line = line.replaceAll("\t+", ";");
					split = line.split(";");
					if (split.length == 2) {
						map.put(split[0], split[1]);
					} else if (line.length() > 0) {
						System.err.println("Could not parse: " + line);
					}
					line = br.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A section missing from the file has its title cleared to null, and so does every section
		// when the file does not exist.
		for (DatSection section : sections) {
			String name = section.getName();
			if (map.containsKey(name)) {
				section.setInGameTitle(map.get(name));
			} else {
				section.setInGameTitle(null);
			}
		}
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(dataSection);
	}

	public boolean wasChanged() {
		return !Arrays.equals(dataSection, origDataSection);
	}

	@Override
	public String toString() {
		return description;
	}

}
