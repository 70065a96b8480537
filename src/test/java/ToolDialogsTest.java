/*
 * Tests three conversion dialogs by filling their fields directly, running convert on the Swing
 * event thread through Gui.edt, and then checking the XML each one writes. Results are checked by
 * reading the file back or by disposing the window and reopening it, so the files are loaded the
 * way they are at start. setUp starts a fresh window and tearDown disposes whatever sg holds, so
 * tests that reopen must store the new window in sg. Failing conversions must leave no output file
 * and show a message.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The three tool dialogs: a city file from a KML path, a spectrum file from a text file, and a
 * mix of spectra; each file is read at the next start.
 */
public class ToolDialogsTest
{
	SkyGlow sg;
	CitiesArea ca;

	@Before public void setUp() throws Exception {sg=Gui.start(); ca=sg.ctsarea;}
	@After public void tearDown() {sg.dispose();}

	/**
	 * Writes the content to a file resolved by Gui.file and returns it so its path can be used as
	 * a dialog's input.
	 */
	File text(String name, String content) throws Exception
	{
		File f=Gui.file(name);
		Files.writeString(f.toPath(),content);
		return f;
	}

	/**
	 * Wraps the coordinates in a minimal KML with one Placemark LineString, converts it with
	 * spectrum choice 1, and reads back the city written under cities/.
	 */
	City kml(String coordinates, String output) throws Exception
	{
		KmlDialog d=new KmlDialog(ca,true);
		d.inputfilepath=text("path.kml","<kml><Placemark><LineString>\n<coordinates>"+coordinates+"</coordinates></LineString></Placemark></kml>\n").getPath();
		d.cityname.setText("Trnava");
		d.outputfilename.setText(output);
		d.spectrum.setSelectedIndex(1);
		Gui.edt(()->d.convert(ca));
		return City.read(Gui.file("cities/"+output));
	}

	@Test public void cityFileFromKmlPath() throws Exception
	{
		// The same three points with a trailing space and newline, one per line, and with no
		// trailing whitespace must all parse alike.
		City oneline=kml("17.5,48.3,0 17.6,48.3,0 17.6,48.4,0 \n","oneline.xml");
		City pointaline=kml("\n17.5,48.3,0\n17.6,48.3,0\n17.6,48.4,0\n","pointaline.xml");
		City glued=kml("17.5,48.3,0 17.6,48.3,0 17.6,48.4,0","glued.xml");
		for (City c : new City[] {oneline,pointaline,glued})
		{
			// Three input points give four vertices because the first point, 17.5,48.3, is
			// repeated at the end.
			assertEquals(4,c.numberofvertices);
			assertArrayEquals(new double[] {17.5,17.6,17.6,17.5},c.x,0);
			assertArrayEquals(new double[] {48.3,48.3,48.4,48.3},c.y,0);
			assertEquals("led_4000k.xml",c.spectrumfile);
		}
		sg.dispose();
		// Reopening checks that the written cities are read at start, with Trnava at index 1 of
		// the combo box.
		sg=Gui.open();
		assertEquals(6,sg.ctsarea.numberofcities);
		assertEquals("Trnava",sg.combobox1.getItemAt(1));
	}

	SpectrumDialog spectrum(String input, int unit, String output) throws Exception
	{
		SpectrumDialog d=new SpectrumDialog(ca,true);
		d.inputfilepath=text("spectrum.txt",input).getPath();
		d.wavelunit.setSelectedIndex(unit);
		d.spectrumname.setText("Ramp");
		d.outputfilename.setText(output);
		Gui.edt(()->d.convert(ca));
		return d;
	}

	@Test public void spectrumFileFromTextFile() throws Exception
	{
		//a straight line from 340 to 860 nm in 10 nm steps, in three units
		//a line with one number is skipped, and the lines after it are read
		String nm="# ramp in nanometers\n\n345\n", um="", a="";
		for (int l=340;l<=860;l+=10)
		{
			nm+=l+" "+(l-340)+"\n";
			// Micrometres use a comma as the decimal separator, so 340 becomes "0,34"; the
			// ångström column is 3400.
			um+=(l/1000.0+"").replace(".",",")+" "+(l-340)+"\n";
			a+=(l*10)+" "+(l-340)+"\n";
		}
		spectrum(nm,0,"ramp.xml");
		spectrum(um,2,"rampum.xml");
		spectrum(a,1,"rampa.xml");
		sg.dispose();
		sg=Gui.open();
		ca=sg.ctsarea;
		// Two spectra plus the three written here.
		assertEquals(5,ca.numberofspectra);
		for (int i=2;i<5;i++)
		{
			Spectrum s=ca.spectrum[i];
			assertEquals("Ramp",s.name);
			// The output grid runs from 350 to 850 in 5 nm steps, so it has 101 points even though
			// the input starts at 340.
			assertEquals(101,s.numberofpoints);
			assertEquals(350,s.lambda[0],0);
			assertEquals(355,s.lambda[1],1e-9);
			// Index 50 is 600 nm, whose ramp value is 600-340=260; index 100 is 850 nm, giving
			// 510.
			assertEquals(260,s.value[50],1e-6);
			assertEquals(510,s.value[100],1e-6);
		}
	}

	@Test public void spectrumEndsAtTheLastInputWavelength() throws Exception
	{
		SpectrumDialog d=spectrum("400 1\n500 3\n600 5\n",0,"steps.xml");
		//input points further apart than two output steps
		assertEquals(3,d.valueout[30],1e-9);
		// 550 lies halfway between 500 (3) and 600 (5), so interpolation gives 4; past 600 the
		// value is 0.
		assertEquals(4,d.Get_spectrum(550),1e-9);
		assertEquals(5,d.Get_spectrum(600),1e-9);
		assertEquals(0,d.Get_spectrum(601),1e-9);
	}

	@Test public void failedConversionShowsAnErrorAndWritesNoFile() throws Exception
	{
		//no KML file browsed, then a KML without coordinates
		KmlDialog k=new KmlDialog(ca,true);
		k.outputfilename.setText("none.xml");
		Gui.edt(()->k.convert(ca));
		assertFalse(Gui.file("cities/none.xml").exists());
		k.inputfilepath=text("empty.kml","<kml></kml>\n").getPath();
		Gui.edt(()->k.convert(ca));
		assertFalse(Gui.file("cities/none.xml").exists());
		assertTrue(Gui.message("City was not created"));
		//no input file after an earlier one, then a repeated wavelength
		SpectrumDialog s=spectrum("400 1\n500 3\n",0,"ok.xml");
		// A cleared path after a successful run must not reuse the earlier input.
		s.inputfilepath=null;
		s.outputfilename.setText("none.xml");
		Gui.edt(()->s.convert(ca));
		assertFalse(Gui.file("lights/none.xml").exists());
		s.inputfilepath=text("same.txt","400 1\n400 2\n").getPath();
		Gui.edt(()->s.convert(ca));
		assertFalse(Gui.file("lights/none.xml").exists());
		assertTrue(Gui.message("Spectrum was not created"));
	}

	@Test public void mixedSpectrumIsLumenWeighted() throws Exception
	{
		SpectrumMixDialog d=new SpectrumMixDialog(ca,true);
		d.weight1.setText("1");
		d.spectrum1.setSelectedIndex(0);
		d.weight2.setText("3");
		d.spectrum2.setSelectedIndex(1);
		d.outputfilename.setText("mix.xml");
		Gui.edt(()->d.convert(ca));
		ca.readSpectra();
		Spectrum mix=ca.spectrum[2], hps=ca.spectrum[0], led=ca.spectrum[1];
		assertEquals("mix.xml",mix.filename);
		// Each weight is divided by its spectrum's lumens, so a spectrum with twice the lumens
		// counts half as much for the same weight.
		double a=1/d.lumens[0], b=3/d.lumens[1];
		for (int i=0;i<mix.numberofpoints;i++) assertEquals((a*hps.value[i]+b*led.value[i])/(a+b),mix.value[i],1e-9);
		//the last interval of a table is interpolated too
		assertEquals((0.00003+0.000015)/2,d.Get_perception(0,775),1e-12);
		Files.writeString(Gui.file("lights/a.xml").toPath(),"<keypoint> <key> 400 </key> <value> 1 </value> </keypoint>\n"+
			"<keypoint> <key> 500 </key> <value> 3 </value> </keypoint>\n<keypoint> <key> 600 </key> <value> 5 </value> </keypoint>\n");
		ca.readSpectra();
		assertEquals(4,d.Get_spectrum(0,550),1e-9);
		assertEquals(5,d.Get_spectrum(0,600),1e-9);
	}

	@Test public void closeButtonsAreInsideTheDialogsAtZoom150() throws Exception
	{
		ca.zoom=1.5;
		for (JDialog d : new JDialog[] {new KmlDialog(ca,true),new SpectrumDialog(ca,true),new SpectrumMixDialog(ca,true)})
		{
			// Non-modal so that setVisible returns instead of blocking the test.
			d.setModal(false);
			d.setVisible(true);
			JButton close=null;
			for (JButton b : Gui.all(d.getContentPane(),JButton.class)) if (b.getText().startsWith("Close")) close=b;
			assertTrue(close.getY()+close.getHeight()<=d.getContentPane().getHeight());
			close.doClick();
			assertFalse(d.isVisible());
		}
	}
}
