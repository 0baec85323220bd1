/*
 * Models a selectable character as a display name plus a one-byte id, and builds a fixed static
 * table of them from "XX Name" strings at class load. Lookups go by id alone: equals compares only
 * ids, and opponentFor scans the table linearly and returns null on a miss.
 */
package us.lorbetec.brawl.common2;

public class Opponent {
	private String name;
	private byte id;
	public Opponent(String name, int id) {
		this.name = name;
		this.id = (byte)id;
	}
	public String toString() {
		// An id of -1 shows the bare name; every listed entry parses to at most 0x4A, so table
		// entries always get the hex prefix.
		if (id == -1) {
			return name;
		} else {
			return Shared.hex(id) + ": " + name;
		}
	}
	public boolean equals(Object o) {
		if (o instanceof Opponent) {
			Opponent s = (Opponent)o;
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
	private final static String[] characterList = {
		"3E None",
		"00 Mario",
		"01 Donkey Kong",
		"02 Link",
		"03 Samus",
		"04 Zero Suit Samus",
		"49 Samus/ZSS (random)",
		"05 Yoshi",
		"06 Kirby",
		"07 Fox",
		"08 Pikachu",
		"09 Luigi",
		"0A Captain Falcon",
		"0B Ness",
		"0C Bowser",
		"0D Peach",
		"0E Zelda",
		"0F Sheik",
		"4A Zelda/Sheik (random)",
		"10 Ice Climbers",
		"11 Popo",
		"12 Nana",
		"13 Marth",
		"14 Mr. Game & Watch",
		"15 Falco",
		"16 Ganondorf",
		"17 Wario",
		"18 Metaknight",
		"19 Pit",
		"1A Pikmin & Olimar",
		"1B Lucas",
		"1C Diddy Kong",
		"48 Pokemon Trainer",
		"1D Charizard",
		"1E Charizard (ind.)",
		"1F Venasaur",
		"20 Venasaur (ind.)",
		"21 Squirtle",
		"22 Squirtle (ind.)",
		"23 Dedede",
		"24 Lucario",
		"25 Ike",
		"26 Robot",
		"27 Jigglypuff",
		"28 Toon Link",
		"29 Wolf",
		"2A Snake",
		"2B Sonic",
		"2C Giga Bowser",
		"2D Warioman",
		"2E Red Alloy",
		"2F Blue Alloy",
		"30 Yellow Alloy",
		"31 Green Alloy",
		"32 Roy (Project M)",
		"33 Mewtwo (Project M)"
	};
	public static Opponent[] opponents = new Opponent[characterList.length];
	static {
		for (int i = 0; i < characterList.length; i++) {
			// Each entry is two hex digits, a space, then the name, so "0A Captain Falcon" gives
			// id 10 and name "Captain Falcon".
			String name = characterList[i].substring(3);
			int id = Integer.parseInt(characterList[i].substring(0,2), 16);
			opponents[i] = new Opponent(name, id);
		}
	}
	public static Opponent opponentFor(int id) {
		for (int i = 0; i < opponents.length; i++) {
			// The byte widens with sign, which matches the int argument for every listed id
			// because each is below 0x80.
			if (opponents[i].getID() == id) {
				return opponents[i];
			}
		}
		return null;
	}
}
