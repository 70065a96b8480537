/*
 * Exercises the data model behind the main window on a fresh copy of the shipped data. It covers
 * reading cities and spectra, the saved project parameters and their reload, the value dialogs,
 * and the font file read at start. Tests set model fields directly, send commands through Gui.act,
 * then read the written files or the messages the watcher closed. Dialogs built with modal false
 * run without blocking, while those opened by commands are answered by callbacks queued first.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window's model jobs: the shipped data, saving and loading the project parameters,
 * the observer, resolution, direction and font dialogs.
 */
public class ModelTest
{
	SkyGlow sg;
	CitiesArea ca;

	@Before public void setUp() throws Exception {sg=Gui.start(); ca=sg.ctsarea;}
	@After public void tearDown() {sg.dispose();}

	@Test public void windowOpensWithTheShippedCities()
	{
		// Three cities, two light spectra and the 380 to 780 nm interval are the baseline the
		// other tests rely on.
		assertEquals(3,sg.combobox1.getItemCount());
		assertEquals("Bratislava (SK)",sg.combobox1.getItemAt(0));
		assertEquals(48.1,ca.mesto[0].ymin,0.05);
		assertEquals(2,ca.numberofspectra);
		assertEquals(380,ca.lambdamin,0);
		assertEquals(780,ca.lambdamax,0);
	}

	@Test public void includeAndExcludeAllCities()
	{
		Gui.act("Exclude all cities");
		for (City c : ca.mesto) assertFalse(c.lights);
		Gui.act("Include all cities");
		for (City c : ca.mesto) assertTrue(c.lights);
	}

	@Test public void savedParametersComeBack() throws Exception
	{
		ca.observer.coordx=17.2; ca.observer.coordy=48.3; ca.observer.direction=90;
		ca.observer.clouddataindex=1; ca.samples=72;
		// Besides the observer and resolution fields, the file must carry per-city state: the
		// lights flag, population and ceffile.
		ca.mesto[1].lights=false; ca.mesto[2].population=30000; ca.mesto[2].ceffile="unshielded.xml";
		Gui.act("Save current project parameters");
		assertTrue(Gui.read("results/project.txt").contains("clouds ../clouds/overcast.xml"));

		// Every saved field is reset to a different value before loading, so each assert below
		// proves the load restored it.
		ca.observer.coordx=0; ca.observer.coordy=0; ca.observer.direction=0; ca.observer.clouddataindex=0; ca.samples=36;
		ca.SwitchAllCities(true); ca.mesto[2].population=1; ca.mesto[2].ceffile="";
		Gui.act("Load last saved project parameters");
		assertEquals(17.2,ca.observer.coordx,0);
		assertEquals(48.3,ca.observer.coordy,0);
		assertEquals(90,ca.observer.direction,0);
		assertEquals(1,ca.observer.clouddataindex);
		assertEquals(72,ca.samples);
		assertTrue(ca.mesto[0].lights);
		// City 1, saved as off, is switched off again after the reset lit all cities.
		assertFalse(ca.mesto[1].lights);
		assertEquals(30000,ca.mesto[2].population,0);
		assertEquals("unshielded.xml",ca.mesto[2].ceffile);
	}

	@Test public void loadWithoutSavedParametersChangesNothing() throws Exception
	{
		ca.observer.coordx=5;
		Gui.act("Load last saved project parameters");
		// With no project.txt in the fresh folder, loading shows an error and leaves the observer
		// and cities as they were.
		assertTrue(Gui.message("can not be loaded"));
		assertEquals(5,ca.observer.coordx,0);
		assertTrue(ca.mesto[1].lights);
	}

	@Test public void saveWithNoCityIncludedWritesNothing() throws Exception
	{
		ca.SwitchAllCities(false);
		// pripravVypocet returns false when no city is lit and writes no project file.
		assertFalse(Gui.edt(()->ca.pripravVypocet()));
		assertTrue(Gui.message("No city is included"));
		assertFalse(Gui.file("results/project.txt").exists());
	}

	@Test public void unreadableFilesAreSkipped() throws Exception
	{
		Files.writeString(Gui.file("lights/broken.xml").toPath(),"<name> broken </name>\n");
		// The broken city differs from senec.xml only by an unparsable latitude, so that fault
		// alone must make it be skipped, leaving 2 spectra and 3 cities.
		Files.writeString(Gui.file("cities/broken.xml").toPath(),Gui.read("cities/senec.xml").replace("48.22 </latitude>","x </latitude>"));
		ca.readSpectra();
		ca.readCities(sg.viewer);
		assertEquals(2,ca.numberofspectra);
		assertEquals(3,ca.numberofcities);
	}

	@Test public void observerPositionAndItsWrongValue() throws Exception
	{
		ObserverPositionDialog wrong=new ObserverPositionDialog(ca,false);
		// 91 lies outside the -90..90 latitude range. The fields take latitude first, then
		// longitude, as the next answer shows.
		Gui.edt(()->Gui.fill(wrong,"OK","91","17"));
		assertTrue(Gui.message("between -90 and 90"));
		assertEquals(-1,wrong.result);
		double x=ca.observer.coordx;
		Gui.answer(d->Gui.fill(d,"OK","48.3","17.25"));
		Gui.act("Set observer's position...");
		assertEquals(48.3,ca.observer.coordy,0);
		assertEquals(17.25,ca.observer.coordx,0);
		// The new longitude must differ from the start value, or the test would prove nothing.
		assertNotEquals(x,17.25,0);
	}

	@Test public void resolution()
	{
		Gui.answer(d->Gui.fill(d,"OK","5","72"));
		Gui.act("Set resolution...");
		assertEquals(5,ca.supersampling);
		assertEquals(72,ca.samples);
	}

	@Test public void directionWithoutResultsOnlySetsTheDirection()
	{
		Gui.answer(d->Gui.fill(d,"OK","135"));
		Gui.act("Set observer's direction of view...");
		assertEquals(135,ca.observer.direction,0);
		assertFalse(Gui.file("results/results_hammer.dat").exists());
	}

	@Test public void fontAndApplicationSizeAreKeptForTheNextStart() throws Exception
	{
		// Font size 14 and an application size of 150 percent give zoom 1.5.
		Gui.answer(d->Gui.fill(d,"OK","14","150"));
		Gui.act("Font & application size...");
		assertEquals(1.5,sg.zoom,0);
		assertEquals(14,sg.button1.getFont().getSize());
		assertEquals(sg.myFont,UIManager.getFont("MenuItem.font"));
		assertEquals((int)(70*1.5),sg.button1.getWidth());
		// The font file has four lines, which the next start reads back.
		assertEquals(4,Files.readAllLines(Gui.file("programs/linux/defaultfont.txt").toPath()).size());
		sg.dispose();
		sg=Gui.open();
		assertEquals(1.5,sg.zoom,0);
		assertEquals(14,sg.myFont.getSize());
		assertEquals((int)(800*1.5),sg.viewer.sizeX);
		//a cut-off file gives the defaults
		Files.writeString(Gui.file("programs/linux/defaultfont.txt").toPath(),"Serif\n0\n");
		sg.dispose();
		sg=Gui.open();
		assertEquals(1,sg.zoom,0);
		assertEquals(11,sg.myFont.getSize());
	}
}
