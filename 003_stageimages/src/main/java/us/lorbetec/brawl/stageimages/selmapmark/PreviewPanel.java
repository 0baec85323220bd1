/*
 * Holds the conversion settings and the current input, converts the input with Builder.convert
 * whenever a setting or the input changes, and paints the result. Every setter and readFile end in
 * updatePreview, which stores the converted image or, on failure, clears the input and the image.
 * paintComponent then draws either a drop-here message or the image above its channel-swapped
 * copy. The default output path is derived from the input path on each read, and
 * setDefaultOutputFile can replace it afterwards.
 */
package us.lorbetec.brawl.stageimages.selmapmark;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class PreviewPanel extends JComponent
{
	private static final long serialVersionUID = 1L;
	
	private int gap;
	private double sigma;
	private int radius;
	private double brightness;
	private double contrast;
	private boolean blackAdjust;
	private boolean workaround;
	private BufferedImage image;
	/**
	 * defaultOutputFile is the input path with _MenSelmapMark.png appended; for example, map.png
	 * gives map.png_MenSelmapMark.png. It is null whenever inputFile is null.
	 */
	private String inputFile, defaultOutputFile;
	
	private JLabel statusBar;
	
	
	public PreviewPanel(String filename)
	{
		if (filename == null) {
			inputFile = null;
			defaultOutputFile = null;
		} else {
			inputFile  = filename;
			defaultOutputFile = filename + "_MenSelmapMark.png";
		}
		
		gap = 10;
		sigma = 64;
		radius = 2;
		brightness = 0;
		contrast = 0;
		blackAdjust = true;
		workaround = true;
		statusBar = null;
		
		Dimension size = new Dimension(120,112);
		setPreferredSize(size);
	}
	
	public int getGap() { return gap; }
	public void setGap(int gap) { this.gap = gap; updatePreview(); }
	
	public double getSigma() { return sigma; }
	public void setSigma(double sigma) {
		this.sigma = sigma;
		updatePreview();
	}
	
	public int getRadius() { return radius; }
	public void setRadius(int radius) {
		this.radius = radius;
		updatePreview();
	}
	
	public double getBrightness() { return brightness; }
	public void setBrightness(double brightness) {
		this.brightness = brightness;
		updatePreview();
	}
	
	public double getContrast() { return contrast; }
	public void setContrast(double contrast) {
		this.contrast = contrast;
		updatePreview();
	}
	
	public boolean isBlackAdjust() { return blackAdjust; }
	public void setBlackAdjust(boolean flag) {
		blackAdjust = flag;
		updatePreview();
	}
	
	public boolean isWorkaround() { return workaround; }
	public void setWorkaround(boolean flag) {
		workaround = flag;
		updatePreview();
	}
	
	public BufferedImage getImage() { return image; }
	
	public void setStatusBar(JLabel statusBar) { this.statusBar = statusBar; }
	

	/**
	 * Synchronized; when a conversion fails, updatePreview calls back into this method with null,
	 * which the reentrant lock allows.
	 */
	public synchronized void readFile(String filename) {
		if (filename == null) {
			inputFile = null;
			defaultOutputFile = null;
		} else {
			inputFile = filename;
			defaultOutputFile = filename + "_MenSelmapMark.png";
		}

		updatePreview();
	}

	public String getDefaultOutputFile() { return defaultOutputFile; }
	public void setDefaultOutputFile(String out) { defaultOutputFile = out; }

	
	private void updatePreview() {
		if (inputFile == null) {
			image = null;
		} else {
			try {
				// Runs the full conversion on every call, so each setting change costs one
				// conversion.
				image = Builder.convert(inputFile, gap, sigma, radius, brightness, contrast, blackAdjust, workaround);
				if (statusBar != null)
					statusBar.setText("Loaded: " + inputFile);
			} catch (Exception e) {
				e.printStackTrace();
				if (statusBar != null)
					statusBar.setText(e.getMessage());
				// Clearing the input on failure resets the image and the output path, so a broken
				// file leaves no stale image to save.
				readFile(null);
			}
		}
		repaint();
	}

	@Override
	public void paintComponent(Graphics g)
	{
		if(image == null)
			paintDropHereMessage(g);
		else {
			g.drawImage(image, 0, 0, null); // the normal
			// The swapped copy is drawn 56 pixels down, half of the 112-pixel preferred height, so
			// the two images stack.
			g.drawImage(Builder.channelSwap(image), 0, 56, null); // swapped for preview
		}
	}

	private void paintDropHereMessage(Graphics g) {
		g.setFont(new Font("Helvetica",Font.PLAIN,32));
		g.drawString("drop",29,38);
		g.drawString("image", 17, 66);
		g.drawString("here", 29, 94);
	}

}
