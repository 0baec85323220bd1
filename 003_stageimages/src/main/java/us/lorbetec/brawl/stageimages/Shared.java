/*
 * Holds the About text and dialog so more than one part of the program can use them.
 * showAboutDialog wraps the HTML in ABOUT in a JLabel, adds a row of two buttons that each open a
 * fixed web page in the system browser, and shows everything in a modal information dialog. If a
 * page cannot be opened, the stack trace is printed and the exception message appears in an error
 * dialog placed over the About panel.
 */
package us.lorbetec.brawl.stageimages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shared.java
 *
 * This is where elements that the GUI and the batch processor share
 * are stored, just so they don't have to be duplicated.
 */
public class Shared {
    
    /**
     * HTML for the JLabel in the about dialog. Angle brackets meant as text are escaped as &lt;
     * and &gt;.
     */
    public static final String ABOUT = "<html>" +
            "<style>p {margin-bottom: 4px;}</style>" +
            "<p>Brawl Stage Image Creator (BSIC)</p>" +
            "<p>This program automates the creation of images for the stage select" +
            "<br/>screen in Super Smash Bros. Brawl. To use this program, ImageMagick's" +
            "<br/>convert.exe must be located in the system PATH. You can do this by" +
            "<br/>installing the Windows binaries from imagemagick.org< (either Q8 or" +
            "<br/>Q16 versions will work) or by installing it through Cygwin.</p>" +
            "<hr/><p>Written in 2012 by Jordan Sample &lt;http://stage-tools.example/brawl&gt;</p>" +
            "<p>To the extent possible under law, the author(s) have dedicated all" +
            "<br/>copyright and related and neighboring rights to this software to the" +
            "<br/>public domain worldwide. This software is distributed without any warranty.</p>" +
            "<p>You should have received a copy of the CC0 Public Domain Dedication" +
            "<br/>along with this software. If not, see" +
            "<br/>&lt;http://creativecommons.org/publicdomain/zero/1.0/&gt;.</p>" +
            "<hr/><p>Includes FileDrop.java from &lt;iharder.sf.net/current/java/filedrop/&gt;</p>" +
            "</html>";
    
    /**
     * Builds a new panel on every call. The parent only positions the dialog; a null parent makes
     * JOptionPane use its default frame.
     */
    public static void showAboutDialog(Component parent) { 
        
        // The About dialog and both error dialogs use this title, so they all match.
        final String TITLE = "BSIC - About";
        
        // With BorderLayout, the label fills the center and the button row sits below it.
        JPanel about = new JPanel(new BorderLayout());
        JLabel text = new JLabel(Shared.ABOUT);
        about.add(text);
        
        JPanel buttons = new JPanel(new BorderLayout());
        about.add(buttons, BorderLayout.SOUTH);
        
        JButton imageMagick = new JButton("Download ImageMagick");
        // In the button row, WEST and EAST push the two buttons to opposite edges.
        buttons.add(imageMagick, BorderLayout.WEST);
        imageMagick.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // Desktop.getDesktop throws UnsupportedOperationException where the desktop
                    // API is unavailable. The catch below handles that, along with URI syntax and
                    // I/O failures.
                    Desktop.getDesktop().browse(new URI("http://imagemagick.org/script/binary-releases.php#windows"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The About panel is the parent, so the error appears over the About dialog,
                    // which stays open.
                    JOptionPane.showMessageDialog(about, ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
                }
            }});
        
        JButton license = new JButton("CC0 Public Domain Dedication");
        buttons.add(license, BorderLayout.EAST);
        license.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    Desktop.getDesktop().browse(new URI("http://creativecommons.org/publicdomain/zero/1.0/"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(about, ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
                }
            }});
        
        // This call is modal. It returns only after the user closes the dialog.
        JOptionPane.showMessageDialog(parent, about, TITLE, JOptionPane.INFORMATION_MESSAGE);
    }
    
    
}
