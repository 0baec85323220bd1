package us.lorbetec.brawl.stageimages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * ImageMagickWrapper.java
 * 
 * Simple ImageMagick wrapper class. Its static constructor searches
 * the system PATH for "convert" and uses it with the given arguments.
 * To use this class, you do not need to create an instance of it.
 */
public class ImageMagickWrapper {
    
    /**
     * Milliseconds a single ImageMagick run may take before the timer kills it.
     */
    private static final int TIMEOUT = 5000;
	
	//Filename to run ImageMagick
	public static String EXE = null;
	
	/**
	 * A single Timer thread serves every call to run. It is a daemon thread, so it does not keep
	 * the JVM alive.
	 */
	private static Timer timer;
	
	//Static initializer finds and stores the executable filename
	static {
       // First tries "convert" through the normal PATH lookup. It is accepted only if "-version"
       // exits with 0.
       try {
           Process p = new ProcessBuilder("convert", "-version").start();
           if (p.waitFor() == 0) {
               EXE = "convert"; }
       } catch (Exception e) {
            e.printStackTrace();
       }

       if (EXE == null) {
           // Splits on ";", the Windows PATH separator, so this fallback only finds entries on
           // Windows.
           String[] path = System.getenv("PATH").split(";");
           for (int i = 0; EXE == null && i < path.length; i++) {
               lookInDirectory(path[i] + File.separator + "convert.exe");
           }
       }
       
       if (EXE == null) {
           lookInDirectory("C:\\cygwin\\bin\\convert.exe");
       }
       
       timer = new Timer(true);
	}
	
	/**
	 * Sets EXE only if the file exists and answers "-version" with exit code 0. Launch errors are
	 * ignored, so the next candidate is tried.
	 */
	private static void lookInDirectory(String test) {
	    if (new File(test).exists()) {
            try {
                Process p = new ProcessBuilder(test, "-version").start();
                if (p.waitFor() == 0) {
                    EXE = test;
                }
            } catch (Exception ex) {
                //do nothing
            }
	    }
	}
	
	public static class ImageMagickException extends Exception {
	    
        private static final long serialVersionUID = 1L;
        
        public ImageMagickException(String message) {
	        super(message);
	    }
	}
	
	/**
	 * Runs ImageMagick with the given command-line arguments.
	 */
	public static BufferedImage run(String argslist) throws IOException,
	        InterruptedException, ImageMagickException {
		// Arguments are split on single spaces, so no single argument, such as a file path, can
		// contain a space.
		String[] args = argslist.split(" ");
		String[] newargs = new String[args.length + 1];
		newargs[0] = EXE;
		for (int i = 0; i < args.length; i++)
			newargs[i + 1] = args[i];
		ProcessBuilder pb = new ProcessBuilder(newargs);
		final Process p = pb.start();
		
		final StringBuilder sb = new StringBuilder();
		
		// If the process is killed, the timeout message goes into sb first. It then takes the
		// place of stderr in the exception text.
		TimerTask kill = new TimerTask() {

            @Override
            public void run() {
                sb.append("Process killed due to timeout (" + TIMEOUT + " ms)");
                p.destroy();
            }
		    
		};
		timer.schedule(kill, TIMEOUT);
		
		// Stdout is read to the end before waitFor, so a full output pipe cannot stall the
		// process. When the output goes to a file, stdout is empty and the image returned is not
		// meant to be used.
		InputStream stdout = p.getInputStream();

		BufferedImage image = ImageIO.read(stdout);
		
		p.waitFor();
		kill.cancel();
		
		if (p.exitValue() != 0) {
		    if (sb.length() == 0) {
    		    InputStream error = p.getErrorStream();
    		    int read = error.read();
    		    while (read > -1) {
    		        sb.append((char) read);
    		        read = error.read();
    		    }
		    }
		    throw new ImageMagickException(sb.toString());
		}
		
		return image;
	}
	
}
