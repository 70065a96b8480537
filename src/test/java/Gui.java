import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: the main window on a copy of the program's data in a temporary folder, and a
 * watcher that answers the dialogs it opens (messages are recorded and closed).
 */
class Gui
{
	/**
	 * Captured once at class load, before open points user.dir at the temporary copy.
	 */
	static final File root=new File(System.getProperty("user.dir"));
	static final List<String> messages=Collections.synchronizedList(new ArrayList<String>());
	static final ConcurrentLinkedQueue<Consumer<JDialog>> answers=new ConcurrentLinkedQueue<Consumer<JDialog>>();
	/**
	 * Weak keys let closed dialogs be collected, and the set makes sure each shown dialog is
	 * handled once.
	 */
	static final Set<Window> seen=Collections.newSetFromMap(new java.util.WeakHashMap<Window,Boolean>());
	static File dir;

	static
	{
		// A daemon thread, so it never keeps the JVM running after the tests.
		Thread t=new Thread(Gui::watch);
		t.setDaemon(true);
		t.start();
	}

	static void watch()
	{
		while (true)
		{
			try {Thread.sleep(50);} catch (InterruptedException e) {return;}
			for (Window w : Window.getWindows())
			{
				// seen.add fails for a dialog that was already handled, so no dialog is answered
				// twice.
				if (!(w instanceof JDialog)||!w.isShowing()||!seen.add(w)) continue;
				JDialog d=(JDialog)w;
				JOptionPane pane=find(d,JOptionPane.class);
				// Message boxes are recorded and closed on the event thread without using a queued
				// answer.
				if (pane!=null) {messages.add(String.valueOf(pane.getMessage())); SwingUtilities.invokeLater(d::dispose); continue;}
				Consumer<JDialog> a=answers.poll();
				// With no queued answer, the dialog is removed from seen, so an answer queued
				// later still reaches it.
				if (a!=null) SwingUtilities.invokeLater(()->a.accept(d));
				else seen.remove(w);
			}
		}
	}

	/** The next dialog that is not a message gets this answer. */
	static void answer(Consumer<JDialog> a) {answers.add(a);}

	static SkyGlow start() throws IOException
	{
		dir=Files.createTempDirectory("skyglow").toFile();
		// results is not copied, so every start begins with no computed results.
		for (String f : new String[] {"cities","lights","perceptions","cefs","horizons","asymmetries","albedos","clouds","programs"})
		{copy(new File(root,f).toPath(),new File(dir,f).toPath());}
		return open();
	}

	/** A new start of the program in the same folder. */
	static SkyGlow open()
	{
		// Set before the window is built, so the program works in the copy.
		System.setProperty("user.dir",dir.getPath());
		messages.clear();
		SkyGlow.okno=new SkyGlow();
		SkyGlow.okno.setVisible(true);
		return SkyGlow.okno;
	}

	static void copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> s=Files.walk(from))
		{
			// walk visits each folder before its contents, so every target folder exists before
			// its files are copied.
			for (Path p : (Iterable<Path>)s::iterator)
			{Files.copy(p,to.resolve(from.relativize(p)),StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING);}
		}
	}

	static File file(String name) {return new File(dir,name);}

	static String read(String name) throws IOException {return Files.readString(file(name).toPath());}

	/** The main window's handler for a command, on the event thread as in the program. */
	static void act(String c) {edt(()->SkyGlow.okno.actionPerformed(new ActionEvent(SkyGlow.okno,ActionEvent.ACTION_PERFORMED,c)));}

	/**
	 * Runs a call that can show a modal box on the event thread and waits for it: a dispose that
	 * the watcher queues can then only run inside the box's modal loop.
	 */
	static <T> T edt(Callable<T> c)
	{
		FutureTask<T> f=new FutureTask<T>(c);
		// get rethrows a failure of the call wrapped, and every failure ends up as a
		// RuntimeException.
		try {SwingUtilities.invokeAndWait(f); return f.get();}
		catch (Exception e) {throw new RuntimeException(e);}
	}

	static void edt(Runnable r) {edt(Executors.callable(r));}

	/** Waits until the watcher has closed a message that contains text. */
	static boolean message(String text) throws InterruptedException
	{
		// Up to 100 tries, 50 ms apart: about 5 seconds.
		for (int i=0;i<100;i++)
		{
			// Iterating a synchronized list needs its lock, because the watcher adds to it
			// meanwhile.
			synchronized (messages) {for (String m : messages) if (m.contains(text)) return true;}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * The first match in depth-first order, or null when there is none.
	 */
	static <T> T find(Container c, Class<T> type) {return all(c,type).isEmpty() ? null : all(c,type).get(0);}

	static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> list=new ArrayList<T>();
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) list.add(type.cast(k));
			// Recurses into every container, including those that matched themselves.
			if (k instanceof Container) list.addAll(all((Container)k,type));
		}
		return list;
	}

	/** A mouse click with a button of MouseEvent on the map at a longitude and latitude. */
	static void click(CityMap m, double lon, double lat, int button, int count)
	{
		edt(()->m.dispatchEvent(new java.awt.event.MouseEvent(m,java.awt.event.MouseEvent.MOUSE_CLICKED,0,0,m.topx(lon),m.topy(lat),count,false,button)));
	}

	/** Types the texts into the dialog's text fields in order and presses the button. */
	static void fill(Container c, String button, String... texts)
	{
		List<JTextComponent> fields=all(c,JTextComponent.class);
		// Fields are taken in depth-first component order; more texts than fields throws.
		for (int i=0;i<texts.length;i++) fields.get(i).setText(texts[i]);
		// Only the first button whose text matches exactly is pressed.
		for (AbstractButton b : all(c,AbstractButton.class)) if (b.getText().equals(button)) {b.doClick(); return;}
	}
}
