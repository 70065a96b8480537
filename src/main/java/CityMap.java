// The map of the cities in the main window: draws the cities, grid, scale and observer, and
// handles the mouse (switching cities, dialogs, observer, zoom, splitting/enlarging a city).
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CityMap extends JPanel
{
	CitiesArea ctsarea;
	int mousemode=1;   //1 = normal, 3 = split/enlarge a city
	int originX, originY;
	/**
	 * Cleared by the first wheel zoom.
	 */
	boolean globalview=true;
	double minX=-180, maxX=180, minY=-90, maxY=90, rangeX=360, rangeY=180;   //shown longitudes (x) and latitudes (y)
	/**
	 * Map size in pixels; every conversion divides by it, and paintComponent draws nothing while
	 * it is 0.
	 */
	int sizeX, sizeY;
	boolean showcitynames=true, showgrid=true, showscale=true;

	//split/enlarge state: step 0 nothing chosen, 1 city, 2 start vertex, 3 new vertex, 4 end vertex
	int step=0, selcity=-1, startvertex=-1, endvertex=-1;
	/**
	 * The new vertex picked at step 2, in longitude and latitude.
	 */
	double newx, newy;

	public CityMap(String name, CitiesArea ctsarea)
	{
		this.ctsarea=ctsarea;
		setName(name);
		sizeX=ctsarea.xSize;
		sizeY=ctsarea.ySize;
		// One adapter serves both listeners, but wheel events arrive only because it is also added
		// as a wheel listener.
		MouseAdapter ma=new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e) {click(e);}
			public void mouseWheelMoved(MouseWheelEvent e) {wheel(e);}
		};
		addMouseListener(ma);
		addMouseWheelListener(ma);
	}

	//the arguments may come in either order
	void setScale(double x1, double x2, double y1, double y2)
	{
		// Example: setScale(10,-10,5,-5) gives minX -10, maxX 10, minY -5, maxY 5, rangeX 20,
		// rangeY 10.
		minX=Math.min(x1,x2); maxX=Math.max(x1,x2);
		minY=Math.min(y1,y2); maxY=Math.max(y1,y2);
		rangeX=maxX-minX; rangeY=maxY-minY;
	}

	//sizeX and sizeY were changed by the caller
	void resize()
	{
		revalidate();
		repaint();
	}

	void processSkyDialog(int tab)
	{
		SkyDialog dialog=new SkyDialog(ctsarea,tab,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		dialog.dispose();
		repaint();
	}

	//conversions between map pixels and longitude/latitude (north up)
	double tolon(int px) {return minX+px*rangeX/sizeX;}
	/**
	 * Screen y grows downward, so latitude falls from maxY. Example: minY -90, maxY 90, sizeY 180
	 * gives py 0 at 90 and py 180 at -90.
	 */
	double tolat(int py) {return maxY-py*rangeY/sizeY;}
	int topx(double lon) {return clip((lon-minX)/rangeX*sizeX);}
	int topy(double lat) {return clip((maxY-lat)/rangeY*sizeY);}
	/**
	 * Limits pixel values to ±100000 so that points far off the screen at high zoom still fit
	 * drawing coordinates.
	 */
	static int clip(double v) {return (int)Math.round(Math.max(-100000,Math.min(100000,v)));}

	//index of the last drawn city containing the point, or -1
	int cityat(double lon, double lat)
	{
		// Searches backwards because later cities are painted over earlier ones; the city on top
		// is the one picked.
		for (int i=ctsarea.numberofcities-1;i>=0;i--)
		{
			City c=ctsarea.mesto[i];
			// The bounding box test comes first as a cheap filter before the polygon test.
			if (lon>=c.xmin&&lon<=c.xmax&&lat>=c.ymin&&lat<=c.ymax&&c.contains(lon,lat)) {return i;}
		}
		return -1;
	}

	//number of distinct vertices (the ring is closed: the last vertex repeats the first)
	static int open(City c)
	{
		int n=c.numberofvertices;
		// Example: a square stored with 5 vertices, the fifth equal to the first, gives 4.
		return (n>1&&c.x[0]==c.x[n-1]&&c.y[0]==c.y[n-1]) ? n-1 : n;
	}

	//the vertex of the city nearest to the point, measured on the screen
	int nearestvertex(City c, double lon, double lat)
	{
		int best=0; double bestd=1E300;
		for (int i=0;i<open(c);i++)
		{
			// Degrees are scaled to pixels because one degree of longitude and one of latitude can
			// cover different numbers of pixels.
			double dx=(c.x[i]-lon)*sizeX/rangeX, dy=(c.y[i]-lat)*sizeY/rangeY;
			if (dx*dx+dy*dy<bestd) {bestd=dx*dx+dy*dy; best=i;}
		}
		return best;
	}

	//closed ring: vertices from..to going forward, then the new vertex
	static double[][] ring(City c, int from, int to, double nx, double ny)
	{
		// k counts the vertices from..to walking forward, wrapping modulo m. Example: m 6, from 4,
		// to 1 gives k 4 (vertices 4, 5, 0, 1), followed by the new vertex and a repeat of vertex
		// 4.
		int m=open(c), k=(to-from+m)%m+1;
		double r[][]=new double[2][k+2];
		for (int i=0;i<k;i++) {r[0][i]=c.x[(from+i)%m]; r[1][i]=c.y[(from+i)%m];}
		r[0][k]=nx; r[1][k]=ny;
		r[0][k+1]=r[0][0]; r[1][k+1]=r[1][0];
		return r;
	}

	static void setring(City c, double r[][])
	{
		// Takes the arrays as they are and recomputes the bounds used by cityat and the name
		// labels.
		c.x=r[0]; c.y=r[1]; c.numberofvertices=r[0].length;
		c.findBounds();
	}

	//the outline between start and end on the new vertex's side becomes start -> new -> end
	static void enlarge(City c, int start, int end, double nx, double ny)
	{
		// Each ring keeps one arc of the old outline and closes it through the new vertex; the
		// ring with the larger area is kept, and on a tie b stays.
		double a[][]=ring(c,start,end,nx,ny), b[][]=ring(c,end,start,nx,ny);
		setring(c,a);
		double areaa=c.area();
		setring(c,b);
		if (c.area()<areaa) {setring(c,a);}
	}

	//the city is cut along start -> new -> end; the returned new city is added to ctsarea.mesto
	City split(City c, int start, int end, double nx, double ny)
	{
		City b=new City();
		b.fullcityname=c.fullcityname+" 2";
		b.shortcityname=c.shortcityname; b.countryname=c.countryname; b.shortcountryname=c.shortcountryname;
		b.spectrumfile=c.spectrumfile; b.ceffile=c.ceffile;
		b.reflection=c.reflection; b.uplight=c.uplight;
		b.radiativecharacteristics=c.radiativecharacteristics; b.lights=c.lights;
		// Both rings contain the start and end vertices and the new vertex, so the two pieces
		// share the cut edge.
		double ra[][]=ring(c,start,end,nx,ny), rb[][]=ring(c,end,start,nx,ny);
		setring(c,ra);
		setring(b,rb);
		// Population and power are shared by area; when both areas are 0 each piece gets half.
		// Example: areas 3 and 1 give f 0.75, and a population of 1001 splits into 751 and 250. b
		// takes the remainder, so the total is kept.
		double sum=c.area()+b.area(), f=(sum>0) ? c.area()/sum : 0.5;
		double population=c.population, totalpower=c.totalpower;
		c.population=Math.round(population*f); b.population=population-c.population;
		c.totalpower=totalpower*f; b.totalpower=totalpower-c.totalpower;
		String base=c.filename.toLowerCase().endsWith(".xml") ? c.filename.substring(0,c.filename.length()-4) : c.filename;
		// Tries suffixes from 2 upward until the name is free. Example: c.xml becomes c_2.xml, or
		// c_3.xml when c_2.xml is already used.
		for (int k=2;;k++)
		{
			b.filename=base+"_"+k+".xml";
			boolean used=false;
			for (int i=0;i<ctsarea.numberofcities;i++) {used|=ctsarea.mesto[i].filename.equals(b.filename);}
			if (!used) {break;}
		}
		// Grows the array by one only when it is full, so numberofcities stays a valid index.
		if (ctsarea.numberofcities>=ctsarea.mesto.length) {ctsarea.mesto=Arrays.copyOf(ctsarea.mesto,ctsarea.numberofcities+1);}
		ctsarea.mesto[ctsarea.numberofcities]=b;
		ctsarea.numberofcities++;
		return b;
	}

	//step 5: performs the chosen split or enlargement and saves the changed cities
	void perform()
	{
		City c=ctsarea.mesto[selcity];
		// Leaves the step at 4, so a right click can go back and another end vertex can be chosen.
		if (startvertex==endvertex)
		{
			System.out.println("Start and end vertex are the same vertex, choose another end vertex");
			return;
		}
		// A new vertex inside the current outline means a cut; outside, it means a bulge.
		if (c.contains(newx,newy))
		{
			City b=split(c,startvertex,endvertex,newx,newy);
			save(c); save(b);
			System.out.println("City "+c.fullcityname+" split into "+c.filename+" and "+b.filename);
		}
		else
		{
			enlarge(c,startvertex,endvertex,newx,newy);
			save(c);
			System.out.println("City "+c.fullcityname+" enlarged, saved to "+c.filename);
		}
		step=0; selcity=-1;
		repaint();
	}

	void save(City c)
	{
		// Bounds are refreshed before writing. A failed write is only logged, while the edited
		// city stays in memory.
		c.findBounds();
		try {c.write(new File(ctsarea.programpath+"/cities/"+c.filename));}
		catch (IOException ex) {System.out.println("City file "+c.filename+" not written: "+ex.getMessage());}
	}

	void click(MouseEvent e)
	{
		double lon=tolon(e.getX()), lat=tolat(e.getY());
		boolean left=SwingUtilities.isLeftMouseButton(e), right=SwingUtilities.isRightMouseButton(e);
		// While splitting, every click goes to splitclick, and the map's normal actions are off.
		if (mousemode==3) {splitclick(left,right,e.getClickCount(),lon,lat); return;}
		// Any other mode drops an unfinished split or enlargement.
		step=0;
		if (mousemode!=1) {return;}
		int index=cityat(lon,lat);
		// A double click on a city gives count 1 and then 2; only the first event toggles its
		// lights.
		if (left&&index>=0&&e.getClickCount()==1)
		{
			ctsarea.mesto[index].switchLights();
			repaint();
		}
		else if (left&&index<0&&e.getClickCount()==2)
		{
			ctsarea.observer.coordx=lon;
			ctsarea.observer.coordy=lat;
			System.out.println("Observer's position set to "+lat+", "+lon);
			repaint();
		}
		else if (right&&index>=0&&e.getClickCount()==1)
		{
			// The dialog is modal, so setVisible blocks until it closes; the repaint afterwards
			// shows the edited lights.
			CityDialog dialog=new CityDialog(ctsarea,index,true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			dialog.dispose();
			repaint();
		}
		else if (right&&e.getClickCount()==1)
		{
			processSkyDialog(0);
		}
	}

	void splitclick(boolean left, boolean right, int clicks, double lon, double lat)
	{
		// When the cities were reloaded and the selected index no longer exists, the selection
		// starts over.
		if (selcity>=ctsarea.numberofcities) {step=0;}
		// A right click goes back one step, and at step 0 it leaves split mode.
		if (right)
		{
			if (step==0) {mousemode=1; System.out.println("Split/enlarge cancelled");}
			else {step--; System.out.println("Split/enlarge: back to step "+(step+1));}
			repaint();
			return;
		}
		if (!left) {return;}
		if (step==4)
		{
			// The single click that opens a confirming double click arrives with count 1 and is
			// ignored. A fast double click at step 3, though, picks the end vertex and confirms in
			// one go.
			if (clicks>=2) {perform();}
			return;
		}
		if (clicks!=1) {return;}
		if (step==0)
		{
			int index=cityat(lon,lat);
			if (index<0) {return;}
			selcity=index;
			System.out.println("Split/enlarge: city "+ctsarea.mesto[index].fullcityname+" selected");
		}
		else if (step==1) {startvertex=nearestvertex(ctsarea.mesto[selcity],lon,lat);}
		else if (step==2)
		{
			newx=lon; newy=lat;
			System.out.println("Split/enlarge: new vertex "+lat+", "+lon+(ctsarea.mesto[selcity].contains(lon,lat) ? " inside (splitting)" : " outside (enlarging)"));
		}
		else if (step==3)
		{
			endvertex=nearestvertex(ctsarea.mesto[selcity],lon,lat);
			System.out.println("Split/enlarge: double-click to confirm");
		}
		step++;
		repaint();
	}

	//zoom about the pointer: the point under it stays put
	void wheel(MouseWheelEvent e)
	{
		// Each wheel notch scales the view by 1.25; positive rotation widens it, which zooms out.
		double f=Math.pow(1.25,e.getPreciseWheelRotation());
		// Zooming stops at twice the globe's width or height, or at a range of 1E-6 degrees.
		if (rangeX*f>720||rangeY*f>360||rangeX*f<1E-6) {return;}
		double lon=tolon(e.getX()), lat=tolat(e.getY());
		// Keeps the pointer at the same fraction of the view. Example: minX 0, rangeX 100, lon 40,
		// f 1.25 give x1 -10 and maxX 115, so 40 is still 40% from the left edge.
		double x1=lon-(lon-minX)*f, y2=lat+(maxY-lat)*f;
		setScale(x1,x1+rangeX*f,y2-rangeY*f,y2);
		globalview=false;
		repaint();
	}

	//a "nice" step (1, 2 or 5 times a power of ten) not smaller than x
	static double nice(double x)
	{
		double p=Math.pow(10,Math.floor(Math.log10(x)));
		// Example: x 37 gives p 10 and a step of 50; x 0.3 gives p 0.1 and a step of 0.5.
		return (x<=p) ? p : (x<=2*p) ? 2*p : (x<=5*p) ? 5*p : 10*p;
	}

	//v with as many decimals as the step needs
	static String format(double v, double step)
	{
		// Example: step 0.5 gives 1 decimal and step 50 gives 0. The small offset keeps an exact
		// power of ten such as 0.1 from getting an extra decimal through rounding.
		int decimals=(int)Math.max(0,Math.ceil(-Math.log10(step)-1E-9));
		// Locale.ROOT keeps a decimal point whatever the system locale.
		return String.format(Locale.ROOT,"%."+decimals+"f",v);
	}

	@Override
	protected void paintComponent(Graphics g0)
	{
		super.paintComponent(g0);
		// Resetting the step here keeps the drawing below from indexing a city that no longer
		// exists.
		if (mousemode!=3||selcity>=ctsarea.numberofcities) {step=0;}
		Graphics2D g=(Graphics2D)g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		if (ctsarea.myFont!=null) {g.setFont(ctsarea.myFont);}
		FontMetrics fm=g.getFontMetrics();
		// Guards the divisions in the conversions.
		if (rangeX<=0||rangeY<=0||sizeX<=0||sizeY<=0) {return;}

		if (showgrid)
		{
			// Aims at roughly 8 grid columns and 6 grid rows.
			double sx=nice(rangeX/8), sy=nice(rangeY/6);
			// The counter is a long so that very small steps do not overflow it.
			for (long k=(long)Math.ceil(minX/sx);k*sx<=maxX;k++)
			{
				g.setColor(Color.lightGray); g.drawLine(topx(k*sx),0,topx(k*sx),sizeY);
				g.setColor(Color.gray); g.drawString(format(k*sx,sx)+"\u00b0",topx(k*sx)+2,fm.getAscent());
			}
			for (long k=(long)Math.ceil(minY/sy);k*sy<=maxY;k++)
			{
				g.setColor(Color.lightGray); g.drawLine(0,topy(k*sy),sizeX,topy(k*sy));
				g.setColor(Color.gray); g.drawString(format(k*sy,sy)+"\u00b0",2,topy(k*sy)-2);
			}
		}

		for (int i=0;i<ctsarea.numberofcities;i++)
		{
			City c=ctsarea.mesto[i];
			Polygon p=new Polygon();
			for (int j=0;j<c.numberofvertices;j++) {p.addPoint(topx(c.x[j]),topy(c.y[j]));}
			Color fill=(step>0&&i==selcity) ? Color.pink : c.lights ? new Color(255,200,60) : new Color(200,200,200);
			g.setColor(fill);
			g.fillPolygon(p);
			// A polygon under 3 pixels wide and high still shows as a 3x3 square.
			if (p.getBounds().width<3&&p.getBounds().height<3) {g.fillRect(p.getBounds().x-1,p.getBounds().y-1,3,3);}
			g.setColor(c.lights ? new Color(150,80,0) : Color.gray);
			g.drawPolygon(p);
		}

		if (showcitynames)
		{
			g.setColor(Color.black);
			for (int i=0;i<ctsarea.numberofcities;i++)
			{
				City c=ctsarea.mesto[i];
				String s=c.fullcityname;
				// Names are centred on each city's bounding box, not on its polygon.
				g.drawString(s,topx((c.xmin+c.xmax)/2)-fm.stringWidth(s)/2,topy((c.ymin+c.ymax)/2)+fm.getAscent()/2);
			}
		}

		if (step>0)
		{
			City c=ctsarea.mesto[selcity];
			int xs[]=new int[3], ys[]=new int[3], n=0;
			if (step>=2) {xs[n]=topx(c.x[startvertex]); ys[n++]=topy(c.y[startvertex]);}
			if (step>=3) {xs[n]=topx(newx); ys[n++]=topy(newy);}
			if (step>=4) {xs[n]=topx(c.x[endvertex]); ys[n++]=topy(c.y[endvertex]);}
			g.setColor(Color.magenta);
			g.setStroke(new BasicStroke(2));
			g.drawPolyline(xs,ys,n);
			Color marks[]={Color.green.darker(),Color.blue,Color.red};
			for (int k=0;k<n;k++) {g.setColor(marks[k]); g.fillRect(xs[k]-4,ys[k]-4,9,9);}
			g.setStroke(new BasicStroke(1));
		}

		if (showscale)
		{
			//kilometres per pixel along the map's middle latitude (1 degree of latitude = 111.2 km)
			double kmperpx=rangeX*111.2*Math.cos(Math.toRadians((minY+maxY)/2))/sizeX;
			if (kmperpx>0)
			{
				// The bar covers about a tenth of the width, rounded to a nice number. Example:
				// 1000 pixels at 0.5 km per pixel gives a 50 km bar 100 pixels long.
				double km=nice(kmperpx*sizeX/10);
				int len=(int)Math.round(km/kmperpx), x0=10, y0=sizeY-10;
				g.setColor(Color.white);
				// The white box is at least as wide as the text "000 km", so the label fits on it.
				g.fillRect(x0-4,y0-fm.getHeight()-8,Math.max(len,fm.stringWidth("000 km"))+8,fm.getHeight()+14);
				g.setColor(Color.black);
				g.drawLine(x0,y0,x0+len,y0);
				g.drawLine(x0,y0-5,x0,y0+3); g.drawLine(x0+len,y0-5,x0+len,y0+3);
				g.drawString(format(km,km)+" km",x0,y0-6);
			}
		}

		//observer
		int ox=topx(ctsarea.observer.coordx), oy=topy(ctsarea.observer.coordy);
		// The observer is drawn last, so it is never covered.
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2));
		g.drawOval(ox-6,oy-6,12,12);
		g.drawLine(ox-10,oy,ox+10,oy); g.drawLine(ox,oy-10,ox,oy+10);
		g.setStroke(new BasicStroke(1));
	}
}
