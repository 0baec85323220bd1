/*
 * A white panel with two centered black labels stacked in a 2x1 grid: a status line on top and a
 * message line below, both empty at first. changeStatus and changeMessage each replace the text of
 * one line. The one-argument forms also reset the colour to black, so a colour set by an earlier
 * two-argument call does not carry over.
 */
package us.lorbetec.brawl.rateconv;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProgressBox extends JPanel
{
  private static final long serialVersionUID = -2837973560786453797L;
  private Container Panel;
  private LayoutManager Layout;
  private JLabel Status;
  private JLabel Message;
	public ProgressBox() {
		Layout = new GridLayout(2, 1);
		Status = new JLabel();
		Message = new JLabel();
		
		Panel = this;
		Panel.setLayout(Layout);
		Panel.add(Status);
		Panel.add(Message);
		Panel.setBackground(Color.white);
		Status.setHorizontalAlignment(SwingConstants.CENTER);
		Status.setForeground(Color.black);
		Status.setText("");
		Message.setHorizontalAlignment(SwingConstants.CENTER);
		Message.setForeground(Color.black);
		Message.setText("");
	}
	
	public void changeStatus(String message) {
		Status.setText(message);
		Status.setForeground(Color.black);
	}
	
	public void changeStatus(String message, Color color) {
		Status.setText(message);
		Status.setForeground(color);
	}
	
	public void changeMessage(String message) {
		Message.setText(message);
		Message.setForeground(Color.black);
	}
	
	public void changeMessage(String message, Color color) {
		Message.setText(message);
		Message.setForeground(color);
	}

}
