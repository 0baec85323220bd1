/*
 * Starts Main as a separate java process with the test's class path, working in a temporary
 * folder. It checks the exit codes, the console text and the MenSelmapMark files written. logo
 * supplies the input images and is also used by GUITest. output drains the merged output before
 * waiting, so the child never stalls on a full pipe.
 */
package us.lorbetec.brawl.stageimages.selmapmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does, in its own JVM, on images written here.
 */
public class BatchConversionTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static File logo(File folder, String name) throws IOException {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        // A filled circle on an otherwise transparent 200 x 100 canvas.
        image.getGraphics().fillOval(50, 10, 80, 80);
        File f = new File(folder, name);
        ImageIO.write(image, "png", f);
        return f;
    }

    private Process run(String... args) throws IOException {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = Main.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // With the folder as working directory, bare names like a.png resolve there. Merging
        // stderr into stdout lets a single stream carry every message.
        return new ProcessBuilder(cmd).directory(dir.getRoot()).redirectErrorStream(true).start();
    }

    private String output(Process p) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n = p.getInputStream().read(buffer); n > 0; n = p.getInputStream().read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        p.waitFor();
        return bytes.toString("UTF-8");
    }

    @Test
    public void autoWritesEachMarkAndReportsSkippedFiles() throws Exception {
        logo(dir.getRoot(), "a.png");
        logo(dir.getRoot(), "b.png");
        Process p = run("-auto", "a.png", "-w", "b.png");
        String out = output(p);
        assertEquals(out, 0, p.exitValue());
        for (String name : new String[] {"a.png", "b.png"}) {
            BufferedImage mark = ImageIO.read(new File(dir.getRoot(), name + "_MenSelmapMark.png"));
            // Each input gets a 120 x 56 mark beside it, named after the full input name plus the
            // suffix.
            assertEquals(120, mark.getWidth());
            assertEquals(56, mark.getHeight());
        }
        byte[] before = Files.readAllBytes(new File(dir.getRoot(), "a.png_MenSelmapMark.png").toPath());

        // Without -w the existing mark is kept and reported, the missing file is reported too, and
        // either failure gives exit code 1.
        p = run("-auto", "a.png", "missing.png");
        out = output(p);
        assertEquals(1, p.exitValue());
        assertTrue(out, out.contains("Did not write to a.png_MenSelmapMark.png"));
        assertTrue(out, out.contains("The file missing.png does not exist"));
        assertTrue(java.util.Arrays.equals(before,
                Files.readAllBytes(new File(dir.getRoot(), "a.png_MenSelmapMark.png").toPath())));
    }

    @Test
    public void usageForHelpAndForAutoAlone() throws Exception {
        Process p = run("--help");
        assertTrue(output(p).contains("-auto [ filenames ... ]"));
        assertEquals(0, p.exitValue());
        // -auto with no file names counts as a usage error: the same text as --help, but exit code
        // 1.
        p = run("-auto");
        assertTrue(output(p).contains("-auto [ filenames ... ]"));
        assertEquals(1, p.exitValue());
    }
}
