import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the window it listens to, and ends the program when exit is true.
 */
public class WindowClosingAdapter extends WindowAdapter
{
	boolean exit;

	public WindowClosingAdapter(boolean exit)
	{
		this.exit=exit;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// The window is disposed in both cases; System.exit follows only when exit is true.
		e.getWindow().dispose();
		if (exit) {System.exit(0);}
	}
}
