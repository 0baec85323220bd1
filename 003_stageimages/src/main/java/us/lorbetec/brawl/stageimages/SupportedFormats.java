/*
 * Runs ImageMagick's format listing once, when the class is first used, and keeps the lowercased
 * names of the formats it marks as readable. isSupported then checks a file's extension against
 * that set.
 */
package us.lorbetec.brawl.stageimages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

/**
 * SupportedFormats.java
 * 
 * Detects whether a given file format is supported by ImageMagick.
 * Formats that cannot be read are excluded. Formats
 * .pdf and .txt are excluded.
 */
public class SupportedFormats {
    
    private static HashSet<String> set;
    
    static {
        try {
            
            Process p = new ProcessBuilder(ImageMagickWrapper.EXE, "-list", "format").start();
            
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            
            set = new HashSet<String>();
            
            String line = input.readLine();
            
            while (line != null) {
                
                String[] split = line.split(" +");
                
                // A row counts only if its fourth field starts with 'r'. For a row like " PNG* PNG
                // rw- ...", the leading space leaves split[0] empty, split[1] is "PNG*" and
                // split[3] is "rw-", so "png" is stored.
                if (split.length > 3 && split[3].charAt(0) == 'r') {
                    set.add(split[1].replace("*", "").toLowerCase());
                }
                
                line = input.readLine();
            }
            
            input.close();
            
            set.remove("txt");
            set.remove("pdf");
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isSupported(String filename) {
        // A null set means the listing could not be started, so every file is accepted.
        if (set == null) {
            return true;
        }
        // Uses the text after the last dot. With no dot, lastIndexOf gives -1, so "README" is
        // checked as "readme".
        String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        return set.contains(extension);
    }

}
