import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small window that asks the user to wait while a long task runs.
 */
public class WaitFrame extends JFrame
{
	JLabel label=new JLabel("",SwingConstants.CENTER);

	public WaitFrame()
	{
		super("Please wait");
		getContentPane().add(label,BorderLayout.CENTER);
		// A fixed pixel size that does not follow the zoom.
		setSize(420,100);
	}

	public void show(String message)
	{
		label.setText(message);
		setVisible(true);
		//the task that follows runs on the event thread, so the window is painted now
		label.paintImmediately(label.getBounds());
	}

	public void close()
	{
		// dispose releases the window, and a later show displays it again.
		dispose();
	}
}
