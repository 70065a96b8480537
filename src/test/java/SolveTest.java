/*
 * Runs the solve command end to end and checks the files it leaves in results. Then it covers the
 * Results menu: viewing the data and log in the shared EditDocument, editing and resetting plot
 * settings, and converting a result file to gnuplot data. writeResults writes a result file by
 * hand, so the conversion tests need no solve run. Each test starts on a fresh data copy whose
 * results folder holds no solver output yet.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Solving with the computational core's stand-in (stubs/ on PATH) and the Results menu.
 */
public class SolveTest
{
	SkyGlow sg;
	CitiesArea ca;

	@Before public void setUp() throws Exception {sg=Gui.start(); ca=sg.ctsarea;}
	@After public void tearDown() {sg.dispose();}

	@Test public void solveWritesResultsAndExcludingACityChangesThem() throws Exception
	{
		Gui.act("Save project & Solve");
		assertTrue(Gui.message("Solver finished"));
		for (String f : new String[] {"MSNsR_v6.dat","MSNsR_v6.log","results_polar.dat","results_hammer.dat","sky_polar.plt","plot_hammer.cmd"})
		{assertTrue(f,Gui.file("results/"+f).exists());}
		assertTrue(Gui.file("results/plot_polar.cmd").canExecute());
		List<String> all=Files.readAllLines(Gui.file("results/MSNsR_v6.dat").toPath());
		// The data file must have 360 lines. The second run below must keep that count.
		assertEquals(10*36,all.size());

		Gui.act("Switch");
		assertFalse(ca.mesto[0].lights);
		Gui.act("Save project & Solve");
		List<String> without=Files.readAllLines(Gui.file("results/MSNsR_v6.dat").toPath());
		assertEquals(all.size(),without.size());
		// Excluding city 0 keeps the line count but must change the values.
		assertNotEquals(all,without);
	}

	@Test public void solveWithNoCityIncludedRunsNothing() throws Exception
	{
		Gui.act("Exclude all cities");
		Gui.act("Save project & Solve");
		assertTrue(Gui.message("No city is included"));
		// Without run.sh, the solver was never started.
		assertFalse(Gui.file("results/run.sh").exists());
	}

	@Test public void noResultsYet() throws Exception
	{
		for (String c : new String[] {"More results","Log-file","Polar plot (God's view)"})
		{
			// Cleared for each command, so each assert sees only that command's message.
			Gui.messages.clear();
			Gui.act(c);
			assertTrue(c,Gui.message("No results calculated yet."));
		}
	}

	/** Two zenith rings written by the test; the polar layout writes "y x log10(value)". */
	void writeResults() throws Exception
	{
		Gui.file("results").mkdirs();
		StringBuilder s=new StringBuilder("zenith azimuth value\n");
		// Zeniths 0 and 90, azimuths 0 to 270 in steps of 90, and value zenith+azimuth+10: eight
		// rows after a header, e.g. 90 90 190.
		for (int z=0;z<=90;z+=90) for (int a=0;a<360;a+=90) s.append(z+" "+a+" "+(z+a+10)+"\n");
		Files.writeString(Gui.file("results/MSNsR_v6.dat").toPath(),s.toString());
	}

	@Test public void resultsToGnuplot() throws Exception
	{
		writeResults();
		sg.results2gnuplot(false);
		List<String> polar=Files.readAllLines(Gui.file("results/results_polar.dat").toPath());
		String east[]=polar.get(5).trim().split("\\s+");
		assertEquals(90,Double.parseDouble(east[0]),1e-9);
		assertEquals(0,Double.parseDouble(east[1]),1e-9);
		assertEquals(Math.log10(190),Double.parseDouble(east[2]),1e-9);
	}

	@Test public void directionRebuildsTheHammerData() throws Exception
	{
		writeResults();
		Gui.answer(d->Gui.fill(d,"OK","45"));
		Gui.act("Set observer's direction of view...");
		List<String> hammer=Files.readAllLines(Gui.file("results/results_hammer.dat").toPath());
		// The Hammer data has 201 times 48 rows, and column 3 carries the direction of view, 45.
		assertEquals(201*48,hammer.size());
		for (String l : hammer) assertEquals(45,Double.parseDouble(l.trim().split("\\s+")[3]),0);
	}

	@Test public void moreResultsAndLogFileAreShown() throws Exception
	{
		writeResults();
		Files.writeString(Gui.file("results/MSNsR_v6.log").toPath(),"log of the core\n");
		Gui.act("More results");
		// ta holds the text of the most recently opened viewer, so each command replaces it.
		assertEquals(Gui.read("results/MSNsR_v6.dat"),EditDocument.ta.getText());
		Gui.act("Log-file");
		assertEquals("log of the core\n",EditDocument.ta.getText());
		EditDocument.last.dispose();
	}

	@Test public void plotSettingsAreEditedAndReset() throws Exception
	{
		Gui.file("results").mkdirs();
		Gui.act("Reset local plots settings...");
		// Reset copies the global files from programs/windows into results.
		assertEquals(Gui.read("programs/windows/sky_polar.plt"),Gui.read("results/sky_polar.plt"));
		assertEquals(Gui.read("programs/windows/sky_hammer.plt"),Gui.read("results/sky_hammer.plt"));

		Gui.act("Polar plot local settings...");
		assertEquals(Gui.read("results/sky_polar.plt"),EditDocument.ta.getText());
		EditDocument.ta.setText("set title \"edited\"\n");
		// The editor's first button saves the text back to the local file.
		Gui.edt(()->Gui.find(EditDocument.last.getContentPane(),JButton.class).doClick());
		assertEquals("set title \"edited\"\n",Gui.read("results/sky_polar.plt"));
		EditDocument.last.dispose();

		Gui.act("Hammer plot global settings...");
		// The global editor shows the file in programs/windows, not the edited local copy.
		assertEquals(Gui.read("programs/windows/sky_hammer.plt"),EditDocument.ta.getText());
		EditDocument.last.dispose();

		Gui.act("Reset local plots settings...");
		// A second reset overwrites the edited local file.
		assertEquals(Gui.read("programs/windows/sky_polar.plt"),Gui.read("results/sky_polar.plt"));
	}
}
