/*
 * Holds the conversion settings that OptionDialog fills in and the rest of the converter reads
 * back through plain getters and setters. The constructor sets neutral defaults: no rate change,
 * no amplification, a 44100 default rate, loop WAVs not listed in loop.txt, and no output format.
 * Rate and amplification modes are int codes from the public constants, and the setters store any
 * value without checking it. toString renders a one-line summary that lists only the settings that
 * change something.
 */
package us.lorbetec.brawl.rateconv;

public class OptionSet {

	private boolean convertToMono;
	private int convertRate;  //1 for absolute rate, 2 for relative, 3 for none
	public static final int RATE_ABSOLUTE = 1;
	public static final int RATE_RELATIVE = 2;
	public static final int RATE_NO_CONVERSION = 3;
	private double ampAmount;
	/**
	 * Fraction of the source rate used with RATE_RELATIVE; it is 1.0 by default.
	 */
	private double rateFactor;
	private int defaultRate;
	private int ampType; // -1 for none, 0 for amplitude type, 2 for dB, 3 for maximum without clipping
	public static final int NO_AMP = -1;
	public static final int AMPLITUDE_TYPE = 0;
	public static final int DB_TYPE = 2;
	public static final int MAX_AMP_WITHOUT_CLIPPING = 3;
	private boolean loopWav;
	/**
	 * 0 means no minimum, and toString lists the minimum only when it is positive.
	 */
	private int minimumRate;

	private String loopTxt;
	
	private OutputFormat outputFormat;
	/**
	 * Not set in the constructor, so it starts as false.
	 */
	private boolean loopTrim;

	private boolean runVGMLoopCheck;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("OptionSet: ");
		
		sb.append("default rendering rate: " + defaultRate + ", ");

		if (convertToMono)
			sb.append("to mono, ");
		
		if(convertRate == RATE_ABSOLUTE)
			sb.append("to rate " + defaultRate + ", ");
		// The factor is shown as a percentage, so 0.5 prints as "50.0% of old rate".
		if(convertRate == RATE_RELATIVE)
			sb.append("to " + (rateFactor*100) + "% of old rate, ");

		if (ampType == AMPLITUDE_TYPE) {
			// Neutral amounts, a factor of 1.0 or 0 dB, are left out of the summary.
			if (ampAmount != 1.0)
				sb.append("amplification " + ampAmount + ", ");
		} else if (ampType == DB_TYPE) {
			if (ampAmount != 0.0)
				sb.append("amplification " + ampAmount + " dB, ");
		} else if (ampType == MAX_AMP_WITHOUT_CLIPPING) {
			sb.append("maximum amplification without clipping, ");
		}
		
		if(minimumRate > 0) {
			sb.append("minimum rate " + minimumRate + ", ");
		}

		if(loopWav)
			sb.append("loop WAVs not in " + loopTxt + ", ");
		else
			sb.append("don't loop WAVs not in " + loopTxt + ", ");
		
		// The constructor leaves outputFormat null until a format is chosen.
		sb.append("outputFormat = \"" + outputFormat + "\" (" + (outputFormat == null ? null : outputFormat.getExt()) + ")");
		if(loopTrim)
			sb.append(" (trim to end of loop), ");
		else
			sb.append(", ");
		
		// Every piece ends with ", ", so dropping the last two characters removes the trailing
		// separator; for example, an ending of "(ogg), " becomes "(ogg)".
		return sb.substring(0, sb.length() - 2);
	}
	
	public OptionSet() {
		convertToMono = false;
		convertRate = RATE_NO_CONVERSION;
		rateFactor = 1.0;
		defaultRate = 44100;
		ampAmount = 1.0;
		ampType = NO_AMP;
		loopWav = true;
		minimumRate = 0;
		loopTxt = "loop.txt";
		runVGMLoopCheck = false;
		outputFormat = null;
	}

	public int getConvertRate() {
		return convertRate;
	}

	public void setConvertRate(int convertRate) {
		this.convertRate = convertRate;
	}
	
	public double getRateFactor() {
		return rateFactor;
	}
	
	public void setRateFactor(double rateFactor) {
		this.rateFactor = rateFactor;
	}

	public int getDefaultRate() {
		return defaultRate;
	}

	public boolean isConvertToMono() {
		return convertToMono;
	}

	public void setConvertToMono(boolean convertToMono) {
		this.convertToMono = convertToMono;
	}

	public double getAmpAmount() {
		return ampAmount;
	}

	public void setAmpAmount(double amplificationAmount) {
		this.ampAmount = amplificationAmount;
	}

	public int getAmpType() {
		return ampType;
	}

	public void setAmpType(int amplificationType) {
		this.ampType = amplificationType;
	}

	public void setDefaultRate(int defaultRate) {
		this.defaultRate = defaultRate;
	}

	public boolean isLoopWav() {
		return loopWav;
	}

	public void setLoopWav(boolean loopWav) {
		this.loopWav = loopWav;
	}


	public int getMinimumRate() {
		return minimumRate;
	}


	public void setMinimumRate(int minimumRate) {
		this.minimumRate = minimumRate;
	}


	public String getLoopTxt() {
		return loopTxt;
	}


	public void setLoopTxt(String loopTxt) {
		this.loopTxt = loopTxt;
	}


	public boolean isRunVGMLoopCheck() {
		return runVGMLoopCheck;
	}


	public void setRunVGMLoopCheck(boolean b) {
		this.runVGMLoopCheck = b;
	}

	public OutputFormat getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(OutputFormat outputFormat) {
		this.outputFormat = outputFormat;
	}

	public boolean isLoopTrim() {
		return loopTrim;
	}

	public void setLoopTrim(boolean loopTrim) {
		this.loopTrim = loopTrim;
	}
}
