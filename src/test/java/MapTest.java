/*
 * Drives the main window through Gui: commands go to the window's action handler on the event
 * thread, and each dialog a command opens is answered by a callback queued beforehand with
 * Gui.answer. Every test starts from a fresh copy of the data folder and a new window, so the
 * three shipped cities and their indices are the same in each test. The assertions read the map's
 * view range, the cities and the observer directly.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The map: the view buttons, check boxes, mouse actions, resizing, and the sky and city dialogs.
 */
public class MapTest
{
	SkyGlow sg;
	CitiesArea ca;
	CityMap map;

	@Before public void setUp() throws Exception {sg=Gui.start(); ca=sg.ctsarea; map=sg.viewer;}
	@After public void tearDown() {sg.dispose();}

	@Test public void skyDialogChoicesAreSaved() throws Exception
	{
		String items[]={"Clouds...","Aerosols...","Horizon...","Set output type..."};
		int tabs[]=new int[4];
		for (int i=0;i<4;i++)
		{
			final int t=i;
			// The watcher hands each non-message dialog to the oldest queued callback, so queuing
			// one answer per command keeps them paired.
			Gui.answer(d->
			{
				SkyDialog s=(SkyDialog)d;
				tabs[t]=s.tabs.getSelectedIndex();
				(t==0 ? s.clouds : t==1 ? s.asymmetry : t==2 ? s.horizon : s.perception).setSelectedIndex(1);
				if (t==2) s.albedo.setSelectedIndex(1);
				Gui.fill(d,"OK");
			});
			Gui.act(items[i]);
		}
		// Each menu item opened the dialog on its own tab: clouds, aerosols, horizon, output type.
		assertArrayEquals(new int[] {0,1,2,3},tabs);
		Gui.act("Save current project parameters");
		String p=Gui.read("results/project.txt");
		for (String s : new String[] {"clouds ../clouds/overcast.xml","asymmetry ../asymmetries/maritime.xml","horizon ../horizons/hills.xml",
		                              "albedo ../albedos/urban.xml","perception ../perceptions/scotopic.xml"})
		{assertTrue(s,p.contains(s+"\n"));}
	}

	@Test public void centerOnCityThenPan()
	{
		sg.combobox1.setSelectedIndex(1);
		Gui.act("Show city");
		City c=ca.mesto[1];
		assertFalse(map.globalview);
		// Show city centres the view on the selected city's bounding box.
		assertEquals((c.ymin+c.ymax)/2,(map.minY+map.maxY)/2,1e-9);
		assertEquals((c.xmin+c.xmax)/2,(map.minX+map.maxX)/2,1e-9);
		double minX=map.minX, minY=map.minY, rangeX=map.rangeX, rangeY=map.rangeY;
		//the pan buttons pass the latitudes in reversed order
		Gui.act("Up");
		// Up moves minY by a tenth of the height and keeps the height. Right moves minX by a
		// twentieth of the width.
		assertEquals(minY+rangeY/10,map.minY,1e-9);
		assertEquals(rangeY,map.rangeY,1e-9);
		Gui.act("Down");
		// The opposite button restores the start exactly, so each pan step can be undone.
		assertEquals(minY,map.minY,1e-9);
		Gui.act("Right");
		assertEquals(minX+rangeX/20,map.minX,1e-9);
		Gui.act("Left");
		assertEquals(minX,map.minX,1e-9);
		assertEquals(rangeX,map.rangeX,1e-9);
	}

	@Test public void centerOnObserver()
	{
		Gui.act("CenterViewObserver");
		assertFalse(map.globalview);
		double rangeY=map.rangeY;
		// The first centring fixes the zoom. After the observer moves, a second centring must
		// shift the view to 17.3, 48.25 without changing rangeY.
		ca.observer.coordx=17.3; ca.observer.coordy=48.25;
		Gui.act("CenterViewObserver");
		assertEquals(17.3,(map.minX+map.maxX)/2,1e-9);
		assertEquals(48.25,(map.minY+map.maxY)/2,1e-9);
		assertEquals(rangeY,map.rangeY,1e-9);
		assertTrue(map.minY<map.maxY);
	}

	@Test public void onOffAndCheckBoxes()
	{
		sg.combobox1.setSelectedIndex(2);
		Gui.act("Switch");
		// Switch toggles only the city selected in combobox1, so city 1 stays lit.
		assertFalse(ca.mesto[2].lights);
		assertTrue(ca.mesto[1].lights);
		sg.chbox1.setSelected(false);
		sg.chbox2.setSelected(false);
		sg.chbox3.setSelected(false);
		// Each of the three check boxes drives one map flag.
		assertFalse(map.showcitynames||map.showgrid||map.showscale);
		sg.chbox2.setSelected(true);
		assertTrue(map.showgrid);
	}

	@Test public void mouseOnCitiesAndFreeGround() throws Exception
	{
		Gui.act("Show city");
		City c=ca.mesto[0];
		double x=(c.xmin+c.xmax)/2, y=(c.ymin+c.ymax)/2;
		// A single left click inside the outline switches the city off.
		Gui.click(map,x,y,MouseEvent.BUTTON1,1);
		assertFalse(c.lights);

		//the corner of the city's bounding box lies outside its outline: free ground
		Gui.click(map,c.xmax,c.ymax,MouseEvent.BUTTON1,1);
		// A double click on free ground moves the observer there. The tolerance is one pixel
		// expressed in degrees, range divided by size.
		Gui.click(map,c.xmax,c.ymax,MouseEvent.BUTTON1,2);
		assertFalse(c.lights);
		assertEquals(c.xmax,ca.observer.coordx,map.rangeX/map.sizeX);
		assertEquals(c.ymax,ca.observer.coordy,map.rangeY/map.sizeY);

		JDialog opened[]=new JDialog[1];
		Gui.answer(d->{opened[0]=d; Gui.fill(d,"Cancel");});
		// A right click outside any city opens SkyDialog; inside a city it opens CityDialog.
		Gui.click(map,c.xmin,c.ymin,MouseEvent.BUTTON3,1);
		assertTrue(opened[0] instanceof SkyDialog);

		double population=c.population;
		// The texts fill CityDialog's first four fields in order: population 5000, then 0,
		// reflection 0.2 and uplight 0.05.
		Gui.answer(d->{opened[0]=d; Gui.fill(d,"OK","5000","0","0.2","0.05");});
		Gui.click(map,x,y,MouseEvent.BUTTON3,1);
		assertTrue(opened[0] instanceof CityDialog);
		assertNotEquals(population,5000,0);
		assertEquals(5000,c.population,0);
		assertEquals(0.2,c.reflection,0);
		assertEquals(0.05,c.uplight,0);
	}

	@Test public void cityDialogAppliesNothingOnAWrongNumber() throws Exception
	{
		CityDialog d=new CityDialog(ca,0,false);
		City c=ca.mesto[0];
		double population=c.population;
		d.field[0].setText("123");
		d.field[2].setText("1.5");
		d.lights.setSelected(false);
		// apply runs on the event thread because its error box is modal. Field 2 at 1.5 fails the
		// 0..1 range, so neither the valid population nor the cleared lights box is applied.
		assertFalse(Gui.edt(()->d.apply()));
		assertTrue(Gui.message("between 0 and 1"));
		assertEquals(population,c.population,0);
		assertTrue(c.lights);
		assertEquals(-1,d.result);
	}

	@Test public void wheelZoomsAboutThePointer()
	{
		Gui.act("Show city");
		double rangeX=map.rangeX, lon=map.tolon(200), lat=map.tolat(100);
		// One wheel step of -1 zooms in by a factor of 1.25, while the point under pixel 200,100
		// keeps its longitude and latitude.
		map.dispatchEvent(new MouseWheelEvent(map,MouseEvent.MOUSE_WHEEL,0,0,200,100,0,false,MouseWheelEvent.WHEEL_UNIT_SCROLL,1,-1));
		assertEquals(rangeX/1.25,map.rangeX,1e-9);
		assertEquals(lon,map.tolon(200),1e-9);
		assertEquals(lat,map.tolat(100),1e-9);
	}

	@Test public void resizingScalesMapAndControls() throws Exception
	{
		int iconwidth=sg.chbox1.getIcon().getIconWidth(), fontsize=sg.chbox1.getFont().getSize();
		// one pass of the resize handler, as one resize event gives
		SwingUtilities.invokeAndWait(()->{sg.setSize(sg.getWidth()*3/2,sg.getHeight()*3/2); sg.componentResized(null); sg.removeComponentListener(sg);});
		assertEquals(1.5,sg.zoom,0.02);
		// The map width is 800 design pixels times zoom, truncated.
		assertEquals((int)(800*sg.zoom),map.sizeX);
		assertEquals((int)(800*sg.zoom),map.getWidth());
		assertEquals(Math.round(11*sg.zoom),sg.chbox1.getFont().getSize());
		// The icon width follows the font size, within one pixel for rounding.
		assertEquals(iconwidth*sg.chbox1.getFont().getSize()/(double)fontsize,sg.chbox1.getIcon().getIconWidth(),1);
	}
}
