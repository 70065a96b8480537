/*
 * Text editor windows that share one target: each new window becomes last, and the static open
 * loads a file into that window and shows it. open needs at least one window to have been
 * constructed. Save writes the area's text back to the path that open recorded.
 */
import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text editor window. open() shows a file in the newest window, and Save writes the edited
 * text back to that file.
 */
public class EditDocument extends JFrame
{
	static JTextArea ta;
	static EditDocument last;
	JTextArea area=new JTextArea();
	String path;

	public EditDocument()
	{
		super("Edit document");
		// ta and last always point to the most recently constructed window.
		ta=area;
		last=this;
		JButton save=new JButton("Save");
		save.addActionListener(e->save());
		getContentPane().add(save,BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(area),BorderLayout.CENTER);
		setSize(700,500);
	}

	public static void open(String path) throws IOException
	{
		// A read failure throws before the window's text, path or title change.
		last.area.setText(Files.readString(new File(path).toPath()));
		last.area.setCaretPosition(0);
		last.path=path;
		last.setTitle(path);
		last.setVisible(true);
	}

	void save()
	{
		try
		{
			// Replaces the whole file with the edited text.
			Files.writeString(new File(path).toPath(),area.getText());
			System.out.println(path+" saved");
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this,"File "+path+" can not be saved.","Result",JOptionPane.ERROR_MESSAGE);
			System.out.println("File "+path+" can not be saved");
		}
	}
}
