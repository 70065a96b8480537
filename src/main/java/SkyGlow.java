/*
 * Builds and runs the main Swing window of a night-sky brightness model: a map panel of cities
 * with pan, centre and on/off controls, and a menu bar whose item labels also serve as action
 * commands, all handled by one listener. At start the frame reads a stored font and zoom, loads
 * all model data into a shared CitiesArea and places every control at absolute, zoom-scaled
 * coordinates. Solving writes a launcher script, runs the external solver in the results folder
 * and waits for it, then converts its output into two gnuplot data files: a polar grid and an
 * inverse-distance-smoothed Hammer grid. Window resizes recompute zoom and font, and the font
 * dialog saves both to defaultfont.txt.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * The frame is its own listener for menu and button actions, checkbox changes and its own resize
 * events, and main keeps the single instance in okno. The layout is null, so each child's position
 * comes only from the setBounds calls here and in resizeApplication.
 */
public class SkyGlow extends JFrame implements ComponentListener, ActionListener, ItemListener
{
	/**
	 * Font size divided by zoom, i.e. the size the font would have at zoom 1. Resize handling
	 * multiplies it back by the new zoom, so repeated resizes do not pile up rounding.
	 */
	double fontrelativesize=0;
	/**
	 * The one frame instance, set in main and used by componentResized to detach and reattach
	 * itself as listener.
	 */
	static SkyGlow okno;

	/**
	 * Current UI font. It is shared with ctsarea, copied onto the controls by setFont() and onto
	 * option panes and menus through UIManager.
	 */
	Font myFont;
	/**
	 * Static, and still null while the constructor runs, because main creates it only after new
	 * SkyGlow() has returned; resizeApplication therefore guards its menu refresh with a null
	 * check.
	 */
	static JMenuBar menuBar;
	static JMenu menuFile,menuModel,menuCalculate,menuResults,menuSettings,menuTools,menuHelp,menuTest;

	/**
	 * These toggle the viewer's city-name, grid and scale flags through itemStateChanged.
	 */
	JCheckBox chbox1,chbox2,chbox3;
	/**
	 * Each button is told apart in actionPerformed by the action command set on it in the
	 * constructor, not by its text.
	 */
	JButton button1,button3,button4,button8,button9,button10,button11;
	JLabel label3;
	JTextArea text3;
	/**
	 * Filled in the same order as ctsarea.mesto, so its selected index is used directly as an
	 * index into that array; sorting or filtering the list would break that mapping.
	 */
	JComboBox <String> combobox1;
	

	/**
	 * Map panel; its scale, drawing flags and mouse mode are set from this class.
	 */
	CityMap viewer;
	/**
	 * Shared model holding cities, observer and data tables, plus programpath, font and zoom; the
	 * dialogs and the solve steps all read it.
	 */
	CitiesArea ctsarea;

	//sizes
	double zoom;
	/**
	 * Map size and margins in pixels at zoom 1; every on-screen coordinate in this class is a sum
	 * of these values multiplied by zoom.
	 */
	int winsizex=800,winsizey=400,borderx=25,bordery=80;
	/**
	 * appsizex and appsizey are the content size at zoom 1 (850 by 530); the appfixedadd values
	 * are the pixels subtracted for frame decoration before zoom is worked out from the window
	 * size.
	 */
	int appsizex,appsizey,appfixedaddx,appfixedaddy;




	/**
	 * Redirects both stdout and stderr into logfile.txt in the working directory, so every println
	 * in the program, including the solver output echoed by start_task, lands in that file. If the
	 * file cannot be opened, output stays on the console. main then creates and shows the frame
	 * and builds the menu bar.
	 */
	public static void main(String[] args) 
	 {
		 //create logfile.txt and redirect output to it
		 try
		 {
			// A file that cannot be created raises FileNotFoundException, which is an IOException,
			// so the catch below handles it.
			PrintStream out = new PrintStream(new File("logfile.txt"));
			System.setOut(out);
			System.setErr(out);
		 }
		 catch (IOException ex) {System.out.println("File logfile.txt cannot be created...");}
		 
	 	 okno = new SkyGlow();

		 okno.setVisible(true);

		 // The frame listens to its own size changes; componentResized recomputes zoom, font and
		 // layout from the new size.
		 okno.addComponentListener(okno);
		 
		 //init menu
		 menuBar=new JMenuBar();
		 // Attached before the menus are filled; the items added below still appear because they
		 // are added to menus already on the bar.
		 okno.setJMenuBar(menuBar);

		 //file menu
		 menuFile=new JMenu("File");

		 //model menu
		 menuModel=new JMenu("Model");

		 //calculate menu
		 menuCalculate=new JMenu("Calculate");

		 //results menu
		 menuResults=new JMenu("Results");

		 //settings menu
		 menuSettings=new JMenu("Settings");

		 //tools menu
		 menuTools=new JMenu("Tools");

		 //help menu
		 menuHelp=new JMenu("Help");

		 //append menu items to menu bar
		 menuBar.add(menuFile);
		 menuBar.add(menuModel);
		 menuBar.add(menuCalculate);
		 menuBar.add(menuResults);
		 menuBar.add(menuSettings);
		 menuBar.add(menuTools);
		 menuBar.add(menuHelp);

		 //file menu items
		 JMenuItem amenuitem=new JMenuItem("Load last saved project parameters");
		 // A JMenuItem's action command defaults to its label, so actionPerformed matches these
		 // exact strings; renaming an item means changing the matching test there as well.
		 amenuitem.addActionListener(okno);
		 menuFile.add(amenuitem);
		 
		 menuFile.addSeparator(); 
		 
		 amenuitem=new JMenuItem("Save current project parameters");
		 amenuitem.addActionListener(okno);
		 menuFile.add(amenuitem);

		 //model menu items
		 amenuitem=new JMenuItem("Clouds...");
		 amenuitem.addActionListener(okno);
		 menuModel.add(amenuitem);

		 amenuitem=new JMenuItem("Aerosols...");
		 amenuitem.addActionListener(okno);
		 menuModel.add(amenuitem);
		 
		 menuModel.addSeparator(); 

		 // Include and Exclude both call SwitchAllCities, with true and false respectively.
		 amenuitem=new JMenuItem("Include all cities");
		 amenuitem.addActionListener(okno);
		 menuModel.add(amenuitem);

		 amenuitem=new JMenuItem("Exclude all cities");
		 amenuitem.addActionListener(okno);
		 menuModel.add(amenuitem);
		 
		 menuModel.addSeparator(); 
		 
		 amenuitem=new JMenuItem("Set observer's position...");
		 amenuitem.addActionListener(okno);
		 menuModel.add(amenuitem);
		 
		 amenuitem=new JMenuItem("Horizon...");
		 amenuitem.addActionListener(okno);
		 menuModel.add(amenuitem);
		 
		 //calculate menu items
		 amenuitem=new JMenuItem("Save project & Solve");
		 amenuitem.addActionListener(okno);
		 menuCalculate.add(amenuitem);
		 
		 menuCalculate.addSeparator(); 
		 
		 amenuitem=new JMenuItem("Set output type...");
		 amenuitem.addActionListener(okno);
		 menuCalculate.add(amenuitem);
		 
		 amenuitem=new JMenuItem("Set resolution...");
		 amenuitem.addActionListener(okno);
		 menuCalculate.add(amenuitem);


		 //results menu items
		 amenuitem=new JMenuItem("Polar plot (God's view)");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 amenuitem=new JMenuItem("Hammer projection (Observer's view)");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 amenuitem=new JMenuItem("Set observer's direction of view...");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);
		 
		 menuResults.addSeparator(); 
		 
		 amenuitem=new JMenuItem("More results");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);
		
		 amenuitem=new JMenuItem("Log-file");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 menuResults.addSeparator(); 
 
		 amenuitem=new JMenuItem("Polar plot local settings...");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 amenuitem=new JMenuItem("Polar plot global settings...");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 amenuitem=new JMenuItem("Hammer plot local settings...");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 amenuitem=new JMenuItem("Hammer plot global settings...");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);

		 amenuitem=new JMenuItem("Reset local plots settings...");
		 amenuitem.addActionListener(okno);
		 menuResults.add(amenuitem);


		 //settings menu
		 amenuitem=new JMenuItem("Font & application size...");
		 amenuitem.addActionListener(okno);
		 menuSettings.add(amenuitem);

		 //tools menu items
		 amenuitem=new JMenuItem("Split/enlarge the city (1 new vertex)...");
		 amenuitem.addActionListener(okno);
		 menuTools.add(amenuitem);

		 amenuitem=new JMenuItem("Create city-file from KML-path...");
		 amenuitem.addActionListener(okno);
		 menuTools.add(amenuitem);
		 
		 amenuitem=new JMenuItem("Create spectrum-file from text-file...");
		 amenuitem.addActionListener(okno);
		 menuTools.add(amenuitem);
		 
		 amenuitem=new JMenuItem("Mix spectra into a new spectrum...");
		 amenuitem.addActionListener(okno);
		 menuTools.add(amenuitem);
		 
		 //help menu items
		 amenuitem=new JMenuItem("Quick mouse actions");
		 amenuitem.addActionListener(okno);
		 menuHelp.add(amenuitem);

		 amenuitem=new JMenuItem("SkyGlow help");
		 amenuitem.addActionListener(okno);
		 menuHelp.add(amenuitem);

		 amenuitem=new JMenuItem("Plots formatting");
		 amenuitem.addActionListener(okno);
		 menuHelp.add(amenuitem);

		 amenuitem=new JMenuItem("GNUplot help");
		 amenuitem.addActionListener(okno);
		 menuHelp.add(amenuitem);
		 
		 menuHelp.addSeparator(); 
		 
		 amenuitem=new JMenuItem("About");
		 amenuitem.addActionListener(okno);
		 menuHelp.add(amenuitem);
		 
		 // Applies the Menu.font and MenuItem.font values that resizeApplication put into
		 // UIManager during construction, when menuBar did not exist yet and its refresh was
		 // skipped.
		 SwingUtilities.updateComponentTreeUI(menuBar);
	 }




	/**
	 * The steps run in a fixed order. CitiesArea comes first because the font file path depends on
	 * its programpath. The viewer needs ctsarea. readCities needs the viewer. The combo box needs
	 * the loaded cities. setFont, resizeApplication and resizeWindow run last because they touch
	 * every control.
	 */
	public SkyGlow() 
	{
	 super("Skyglow Simulator");


	 addWindowListener(new WindowClosingAdapter(true));

	 // Created with the zoom-1 map size; the sizes are scaled once zoom is known below, and
	 // resizeApplication resets them again.
	 ctsarea=new CitiesArea(winsizex,winsizey);

	 // 800 + 2·25 = 850 wide and 400 + 80 + 2·25 = 530 high; the vertical sum reuses borderx as
	 // the bottom margin.
	 appsizex=winsizex+2*borderx;
	 appfixedaddx=24;
	 appsizey=winsizey+bordery+2*borderx;
	 appfixedaddy=45;


	 try
	 {
	    // Four lines are expected: font name, style as an int, point size and zoom in percent, the
	    // format saveSize writes. The Windows path is the default, and the Linux one is used when
	    // os.name contains NUX.
	    File rdfile=new File(ctsarea.programpath+"/programs/windows/defaultfont.txt");
	    if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0)
	    {rdfile=new File(ctsarea.programpath+"/programs/linux/defaultfont.txt");}
		FileReader rdread=new FileReader(rdfile);
	    BufferedReader rd=new BufferedReader(rdread);
	    // A short file makes readLine return null and trim throw. Like a missing file or a bad
	    // number, that ends in the default branch below.
	    String fontname=rd.readLine().trim();
	    int fontstyle=Integer.parseInt(rd.readLine().trim());
	    int fontsize=Integer.parseInt(rd.readLine().trim());
	    // Example: the lines Dialog, 1, 14, 125 give zoom 1.25 and fontrelativesize 14/1.25 =
	    // 11.2.
	    zoom=Integer.parseInt(rd.readLine().trim())/100.0;
	    ctsarea.zoom=zoom;
	    rd.close();
	    myFont=new Font(fontname,fontstyle,fontsize);
	    fontrelativesize=fontsize/zoom;
	 }
	 catch (Exception ex)
	 {
	 	//default font
	 	myFont=new Font("default",Font.BOLD,11);
	 	// Fallback is bold 11 point at zoom 1, so the relative size is also 11.
	 	zoom=1;
	 	ctsarea.zoom=zoom;
		fontrelativesize=11;
		System.out.println("File 'defaultfont.txt' not found, default font used.");
	 }
	 
	 // ctsarea gets the same Font object, so dialogs built from ctsarea use the UI font.
	 ctsarea.myFont=myFont;

	 // Scales the size given to the CitiesArea constructor; resizeApplication later overwrites
	 // both with the int truncation of the same product.
	 ctsarea.xSize*=zoom;
	 ctsarea.ySize*=zoom;

	 viewer=new CityMap("Map",ctsarea);
	 // Mode 1 is the mode restored after each relayout and after a solve; the split tool sets mode
	 // 3.
	 viewer.mousemode=1;
	 
	 viewer.setBounds((int)(borderx*zoom),(int)(bordery*zoom),(int)(winsizex*zoom),(int)(winsizey*zoom));

	 viewer.setBackground(Color.white);

	 // Starts on the whole globe: longitude -180..180 and latitude -90..90.
	 viewer.setScale(-180,180,-90,90);
	 // Unscaled map centre: 25 + 400 = 425 and 80 + 200 = 280.
	 viewer.originX=borderx+winsizex/2;
	 viewer.originY=bordery+winsizey/2;


	 getContentPane().add(viewer);
	 
	 // All data tables are read before the cities and before findLambdaInterval.
	 // SwitchAllCities(true) then includes every loaded city in the calculation.
	 ctsarea.readCefs();
	 ctsarea.readSpectra();
	 ctsarea.readHorizonts();
	 ctsarea.readAsymmetries();
	 ctsarea.readAlbedos();
	 ctsarea.readClouds();
	 ctsarea.readPerceptions();
	 ctsarea.readCities(viewer);
	 ctsarea.SwitchAllCities(true);

	 ctsarea.findLambdaInterval();

	 // The default observer is the lower-left corner (xmin, ymin) of the first city, or 0,0 when
	 // no city was read; the count check keeps an empty mesto from being indexed.
	 ctsarea.observer.coordx = 0; ctsarea.observer.coordy = 0;
	 if (ctsarea.numberofcities > 0) {
		  ctsarea.observer.coordx = ctsarea.mesto[0].xmin;
		  ctsarea.observer.coordy = ctsarea.mesto[0].ymin;
	 }
	 
	 // Cloud, asymmetry and albedo selections start at the first entry of each table.
	 ctsarea.observer.clouddataindex = 0;
	 ctsarea.observer.asymmetrydataindex = 0;
	 ctsarea.observer.albedodataindex = 0;


	 // Same formula as resizeWindow. At zoom 1 the frame is 875 by 575, which componentResized
	 // maps back to zoom 1: 851/850 and 530/530, and the smaller ratio is taken.
	 setSize((int)((winsizex+2*borderx+25)*zoom),(int)((winsizey+bordery+2*borderx+appfixedaddy)*zoom));
	 // With no layout manager, controls keep exactly the bounds given here and in
	 // resizeApplication.
	 getContentPane().setLayout(null);


	 //horni tlacitko vycentrovani pohledu na mesto
	 button4=new JButton("Tlacitko4");
	 button4.setText("<HTML>Center the view on:</HTML>");
	 
	 getContentPane().add(button4);
	 button4.addActionListener(this);
	 // Buttons get their own command strings, which actionPerformed tests alongside the menu
	 // labels.
	 button4.setActionCommand("Show city");


	 //combobox s nazvami mest
	 combobox1=new JComboBox<String>();
	 // The label is the city name, with the short country name in parentheses added only when that
	 // name is non-empty.
	 for (int i=0;i<ctsarea.numberofcities;i++)
	 {
	   if (!ctsarea.mesto[i].shortcountryname.equals(""))
		 {combobox1.addItem(ctsarea.mesto[i].fullcityname+" ("+ctsarea.mesto[i].shortcountryname+")");}
	   else
		 {combobox1.addItem(ctsarea.mesto[i].fullcityname);}
	 }

	 getContentPane().add(combobox1);


	 //LEVA CHECK BOXY*************************************************************************
	 //checkboxes

	 chbox1=new JCheckBox("<HTML>Show city names</HTML>",null,true);
	 // All three checkboxes start checked. The listener is added after construction, so the
	 // initial state raises no event.
	 chbox1.addItemListener(this);
	 getContentPane().add(chbox1);

	 chbox2=new JCheckBox("<HTML>Show grid</HTML>",null,true);
	 chbox2.addItemListener(this);
	 getContentPane().add(chbox2);

	 chbox3=new JCheckBox("<HTML>Show scale</HTML>",null,true);
	 chbox3.addItemListener(this);
	 getContentPane().add(chbox3);

	 //********************************************************************************************

	 //PRAVE TLACITKO*********************************************************************************

	 //tlacitko na zapinani a vypinani mesta
	 button1=new JButton("Button1");
	 button1.setText("<HTML>On/Off</HTML>");
	 getContentPane().add(button1);
	 button1.addActionListener(this);
	 // "Switch" toggles the city currently chosen in the combo box.
	 button1.setActionCommand("Switch");



  //horni tlacitko vycentrovani pohledu na pozorovatela
	button3=new JButton("Tlacitko3");
	button3.setText("<HTML>Center the view on observer</HTML>");
	 
	 getContentPane().add(button3);
	 button3.addActionListener(this);
	 // "CenterViewObserver" recentres the map on the observer, with extra sizing when the map is
	 // in global view.
	 button3.setActionCommand("CenterViewObserver");

//STRANY*********************************************************************************


	//horni
	button8=new JButton("Tlacitko8");
	 // Initial bounds; resizeApplication recomputes them with the same formula. At zoom 1: x = 25
	 // + 400 − 35 = 390, y = 80 − 20 = 60, size 70 by 20, centred just above the map.
	 button8.setBounds((int)((borderx+winsizex/2-35)*zoom),(int)((bordery-20)*zoom),(int)(70*zoom),(int)(20*zoom));
	 	button8.setText("<HTML>^</HTML>");
	 	getContentPane().add(button8);
	 	button8.addActionListener(this);
  	button8.setActionCommand("Up");

	//pravy
	button9=new JButton("Tlacitko9");
	 // At zoom 1 this sits at the map's right edge, x = 825, centred vertically at y = 80 + 200 −
	 // 35 = 245.
	 button9.setBounds((int)((borderx+winsizex)*zoom),(int)((bordery+winsizey/2-35)*zoom),(int)(20*zoom),(int)(70*zoom));
		button9.setText("<HTML>&gt;</HTML>");
		getContentPane().add(button9);
		button9.addActionListener(this);
		button9.setActionCommand("Right");


	//dolni
	button10=new JButton("Tlacitko10");
	 // At zoom 1 this sits just below the map at y = 480, horizontally centred like the up button.
	 button10.setBounds((int)((borderx+winsizex/2-35)*zoom),(int)((bordery+winsizey)*zoom),(int)(70*zoom),(int)(20*zoom));
	 	button10.setText("<HTML>v</HTML>");
	 	getContentPane().add(button10);
	 	button10.addActionListener(this);
	 	button10.setActionCommand("Down");


	//levy
	button11=new JButton("Tlacitko11");
	 // At zoom 1 this sits left of the map at x = 5.
	 button11.setBounds((int)((borderx-20)*zoom),(int)((bordery+ winsizey/2-35)*zoom),(int)(20*zoom),(int)(70*zoom));
		button11.setText("<HTML>&lt;</HTML>");
		getContentPane().add(button11);
		button11.addActionListener(this);
		button11.setActionCommand("Left");

		
		
		// setFont first puts the font on the controls. resizeApplication then gives every control
		// its bounds and the UIManager fonts, and resizeWindow sets the frame size to match.
		setFont();
		resizeApplication();
		resizeWindow();
	}



	/**
	 * Dispatches on the action command through a chain of string tests. Each branch returns, so at
	 * most one runs, and an unknown command does nothing. Every dialog branch reads the dialog's
	 * values after setVisible and applies them only when result is 0, then disposes the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
	//file menu commands**************************************************************************************************
	 if (e.getActionCommand().equals("Load last saved project parameters"))
	 {
		ctsarea.readConfiguration();
		viewer.repaint();
		return;
	 }

	 if (e.getActionCommand().equals("Save current project parameters"))
	 {
		// The same parameter preparation start_task runs before solving; its boolean result is not
		// used here.
		ctsarea.pripravVypocet();
		return;
	 }

	//model menu commands**************************************************************************************************
	 if (e.getActionCommand().equals("Clouds..."))
	 {
		// processSkyDialog is called with 0 for clouds, 1 for aerosols, 2 for horizon and 3 for
		// output type in these menu branches.
		viewer.processSkyDialog(0);
		return;
	 }

	 if (e.getActionCommand().equals("Include all cities"))
	 {
		ctsarea.SwitchAllCities(true);
		viewer.repaint();
		return;
	 }

	 if (e.getActionCommand().equals("Exclude all cities"))
	 {
		ctsarea.SwitchAllCities(false);
		viewer.repaint();
		return;
	 }

	 if (e.getActionCommand().equals("Set observer's position..."))
	 {
		ObserverPositionDialog dialog=new ObserverPositionDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		if (dialog.result==0)
		{
			ctsarea.observer.coordx = dialog.getLongitude();
			ctsarea.observer.coordy = dialog.getLatitude();
			// The log shows latitude first, then longitude.
			System.out.println("Observer's position set to "+ctsarea.observer.coordy+", "+ctsarea.observer.coordx);
		}

		dialog.dispose();
		viewer.repaint();
		return;
	 }

	 if (e.getActionCommand().equals("Aerosols..."))
	 {
		viewer.processSkyDialog(1);
		return;
	 }

	 if (e.getActionCommand().equals("Horizon..."))
	 {
		viewer.processSkyDialog(2);
		return;
	 }

	 //calculate menu commands***********************************************************************************
	 if (e.getActionCommand().equals("Set output type..."))
	 {
		viewer.processSkyDialog(3);
		return;
	 }

	 if (e.getActionCommand().equals("Set resolution..."))
	 {
		// Same dialog and same handling as the "Settings" command further down.
		SettingsDialog dialog=new SettingsDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.result==0)
		{
			ctsarea.supersampling=dialog.getSupersampling();
			ctsarea.samples=dialog.getSamples();
		}
		dialog.dispose();
		return;
	 }

	 //results menu commands**************************************************************************************************
	 if ((e.getActionCommand().equals("CenterViewObserver"))) //button 3
	 {
		// In global view, the new extent is sized from the city selected in the combo box but
		// centred on the observer, and the map leaves global mode. With nothing selected, the
		// command does nothing.
		if (viewer.globalview)
		{
			int index=combobox1.getSelectedIndex();
			if (index<0) {return;}

		  // dy is four times the sum of the selected city's bounding-box height and width; "Show
		  // city" uses twice that sum.
		  double dy=4*(ctsarea.mesto[index].ymax-ctsarea.mesto[index].ymin+ctsarea.mesto[index].xmax-ctsarea.mesto[index].xmin);
		  double middlex=ctsarea.observer.coordx;
		  double middley=ctsarea.observer.coordy;

			// The longitude half-width is dy divided by cos(latitude), because a degree of
			// longitude spans less ground away from the equator; the latitude half-height is
			// 0.5·dy.
			viewer.setScale(middlex-dy/Math.cos(middley/180*Math.PI), middlex+dy/Math.cos(middley/180*Math.PI), middley-0.5*dy, middley+0.5*dy);
			viewer.globalview=false;
		}
		else
		{
		  // Outside global view the current ranges are kept and only re-centred on the observer.
		  // Example: rangeX 4 and observer longitude 14.4 give 12.4..16.4.
		  double newminX=ctsarea.observer.coordx-viewer.rangeX/2;
		  double newmaxX=ctsarea.observer.coordx+viewer.rangeX/2;
		  double newminY=ctsarea.observer.coordy-viewer.rangeY/2;
		  double newmaxY=ctsarea.observer.coordy+viewer.rangeY/2;

		  // The upper latitude bound is passed third and the lower one fourth, the order the pan
		  // handlers below also use.
		  viewer.setScale(newminX,newmaxX,newmaxY,newminY);
		}

		viewer.repaint();
		return;
	 }
	 
	 if (e.getActionCommand().equals("Save project & Solve"))
	 {
		start_task();
		return;
	 }

	 if (e.getActionCommand().equals("Polar plot (God's view)"))
	 {
		start_view(false);
		return;
	 }
	 
	 if (e.getActionCommand().equals("Hammer projection (Observer's view)"))
	 {
		start_view(true);
		return;
	 }
	 
	 if (e.getActionCommand().equals("Set observer's direction of view..."))
	 {
		ObserverDirectionDialog dialog=new ObserverDirectionDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		if (dialog.result==0)
		{
			// Only the Hammer data depends on the viewing direction, so only results_hammer.dat is
			// deleted and rebuilt; the polar file stays as it is.
			ctsarea.observer.direction = dialog.getDirection();
			WaitFrame waitwindow = new WaitFrame();
			waitwindow.setLocationRelativeTo(okno);
			waitwindow.show("Wait until data transformation is finished...");
			(new File(ctsarea.programpath+"/results/results_hammer.dat")).delete();
			results2gnuplot(true);
			waitwindow.close();

			System.out.println("Observer's direction of view set to "+ctsarea.observer.direction);
		}

		dialog.dispose();
		return;
	 }
	 
	 if (e.getActionCommand().equals("More results"))
	 {
		// The solver's .dat file serves as the marker that a solve has finished, since start_task
		// deletes it before each run.
		if (!(new File(ctsarea.programpath+"/results/MSNsR_v6.dat")).exists())
		{
			JOptionPane.showMessageDialog(new JFrame(),"No results calculated yet.","Result",JOptionPane.ERROR_MESSAGE);
			System.out.println("No results calculated yet.");
			return;
		}
		else
		{
			try
			{
			 (new EditDocument()).setLocationRelativeTo(okno);
			 // open and ta are reached through the class name, so they belong to EditDocument
			 // itself rather than to the instance just created; the font is set after the text is
			 // loaded.
			 EditDocument.open(ctsarea.programpath+"/results/MSNsR_v6.dat");
       EditDocument.ta.setFont(ctsarea.myFont);

			 System.out.println("MSNsR_v6.dat shown");
			}
			catch (IOException ex){System.out.println("Problem to show MSNsR_v6.dat");}
			return;
		}
	 }

	 if (e.getActionCommand().equals("Log-file"))
	 {
		if (!(new File(ctsarea.programpath+"/results/MSNsR_v6.dat")).exists())
		{
			JOptionPane.showMessageDialog(new JFrame(),"No results calculated yet.","Result",JOptionPane.ERROR_MESSAGE);
			System.out.println("No results calculated yet.");
			return;
		}
		else
		{
			try
			{
			 (new EditDocument()).setLocationRelativeTo(okno);
			 // Shows the solver's log file from the results folder.
			 EditDocument.open(ctsarea.programpath+"/results/MSNsR_v6.log");
       EditDocument.ta.setFont(ctsarea.myFont);

			 System.out.println("MSNsR_v6.log shown");
			}
			catch (IOException ex){System.out.println("Problem to show MSNsR_v6.log");}
			return;
		}
	 }

	 if (e.getActionCommand().equals("Polar plot local settings..."))
	 {
		 try
		 {
			 EditDocument ed1=new EditDocument();
       ed1.setLocationRelativeTo(okno);
       // Local copy in the results folder. start_task creates it from the global template only
       // when it is missing, so edits made here survive later solves.
       EditDocument.open(ctsarea.programpath+"/results/sky_polar.plt");
       EditDocument.ta.setFont(ctsarea.myFont);
       // The title carries the full path, so it is clear which of the two copies is being edited.
       ed1.setTitle(ctsarea.programpath+"/results/sky_polar.plt");
			 System.out.println("Local copy of sky_polar.plt shown");
		 }
		 catch (IOException ex){System.out.println("Problem to show local copy of sky_polar.plt");}
		 return;
	 }

	 if (e.getActionCommand().equals("Polar plot global settings..."))
	 {
		 try
		 {
			 EditDocument ed2=new EditDocument();
       ed2.setLocationRelativeTo(okno);
       // Global template under programs/windows, the source of the local copies.
       EditDocument.open(ctsarea.programpath+"/programs/windows/sky_polar.plt");
       EditDocument.ta.setFont(ctsarea.myFont);
       ed2.setTitle(ctsarea.programpath+"/programs/windows/sky_polar.plt");
			 System.out.println("Global version of sky_polar.plt shown");
		 }
		 catch (IOException ex){System.out.println("Problem to show global version of sky_polar.plt");}
		 return;
	 }

	 if (e.getActionCommand().equals("Hammer plot local settings..."))
	 {
		 try
		 {
			 EditDocument ed3=new EditDocument();
       ed3.setLocationRelativeTo(okno);
       EditDocument.open(ctsarea.programpath+"/results/sky_hammer.plt");
       EditDocument.ta.setFont(ctsarea.myFont);
       ed3.setTitle(ctsarea.programpath+"/results/sky_hammer.plt");
			 System.out.println("Local copy of sky_hammer.plt shown");
		 }
		 catch (IOException ex){System.out.println("Problem to show local copy of sky_hammer.plt");}
		 return;
	 }

	 if (e.getActionCommand().equals("Hammer plot global settings..."))
	 {
		 try
		 {
			 EditDocument ed4=new EditDocument();
       ed4.setLocationRelativeTo(okno);
       EditDocument.open(ctsarea.programpath+"/programs/windows/sky_hammer.plt");
       EditDocument.ta.setFont(ctsarea.myFont);
       ed4.setTitle(ctsarea.programpath+"/programs/windows/sky_hammer.plt");
			 System.out.println("Global version of sky_hammer.plt shown");
		 }
		 catch (IOException ex){System.out.println("Problem to show global version of sky_hammer.plt");}
		 return;
	 }
	 
	 if (e.getActionCommand().equals("Reset local plots settings..."))
	 {
		 try
		 {
			// Overwrites both local plot settings with the global templates, replacing any local
			// edits.
			Files.copy((new File(ctsarea.programpath+"/programs/windows/sky_hammer.plt")).toPath(),(new File(ctsarea.programpath+"/results/sky_hammer.plt")).toPath(),StandardCopyOption.REPLACE_EXISTING);
			Files.copy((new File(ctsarea.programpath+"/programs/windows/sky_polar.plt")).toPath(),(new File(ctsarea.programpath+"/results/sky_polar.plt")).toPath(),StandardCopyOption.REPLACE_EXISTING);
		 }
		 catch(IOException ex) {System.out.println("Problem to copy PLT files...");}

		 return;
	 }


  //************************************************************************************************************
	if (e.getActionCommand().equals("Calculate"))
	{
		start_task();
		return;
	}

	if (e.getActionCommand().equals("View"))
	{
		// Shows the polar plot, then the Hammer plot. Each call waits for its plot process, so the
		// second starts only after the first exits.
		start_view(false);
		start_view(true);
		return;
	}
	
	if (e.getActionCommand().equals("Font"))
	{
			// Zoom is passed as an integer percentage, e.g. 1.25 becomes 125.
			FontChooser dialog=new FontChooser(this,myFont,(int)(zoom*100));
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			Font selectedfont=dialog.getSelectedFont();
			if (dialog.result==0)
			{
			  myFont=selectedfont;
			  ctsarea.myFont=myFont;
			  zoom=dialog.getZoom()/100.0;
			  // Keeps the relation that resizing relies on. A 14-point font chosen at 125 percent
			  // stores 11.2, so a later zoom of 2.0 gives round(22.4) = 22.
			  fontrelativesize=myFont.getSize()/zoom;
			  ctsarea.zoom=zoom;
			  setFont();
			  System.out.println("New font selected: "+myFont);

			  // Relays out for the new zoom and resizes the frame to match, then saves font and
			  // zoom so the next start uses them.
			  resizeApplication();
			  resizeWindow();

				//save configuration...
				saveSize();
			}

			dialog.dispose();
			return;
	}
	
	if (e.getActionCommand().equals("Settings"))
	{
		SettingsDialog dialog=new SettingsDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.result==0)
		{
			ctsarea.supersampling=dialog.getSupersampling();
			ctsarea.samples=dialog.getSamples();
		}
		dialog.dispose();
		return;
	}
	
	if (e.getActionCommand().equals("Font & application size..."))
	{
		// Same handling as the "Font" command above.
		FontChooser dialog=new FontChooser(this,myFont,(int)(zoom*100));
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		Font selectedfont=dialog.getSelectedFont();
		if (dialog.result==0)
		{
		  myFont=selectedfont;
		  ctsarea.myFont=myFont;
		  zoom=dialog.getZoom()/100.0;
		  fontrelativesize=myFont.getSize()/zoom;
		  ctsarea.zoom=zoom;
		  setFont();
		  System.out.println("New font selected: "+myFont);

		  resizeApplication();
		  resizeWindow();

			//save configuration...
			saveSize();
		}

		dialog.dispose();
		return;
	}
	
	if (e.getActionCommand().equals("Split/enlarge the city (1 new vertex)..."))
	{
		JOptionPane.showMessageDialog(new JFrame(),"<HTML>"+
		"To split/enlarge a city:<BR>"+
		"&nbsp;&nbsp;&nbsp;1. Left-click the city (the color changes to pink)<BR>"+
		"&nbsp;&nbsp;&nbsp;2. Select start-vertex<BR>"+
		"&nbsp;&nbsp;&nbsp;3. Click new vertex outside (enlarging) or inside (splitting) the city<BR>"+
		"&nbsp;&nbsp;&nbsp;4. Select end-vertex<BR>"+
		"&nbsp;&nbsp;&nbsp;5. Confirm the operation by double-click<BR>"+
		"You can cancel last step or whole operation using right-mouse button.</HTML>"
		);
		
		// Mode 3 makes the map take the vertex clicks described in the message. resizeApplication
		// and start_task both set mode 1 again, which ends the tool.
		viewer.mousemode=3;
		return;
	}

	if (e.getActionCommand().equals("Create city-file from KML-path..."))
	{
		KmlDialog dialog=new KmlDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
		if (dialog.result==0)
		{}
		
		dialog.dispose();
		return;
	}
	
	if (e.getActionCommand().equals("Create spectrum-file from text-file..."))
	{
		SpectrumDialog dialog=new SpectrumDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
		if (dialog.result==0)
		{}
		
		dialog.dispose();
		return;
	}
	
	if (e.getActionCommand().equals("Mix spectra into a new spectrum..."))
	{
		SpectrumMixDialog dialog=new SpectrumMixDialog(ctsarea,true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
		if (dialog.result==0)
		{}
		
		dialog.dispose();
		return;
	}

	if ((e.getActionCommand().equals("Help"))||(e.getActionCommand().equals("About")))
	{
		JOptionPane.showMessageDialog(new JFrame(),
		"<HTML>SkyGlow ver 6.1 models radiance/luminance of the night sky illuminated by artificial ground-based light sources. <BR>"+
		"City patterns, and atmospheric and environmental parameters can be varied freely.<BR>"+
		"Authors:<BR>"+
		"Alex Brandt (alex.brandt@mail.example) - computational core<BR>"+
		"Dana Fell and Erik Moss - GUI</HTML>",
		"About the program",JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	
	if (e.getActionCommand().equals("Quick mouse actions"))
	{
		JOptionPane.showMessageDialog(new JFrame(),
		 "Click on the city:\n"+
		 "    - Left click - switch the city on/off (include/exclude the city from calculation)\n"+
		 "    - Right click - opens the city settings dialog\n"+
		 "Click on the free area:\n"+
		 "    - Left double-click - set the position of observer\n"+
		 "    - Right click - opens the sky, horizon and output settings dialog\n"+
		 "Mouse wheel:\n"+
		 "    - Zoom in/out"
		,"Quick mouse actions",JOptionPane.INFORMATION_MESSAGE);

		return;
	}
	
	if (e.getActionCommand().equals("SkyGlow help"))
	{
		try
		{
			// The PDF path is relative, so it resolves against the process working directory.
			// Linux hands it to xdg-open, and every other system to cmd's start; failures are only
			// logged.
			if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0) {Runtime.getRuntime().exec("xdg-open SkyGlow.pdf");} else
			Runtime.getRuntime().exec("cmd /c \"start SkyGlow.pdf\"");
			System.out.println("SkyGlow.pdf shown");
		}
		catch(Exception ex) {System.out.println("Problem to show SkyGlow.pdf");}
		
		return;
	}
	
	if (e.getActionCommand().equals("Plots formatting"))
	{
		try
		{
			if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0) {Runtime.getRuntime().exec("xdg-open PlotFormatting.pdf");} else
			Runtime.getRuntime().exec("cmd /c \"start PlotFormatting.pdf\"");
			System.out.println("PlotFormatting.pdf shown");
		}
		catch(Exception ex) {System.out.println("Problem to show PlotFormatting.pdf");}
		
		return;
	}
	
	if (e.getActionCommand().equals("GNUplot help"))
	{
		try
		{
			if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0) {Runtime.getRuntime().exec("xdg-open gnuplot.pdf");} else
			Runtime.getRuntime().exec("cmd /c \"start gnuplot.pdf\"");
			System.out.println("gnuplot.pdf shown");
		}
		catch(Exception ex) {System.out.println("Problem to show gnuplot.pdf");}
		
		return;
	}

	if (e.getActionCommand().equals("Show city")) //button 4
	{
			int index=combobox1.getSelectedIndex();
			if (index<0) {return;}

		  // The extent is twice the sum of the city's bounding-box width and height, centred on
		  // the box. Example: x 14.2..14.7 and y 50.0..50.2 give dy = 1.4 and centre (14.45,
		  // 50.1); cos 50.1° ≈ 0.641, so longitude spans about 12.27..16.63 and latitude
		  // 49.4..50.8.
		  double dy=2*(ctsarea.mesto[index].ymax-ctsarea.mesto[index].ymin+ctsarea.mesto[index].xmax-ctsarea.mesto[index].xmin);
		  double middlex=0.5*(ctsarea.mesto[index].xmin+ctsarea.mesto[index].xmax);
		  double middley=0.5*(ctsarea.mesto[index].ymin+ctsarea.mesto[index].ymax);

			viewer.setScale(middlex-dy/Math.cos(middley/180*Math.PI), middlex+dy/Math.cos(middley/180*Math.PI), middley-0.5*dy, middley+0.5*dy);
			viewer.globalview=false;

		viewer.repaint();

		return;
	 }

	 if (e.getActionCommand().equals("Switch"))
	 {
		 int index=combobox1.getSelectedIndex();
		 if (index<0) {return;}
		 // Toggles whether the selected city takes part in the calculation; the combo index equals
		 // the mesto index.
		 ctsarea.mesto[index].switchLights();

		 viewer.repaint();
		 return;
	 }
	 

	 if (e.getActionCommand().equals("Up"))
	 {
		 // Panning works only outside global view; in global view the arrow buttons do nothing.
		 if(!viewer.globalview)
		 {
			  double dx=0;
		    // Moves by a tenth of the visible latitude span, e.g. 2 degrees when 20 degrees are
		    // shown.
		    double dy=Math.abs(viewer.maxY-viewer.minY)/10.0;
		    double newminX=viewer.minX+dx;
		    double newmaxX=viewer.maxX+dx;
		    // newminY holds the shifted maxY and newmaxY the shifted minY, so the upper bound goes
		    // in the third argument, as in the recentring branch above.
		    double newminY=viewer.maxY+dy;
		    double newmaxY=viewer.minY+dy;

		    viewer.setScale(newminX,newmaxX,newminY,newmaxY);

		    viewer.repaint();
		  }
		 return;
	 }

	 if (e.getActionCommand().equals("Down"))
	 {
	 	 if(!viewer.globalview)
		 {
			  double dx=0;
		    // A negative shift moves the window toward lower latitudes by a tenth of the span.
		    double dy=-Math.abs(viewer.maxY-viewer.minY)/10.0;
		    double newminX=viewer.minX+dx;
		    double newmaxX=viewer.maxX+dx;
		    double newminY=viewer.maxY+dy;
		    double newmaxY=viewer.minY+dy;

		    viewer.setScale(newminX,newmaxX,newminY,newmaxY);

		    viewer.repaint();
		  }
		 return;
	 }

	 if (e.getActionCommand().equals("Right"))
	 {
	 	 if(!viewer.globalview)
		 {
			  // Horizontal steps are a twentieth of the longitude span, e.g. 2 degrees when 40
			  // degrees are shown.
			  double dx=Math.abs(viewer.maxX-viewer.minX)/20.0;
		    double dy=0;
		    double newminX=viewer.minX+dx;
		    double newmaxX=viewer.maxX+dx;
		    double newminY=viewer.maxY+dy;
		    double newmaxY=viewer.minY+dy;

		    viewer.setScale(newminX,newmaxX,newminY,newmaxY);

		    viewer.repaint();
		  }
		 return;
	 }

	 if (e.getActionCommand().equals("Left"))
	 {
	 	 if(!viewer.globalview)
		 {
			  // Mirror of "Right": shifts both longitude bounds down by a twentieth of the span.
			  double dx=-Math.abs(viewer.maxX-viewer.minX)/20.0;
		    double dy=0;
		    double newminX=viewer.minX+dx;
		    double newmaxX=viewer.maxX+dx;
		    double newminY=viewer.maxY+dy;
		    double newmaxY=viewer.minY+dy;

		    viewer.setScale(newminX,newmaxX,newminY,newmaxY);

		    viewer.repaint();
		  }
		 return;
	 }
	}


   /**
    * Writes the four-line defaultfont.txt that the constructor reads: name, style, size and zoom
    * as a truncated integer percent, so a zoom of 2.028 from a resize is stored as 202. It picks
    * the OS-dependent path the same way as the constructor. A write failure is only logged and
    * changes nothing in memory.
    */
   public void saveSize()
   {
		try
		{
			File wrfile=new File(ctsarea.programpath+"/programs/windows/defaultfont.txt");
	    if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0)
	    {wrfile=new File(ctsarea.programpath+"/programs/linux/defaultfont.txt");}
		  FileWriter wr1=new FileWriter(wrfile);
      BufferedWriter wr=new BufferedWriter(wr1);
      wr.write(myFont.getName());
      wr.newLine();
      wr.write(myFont.getStyle()+"");
      wr.newLine();
      wr.write(myFont.getSize()+"");
      wr.newLine();
      wr.write((int)(100*zoom)+"");
      wr.newLine();
      wr.close();
		}
		catch (IOException ex) {System.out.println("File 'defaultfont.txt' can not be created. New default font can not be stored.");}
   }
   
   
   
   
	 /**
	  * A no-argument overload, separate from Component.setFont(Font). It copies myFont onto the
	  * checkboxes, buttons and combo box only; the menus and option panes get their font through
	  * UIManager in resizeApplication.
	  */
	 public void setFont()
	 {
		 chbox1.setFont(myFont);
		 chbox2.setFont(myFont);
		 chbox3.setFont(myFont);
  	 button1.setFont(myFont);
  	 button3.setFont(myFont);
  	 button4.setFont(myFont);

  	 button8.setFont(myFont);
  	 button9.setFont(myFont);
  	 button10.setFont(myFont);
  	 button11.setFont(myFont);

  	 combobox1.setFont(myFont);
	 }




  /**
   * Frame size is the base map plus borders, an extra 25 horizontally and appfixedaddy vertically,
   * all times zoom; zoom 1.5 gives 1312 by 862 after int truncation.
   */
  public void resizeWindow()
	{
		setSize((int)((winsizex+2*borderx+25)*zoom),(int)((winsizey+bordery+2*borderx+appfixedaddy)*zoom));
  }





  /**
   * Recomputes every zoom-dependent size: model and viewer pixel size, viewer bounds, UIManager
   * fonts for option panes and menus, and each control's bounds, then restores mouse mode 1. It
   * must follow any change to zoom or myFont, and it does not resize the frame itself.
   */
  public void resizeApplication()
  {
  	  //set zoom
  	  ctsarea.xSize=(int)(winsizex*zoom);
		  ctsarea.ySize=(int)(winsizey*zoom);
		  viewer.sizeX = ctsarea.xSize;
      viewer.sizeY = ctsarea.ySize;
		  viewer.setBounds((int)(borderx*zoom),(int)(bordery*zoom),(int)(winsizex*zoom),(int)(winsizey*zoom));

		  //modify font size for dialog boxes
	    UIManager.put("OptionPane.messageFont",myFont);
      // Affects JOptionPane dialogs created after this call, such as the message boxes in
      // actionPerformed.
      UIManager.put("OptionPane.buttonFont",myFont);
      //the same font for the menus; as a UIResource, so that each refresh replaces it again
      UIManager.put("Menu.font",new FontUIResource(myFont));
      UIManager.put("MenuItem.font",new FontUIResource(myFont));
      // Skipped while the constructor runs; main refreshes the menu bar itself once it exists.
      if (menuBar!=null)
      {SwingUtilities.updateComponentTreeUI(menuBar);}

		  //resize subcomponents
			chbox1.setBounds((int)(borderx*zoom),(int)(55*zoom),(int)(130*zoom),(int)(20*zoom));
	    // The checkbox row sits at y 55; at zoom 1 the boxes start at x 25, 165 and 275.
	    chbox2.setBounds((int)((borderx+140)*zoom),(int)(55*zoom),(int)(100*zoom),(int)(20*zoom));
	    chbox3.setBounds((int)((borderx+250)*zoom),(int)(55*zoom),(int)(100*zoom),(int)(20*zoom));

      // Top-right controls at zoom 1: button1 at x 780, the combo box (y 20) and button3 (y 50) at
      // x 520 with width 250, and button4 at x 370, left of the combo box.
      button1.setBounds((int)((winsizex-20)*zoom),(int)(20*zoom),(int)(70*zoom),(int)(25*zoom));
	    button3.setBounds((int)((winsizex-280)*zoom),(int)(50*zoom),(int)(250*zoom),(int)(25*zoom));
      button4.setBounds((int)(370*zoom),(int)(20*zoom),(int)(140*zoom),(int)(25*zoom));

	    // Same formulas as the constructor's initial bounds for the four pan buttons.
	    button8.setBounds((int)((borderx+winsizex/2-35)*zoom),(int)((bordery-20)*zoom),(int)(70*zoom),(int)(20*zoom));
	    button9.setBounds((int)((borderx+winsizex)*zoom),(int)((bordery+winsizey/2-35)*zoom),(int)(20*zoom),(int)(70*zoom));
	    button10.setBounds((int)((borderx+winsizex/2-35)*zoom),(int)((bordery+winsizey)*zoom),(int)(70*zoom),(int)(20*zoom));
	    button11.setBounds((int)((borderx-20)*zoom),(int)((bordery+winsizey/2-35)*zoom),(int)(20*zoom),(int)(70*zoom));

      combobox1.setBounds((int)((winsizex-280)*zoom),(int)(20*zoom),(int)(250*zoom),(int)(25*zoom));

      //button icons size
      Tools.scaleCheckBoxIcon(chbox1);
      // Runs after the bounds are set, for each of the three checkboxes.
      Tools.scaleCheckBoxIcon(chbox2);
      Tools.scaleCheckBoxIcon(chbox3);

      //mouse mode
      viewer.mousemode=1;
  }






	/**
	 * Copies each checkbox's new state into the matching viewer flag (city names, grid, scale) and
	 * repaints.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		int state = e.getStateChange();
		
		if (state == ItemEvent.SELECTED) 
		{
			 if (e.getItem() == chbox1)
			 {
			   viewer.showcitynames=true;
			   viewer.repaint();
			 }
			 if (e.getItem() == chbox2)
			 {
			   viewer.showgrid=true;
			   viewer.repaint();
			 }
			 if (e.getItem() == chbox3)
			 {
			   viewer.showscale=true;
			   viewer.repaint();
			 }
		}
		
		if (state == ItemEvent.DESELECTED) 
		{
			 if (e.getItem() == chbox1)
			 {
			   viewer.showcitynames=false;
			   viewer.repaint();
			 }
			 if (e.getItem() == chbox2)
			 {
			   viewer.showgrid=false;
			   viewer.repaint();
			 }
			 if (e.getItem() == chbox3)
			 {
			   viewer.showscale=false;
			   viewer.repaint();
			 }
		}
	}


	/**
	 * Moving, showing and hiding need no handling; only componentResized does work.
	 */
	@Override
	public void componentHidden(ComponentEvent arg0) {}

	@Override
	public void componentMoved(ComponentEvent arg0) {}

	@Override
	public void componentShown(ComponentEvent arg0) {}


	/**
	 * Derives zoom from the new frame size. It takes the smaller of the width and height ratios so
	 * the whole layout fits, then rescales the font and relays out without resizing the frame.
	 * Example: a 1748 by 1105 frame at zoom 1 gives 1724/850 ≈ 2.03 and 1060/530 = 2.0, so zoom
	 * becomes 2.0 and a relative font of 11.2 becomes 22 points.
	 */
	@Override
	public void componentResized(ComponentEvent arg0)
	 {
		 //disable listener
		 okno.removeComponentListener(okno);

		 double oldzoom=zoom;

		 // The decoration allowance is scaled with the old zoom, read before zoom is replaced
		 // below.
		 int displayx=okno.getWidth()-(int)(zoom*appfixedaddx);
		 int displayy=okno.getHeight()-(int)(zoom*appfixedaddy);

		 double zoomx=(double)displayx/appsizex;
		 double zoomy=(double)displayy/appsizey;

		 zoom=zoomx;
			if (zoom>zoomy)
			{zoom=zoomy;}

			// ctsarea is given the new zoom before the relayout.
			ctsarea.zoom=zoom;

		 //set font
		 int fontsize=(int)(Math.round(zoom*this.fontrelativesize));
		 // The size comes from fontrelativesize, not from the current font, so shrinking and then
		 // enlarging the window returns to the same size.
		 myFont=new Font(myFont.getName(),myFont.getStyle(),fontsize);
		 ctsarea.myFont=myFont;

     //modify font size for dialog boxes
     UIManager.put("OptionPane.messageFont",myFont);
     UIManager.put("OptionPane.buttonFont",myFont);

		 // resizeApplication sets the new bounds first; the viewer is then resized and repainted
		 // at those bounds, and setFont puts the new font on the controls.
		 resizeApplication();

		 viewer.resize();
	   viewer.repaint();

		 setFont();

		 //enable listener
		 okno.addComponentListener(okno);
	 }
	 
	 //****************************************************************************************************
	 //dalsie funkcie
	 
	 public void start_task()
	 {
		 // Runs one full solve on the calling thread, from actionPerformed, so the window does not
		 // respond until it returns. It writes parameters through pripravVypocet (stopping if that
		 // returns false), writes the launcher script and deletes old solver output. It then runs
		 // the script in the results folder, echoing its output into the log, waits for it to
		 // exit, converts the output into both gnuplot files and puts plot scripts in place. An
		 // exception is printed and skips the remaining steps.
		 System.out.println("Starting task solving");
		 
		 //prepare file with parameters
		 if (!ctsarea.pripravVypocet())	{return;}
		 
		 try
		 {
			  //CREATE RUN EXECUTABLE
			  BufferedWriter run = new BufferedWriter(new FileWriter(ctsarea.programpath+"/results/run.cmd"));

			  String linetext;

			  //CREATE WINDOWS EXECUTABLE
			  linetext="path=%path%;"+ctsarea.programpath+"/programs/windows";
			  // run.cmd is always written, in Windows batch syntax: it adds programs/windows to
			  // PATH and runs the solver with polygon sources, waiting for it through start /wait.
			  run.write(linetext);
			  run.newLine();
			  linetext="start /wait MSNsR_v6.exe -source_type polygon";
			  run.write(linetext);
			  run.newLine();

			  run.close();

			  System.out.println("Executable written successfully");

			  //spustanie vypoctu
			  InputStream is=null;
			  InputStreamReader isr=null;
			  BufferedReader br=null;
			  String s="";


				String cmdname="";

				// The script is chosen by os.name: WIN selects run.cmd, while NUX writes run.sh
				// with the same PATH change and solver call, marks it executable and selects it.
				if ((System.getProperty("os.name").toUpperCase()).indexOf("WIN")>=0)
				{
			    cmdname=ctsarea.programpath+"/results/run.cmd";
			  }
				//CREATE LINUX EXECUTABLE
				if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0)
				{
			    run = new BufferedWriter(new FileWriter(ctsarea.programpath+"/results/run.sh"));
			    run.write("#!/bin/sh\nPATH=$PATH:"+ctsarea.programpath+"/programs/linux\nMSNsR_v6 -source_type polygon\n");
			    run.close();
			    (new File(ctsarea.programpath+"/results/run.sh")).setExecutable(true);
			    cmdname=ctsarea.programpath+"/results/run.sh";
			  }

			  // Deleting the old output first means the existence checks in start_view and
			  // actionPerformed succeed only once this solve has written a new file.
			  File results=new File(ctsarea.programpath+"/results/MSNsR_v6.dat");
				if (results.exists()){results.delete();}

			  //spustenie rizeneho programu
			  ProcessBuilder pb=new ProcessBuilder(cmdname);
				// The working directory is the results folder, where the conversion and plot steps
				// look for their files.
				pb.directory(new File(ctsarea.programpath+"/results"));
			  Process process=pb.start();

			  is=process.getInputStream();
			  isr=new InputStreamReader(is);
			  br=new BufferedReader(isr);



			  // Reads the solver's standard output until end of stream and copies each line into
			  // the log; standard error is not read.
			  while ((s=br.readLine())!=null) {System.out.println(s);}

			  //cakanie kym program skonci
			  process.waitFor();

			  // The wait window appears after the solver has exited and covers the two
			  // conversions.
			  WaitFrame waitwindow=new WaitFrame();
		    waitwindow.show("Please, wait until the calculations are finished...");
		    waitwindow.setLocationRelativeTo(okno);
		    
		    //delete previously converted results
		    (new File(ctsarea.programpath+"/results/results_polar.dat")).delete();
		    (new File(ctsarea.programpath+"/results/results_hammer.dat")).delete();
		    
			  // Both converted files were deleted just above. Each conversion writes a .tmp file
			  // and renames it into place; Hammer is built first, then polar.
			  results2gnuplot(true);
			  results2gnuplot(false);
			  
			  waitwindow.close();


			  //ZOBRAZOVANIE VYSLEDKOV***************************************************
			  JOptionPane.showMessageDialog(new JFrame(),
					  "<HTML>Solver finished. "+
						"<BR>For more details on computational process view 'results/MSNsR_v6.log'."+
					  "<BR>For more details on results view 'results/MSNsR_v6.dat'.</HTML>",
             "Result",JOptionPane.INFORMATION_MESSAGE);

			  System.out.println("Solver finished");
			  System.out.println("Task solving finished");
			  
			  //copy plotting executables and settings
			  if ((System.getProperty("os.name").toUpperCase()).indexOf("WIN")>=0)
			  {
				 // Plot settings are copied only when missing, which keeps local edits; the plot
				 // scripts are overwritten on every solve.
				 if (!(new File(ctsarea.programpath+"/results/sky_hammer.plt")).exists())
				 {Files.copy((new File(ctsarea.programpath+"/programs/windows/sky_hammer.plt")).toPath(),(new File(ctsarea.programpath+"/results/sky_hammer.plt")).toPath(),StandardCopyOption.REPLACE_EXISTING);}
				 if (!(new File(ctsarea.programpath+"/results/sky_polar.plt")).exists())
				 {Files.copy((new File(ctsarea.programpath+"/programs/windows/sky_polar.plt")).toPath(),(new File(ctsarea.programpath+"/results/sky_polar.plt")).toPath(),StandardCopyOption.REPLACE_EXISTING);}
				 Files.copy((new File(ctsarea.programpath+"/programs/windows/plot_hammer.cmd")).toPath(),(new File(ctsarea.programpath+"/results/plot_hammer.cmd")).toPath(),StandardCopyOption.REPLACE_EXISTING);
				 Files.copy((new File(ctsarea.programpath+"/programs/windows/plot_polar.cmd")).toPath(),(new File(ctsarea.programpath+"/results/plot_polar.cmd")).toPath(),StandardCopyOption.REPLACE_EXISTING);
			  }
			  if ((System.getProperty("os.name").toUpperCase()).indexOf("NUX")>=0)
			  {
				 if (!(new File(ctsarea.programpath+"/results/sky_hammer.plt")).exists())
				 {Files.copy((new File(ctsarea.programpath+"/programs/windows/sky_hammer.plt")).toPath(),(new File(ctsarea.programpath+"/results/sky_hammer.plt")).toPath(),StandardCopyOption.REPLACE_EXISTING);}
				 if (!(new File(ctsarea.programpath+"/results/sky_polar.plt")).exists())
				 {Files.copy((new File(ctsarea.programpath+"/programs/windows/sky_polar.plt")).toPath(),(new File(ctsarea.programpath+"/results/sky_polar.plt")).toPath(),StandardCopyOption.REPLACE_EXISTING);}
				 Files.copy((new File(ctsarea.programpath+"/programs/linux/plot_hammer.cmd")).toPath(),(new File(ctsarea.programpath+"/results/plot_hammer.cmd")).toPath(),StandardCopyOption.REPLACE_EXISTING);
				 Files.copy((new File(ctsarea.programpath+"/programs/linux/plot_polar.cmd")).toPath(),(new File(ctsarea.programpath+"/results/plot_polar.cmd")).toPath(),StandardCopyOption.REPLACE_EXISTING);
			  }
			  
			  System.out.println("GNUplot PLT-files and executables copied successfully");
			
				viewer.mousemode=1;
		 }
		 catch(Exception e) {	e.printStackTrace();	}
	 }

	 
	 /**
	  * Runs the plot script for the chosen projection (plot_hammer.cmd when hammer is true,
	  * plot_polar.cmd otherwise) from the results folder, the copies start_task puts there. If the
	  * solver output is missing it shows an error dialog instead.
	  */
	 public void start_view(boolean hammer)
	 {
		 System.out.println("Starting viewer");
		 
		 try
		 {
			  if (!(new File(ctsarea.programpath+"/results/MSNsR_v6.dat")).exists())
				{
					JOptionPane.showMessageDialog(new JFrame(),"No results calculated yet.","Result",JOptionPane.ERROR_MESSAGE);
					System.out.println("No results calculated yet.");
					return;
				}
				else
				{
					//Viewer
				  if (!hammer)
				  {
					   ProcessBuilder pb=new ProcessBuilder(ctsarea.programpath+"/results/plot_polar.cmd");
					   if ((System.getProperty("os.name").toUpperCase()).indexOf("WIN")>=0)
					   {
						  pb=new ProcessBuilder(ctsarea.programpath+"/results/plot_polar.cmd");
					   }
					   pb.directory(new File(ctsarea.programpath+"/results"));
					   Process process=pb.start();
					   // waitFor blocks the caller until the plot process exits.
					   process.waitFor();
					   System.out.println("Polar plot shown");
				  }
				  else
				  {
					   ProcessBuilder pb=new ProcessBuilder(ctsarea.programpath+"/results/plot_hammer.cmd");
					   if ((System.getProperty("os.name").toUpperCase()).indexOf("WIN")>=0)
					   {
						  pb=new ProcessBuilder(ctsarea.programpath+"/results/plot_hammer.cmd");
					   }
					   pb.directory(new File(ctsarea.programpath+"/results"));
					   Process process=pb.start();
           		   process.waitFor();
					   System.out.println("Hammer projection shown");
				  }
				  //*************************************************************************
				}
		 }
		 catch(Exception e) {	e.printStackTrace();	}
	 }
	 
	 
	 /**
	  * Reads the solver's zenith, azimuth and value table from MSNsR_v6.dat and writes one gnuplot
	  * file: results_polar.dat, or results_hammer.dat when hammer is true. Output goes to a .tmp
	  * file that replaces the target only after it is closed. If the input is missing it returns
	  * without writing anything, and an exception is printed.
	  */
	 void results2gnuplot(boolean hammer)
	 {
		 if (hammer) System.out.println("Converting MSNsR_v6.dat to results_hammer.dat");
		 else {System.out.println("Converting MSNsR_v6.dat to results_polar.dat");}
		 
		 try
		 {
			 //OPEN INPUT FILE
			 File rdfile=new File(ctsarea.programpath+"/results/MSNsR_v6.dat");
			 if (!rdfile.exists())
			 {
				 System.out.println("MSNsR_v6.dat not found, exiting...");
				 return;
			 }
			     
      FileReader rd1=new FileReader(rdfile);
      BufferedReader rd=new BufferedReader(rd1);
      
      
      // Viewing direction in degrees. It rotates the Hammer output and is written as the fourth
      // column of every Hammer line.
      double ViewAzimuth=this.ctsarea.observer.direction;
		 	
		 	 //OPEN OUTPUT FILE
		 	 File wrfile;
		 	 if (hammer) wrfile=new File(ctsarea.programpath+"/results/results_hammer.tmp");
		 	 else {wrfile=new File(ctsarea.programpath+"/results/results_polar.tmp");}
			 FileWriter wr1=new FileWriter(wrfile);
       BufferedWriter wr=new BufferedWriter(wr1);
       
       //variables for data smoothing
       boolean firststep=true;
       boolean addextrapoint=false;
       double lastAzimuth=0;
       double lastVal=0;
       double AzimuthStep=0;
       // azim1 and ValData hold only the current ring. ValData2 keeps every value read and, in
       // Hammer mode, stays aligned index by index with cx and cy.
       Vector <Double> azim1=new Vector <Double>();
       Vector <Double> ValData=new Vector <Double>();
       Vector <Double> ValData2=new Vector <Double>();
       //previous azimuth, a smaller azimuth starts a new ring
       double prevAzimuth=0;
       boolean prevextp=false;
       
       //data interpolation for drawing
       Vector <Double> cx=new Vector <Double>();
       Vector <Double> cy=new Vector <Double>();
       // nlevel is the step of the Hammer output grid on both axes; ea's reciprocal, 5, is the
       // inverse-distance power used in GetSmoothVal.
       double nlevel=0.02;
       double ea=0.20;
       //temporary data
       double tmpA;
       double tmpV;
			 
			 String ln="";
			 while ((ln=rd.readLine())!=null)
		   {
		      // Blank lines have no tokens and are skipped. A line with fewer than three tokens or
		      // a non-numeric token throws before anything is stored and is skipped by the catch
		      // below, which covers header text.
		      StringTokenizer st=new StringTokenizer(ln);
		      if (st.hasMoreTokens())
		      {
		    	  try
		    	  {
		    		  //read values
			        double Zenith=Double.parseDouble(st.nextToken());
			        double Azimuth=Double.parseDouble(st.nextToken());
			        double Val=Double.parseDouble(st.nextToken());
			        
			        // A drop in azimuth marks a new ring, e.g. ..., 340, 350, then 0. After the
			        // loop, azim1 and ValData therefore hold only the last ring read.
			        if (Azimuth < prevAzimuth) {azim1.clear();ValData.clear();}
					    azim1.add(Azimuth);
					    ValData.add(Val);
					    prevAzimuth = Azimuth;
					    ValData2.add(Val);
			        
			        //data smoothing y Zenith=90 degrees
			        if ((!firststep)&&(!addextrapoint))
			        {
			        	AzimuthStep=(Azimuth-lastAzimuth)/3.0;
			        	addextrapoint=true;
			        }
			        if (firststep)
			        {
			        	firststep=false;
			        }
			        if (!prevextp)
			        {
			        	addextrapoint=false;
			        }
			        
			        if (!hammer)
			        {
			        	// Polar layout: zenith is the radius, so the zenith is the centre and the
			        	// horizon (Z = 90) a circle of radius 90, with azimuth 0 on the x axis. Z
			        	// = 90 and Az = 90 give x ≈ 0, y = 90. Columns are written y, x,
			        	// log10(Val), so Val must be positive for a finite value.
			        	double xval=Zenith*Math.cos(2*Math.PI*Azimuth/360.0);
			        	double yval=Zenith*Math.sin(2*Math.PI*Azimuth/360.0);
			        			
				        //plotting
				        wr.write(yval+"   "+xval+"   "+Math.log10(Val));
				        wr.newLine();
				        
				         //pokus na vyuzitie extra bodov				        
				        if (addextrapoint==true)
				         {
					        yval=Zenith*Math.sin(2*Math.PI*(Azimuth-AzimuthStep)/360.0);
					        xval=Zenith*Math.cos(2*Math.PI*(Azimuth-AzimuthStep)/360.0);
					        
					        wr.write(yval+"   "+xval+"   "+Math.log10(Val*2.0/3.0+lastVal*1.0/3.0));
					        wr.newLine();
					        
					        yval=Zenith*Math.sin(2*Math.PI*(Azimuth-2*AzimuthStep)/360.0);
					        xval=Zenith*Math.cos(2*Math.PI*(Azimuth-2*AzimuthStep)/360.0);
					        
					        wr.write(yval+"   "+xval+"   "+Math.log10(Val*1.0/3.0+lastVal*2.0/3.0));
					        wr.newLine();
					        
				         }
					     
					     
					     
				        //zaloha
				        lastAzimuth=Azimuth;
				        lastVal=Val;
			        }
			        else
			        {
			        	//HAMMER PLOTTING				        
		        
					     //calculate Xval and Yval for Hammer projection
					    /*	h=Z changes from -PI/2 to +PI/2
					    		l=Az changes from -PI to +PI
					    		
							     h0=0 (paralela pre zemepisny komplet)
							     l0=0 (polednik, stred projekcie) 
							     
								     x=2*cos(h)*sin((l-l0)/2)/sqrt(1+cos(h)*cos((l-l0)/2))
								     y= sin(h)/sqrt(1+cos(h)*cos((l-l0)/2))
					    */
					    //TRANSFORM AZIMUTH TO DIRECTION OF VIEW
					    tmpA=Azimuth-(ViewAzimuth-180);
					    
					    // The azimuth is shifted so that the observer's viewing direction lands at
					    // tmpA=180, then wrapped back into [0, 360]. Example: with ViewAzimuth=90 and
					    // Azimuth=90, tmpA=180 and l=0, the centre of the plot. With Azimuth=0,
					    // tmpA is -90, which wraps to 270, so l is +90 degrees.
					    if (tmpA<0) {tmpA+=360;}
					    if (tmpA>360) {tmpA-=360;}
					    
					    // h is the altitude, 90 minus zenith, in radians; l is the rotated azimuth
					    // measured from the plot centre, in -π..π. Zenith 0 gives h = π/2 and the
					    // point (0, 1) at the top. Zenith 90 with tmpA 360 gives l = π and (2, 0),
					    // the right end of the horizon.
					    double h=(90-Zenith)/180.0*Math.PI;
					    double l=(tmpA-180)*Math.PI/180.0;
					    
					    double xval=hammer_x(h,l);
					    double yval=hammer_y(h,l);
					    
					    // Only coordinates are stored here; the value was already appended to
					    // ValData2 above, which keeps the three vectors the same length.
					    cx.add(xval);
					    cy.add(yval);	
					    
				        
			        }
		    	  }
		    	  catch (NumberFormatException | NoSuchElementException ex) {}
		      }
		   }
			 
			 // The input is closed before the second pass, which works only on the collected
			 // vectors.
			 rd.close();
			 
			 if (!hammer)
			 {
				
					
					//rozmazanie/extrapolacia bodov rovnolahlymi kruznicami s danym krokom (predpokladajuc Z=90 na obvode)
					//hodi sa na vikreslenie kruhu rovnakym poctom bodov v jednotlivych prstencoch
			     for (double rr=90.0;rr<90.0*Math.sqrt(2);rr+=5)
			     {
			    	 // Fills the corners between the horizon circle and the ±90 square with the
			    	 // last ring's values, copied outward along each azimuth at radii 90, 95, ...,
			    	 // 125 (eight radii below 90·√2 ≈ 127.3); only points inside the square are
			    	 // kept. At radius 125, azimuth 45° gives x = y ≈ 88.4 and is kept, while
			    	 // azimuth 0 gives x = 125 and is dropped.
			    	 for (int i=0;i<azim1.size();i++)
			    	 {
			    		 double xrr=rr*Math.cos(azim1.get(i)/180.0*Math.PI);
			    		 double yrr=rr*Math.sin(azim1.get(i)/180.0*Math.PI);
			    		 
			    		 if ((xrr >= -90.0)&&(xrr <= 90.0)&&(yrr >= -90.0)&&(yrr <= 90.0))
			    		 {
			    		 		wr.write(yrr+"   "+xrr+"   "+Math.log10(ValData.get(i)));
			    		 		wr.newLine();
			    		 }
			    	 }
			     }
			 }
			 else
			 {
					//ZOSTAVA SUBOR results_hammer.dat*********************************************************
					
					//cx/cy/ValData2 hold the Hammer coordinates and values of the measured points, which may be irregularly placed
					
					//ADD HORIZON POINTS (Z=90) FOR THE AZIMUTHS OF THE LAST RING
						for (int i=0;i<azim1.size();i++)
			     	{
			     		// Adds a horizon point (h = 0) for each azimuth of the last ring, carrying
			     		// that ring's value, so the bottom edge y = 0 of the plot has data to
			     		// smooth from.
			     		tmpA=azim1.get(i); //Az
			     		tmpV=ValData.get(i);
			     		
				      //TRANSFORM AZIMUTH
			     		tmpA-=(ViewAzimuth-180);
	
			     		// The same rotation and wrap as in the reading loop.
			     		if (tmpA<0) {tmpA=tmpA+360;}
			     		if (tmpA>360) {tmpA-=360;}
			     		
			     		//EVALUATE HAMMER X AND Y
			    	  double l=(tmpA-180)*Math.PI/180.0;
			    	  double xval=hammer_x(0,l);
			    	  double yval=hammer_y(0,l);
			    	  
			    	  cx.add(xval);
			    	  cy.add(yval);
			    	  ValData2.add(tmpV);
				   	}
			     
			     //para bodov sa konvertuje na vektory, data sa vymazu a nacitaju smootrovane
					 azim1.clear();
					 ValData.clear();
					 
					 // Samples the smoothed surface on a regular grid: x from -2 to 2 and y from
					 // 0.055555 to 1, both in steps of 0.02. The small tolerance lets the end
					 // values through despite floating-point drift. That gives about 201 by 48
					 // points, and each one scans every measured point.
					 for (double i=-2.0;i<=2.0+0.0000001;i+=nlevel)
				   {
				       for (double j=0.055555;j<=1.0+0.0000001;j+=nlevel)
				       {
					          double currValsm=GetSmoothVal(i,j,ea,cx,cy,ValData2);
					          
					          // Four columns: x, y, log10 of the smoothed value, and the viewing
					          // azimuth.
					          wr.write(i+"   "+j+"   "+Math.log10(currValsm)+"   "+ViewAzimuth);
					          wr.newLine();
				        }
				   }
	
					 //******************************************************************************************
			 }
			 wr.close();
			 
			//zamena suboru 
			 File newfile;
			 
			 if (hammer) {newfile=new File(ctsarea.programpath+"/results/results_hammer.dat");}
			 else {newfile=new File(ctsarea.programpath+"/results/results_polar.dat");}
			 
			 // The target is deleted first because File.renameTo is not guaranteed to replace an
			 // existing file on every platform.
			 if (newfile.exists()) {newfile.delete();}
			 wrfile.renameTo(newfile);
			 
			 System.out.println("Results converted successfully");
			
		 }
		 catch(Exception e) {	e.printStackTrace();	}
	 }
	 
	 
	 //EVALUATE HAMMER X AND Y COORDINATES************************************************************************
	 double hammer_x(double h,double l)
	 {
		 // Hammer projection x for altitude h and azimuth offset l in radians: 2·cos
		 // h·sin(l/2)/√(1 + cos h·cos(l/2)). Along the horizon it runs from -2 at l = -π to 2 at l
		 // = π.
		 return (2*Math.cos(h)*Math.sin(l/2.0)/Math.sqrt(1+Math.cos(h)*Math.cos(l/2.0)));
	 }
	 
	 
	 /**
	  * Hammer projection y, sin h over the same denominator as hammer_x: 0 on the horizon and 1 at
	  * the zenith for any l.
	  */
	 double hammer_y(double h,double l)
	 {
		 return (Math.sin(h)/Math.sqrt(1+Math.cos(h)*Math.cos(l/2.0)));
	 }
	 
	 
	 
	 //SMOOTHING FUNCTION (inverse distance weighting)**************************************************************************
	 double GetSmoothVal(double hv, double lv, double ea, Vector <Double> xv, Vector <Double> yv, Vector <Double> Vv)
	 {
	  // Inverse distance weighting: each stored point gets weight 1/d^(1/ea), and the result is
	  // the weighted mean of Vv at (hv, lv). xv, yv and Vv must have the same length and the same
	  // order. With ea 0.2 the power is 5, so points at distances 0.1 and 0.2 with values 100 and
	  // 10 get weights 100000 and 3125, giving about 97.3.
	  double d,w;
	  double smu = 0; //ProbeResult
	  double wsum = 0;
	  
	  for (int i=0;i<xv.size();i++)
	  {
		 d=Math.sqrt((hv-xv.get(i).doubleValue())*(hv-xv.get(i).doubleValue())+(lv-yv.get(i).doubleValue())*(lv-yv.get(i).doubleValue()));
	     w=1.0/Math.pow(d,1/ea);
	     wsum=wsum+w;
	     smu=smu+w*Vv.get(i).doubleValue();
	  }
	  smu=smu/wsum;
	  return smu;
	 } 
}
