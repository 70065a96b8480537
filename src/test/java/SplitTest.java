import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools > Split/enlarge the city: the five mouse steps on the map, and the written city files.
 */
public class SplitTest
{
	SkyGlow sg;
	CitiesArea ca;
	CityMap map;

	@Before public void setUp() throws Exception
	{
		sg=Gui.start(); ca=sg.ctsarea; map=sg.viewer;
		Gui.act("Split/enlarge the city (1 new vertex)...");
		// Mode 3 is set by the menu item.
		assertEquals(3,map.mousemode);
	}

	@After public void tearDown() {sg.dispose();}

	void left(double x, double y) {Gui.click(map,x,y,MouseEvent.BUTTON1,1);}

	/** Steps 1 to 5 on city i: the city, its start vertex, the new vertex, its end vertex, confirm. */
	void steps(int i, int start, double nx, double ny, int end)
	{
		sg.combobox1.setSelectedIndex(i);
		Gui.act("Show city");
		// Set again after Show city, so the clicks below run the split steps.
		sg.viewer.mousemode=3;
		City c=ca.mesto[i];
		left((c.xmin+c.xmax)/2,(c.ymin+c.ymax)/2);
		left(c.x[start],c.y[start]);
		left(c.x[end],c.y[end]);
		Gui.click(map,0,0,MouseEvent.BUTTON3,1);   //cancels the last step: the new vertex
		left(nx,ny);
		left(c.x[end],c.y[end]);
		// Clicking the end vertex twice more and then double clicking completes the steps.
		left(c.x[end],c.y[end]);
		Gui.click(map,c.x[end],c.y[end],MouseEvent.BUTTON1,2);
	}

	@Test public void enlarge() throws Exception
	{
		City c=ca.mesto[2];
		double area=c.area(), v1x=c.x[1], v1y=c.y[1];
		//outside, beyond the outline between vertices 0 and 2
		steps(2,0,c.x[1]+0.01,c.y[1]+0.01,2);
		// The new outline has 8 vertices and no longer contains vertex 1.
		assertEquals(8,c.numberofvertices);
		assertTrue(c.area()>area);
		for (int i=0;i<c.numberofvertices;i++) assertFalse(c.x[i]==v1x&&c.y[i]==v1y);
		assertEquals(3,map.mousemode);
		sg.dispose();
		// Reopening reads the written city file back.
		sg=Gui.open();
		City read=sg.ctsarea.mesto[2];
		assertArrayEquals(c.x,read.x,0);
		assertArrayEquals(c.y,read.y,0);
		assertEquals(c.ymax,read.ymax,0);
	}

	@Test public void split() throws Exception
	{
		City c=ca.mesto[0];
		double area=c.area(), population=c.population;
		// A new vertex at the box centre, on a path from vertex 0 to vertex 5, splits the city in
		// two.
		steps(0,0,(c.xmin+c.xmax)/2,(c.ymin+c.ymax)/2,5);
		assertEquals(4,ca.numberofcities);
		City b=ca.mesto[3];
		assertEquals("Bratislava 2",b.fullcityname);
		assertEquals("hps.xml",b.spectrumfile);
		assertEquals(8,c.numberofvertices);
		assertEquals(8,b.numberofvertices);
		assertEquals(area,c.area()+b.area(),1e-9);
		assertEquals(population,c.population+b.population,0);
		// Population is shared in proportion to area.
		assertEquals(c.area()/b.area(),c.population/b.population,1e-3);
		sg.dispose();
		sg=Gui.open();
		assertEquals(4,sg.ctsarea.numberofcities);
		// The new city is read back at index 1.
		City read=sg.ctsarea.mesto[1];
		assertEquals("bratislava_2.xml",read.filename);
		assertEquals(b.population,read.population,0);
		assertArrayEquals(b.x,read.x,0);
	}
}
