/*
 * Converts each named file to a mark image from the command line, writes a PNG beside each input,
 * and then ends the JVM with a status code.
 */
package us.lorbetec.brawl.stageimages.selmapmark;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * BatchConversion.java
 * 
 * Allows conversion of large numbers of files from a terminal.
 * 
 */
public class BatchConversion {
    
    public static void run(String ... filenames) {
        
        int returnval = 0;
        // Arguments are read in order, so -w or +w turns the workaround off or on only for the
        // files named after it. The workaround starts on.
        boolean workaround = true;
        
        for (String inputFile : filenames) {
            if (inputFile.equals("-w")) {
                workaround = false;
            } else if (inputFile.equals("+w")) {
                workaround = true;
            } else if (!new File(inputFile).isFile()) {
                System.err.println("The file " + inputFile + " does not exist");
                // This only raises 0 to 1, so an earlier 2 is kept.
                if (returnval == 0) {
                    returnval = 1;
                }
            } else {
                // The suffix is added to the full input name, so stage.png becomes
                // stage.png_MenSelmapMark.png.
                String outputFile = inputFile + "_MenSelmapMark.png";
                File f = new File(outputFile);
                if (f.exists()) {
                    System.err.println("Did not write to " + outputFile + " (it exists)");
                    if (returnval == 0) {
                        returnval = 1;
                    }
                    continue;
                }
                try {
                    // Fixed settings: gap 10, sigma 64, radius 2, brightness and contrast 0, and
                    // black adjustment on.
                    ImageIO.write(Builder.convert(inputFile, 10, 64d, 2, 0d, 0d, true, workaround), "png", f);
                    System.out.println("Wrote " + outputFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure sets 2, even over an earlier 1.
                    returnval = 2;
                }
            }
        }
        
        // 0 when every file was written, 1 when one was skipped, 2 when one failed.
        System.exit(returnval);
    }

}
