/*
 * Runs one batch conversion from start to finish. It ensures a "tmp" directory exists and checks
 * for the external tools, then parses the command line into an OptionSet and a list of input
 * files. When those are missing it falls back to an options dialog and a file chooser. Each input
 * is wrapped in a Music subtype chosen by its extension, converted into Shared.OUTPUT_DIR one at a
 * time under a progress window, and summed up in a final dialog. The shared OptionSet carries
 * every setting from argument parsing to each Music.create call, so all parsing and dialog steps
 * must finish before conversion starts.
 */
package us.lorbetec.brawl.rateconv;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import us.lorbetec.brawl.rateconv.music.Music;
import us.lorbetec.brawl.rateconv.music.MusicFileException;
import us.lorbetec.brawl.rateconv.music.VGM;
import us.lorbetec.brawl.rateconv.music.Vgmstream;
import us.lorbetec.brawl.rateconv.music.Wav;

public class Main {

    public static void main(String[] args) {
        try { 
            // The platform look and feel is applied before any dialog is built; if it cannot be
            // set, the failure is ignored and Swing's default stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception ex) { }
        
        // Create "tmp" directory if necessary
        File tmp_dir = new File("tmp");
        // A plain file named "tmp" blocks creating the directory, so the program exits; otherwise
        // a missing directory is created.
        if (!tmp_dir.isDirectory()) {
            if (tmp_dir.exists()) {
                Shared.errorDialog("There is a file named \"tmp\". Please move this file so the program can create a \"tmp\" directory.");
                System.exit(1);
            } else {
                tmp_dir.mkdir();
            }
        }   
        
        // Make sure the required tools are present
        Main.errorCheck();

        // Stays null unless at least one named file exists, which is what later sends the user to
        // the file chooser.
        File[] inputFiles = null;
        // Set true by any dash argument, including -noopts; when true, the options dialog is
        // skipped.
        boolean useGUI = false;
        OptionSet opts = new OptionSet();
        
        // Paths that exist, whether files or directories, become inputs; missing ones are only
        // reported, and processing goes on with the rest.
        ArrayList<File> foundFiles = new ArrayList<>(args.length);
        ArrayList<String> notFoundFiles = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // Every argument starting with '-' is read as an option, and anything else is read as
            // a file path, so options and files may be mixed in any order.
            if (args[i].charAt(0) == '-') {
                useGUI = true; // If the user passes a -[option], we should probably not use the GUI...
                // A lone "-" has no option letter and ends as an unrecognized argument.
                char first = args[i].length() > 1 ? args[i].charAt(1) : ' ';
                // The length checks keep single-letter options apart from longer words. For
                // example, "-min" also starts with 'm' but has length 4, so it skips this branch
                // and matches the "-min" test below.
                if (first == 'm' && args[i].length() == 2) {
                    opts.setConvertToMono(true);
                } else if (first == 'd' && args[i].length() == 2 && i + 1 < args.length) {
                    // Options that take a value consume the next argument. A value that does not
                    // parse is reported and ignored, leaving that setting unchanged. Without a next
                    // argument, the option is unrecognized.
                    ++i;
                    try {
                        int num = Integer.parseInt(args[i]);
                        opts.setDefaultRate(num);
                    } catch (NumberFormatException e) {
                        System.err.println(args[i] + " is not a number.");
                    }
                } else if (first == 'r' && args[i].length() == 2 && i + 1 < args.length) {
                    ++i;
                    try {
                        double num = Double.parseDouble(args[i]);
                        // A fractional value becomes a factor. A whole value becomes an absolute
                        // rate and is also stored as the default rate, so -r and -d overwrite each
                        // other in argument order. For example, "0.75" gives factor 0.75, while
                        // "32000" or "32000.0" give rate 32000.
                        if (num % 1 != 0) {
                            opts.setConvertRate(OptionSet.RATE_RELATIVE);
                            opts.setRateFactor(num);
                        } else {
                            opts.setConvertRate(OptionSet.RATE_ABSOLUTE);
                            opts.setDefaultRate((int)num);
                        }
                    } catch (NumberFormatException e) {
                        System.out.println(args[i] + " is not a number.");
                    }
                } else if (first == 'a' && args[i].length() == 2 && i + 1 < args.length) {
                    ++i;
                    try {
                        double num = Double.parseDouble(args[i]);
                        opts.setAmpAmount(num);
                        opts.setAmpType(OptionSet.AMPLITUDE_TYPE);
                    } catch (NumberFormatException e) {
                        System.err.println(args[i] + " is not a number.");
                    }
                } else if (args[i].equals("-min") && i + 1 < args.length) {
                    ++i;
                    try {
                        int num = Integer.parseInt(args[i]);
                        opts.setMinimumRate(num);
                    } catch (NumberFormatException e) {
                        System.err.println(args[i] + " is not a number.");
                    }
                } else if (args[i].equals("-loop")) {
                    opts.setLoopWav(true);
                } else if (args[i].equals("-noloop")) {
                    opts.setLoopWav(false);
                } else if (first == 'l' && args[i].length() == 2 && i + 1 < args.length) {
                    // Looping is switched on even when the named loop file does not exist; in that
                    // case only the error is printed and the default loop file setting stays.
                    opts.setLoopWav(true);
                    ++i;
                    File loopFile = new File(args[i]);
                    if (loopFile.isFile()) {
                        opts.setLoopTxt(args[i]);
                    } else {
                        System.err.println(args[i] + " does not exist.");
                    }
                } else if (args[i].equals("-noopts")) {
                    // Nothing else to do; any option already suppresses the options dialog
                } else if (args[i].equals("--help")) {
                    // Prints the usage text and stops before any file is processed, with exit
                    // status 0.
                    System.out.println("BRSTM Converter 3.2.1\nUsage: java -jar \"BRSTM Converter.jar\" [options] [filenames]\n\nIf you define any options, the option dialog will not appear. Similarily, if you define any filenames, the file selection dialog will not appear.\nAvailable options:\n-m: Convert the files to mono.\n-r [number]: Convert the sample rate of the files. A fractional value (e.g. 0.5 or 0.75) will be interpreted as a factor by which to change the current rate; an integer (e.g. 32000) will be taken as a new rate to use for all output files.\n-d [number]: The sample rate for rendering VGMs. If you use an absolute value for -r above, these two values will be the same and one will override the other.\n-a [number]: Amplify the audio by the given factor. Using a factor of 2.0, for example, would double the volume.\n-min [number]: Set a minimum sample rate. If the factor by which to lower the sample rate would lower it under this value, the audio will be converted to this rate instead.\n-loop: Loop WAV, FLAC, and Ogg Vorbis input files (start to end, or as specified in loop.txt.) On by default.\n-noloop: Don't loop WAV/FLAC/Ogg files.\n-l [filename]: Specify the text file to read looping information from. The default is loop.txt. Implies -loop.\n-noopts: Don't show the options dialog. Not needed if you define other options on the command line.");
                    System.exit(0);
                } else {
                    System.err.println("Unrecognized argument: " + args[i] + "\n\n" + "BRSTM Converter 3.2.1\nUsage: java -jar \"BRSTM Converter.jar\" [options] [filenames]\n\nIf you define any options, the option dialog will not appear. Similarily, if you define any filenames, the file selection dialog will not appear.\nAvailable options:\n-m: Convert the files to mono.\n-r [number]: Convert the sample rate of the files. A fractional value (e.g. 0.5 or 0.75) will be interpreted as a factor by which to change the current rate; an integer (e.g. 32000) will be taken as a new rate to use for all output files.\n-d [number]: The sample rate for rendering VGMs. If you use an absolute value for -r above, these two values will be the same and one will override the other.\n-a [number]: Amplify the audio by the given factor. Using a factor of 2.0, for example, would double the volume.\n-min [number]: Set a minimum sample rate. If the factor by which to lower the sample rate would lower it under this value, the audio will be converted to this rate instead.\n-loop: Loop WAV, FLAC, and Ogg Vorbis input files (start to end, or as specified in loop.txt.) On by default.\n-noloop: Don't loop WAV/FLAC/Ogg files.\n-l [filename]: Specify the text file to read looping information from. The default is loop.txt. Implies -loop.\n-noopts: Don't show the options dialog. Not needed if you define other options on the command line.");
                    // An unknown option aborts the whole run with status 1 after printing the
                    // usage text.
                    System.exit(1);
                }
            } else {
                File f = new File(args[i]);
                if (f.exists()) {
                    foundFiles.add(f);
                } else {
                    notFoundFiles.add(args[i]);
                }
            }
        }
        if (notFoundFiles.size() > 0) {
            System.out.println("Not found: " + notFoundFiles);
        }
        if (foundFiles.size() > 0) {
            inputFiles = foundFiles.toArray(new File[foundFiles.size()]);
        }

        
        // If the user didn't use any command-line arguments, and the options dialog wasn't disabled,
        // show the options dialog.
        if (!useGUI) {
            OptionDialog od = new OptionDialog(opts);
            // ask() returning false ends the program before any file chooser or conversion.
            if (!od.ask()) {
                    System.exit(0);
            }
        }
        
        // Without the dialog, the output format is the dialog's default, the first in the list.
        if (opts.getOutputFormat() == null) {
            opts.setOutputFormat(OutputFormat.list.get(0));
        }
        
        // VGMs are rendered at the default rate, which -d, a whole -r or the options dialog set.
        int vgmRate = opts.getDefaultRate();
       
        // If no filenames were supplied, have the user select some files
        if (inputFiles == null || inputFiles.length == 0) {
            JFileChooser chooser = new JFileChooser();
            try {
                // Opens the chooser in the current working directory; if that path cannot be
                // resolved, the trace is printed and the chooser keeps its own default folder.
                File f = new File(new File(".").getCanonicalPath());
                chooser.setCurrentDirectory(f);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            
            // Select which filetypes to accept
            ExtensionFileFilter brstmFilter = new ExtensionFileFilter("Wii audio (.brstm)", new String[] { "BRSTM" });
            ExtensionFileFilter vgmstreamFilter = new ExtensionFileFilter("vgmstream-supported formats", FileExtensions.VGMSTREAM);
            ExtensionFileFilter soxFilter = new ExtensionFileFilter("SoX-supported formats (.mp3, .wav, .flac...)", FileExtensions.SOX);
            ExtensionFileFilter vgmFilter = new ExtensionFileFilter("VGM music log", new String[] { "VGM", "VGZ" });
            // Joins the SoX, vgmstream and VGM/VGZ extension lists into one filter, which is
            // preselected below. setAcceptAllFileFilterUsed(true) also keeps Swing's unfiltered
            // choice available.
            ExtensionFileFilter allFilter = new ExtensionFileFilter("All of the above", Shared.concat(new String[][] { FileExtensions.SOX, FileExtensions.VGMSTREAM, { "VGM", "VGZ" } }));
            chooser.addChoosableFileFilter(brstmFilter);
            chooser.addChoosableFileFilter(vgmstreamFilter);
            chooser.addChoosableFileFilter(soxFilter);
            chooser.addChoosableFileFilter(vgmFilter);
            chooser.addChoosableFileFilter(allFilter);
            chooser.setAcceptAllFileFilterUsed(true);
            chooser.setFileFilter(allFilter);
            
            chooser.setMultiSelectionEnabled(true);

            int returnVal = chooser.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                    inputFiles = chooser.getSelectedFiles();
            } else {
                // Cancelling or closing the chooser ends the program with status 1.
                System.exit(1);
            }
        }
        
        
        // Create the output folder if it doesn't exist.
        if (!Shared.OUTPUT_DIR.exists()) {
            // Only a failed mkdir is fatal; an existing OUTPUT_DIR is used as it is.
            if (!Shared.OUTPUT_DIR.mkdir()) {
                Shared.errorDialog("Could not create directory \"" + Shared.OUTPUT_DIR + "\".");
                System.exit(1);
            }
        }

        LoopTxtReader loopReader;
        try {
            // If the loop text file cannot be read, a reader built with no file is used instead,
            // so a missing loop file never stops the run.
            loopReader = new LoopTxtReader(opts.getLoopTxt());
        } catch (IOException e) {
            loopReader = new LoopTxtReader();
        }
        
        // Show "please wait..." box while reading the file information.
        JFrame noteFrame = new JFrame();
        ProgressBox note = new ProgressBox();
        note.changeMessage("Please wait while the file information is read.");
        noteFrame.setTitle("BRSTM Converter 3.2.1");
        noteFrame.add(note);
        noteFrame.pack();
        noteFrame.setVisible(true);
        // Closing this wait window ends the whole program, even while the files are still being
        // read.
        noteFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Music[] inputMusics = new Music[inputFiles.length];
        List<File> couldNotConvert = new ArrayList<>();
        File file = null;
        // A file that cannot be read is recorded and its entry stays null; the loop goes on with
        // the next file.
        for (int i = 0; i < inputMusics.length; i++) {
            try {
                file = inputFiles[i];
                note.changeStatus(file.getName(), Color.blue);
                String name = file.getCanonicalPath();
                // The extension is whatever follows the last dot of the canonical path, in lower
                // case. For example, ".../Song.MP3" gives "mp3". A name with no dot yields the
                // whole lowercased path, which matches neither list and goes to Vgmstream.
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                if (Arrays.asList(FileExtensions.SOX).contains(ext)) {
                    Wav w = new Wav(inputFiles[i]);
                    loopReader.setLoops(w, opts.isLoopWav());
                    inputMusics[i] = w;
                } else if ("vgm".equals(ext) || "vgz".equals(ext)) {
                    // VGM logs are rendered at vgmRate, which is read once before this loop, so
                    // every VGM in the batch uses the same rate.
                    inputMusics[i] = new VGM(inputFiles[i], vgmRate);
                } else {
                    inputMusics[i] = new Vgmstream(inputFiles[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Shared.errorDialog("I/O error: " + file);
                couldNotConvert.add(file);
            } catch (MusicFileException e) {
                e.printStackTrace();
                Shared.errorDialog(e.getMessage());
                couldNotConvert.add(file);
            } catch (InterruptedException e) {
                // An interrupted read is recorded like any other failure but shows no dialog.
                couldNotConvert.add(file);
            }
        }
        
        // Hide "please wait" box
        noteFrame.setVisible(false);
        noteFrame.dispose();
        
        // Create progress box
        ProgressBox progressPanel = new ProgressBox();
        
        JFrame frame = new JFrame("BRSTM Converter 3.2.1");
        frame.setContentPane(progressPanel);
        frame.setSize(300, 75);
        // The close button does not end the program here; CustomFrameListener records the press,
        // and the loop below reads it.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        CustomFrameListener frameListener = new CustomFrameListener();
        frame.addWindowListener(frameListener);
        frame.setVisible(true);
        
        List<File> filesMade = new ArrayList<>();

        
        int inputCount = inputMusics.length;
		
        // Get rid of nulls
        Music[] newInputArray = new Music[inputCount];
        int i = 0;
        for (int j = 0; j < inputMusics.length; j++) {
            if (inputMusics[j] != null) {
                newInputArray[i] = inputMusics[j];
                i++;
            }
        }
        inputMusics = newInputArray;
        
        // Indexed like the compacted inputMusics array, not like inputFiles.
        File[] outputFiles = new File[inputCount];
        boolean cont = true;
        for (i = 0; i < inputMusics.length && cont; i++){
            if (inputMusics[i] != null) {
                Music input = inputMusics[i];
                // The output name comes from the Music object and the extension of the chosen
                // output format, inside Shared.OUTPUT_DIR.
                outputFiles[i] = new File(Shared.OUTPUT_DIR + File.separator + input.getOutputName(opts.getOutputFormat().getExt()));
                // A false result lists the input among the unreadable files, and the loop
                // continues with the next one.
                if (input.create(progressPanel, opts, outputFiles[i])) {
                    filesMade.add(outputFiles[i]);
                } else {
                    couldNotConvert.add(input.getInput());
                }
                // The close request is checked only after the current file has finished, so a
                // conversion that has started always runs to the end.
                if (frameListener.wasPressed()) {
                    cont = false;
                }
            }
        }
        frame.dispose();
        
        StringBuilder filesMadeString = new StringBuilder("Files made:\n");
        final int filesMadeSize = filesMade.size();
        // Entries are separated by ", ", and a newline follows the last one. With no files made,
        // the text is just "Files made:\n".
        for (int j = 0; j < filesMadeSize; j++) {
            filesMadeString.append(filesMade.get(j));
            if (j < filesMadeSize - 1) {
                filesMadeString.append(", ");
            } else {
                filesMadeString.append("\n");
            }
        }
        
        
        // List the files that could not be read
        String cannotConvert;
        if (couldNotConvert.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Files that could not be read:\n");
            sb.append(couldNotConvert.get(0));
            for (int j = 1; j < couldNotConvert.size(); j++) {
                sb.append(", ");
                sb.append(couldNotConvert.get(j));
            }
            sb.append("\n");
            cannotConvert = sb.toString();
        } else {
            cannotConvert = "";
        }
        
        String displayText = filesMadeString + cannotConvert;
        
        // Put the text into a scrollable text area
        JTextArea area = new JTextArea(displayText);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().setView(area);
        scrollPane.setPreferredSize(new Dimension(300, 200));
        
        JFrame finished_frame = new JFrame("Finished - BRSTM Converter 3.2.1");
        // The visible frame acts as the parent of the modal summary dialog. The program exits with
        // status 0 once the dialog is dismissed.
        finished_frame.setVisible(true);
        JOptionPane.showMessageDialog(finished_frame, scrollPane);
        System.exit(0);
    }
    
    /**
     * Two tools are required: vgmstream's test.exe and sox.exe. If either is missing, all such
     * messages are shown together and the program exits with status 1. The remaining checks only
     * warn and let the run continue.
     */
    private static void errorCheck() {
        List<String> errors = new ArrayList<>();
        
        if (!(new File(Shared.VGMSTREAM_DIR + File.separator + "test.exe")).exists()) {
            errors.add("test.exe is not present in the \"" + Shared.VGMSTREAM_DIR + "\" folder.\n"
                    + "You can get test.exe from:\n"
                    + "http://vgmstream-download.example/vgmstream.html");
        }
        
        if (!(new File(Shared.SOX_DIR + File.separator + "sox.exe")).exists()) {
            errors.add("sox.exe is not present in the \"" + Shared.SOX_DIR + "\" folder.\n"
                    + "You can download SoX from: http://sourceforge.net/projects/sox/files/sox-win/\n"
                    + "(Get the .zip file, not the installer.)");
        }
        
        // Exit if there are errors
        if (errors.size() > 0) {
            String errorString;
            // The collected messages are joined with newlines into one dialog text.
            if (errors.size() < 3) {
                errorString = errors.get(0);
                for (int i = 1; i < errors.size(); i++) {
                    errorString += "\n" + errors.get(i);
                }
            } else {
                errorString = "There are more than 3 file-not-found errors.\n"
                        + "Make sure that the Rate Converter JAR file is in the right directory (with the \"tools\" and \"sox\" folders.)";
            }
            
            JOptionPane.showMessageDialog(null, errorString, "BRSTM Converter 3.2.1", JOptionPane.ERROR_MESSAGE);
            
            System.exit(1);
        }
        
        // Show error for missing SBB/dspadpcm
        if (!Shared.isDspadpcmAvailable() && !Shared.isSbbAvailable()) {
            JOptionPane.showMessageDialog(null,
                "StandaloneBRSTMBuilder.exe is not present in the \"" + Shared.STANDALONEBRSTMBUILDER_DIR + "\" folder," +
                "or you cannot run it because you don't have .NET Framework 4.0. Additionally," +
                "dspadpcm.exe is not present in the \"" + Shared.DSPADPCM_DIR + "\" folder.\n" +
                "You should be able to find StandaloneBRSTMBuilder.exe at: http://brstm-tools.example/brawl/standalonebrstm\n" +
                "You will not be able to build BRSTMs without one of these programs.");
        }
        
        if (!(new File(Shared.STANDALONEBRSTMBUILDER_DIR + File.separator + "BrawlLib.dll")).exists()) {
            JOptionPane.showMessageDialog(null,
                "BrawlLib.dll is not present in the \"" + Shared.STANDALONEBRSTMBUILDER_DIR + "\" folder.\n" +
                "You should be able to find it with the newest version of BrawlBox.");
        }
        
        if (!(new File(Shared.SOX_DIR + File.separator + "libmad.dll")).exists()) {
            JOptionPane.showMessageDialog(null,
                    "libmad.dll is not present in the \"" + Shared.SOX_DIR + "\" folder.\n" +
                    "You will not be able to decode MP3 files without it.");
        }
    }
}
