import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Small helpers for the controls of the main window.
 */
public class Tools
{
	/**
	 * Scales the look and feel's check box icon to the check box's font size. The scale is taken
	 * from the font each time the icon is painted or measured, so it follows later font changes.
	 * The icon still draws the state of the check box.
	 */
	static void scaleCheckBoxIcon(JCheckBox checkbox)
	{
		Icon icon=UIManager.getIcon("CheckBox.icon");
		checkbox.setIcon(new Icon()
		{
			// The ratio of this check box's font size to the look and feel's default; for example,
			// 22 over 11 gives 2.
			double scale() {return checkbox.getFont().getSize()/(double)UIManager.getFont("CheckBox.font").getSize();}
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				// Working on a copy keeps the translate and scale out of the caller's graphics;
				// dispose releases the copy.
				Graphics2D g2=(Graphics2D)g.create();
				g2.translate(x,y);
				g2.scale(scale(),scale());
				icon.paintIcon(c,g2,0,0);
				g2.dispose();
			}
			// Rounded so that layout uses the same size that is painted.
			public int getIconWidth() {return (int)Math.round(icon.getIconWidth()*scale());}
			public int getIconHeight() {return (int)Math.round(icon.getIconHeight()*scale());}
		});
	}
}
