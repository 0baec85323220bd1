package us.lorbetec.brawl.stageimages.selmapmark;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import us.lorbetec.brawl.stageimages.ImageMagickWrapper;

/**
 * Builder.java
 * 
 * Builds the stage select screen mark image using ImageMagick.
 */
public class Builder {
    
    /**
     * Builds the stage select screen mark image from the given file.
     * 
     * The "workaround" flag adds "-negate" to the "-channel A -shadow"
     * step, for ImageMagick versions in which that combination creates
     * a shadow in all channels, not just alpha.
     */
    public static BufferedImage convert(String filePath, int gap, double sigma, int radius,
            double brightness, double contrast, boolean blackAdjust, boolean workaround) throws IOException,
            InterruptedException, ImageMagickWrapper.ImageMagickException {

        // Each side of the 120x56 mark loses twice the gap. Example: gap 10 gives 100x36 for the
        // logo.
        String newDimension = (120 - 2 * gap) + "x" + (56 - 2 * gap);
        
        File logoFile = File.createTempFile("BSIC-", ".png");
        logoFile.deleteOnExit();
        
        // The logo is centred on a transparent 120x56 canvas, turned to grayscale and saved as a
        // temporary PNG.
        ImageMagickWrapper.run("( -size 120x56 xc:transparent ) ( "
                + filePath + " -geometry " + newDimension + " "
                + ") -gravity center -composite -colorspace gray -brightness-contrast "
                + brightness + "x" + contrast + " " + logoFile.getPath());

        // Read from the file because this run sends nothing to stdout.
        BufferedImage transparentLogo = channelSwap(ImageIO.read(logoFile));
        
        String blurStr = sigma + "x" + radius;
        
        File blurFile = File.createTempFile("BSIC-blur-", ".png");
        blurFile.deleteOnExit();
        
        // The white layer is drawn Atop the logo, so it keeps the logo's alpha and fills the
        // logo's shape with white.
        ImageMagickWrapper.run("( " + logoFile.getPath()
                + " ( -size 120x56 xc:white ) -compose Atop -composite ) "
                + blurFile.getPath());
        
        // The shadow of the alpha gives the blurred glow. -level 0,25% stretches its faint low
        // end.
        ImageMagickWrapper.run(blurFile.getPath() + " -channel A -shadow " + blurStr
                + (workaround ? " -negate" : "") + " -level 0,25% "
                + blurFile.getPath());
        
        // Written to "png:-" so the result comes back from stdout. Compose Out keeps the black
        // glow only where the logo has no coverage.
        BufferedImage glow = ImageMagickWrapper.run(logoFile.getPath() + " ( ( -size 120x56 xc:black ) ( ( "
                + "-size 120x56 xc:transparent ) "
                + blurFile.getPath() + " -gravity center -composite ) -composite ) "
                + "-compose Out -composite png:-");
        
        logoFile.delete();
        blurFile.delete();

        BufferedImage out = new BufferedImage(120, 56, BufferedImage.TYPE_INT_ARGB);
        // The logo is drawn first and the glow over it, at the same origin.
        out.getGraphics().drawImage(transparentLogo, 0, 0, null);
        out.getGraphics().drawImage(glow, 0, 0, null);
        
        if (blackAdjust) { blackAdjust(out); }
        
        return out;

    }
    
    /**
     * Replaces pixels whose alpha is below 0x10 with white at alpha 0x10.
     */
    public static void blackAdjust(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int value = image.getRGB(x, y);
                // The shift keeps the sign, so a pixel with alpha 0x80 or more gives a negative
                // value. Only alpha below 0x10 gives 0.
                if (value >> 28 == 0) {
                    image.setRGB(x, y, 0x10FFFFFF);
                }
            }
        }
    }
    
    /**
     * Reduces alpha and red to 4 bits each, then uses the red value
     * as the new alpha and the old alpha as the gray level.
     */
    public static BufferedImage channelSwap(BufferedImage image) {
        BufferedImage preview = new BufferedImage(image.getWidth(),
                image.getHeight(), BufferedImage.TYPE_INT_ARGB);

        // The buffer is big-endian, so the int from getRGB fills bytes as A, R, G, B: array[0] is
        // alpha and array[1] is red.
        byte[] array = new byte[4];
        ByteBuffer buffer = ByteBuffer.wrap(array);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                buffer.putInt(0, image.getRGB(x, y));

                for (int i = 0; i < 2; i++) {
                    int value = array[i] & 0xFF;
                    // Each byte is reduced to 4 bits and spread back over 0-255. Example: 0xB7
                    // (183) becomes 11 and then 187 (0xBB).
                    value = value / 16;
                    value = value * 17;
                    array[i] = (byte) value;
                }

                // A fully transparent pixel gets red 0, so it stays transparent after the swap.
                if (array[0] == 0) {
                    array[1] = 0;
                }

                byte firstByte = array[0];

                // Red becomes the new alpha. The old alpha becomes gray in R, G and B.
                array[0] = array[1];
                array[3] = firstByte;
                array[2] = firstByte;
                array[1] = firstByte;

                preview
                        .setRGB(x, y, buffer.getInt(0));
            }
        }
        return preview;
    }

}
