import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

//****************************************************************************
//************ KML CONVERTER (CONVERSION between Google EARTH paths and SkyGlow polygons) DIALOG ***********
//*******************************************************************
public class KmlDialog extends JDialog {
	
  /**
   * Set to 0 only by the close button. It stays -1 if the window is closed any other way, because
   * HIDE_ON_CLOSE just hides it.
   */
  public int result;    //-1=not closed yet, 0=closed by the close button
  /**
   * Copied from the cities area once. Every size and position below is a base value times this
   * factor.
   */
  protected double zoom;
  	  
  //KML path converter related:
  JLabel label1;	
  JLabel citynametext;
  JTextArea cityname;	
  JLabel shortcitynametext;
  JTextArea shortcityname;	
  JLabel countrynametext;
  JTextArea countryname;	
  JLabel shortcountrynametext;
  JTextArea shortcountryname;	
  JLabel populationtext;
  JTextArea population;
  JLabel reflectiontext;
  JTextArea reflection;
  JLabel uplighttext;
  JTextArea uplight;
  JLabel totalpowertext;
  JTextArea totalpower;
  JLabel spectrumtext;
  JComboBox<String> spectrum;  
  JFileChooser fileChooser = new JFileChooser();
  JLabel inputfilenametext;
  JLabel inputfiledescription;
  String inputfilename;
  String inputfilepath;
  JLabel outputfilenametext;
  JLabel outputfiledescription;
  JTextArea outputfilename;
  JButton createbutton;
  
  /**
   * All components are built only when bgui is true. Without it the dialog has only a title and a
   * size, and convert() is never reached.
   */
  public KmlDialog(CitiesArea ctsarea, boolean bgui) {     

    result=-1;
    zoom=ctsarea.zoom;
                
    setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);

    if(bgui==true) setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    else {
       setModalityType(Dialog.ModalityType.MODELESS);
    };

   //Set title of the dialog window:
   setTitle("Conversion of KML-path to a city-file");

   //Set initial size of the dialog window:
   int w = (int)(650*zoom);
   int h = (int)(550*zoom);
   setSize(w,h);

    //Components are placed with absolute positions (no layout manager):
    getContentPane().setLayout(null);

    if(bgui==true) {

       //KML path converter related components:
       label1 = new JLabel("<HTML>Conversion of the KML path-file (Google Earth) to SkyGlow v.6 XML city-file</HTML>");
       label1.setFont(ctsarea.myFont);
       label1.setBounds((int)(20*zoom),(int)(10*zoom),(int)( 600*zoom),(int)(30*zoom));
       getContentPane().add(label1);
       citynametext = new JLabel("<HTML>Full-name of the city (mandatory, will be shown in the map)</HTML>");
       citynametext.setFont(ctsarea.myFont);
       citynametext.setBounds((int)(180*zoom),(int)(50*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(citynametext);
       cityname = new JTextArea("City Name");
       cityname.setFont(ctsarea.myFont);
       cityname.setBounds((int)(20*zoom),(int)(50*zoom),(int)(150*zoom),(int)(25*zoom));
       getContentPane().add(cityname);

       shortcitynametext = new JLabel("<HTML>Shortcut of the city (optional)</HTML>");
       shortcitynametext.setFont(ctsarea.myFont);
       shortcitynametext.setBounds((int)(180*zoom),(int)(80*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(shortcitynametext);
       shortcityname = new JTextArea("");
       shortcityname.setFont(ctsarea.myFont);
       shortcityname.setBounds((int)(40*zoom),(int)(80*zoom),(int)(130*zoom),(int)(25*zoom));
       getContentPane().add(shortcityname);

       countrynametext = new JLabel("<HTML>Full-name of the country (optional)</HTML>");
       countrynametext.setFont(ctsarea.myFont);
       countrynametext.setBounds((int)(180*zoom),(int)(110*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(countrynametext);
       countryname = new JTextArea("");
       countryname.setFont(ctsarea.myFont);
       countryname.setBounds((int)(40*zoom),(int)(110*zoom),(int)(130*zoom),(int)(25*zoom));
       getContentPane().add(countryname);
 
       shortcountrynametext = new JLabel("<HTML>Shortcut of the country (optional, will be shown in the map if set)</HTML>");
       shortcountrynametext.setFont(ctsarea.myFont);
       shortcountrynametext.setBounds((int)(180*zoom),(int)(140*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(shortcountrynametext);
       shortcountryname = new JTextArea("");
       shortcountryname.setFont(ctsarea.myFont);
       shortcountryname.setBounds((int)(40*zoom),(int)(140*zoom),(int)(130*zoom),(int)(25*zoom));
       getContentPane().add(shortcountryname);

       populationtext = new JLabel("<HTML>Population of the city (mandatory if 'Total lumens' is set to 0)</HTML>");
       populationtext.setFont(ctsarea.myFont);
       populationtext.setBounds((int)(180*zoom),(int)(180*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(populationtext);
       population = new JTextArea("12345");
       population.setFont(ctsarea.myFont);
       population.setBounds((int)(20*zoom),(int)(180*zoom),(int)(150*zoom),(int)(25*zoom));
       getContentPane().add(population);

       totalpowertext = new JLabel("<HTML>Total lumens produced by the city (0 if unknown)</HTML>");
       totalpowertext.setFont(ctsarea.myFont);
       totalpowertext.setBounds((int)(180*zoom),(int)(210*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(totalpowertext);
       totalpower = new JTextArea("0");
       totalpower.setFont(ctsarea.myFont);
       totalpower.setBounds((int)(20*zoom),(int)(210*zoom),(int)(150*zoom),(int)(25*zoom));
       getContentPane().add(totalpower);

       spectrumtext = new JLabel("Spectrum data file");
       spectrumtext.setBounds((int)(480*zoom),(int)(240*zoom),(int)(120*zoom),(int)(25*zoom));
       spectrumtext.setFont(ctsarea.myFont);
       getContentPane().add(spectrumtext);
       spectrum = new JComboBox<String>();
       spectrum.setBounds((int)(20*zoom),(int)(240*zoom),(int)(450*zoom),(int)(25*zoom));
       spectrum.setFont(ctsarea.myFont);
       //Generate the full list of all available spectra in the lights directory of the SkyGlow application:
       for (int icount=0; icount<ctsarea.numberofspectra; icount++){
         spectrum.addItem(ctsarea.spectrum[icount].filename + " (" + ctsarea.spectrum[icount].name + ")");
       }//endfor
       getContentPane().add(spectrum);

       reflectiontext = new JLabel("<HTML>Surface albedo (0 ... 1)</HTML>");
       reflectiontext.setFont(ctsarea.myFont);
       reflectiontext.setBounds((int)(180*zoom),(int)(280*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(reflectiontext);
       reflection = new JTextArea("0.15");
       reflection.setFont(ctsarea.myFont);
       reflection.setBounds((int)(20*zoom),(int)(280*zoom),(int)(150*zoom),(int)(25*zoom));
       getContentPane().add(reflection);
       uplighttext = new JLabel("<HTML>Fraction of light emitted directly to the upper hemisphere (0 ... 1)</HTML>");
       uplighttext.setFont(ctsarea.myFont);
       uplighttext.setBounds((int)(180*zoom),(int)(310*zoom),(int)(500*zoom),(int)(25*zoom));
       getContentPane().add(uplighttext);
       uplight = new JTextArea("0.1");
       uplight.setFont(ctsarea.myFont);
       uplight.setBounds((int)(20*zoom),(int)(310*zoom),(int)(150*zoom),(int)(25*zoom));
       getContentPane().add(uplight);

       JButton button1 = new JButton("Browse...");
       getContentPane().add(button1);
       button1.setBounds((int)(120*zoom),(int)(370*zoom),(int)(100*zoom),(int)(25*zoom));
       // Only the path and name are stored here. Nothing is read until Create is pressed.
       button1.addActionListener(new ActionListener() {  //Visualize open file dialog window when the button is clicked:
       public void actionPerformed(ActionEvent e) {
               fileChooser.resetChoosableFileFilters();
               fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("KML path files (*.kml)","kml"));
               fileChooser.setAcceptAllFileFilterUsed(false); //Remove 'all-file'-option
               int returnVal = fileChooser.showOpenDialog(null);
               if (returnVal == JFileChooser.APPROVE_OPTION) {
                  //Change input file description:
                  File file = fileChooser.getSelectedFile();
                  inputfilepath = file.getAbsolutePath();
                  inputfilename = file.getName();
                  inputfilenametext.setText(inputfilename);
               };
       }
       });

       inputfilenametext = new JLabel("Browse for the KLM file...");
       inputfilenametext.setBounds((int)(230*zoom),(int)(370*zoom),(int)(360*zoom),(int)(25*zoom));
       inputfilenametext.setFont(ctsarea.myFont);
       getContentPane().add(inputfilenametext);
       inputfiledescription = new JLabel("Input KLM file:");
       inputfiledescription.setBounds((int)(20*zoom),(int)(370*zoom),(int)(120*zoom),(int)(25*zoom));
       inputfiledescription.setFont(ctsarea.myFont);
       getContentPane().add(inputfiledescription);

       outputfilenametext = new JLabel("<HTML>Output file name:</HTML>");
       outputfilenametext.setFont(ctsarea.myFont);
       outputfilenametext.setBounds((int)(20*zoom),(int)(400*zoom),(int)(120*zoom),(int)(25*zoom));
       getContentPane().add(outputfilenametext);
       outputfilename = new JTextArea("mycity.xml");
       outputfilename.setFont(ctsarea.myFont);
       outputfilename.setBounds((int)(120*zoom),(int)(400*zoom),(int)(250*zoom),(int)(25*zoom));
       getContentPane().add(outputfilename);

       JButton button2 = new JButton("Create");
       getContentPane().add(button2);
       button2.setBounds((int)(380*zoom),(int)(400*zoom),(int)(100*zoom),(int)(25*zoom));
       button2.addActionListener(new ActionListener() {  //Create the city-file when the button is clicked:
       public void actionPerformed(ActionEvent e) {
              //Convert the KML input file to the city-file:
              convert(ctsarea);
       }
       });

       //Close button of the KML converter:
    JButton closebutton = new JButton("Close KML converter");
    closebutton.setFont(ctsarea.myFont);
    // h is already scaled, so only the margin is multiplied by zoom. At zoom 1 the button sits
    // at y=450 in a 550-high window.
    closebutton.setBounds((int)(25*zoom),(int)(h-100*zoom),(int)(300*zoom),(int)(25*zoom));
    getContentPane().add(closebutton);
    closebutton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        result=0;
        dispose();
        setVisible(false);
      }
    });
 };//endif
}

  //*************************************************************************
  //************************ KMl-PATH CONVERTER FUNCTION ********************    
  //*************************************************************************
  void convert(CitiesArea ctsarea) {	  
     //Open an output XML city description file:
     File outputfile=new File(ctsarea.programpath+"/cities/"+outputfilename.getText());
     try (FileWriter fstream = new FileWriter(outputfile)) {
           BufferedWriter out = new BufferedWriter(fstream);	    
           out.write("<city>\n");  
           // Empty fields are left out of the file entirely, not written as empty tags.
           if((countryname.getText()).equals("")==false){
              out.write("  <country> " + countryname.getText() + " </country>\n");
           };
           if((shortcountryname.getText()).equals("")==false){
              out.write("  <shortCountry> " + shortcountryname.getText() + " </shortCountry>\n");
           };
           if((cityname.getText()).equals("")==false){
              out.write("  <name> " + cityname.getText() + " </name>\n");
           };
           if((shortcityname.getText()).equals("")==false){
              out.write("  <shortName> " + shortcityname.getText() + " </shortName>\n");
           };
           if((population.getText()).equals("")==false){
              out.write("  <population> " + population.getText() + " </population>\n");
           };
           if((totalpower.getText()).equals("")==false){
              out.write("  <totalPower> " + totalpower.getText() + " </totalPower>  #radiative flux generated by the light source (given in lm or W) - see radiativeCharacteristics\n");
           };
           // Always written as lumens (1), matching the "Total lumens" label on the totalpower
           // field.
           out.write("  <radiativeCharacteristics> 1 </radiativeCharacteristics>  #totalPower is given in: [0] watts, [1] lumens\n");
           if((reflection.getText()).equals("")==false){
              out.write("  <reflection> " + reflection.getText() + " </reflection>  #fraction of the light that is isotropically reflected from the ground [-]\n");
           };
           if((uplight.getText()).equals("")==false){
              out.write("  <uplight> " + uplight.getText() + " </uplight>  #fraction of the light radiated directly into the upward hemisphere [-]\n");
           };
           // Index of the combo box item, which lines up with ctsarea.spectrum because both were
           // filled in the same order.
           int ind=spectrum.getSelectedIndex();
           out.write("  <spectrum> < file> ..\\lights\\" + ctsarea.spectrum[ind].filename + " < /file> </spectrum>\n");
           out.write("  <polygon>\n");
           
           // A failure while reading the KML, or a KML without coordinates, is printed and passed on:
           // the conversion then ends with an error message and no city file.
           try (FileReader fr = new FileReader(inputfilepath)) {
     		BufferedReader br = new BufferedReader(fr);
     		String lat="", lon="", alt="";
     		String lat0="", lon0="";

     		int first=1;
     	
     		// Leaves br positioned just after "<coordinates>", so the loop below reads only
     		// coordinate text. If the tag is never found, br is at end of stream and no vertices
     		// are read.
     		findCoordinates(br);
     		
     		String everything = "";
     		String line;
     		// readLine drops the line terminators, so a line break is put back after each line.
     		while ((line = br.readLine()) != null) {
     		  everything+=line+"\n";	   
     		}

     		// KML writes each point as lon,lat,alt with points separated by whitespace. Turning
     		// the commas into spaces makes every number its own token. For example, "19.1,48.2,0
     		// 19.2,48.3,0" gives the tokens 19.1 48.2 0 19.2 48.3 0.
     		everything = everything.replace(",", " ");
     		everything = everything.replace("\n", " ");
     		everything = everything.replace("\r", " ");
     		// The closing tag may stand glued to the last number or to the next tag.
     		everything = everything.replace("</coordinates>", " </coordinates> ");
     		everything = everything.trim();

     		Scanner scanner = new Scanner(everything);

     		// Tokens are consumed in threes: longitude, latitude, altitude. The loop ends at a
     		// token equal to "</coordinates>", or when the text runs out.
     		while(scanner.hasNext()){
     			lon = scanner.next();  //Longitude
     			// The closing tag, made a token of its own above, is looked for in the longitude
     			// position.
     			if (lon.equalsIgnoreCase("</coordinates>")) break;
     				lat = scanner.next();  //Latitude
     				// Altitude is read only to keep the triples aligned. It is not written out.
     				alt = scanner.next();  //Altitude

     			// KML closes a ring by repeating its first point. This code adds the first point
     			// again after the loop in either case.
     			if (first==1){lon0=lon; lat0=lat; first=0;}; //Save the starting point value for the last 'vertex'-line
     			// Latitude is written before longitude, the reverse of the KML order.
     			out.write("<vertex> <latitude> " + lat + " </latitude> <longitude> " + lon + " </longitude> </vertex>\n");      			
     		};

     		scanner.close();

     		br.close();
     		if (first==1) throw new IOException("No coordinates found in "+inputfilename);
     		// Repeats the first vertex so the polygon is closed.
     		out.write("<vertex> <latitude> " + lat0 + " </latitude> <longitude> " + lon0 + " </longitude> </vertex>\n");         	
     	} 
     	catch(Exception ex) {
     		ex.printStackTrace();
     		throw ex;
     	}           
           out.write("  </polygon>\n");	  
           out.write("</city>\n");	  	                      
           //Close XML file: 
           out.close();	 
           // New cities are only loaded when the application starts.
           JOptionPane.showMessageDialog(new JFrame(), "City was created. Restart the SkyGlow application to see the new city." , "Result", JOptionPane.INFORMATION_MESSAGE);
           System.out.println("City '" + cityname.getText() + "' was succesfully created from '" + inputfilename + "'");
     }
     catch (Exception e){//Catch exception if any
       System.err.println("Error writing file: " + outputfilename.getText() + " "+ e.getMessage());
       // An unfinished city file is removed; a file that could not be opened is left as it was.
       if (outputfile.isFile()&&outputfile.canWrite()) {outputfile.delete();}
       JOptionPane.showMessageDialog(this, "City was not created: "+e, "Error", JOptionPane.ERROR_MESSAGE);
     };
 }

  //Skip the stream up to and including the '<coordinates>' tag:
  void findCoordinates(BufferedReader stream){
	 String search="<coordinates>";
	 // The initial 15 spaces only set the window length. They cannot match the tag.
	 String window = "               ";
	 
     try{
     	while(window.indexOf(search)==-1){	 
     		  int byteread = stream.read();
     		  // At end of stream the loop stops without finding the tag, and the caller then reads
     		  // nothing.
     		  if (byteread==-1) break;
     	      // Drops the oldest character and appends the newest, keeping the window length fixed
     	      // at 15.
     	      window=window.substring(1)+(char)byteread;
     	}
     }
     catch (IOException e) {
    	 // A read error ends the search, and the caller continues from wherever the stream
    	 // stopped.
    	 System.out.println("error");
    }
 }
 
}//End of kmldialog class
