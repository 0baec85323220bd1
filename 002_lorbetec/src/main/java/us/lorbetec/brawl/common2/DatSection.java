/*
 * Gives named, typed access to one section of a DatFile's data block through a ByteBuffer slice of
 * the shared array, so every setter edits the file's bytes directly. The name fixes the section's
 * number and a 2P flag, and these drive the sort order. Two record layouts are read from the same
 * bytes. One has four stage ints followed by 80-byte opponent blocks from byte 20. The other has a
 * stage byte at 31 and opponents every 56 bytes from byte 80. Methods that move the buffer
 * position are synchronized and restore it with mark and reset.
 */
package us.lorbetec.brawl.common2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class DatSection implements Comparable<DatSection> {

	private String name;
	private ByteBuffer data;
	private IntBuffer data_32;
	private int offset;
	private int length;
	private int number;
	private boolean is2P;

	private String inGameTitle;

	public DatSection(String name, byte[] array, int offset, int length) {
		this.name = name;
		// The slice puts position 0 on the section's first byte, so every index below is relative
		// to the section; the int view keeps the buffer's big-endian order.
		data = ByteBuffer.wrap(array, offset, length).slice();
		data_32 = data.asIntBuffer();
		this.offset = offset;
		this.length = length;
		// The name must hold digits between "Stage" and "Tbl": xStage12Tbl2p gives number 12 and
		// is2P true, while other names make parseInt or substring throw.
		int startIndex = name.indexOf("Stage") + "Stage".length();
		number = Integer.parseInt(name.substring(startIndex, name.indexOf("Tbl")));
		is2P = name.endsWith("2p");

	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
		int startIndex = name.indexOf("Stage") + "Stage".length();
		number = Integer.parseInt(name.substring(startIndex, name.indexOf("Tbl")));
		is2P = name.endsWith("2p");
	}

	@Override
	public String toString() {
		if (inGameTitle != null) {
			return inGameTitle;
		} else {
			return name;
		}
	}

	public void setInGameTitle(String s) {
		inGameTitle = s;
	}

	public String getInGameTitle() {
		return inGameTitle;
	}

	public int getNumber() {
		return number;
	}

	public boolean is2P() {
		return is2P;
	}

	@Override
	public int compareTo(DatSection other) {
		// All 1P sections sort before all 2P ones, then by number ascending.
		int diff = (is2P ? 1 : 0) - (other.is2P ? 1 : 0);
		if (diff == 0) {
			diff = number - other.number;
		}
		return diff;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/** Utility Functions **/

	public String allStar_summary() {
		StringBuilder sb = new StringBuilder(name + " (" + Integer.toString(offset, 16) + " to "
				+ Integer.toString((offset + length), 16) + ")");

		sb.append("\nStages: " + Shared.hex(allStar_getStage(1)) + " " + Shared.hex(allStar_getStage(2)) + " "
				+ Shared.hex(allStar_getStage(3)) + " " + Shared.hex(allStar_getStage(4)));
		sb.append("\nOpponents: " + Shared.hex(allStar_getOpponent(1)) + " " + Shared.hex(allStar_getOpponent(2)) + " "
				+ Shared.hex(allStar_getOpponent(3)) + " " + Shared.hex(allStar_getOpponent(4)));

		return sb.toString();
	}

	public String eventMatch_summary() {
		StringBuilder sb = new StringBuilder(name + " (" + Integer.toString(offset, 16) + " to "
				+ Integer.toString((offset + length), 16) + ")");

		sb.append(" ");
		sb.append("\n" + "Characters: ");
		// Loops while opponent i's byte at 80 + 56 * (i - 1) lies inside the section, which gives
		// the same count as eventMatch_getOpponentCount.
		for (int i = 1; 80 + 56 * i - 1 < length; i++) {
			sb.append(Opponent.opponentFor(eventMatch_getOpponent(i)) + " ");
		}
		sb.append(" \n" + "Stage: " + Stage.stageFor(eventMatch_getStage()));

		return sb.toString();
	}

	public synchronized String dump() {
		byte[] bytescopy = new byte[length];
		data.mark();
		data.get(bytescopy);
		data.reset();
		try {
			return toString() + "\n" + Hexdump.dumpToString(bytescopy);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "err";
	}

	public int allStar_getStage(int stageNumber) {
		if (stageNumber >= 1 && stageNumber <= 4) {
			// Stages are the first four big-endian ints, at bytes 0 to 15.
			return data_32.get(stageNumber - 1);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void allStar_setStage(int stageNumber, int id) {
		if (stageNumber >= 1 && stageNumber <= 4) {
			data_32.put(stageNumber - 1, id);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public int eventMatch_getStage() {
		// Read unsigned, as allStar_getStage reads its ids, so 0xFF stands for "-none-".
		return data.get(31) & 0xFF;
	}

	public void eventMatch_setStage(byte id) {
		data.put(31, id);
	}

	public synchronized byte allStar_getOpponent(int oppNumber) {
		if (oppNumber >= 1 && oppNumber <= 4) {
			// Opponent n's 80-byte block starts at 20 + 80 * (n - 1) and its first byte is the id;
			// opponent 4 starts at 260.
			return data.get(20 + 80 * (oppNumber - 1));
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public synchronized void allStar_setOpponent(int oppNumber, byte id) {
		if (oppNumber >= 1 && oppNumber <= 4) {
			data.put(20 + 80 * (oppNumber - 1), id);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public synchronized byte eventMatch_getOpponent(int oppNumber) {
		if (80 + 56 * (oppNumber - 1) > length) {
			throw new IndexOutOfBoundsException();
		} else {
			return data.get(80 + 56 * (oppNumber - 1));
		}
	}

	public synchronized void eventMatch_setOpponent(int oppNumber, byte id) {
		if (80 + 56 * (oppNumber - 1) > length) {
			throw new IndexOutOfBoundsException();
		} else {
			data.put(80 + 56 * (oppNumber - 1), id);
		}
	}

	public int eventMatch_getOpponentCount() {
		// Integer division drops a trailing partial block: a 248-byte section gives (248 - 80) /
		// 56 = 3 opponents, at 80, 136 and 192.
		return (length - 80) / 56;
	}

	public synchronized byte[] allStar_getOpponentRawData(int oppNumber) {
		if (oppNumber >= 1 && oppNumber <= 4) {
			data.mark();
			byte[] array = new byte[80];
			// The move is relative to the current position, which the other synchronized methods
			// leave at 0; opponent 4 needs the section to reach byte 340.
			data.position(data.position() + 20 + (80 * (oppNumber - 1)));
			data.get(array);
			data.reset();
			return array;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public synchronized byte[] getRawData() {
		data.mark();
		byte[] array = new byte[length];
		data.get(array);
		data.reset();
		return array;
	}

	public synchronized void setRawData(byte[] array) {
		data.mark();
		// Overwrites from the section's start. An array longer than the section raises
		// BufferOverflowException, and a shorter one leaves the remaining bytes as they were.
		data.put(array);
		data.reset();
	}

	public void allStar_setAllOffenseRatios(int... ratios) {
		// Covers opponents 1 to 3 and skips any whose id byte equals 62. It needs at least five
		// ratios, each cut to its low byte, and the five targets sit 14 bytes apart within each
		// block.
		for (int i = 1; i < 4; i++) {
			if (allStar_getOpponent(i) != 62) {
				allStar_setByte(i, 13, (byte) ratios[0]);
				allStar_setByte(i, 27, (byte) ratios[1]);
				allStar_setByte(i, 41, (byte) ratios[2]);
				allStar_setByte(i, 55, (byte) ratios[3]);
				allStar_setByte(i, 69, (byte) ratios[4]);
			}
		}
	}

	public void allStar_setAllDefenseRatios(int... ratios) {
		for (int i = 1; i < 4; i++) {
			if (allStar_getOpponent(i) != 62) {
				allStar_setByte(i, 15, (byte) ratios[0]);
				allStar_setByte(i, 29, (byte) ratios[1]);
				allStar_setByte(i, 43, (byte) ratios[2]);
				allStar_setByte(i, 57, (byte) ratios[3]);
				allStar_setByte(i, 71, (byte) ratios[4]);
			}
		}
	}

	public void allStar_setByte(int oppNumber, int index, byte b) {
		// There is no range check: index is added to the block start, so it can reach into the
		// next block.
		data.put(20 + 80 * (oppNumber - 1) + index, b);
	}

	public void setByte(int index, byte b) {
		data.put(index, b);
	}

}
