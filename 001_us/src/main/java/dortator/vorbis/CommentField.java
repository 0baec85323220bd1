/*
 * Holds one name/value pair, given either directly or as one "name=value" string split at the
 * first '=', and toString joins the pair back into that form.
 */
package dortator.vorbis;

import java.io.Serializable;

public class CommentField implements Serializable {

	//We'll save as (String,String) pairs

	public String name;
	public String value;

	public CommentField(String name,String value) {
		assert(name != null && value != null);
		this.name = name;
		this.value = value;
	}

	//This constructor is for convenience
	public CommentField(String nameValueString) {
		int idx = nameValueString.indexOf('=');
		// An '=' at index 0, or no '=' at all (idx is -1), leaves the name empty; for "TITLE=X",
		// idx is 5 and the name is "TITLE".
		if( idx < 1)
			this.name = "";
		else
			this.name = nameValueString.substring(0, idx);

		// With no '=', idx + 1 is 0, so the whole string becomes the value; a trailing '=' leaves
		// the value empty.
		if( idx + 1 < nameValueString.length())
			this.value = nameValueString.substring(idx + 1);
		else
			this.value = "";
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}

}
