/*
 * Converts a two-column spectrum text file into an XML keypoint file in the program's lights
 * folder, through a dialog whose widgets are placed by hand and scaled by the caller's zoom. The
 * Browse button stores the chosen input path, and the Create button runs convert. convert writes
 * the header, parses the input into wavelin and valuein, and calls calculate_new_spectrum. That
 * method checks that the wavelengths strictly rise, then fills wavelout and valueout by averaging
 * the linearly interpolated input over each bin through Get_avg_spectrum and Get_spectrum. The
 * arrays and counts are shared fields, so these steps must run in this order.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Closing through the window frame only hides the dialog; result is changed only by the dialog's
 * own close button.
 */
public class  SpectrumDialog extends JDialog {
    public int        result =-1;		// 0: dialog closed
    /**
     * Scale factor taken from the caller and applied to every size and position, so at zoom 1.5
     * the 650 by 500 dialog becomes 975 by 750.
     */
    protected double   zoom;

    /**
     * Numbers of points filled in the input and output arrays; each conversion resets them before
     * filling.
     */
    int      countin=0, countout=0;
    double   []wavelin=new double[4096], valuein=new double[4096];
    /**
     * The output arrays have room for 256 points, and the default grid of 350 to 850 nm in 5 nm
     * steps uses 101 of them.
     */
    double   []wavelout=new double[256], valueout=new double[256];
    /**
     * dlambda is both the output step and the bin width, lambdamin and lambdamax bound the output
     * grid in nanometers, and deltalambda is the smallest input spacing, set by
     * calculate_new_spectrum.
     */
    double   dlambda=5., lambdamin=350., lambdamax=850., deltalambda;

    JLabel label1, spectrumnametext;
    JTextArea spectrumname;
    JLabel spectrumcommenttext;
    JTextArea spectrumcomment;
    JLabel wavelunittext;
    JComboBox<String> wavelunit;

    JFileChooser fileChooser=new JFileChooser();
    JLabel inputfilenametext, inputfiledescription;
    String inputfilename, inputfilepath;
    JLabel outputfilenametext;
    JLabel outputfiledescription;
    JTextArea outputfilename;
    JButton createbutton;

    public SpectrumDialog(CitiesArea ctsarea, boolean modal) {

        zoom=ctsarea.zoom;
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        if (modal) setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        else setModalityType(Dialog.ModalityType.MODELESS);
        this.setTitle("Conversion of a text-file to spectrum-file");
        int w=(int)(650*zoom);
        int h=(int)(500*zoom);
        this.setSize(w,h);
        // With no layout manager, every widget below is placed by setBounds with coordinates
        // multiplied by zoom, so the whole form scales together.
        getContentPane().setLayout(null);

        // Only a modal dialog gets widgets; a modeless one is left empty.
        if (modal) {
            label1 = new JLabel("<HTML>Conversion of the text-file containing spectrum ('wavelength'  'value' in separate lines) to SkyGlow v.6 XML spectrum-file.<BR>" +
                                "Wavelengths has to be sorted from smallest to largest.<BR>" +
                                "Lines starting with '#' and empty lines are ignored.<BR>" +
                                "Spectrum from 350 nm to 800 nm with 5 nm step will be created.</HTML>");
            label1.setFont(ctsarea.myFont);
            label1.setBounds((int)(20*zoom), (int)(10*zoom),(int)(600*zoom),(int)(70*zoom));
            getContentPane().add(label1);

            spectrumnametext = new JLabel("<HTML>Full-name of the spectrum (mandatory, will be shown in the SkyGlow application):</HTML>");
            spectrumnametext.setFont(ctsarea.myFont);
            spectrumnametext.setBounds((int)(20*zoom), (int)(100*zoom),(int)(500*zoom),(int)(25*zoom));
            getContentPane().add(spectrumnametext);
            spectrumname = new JTextArea("My spectrum");
            spectrumname.setFont(ctsarea.myFont);
            spectrumname.setBounds((int)(20*zoom), (int)(130*zoom),(int)(250*zoom),(int)(25*zoom));
            getContentPane().add(spectrumname);

            spectrumcommenttext = new JLabel("<HTML>Any comment to the spectrum (optional):</HTML>");
            spectrumcommenttext.setFont(ctsarea.myFont);
            spectrumcommenttext.setBounds((int)(20*zoom), (int)(160*zoom),(int)(500*zoom),(int)(25*zoom));
            getContentPane().add(spectrumcommenttext);
            spectrumcomment = new JTextArea("");
            spectrumcomment.setFont(ctsarea.myFont);
            spectrumcomment.setBounds((int)(20*zoom), (int)(190*zoom),(int)(500*zoom),(int)(25*zoom));
            getContentPane().add(spectrumcomment);

            wavelunittext = new JLabel("Wavelength in the text-file is given in");
            wavelunittext.setBounds((int)(20*zoom), (int)(280*zoom),(int)(215*zoom),(int)(25*zoom));
            wavelunittext.setFont(ctsarea.myFont);
            getContentPane().add(wavelunittext);
            wavelunit = new JComboBox<>();
            wavelunit.setBounds((int)(230*zoom),(int)(280*zoom),(int)(150*zoom),(int)(25*zoom));
            wavelunit.setFont(ctsarea.myFont);
            wavelunit.addItem("nanometers");
            wavelunit.addItem("angstroms");
            wavelunit.addItem("micrometers");
            getContentPane().add(wavelunit);

                                       // get input file
            JButton button = new JButton("Browse...");
            getContentPane().add(button);
            button.setBounds((int)(120*zoom),(int)(240*zoom),(int)(100*zoom),(int)(25*zoom));
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A cancelled chooser leaves the previous path and label as they were; the
                    // label field is assigned further down, before the dialog can be shown.
                    if (fileChooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        // convert opens the absolute path; the bare name is used only in the label
                        // and messages.
                        inputfilepath=selectedFile.getAbsolutePath();
                        inputfilename=selectedFile.getName();
                        inputfilenametext.setText(inputfilename);
                    }
                }
            });
            inputfilenametext = new JLabel("Browse for the spectrum text-file...");
            inputfilenametext.setBounds((int)(230*zoom), (int)(240*zoom),(int)(360*zoom),(int)(25*zoom));
            inputfilenametext.setFont(ctsarea.myFont);
            getContentPane().add(inputfilenametext);
            inputfiledescription = new JLabel("Input text-file:");
            inputfiledescription.setBounds((int)(20*zoom), (int)(240*zoom),(int)(120*zoom),(int)(25*zoom));
            inputfiledescription.setFont(ctsarea.myFont);
            getContentPane().add(inputfiledescription);

                                       // create output file name
            outputfilenametext = new JLabel("<HTML>Output file name:</HTML>");
            outputfilenametext.setFont(ctsarea.myFont);
            outputfilenametext.setBounds((int)(20*zoom), (int)(340*zoom),(int)(120*zoom),(int)(25*zoom));
            getContentPane().add(outputfilenametext);
            outputfilename=new JTextArea("myspectrum.xml");
            outputfilename.setFont(ctsarea.myFont);
            outputfilename.setBounds((int)(120*zoom),(int)(340*zoom),(int)(250*zoom),(int)(25*zoom));
            getContentPane().add(outputfilename);
            JButton button1 = new JButton("Create");
            getContentPane().add(button1);
            button1.setBounds((int)(380*zoom),(int)(340*zoom),(int)(100*zoom),(int)(25*zoom));
            button1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each click reads the input again and rewrites the output file, replacing any
                    // file of the same name.
                    convert(ctsarea);
                }
            });
                                //close
            JButton closebutton = new JButton("Close spectrum converter");
            closebutton.setFont(ctsarea.myFont);
            closebutton.setBounds((int)(25*zoom),(int)(h-100*zoom),(int)( 300*zoom),(int)(25*zoom));
            getContentPane().add(closebutton);
            closebutton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {result=0; dispose(); setVisible(false); }});
        }




    }


    
    void convert(CitiesArea ctsarea) {

        // The output is written to the lights folder under the program path, named by whatever is
        // typed in the output field.
        File outputfile=new File(ctsarea.programpath+"/lights/"+outputfilename.getText());
        try (FileWriter fileWriter = new FileWriter(outputfile)) {  
            BufferedWriter bufWriter = new BufferedWriter(fileWriter);
            // An empty name or comment field is left out of the file rather than written as an
            // empty tag.
            if (!spectrumname.getText().equals(""))
                bufWriter.write("<name> "+spectrumname.getText()+" </name>\n\n");
            if (!spectrumcomment.getText().equals(""))
                bufWriter.write("<comment> "+spectrumcomment.getText()+" </comment>\n\n");
            bufWriter.write("<interpolation> linear </interpolation>\n\n");

            // Errors reading the input are printed and passed on: the conversion then ends with an
            // error message and no spectrum file.
            try (FileReader fileReader = new FileReader(inputfilepath)) {
                BufferedReader bufReader = new BufferedReader(fileReader);
                String str, str1="";
                countin=0;
                while((str=bufReader.readLine())!=null)    { str1=str;
                    str=str.trim();
                    if (str.equals("")) continue;
                    if (str.startsWith("#")) continue;
                    // Decimal commas become points, so 2,5 parses as 2.5; a line like 400,2
                    // becomes one token and is reported as unknown format.
                    str=str.replace(",", ".");
                    Scanner s1 = new Scanner(str);
                    try {
                        // Tokens are split on whitespace, and any columns after the second are
                        // ignored.
                        double w=Double.parseDouble(s1.next());
                        // Wavelengths are converted to nanometers: index 1 means angstroms, so
                        // 5500 becomes 550, and index 2 means micrometers, so 0.55 becomes 550.
                        if (wavelunit.getSelectedIndex()==1) w/=10.;
                        if (wavelunit.getSelectedIndex()==2) w*=1000.;
                        double v=Double.parseDouble(s1.next());
                        // The input arrays hold 4096 points; a longer input ends in an error.
                        wavelin[countin]=w; valuein[countin]=v;
                        countin++;
                    } catch (NumberFormatException | NoSuchElementException e) {System.out.println("Unknown data format in line "+str1);}
                    s1.close();
                }
                bufReader.close();
                System.out.println(countin+" number of wavelength read...");
            } catch (Exception e) {e.printStackTrace(); throw e;}

            // Must run after the whole input is read, because it uses countin and the filled input
            // arrays.
            calculate_new_spectrum();

            for (int i=0; i<countout; i++)
                bufWriter.write("<keypoint> <key> "+ wavelout[i]+" </key> <value> "+ valueout[i]+" </value> </keypoint>\n");
            // Closing the buffer flushes the keypoints to disk; the success message is shown only
            // after that.
            bufWriter.close();
            JOptionPane.showMessageDialog(new JFrame(), "Spectrum was created. Restart the SkyGlow application to see the new spectrum.","Result", JOptionPane.INFORMATION_MESSAGE);
            System.out.println("Spectrum '"+spectrumname.getText()+"' was succesfully created from '"+inputfilename+"'");
            
        } catch (Exception e) {System.err.println("Error writing file: " + outputfilename.getText() + " " + e.getMessage());
            // An unfinished spectrum file is removed; a file that could not be opened is left as it was.
            if (outputfile.isFile()&&outputfile.canWrite()) outputfile.delete();
            JOptionPane.showMessageDialog(this, "Spectrum was not created: "+e, "Error", JOptionPane.ERROR_MESSAGE);}
    }


    /**
     * Stops with an exception before any output point is computed if two neighbouring wavelengths
     * are equal or descending, so Get_spectrum always searches a strictly rising table.
     */
    void calculate_new_spectrum() {
    countout=0;
    // Starts above any real spacing. With fewer than two input points it stays 1e99, and
    // Get_avg_spectrum then uses a single trapezoid.
    deltalambda=1e99;
    // Example: inputs at 400, 401 and 405 nm give spacings of 1 and 4, so deltalambda becomes 1.
    for(int i=0; i<countin-1; i++) { double d=wavelin[i+1]-wavelin[i];
        // The conversion then ends with an error message and no spectrum file.
        if (d<=0) {System.out.println( "Error: The same wavelength value ("+wavelin[i+1]+" nm) or reversed value was found in '"+inputfilename+"'"); throw new IllegalArgumentException("The same or a reversed wavelength value ("+wavelin[i+1]+" nm)");}
        if (d<deltalambda) deltalambda=d;
    }

    double l=lambdamin, va=0.;
    countout=0;
    // The half-step allowance keeps the last point despite rounding in l: with the defaults, l
    // runs 350, 355 and on to 850, and the loop stops at 855.
    while (l<=(lambdamax+0.5*dlambda)) {
        // Each output value is the mean over a bin of width dlambda centred on l, so the 350 nm
        // point covers 347.5 to 352.5 nm.
        va=Get_avg_spectrum(l-dlambda/2., l+dlambda/2.);
        wavelout[countout]=l; valueout[countout]=va;
        l+=dlambda;
        countout++;
    }
    }

    /**
     * Returns the mean of the interpolated input over the interval, using the trapezoid rule and
     * dividing the integral by the interval width; an empty or reversed interval gives 0.
     */
    double Get_avg_spectrum(double wavelmin, double wavelmax) {
    if (wavelmax<=wavelmin) return 0.;
    double av=0.5*Get_spectrum(wavelmin);
    // The trapezoid count is the bin width divided by the finest input spacing, rounded, and at
    // least 1. Example: a 5 nm bin with 1 nm input spacing gives n=5 and dl=1.
    int n=Math.max(1,(int)((wavelmax-wavelmin)/deltalambda +0.5));
    // Example: with deltalambda 2 and a 5 nm bin, n is (int)(2.5+0.5)=3 and dl is 5/3 nm.
    double dl=(wavelmax-wavelmin)/n;
    for (int i=1; i<n; i++) av+=Get_spectrum(wavelmin+i*dl);
    av+=0.5*Get_spectrum(wavelmax);
    // Multiplying the weighted sum by dl gives the integral, and dividing by the width turns it
    // into an average, so a constant input of 4 returns 4.
    return av*dl/(wavelmax-wavelmin);
    }


    /**
     * Interpolates the input linearly at a wavelength in nanometers and returns 0 outside the
     * input range, so a bin that reaches past either end is averaged with zeros there.
     */
    double Get_spectrum(double wavel) {
    if (wavel<wavelin[0]) return 0.;
    else if (wavel>wavelin[countin-1]) return 0.;
    // The scan stops at the first input wavelength above wavel; since wavel is at least wavelin[0]
    // here, i is at least 1 and i-1 is a valid index.
    int i=0; while (i<countin && wavelin[i]<=wavel) i++;
    // At the last input wavelength no point lies above it, so the last value is returned.
    if (i>=countin) return valuein[countin-1];
    // Example: points (400, 1) and (410, 3) with wavel 405 give i=1 and a result of 0.2*5+1=2.
    return (valuein[i]-valuein[i-1])/(wavelin[i]-wavelin[i-1]) * (wavel-wavelin[i-1]) + valuein[i-1];
    }


}
