/*
 * Builds a dialog where the user picks up to six loaded spectra, gives each a weight, and writes
 * their mix as a new spectrum file in the program's lights folder. The Create button runs convert.
 * It finds the photopic perception curve and fills a wavelength grid. It then rates each chosen
 * spectrum with get_lumens, and calculate_new_spectrum averages the radiances with weights scaled
 * by those ratings. These steps pass data through the shared fields pindex, countout, wavelout,
 * lumens and valueout, so they must run in that order. Get_spectrum and Get_perception sample
 * tabulated curves by linear interpolation.
 */
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class SpectrumMixDialog extends JDialog
{
/**
 * Starts at -1; the close button sets it to 0.
 */
public int result=-1;
protected double zoom;
CitiesArea ctsarea;
/**
 * Number of used entries in wavelout and valueout, set by set_wavelsout; with the default grid it
 * is 101, well below the 256 slots.
 */
int countout=0;
/**
 * Index into ctsarea.perception of the photopic curve, found in convert before any lumens are
 * computed.
 */
int pindex;
/**
 * One rating per dialog row, in row order; calculate_new_spectrum divides row k's weight by
 * lumens[k-1].
 */
double lumens[]=new double[6];
int totallumens=0;
double wavelout[]=new double[256];
double valueout[]=new double[256];
/**
 * Grid spacing and bounds; changing them changes countout, which must stay at or below the
 * 256-entry array size.
 */
double dlambda=5;
double lambdamin=350;
double lambdamax=850;
JLabel label1;
JLabel weighttext;
JTextArea weight1;
JComboBox<String> spectrum1;
JTextArea weight2;
JComboBox<String> spectrum2;
JTextArea weight3;
JComboBox<String> spectrum3;
JTextArea weight4;
JComboBox<String> spectrum4;
JTextArea weight5;
JComboBox<String> spectrum5;
JTextArea weight6;
JComboBox<String> spectrum6;
JLabel outputfilenametext;
JTextArea outputfilename;
JLabel spectrumnametext;
JTextArea spectrumname;
JLabel spectrumnametext2;
JLabel spectrumdescriptiontext;
JTextArea spectrumdescription;
JButton createbutton;


/**
 * Only a modal dialog gets its widgets; with modal false the window keeps its title and size but
 * its content pane stays empty.
 */
public SpectrumMixDialog(final CitiesArea ctsarea, boolean modal)
	{
	zoom=ctsarea.zoom;
	this.ctsarea=ctsarea;
	setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	if(modal)
		{
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		}
	else
		{
		setModalityType(Dialog.ModalityType.MODELESS);
		}
	setTitle("Mixing spectra to a new spectrum-file");
	int w=(int)(650.0*zoom);
	int h=(int)(520.0*zoom);
	setSize(w,h);
	// With no layout manager, every widget is placed by the explicit bounds set on it, each a base
	// pixel value multiplied by zoom.
	getContentPane().setLayout(null);
	int i=0;
	if(modal)
		{
		label1=new JLabel("<HTML>Mixing spectra to a new spectrum-file according to amount of emitted lumens. The weight can be the amount of lumens emitted by the source or a number proportional to the amount of lumens (percentage, fraction, etc.).</HTML>");
		label1.setFont(ctsarea.myFont);
		label1.setBounds((int)(20.0*zoom),(int)(10.0*zoom),(int)(600.0*zoom),(int)(70.0*zoom));
		getContentPane().add(label1);
		//Now the text part for changing the spectrum
			weighttext=new JLabel("<HTML>Weights:</HTML>");
			weighttext.setFont(ctsarea.myFont);
			weighttext.setBounds((int)(20.0*zoom),(int)(70.0*zoom),(int)(200.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weighttext);

			// Weights start at 0.0, so an untouched row adds nothing to the mix, though its combo
			// box still selects a spectrum that gets sampled.
			weight1=new JTextArea("0.0");
			weight1.setFont(ctsarea.myFont);
			weight1.setBounds((int)(20.0*zoom),(int)(100.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weight1);
			spectrum1=new JComboBox<String>();
			spectrum1.setBounds((int)(130.0*zoom),(int)(100.0*zoom),(int)(450.0*zoom),(int)(25.0*zoom));
			spectrum1.setFont(ctsarea.myFont);
			// Each combo box lists the loaded spectra in ctsarea order, so its selected index is
			// also an index into ctsarea.spectrum, which is how convert reads the choice back.
			for(i=0;i<ctsarea.numberofspectra;++i)
				{
				spectrum1.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
				}
			getContentPane().add(spectrum1);

			weight2=new JTextArea("0.0");
			weight2.setFont(ctsarea.myFont);
			weight2.setBounds((int)(20.0*zoom),(int)(130.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weight2);
			spectrum2=new JComboBox<String>();
			spectrum2.setBounds((int)(130.0*zoom),(int)(130.0*zoom),(int)(450.0*zoom),(int)(25.0*zoom));
			spectrum2.setFont(ctsarea.myFont);
			for(i=0;i<ctsarea.numberofspectra;++i)
				{
				spectrum2.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
				}
			getContentPane().add(spectrum2);

			weight3=new JTextArea("0.0");
			weight3.setFont(ctsarea.myFont);
			weight3.setBounds((int)(20.0*zoom),(int)(160.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weight3);
			spectrum3=new JComboBox<String>();
			spectrum3.setBounds((int)(130.0*zoom),(int)(160.0*zoom),(int)(450.0*zoom),(int)(25.0*zoom));
			spectrum3.setFont(ctsarea.myFont);
			for(i=0;i<ctsarea.numberofspectra;++i)
				{
				spectrum3.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
				}
			getContentPane().add(spectrum3);

			weight4=new JTextArea("0.0");
			weight4.setFont(ctsarea.myFont);
			weight4.setBounds((int)(20.0*zoom),(int)(190.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weight4);
			spectrum4=new JComboBox<String>();
			spectrum4.setBounds((int)(130.0*zoom),(int)(190.0*zoom),(int)(450.0*zoom),(int)(25.0*zoom));
			spectrum4.setFont(ctsarea.myFont);
			for(i=0;i<ctsarea.numberofspectra;++i)
				{
				spectrum4.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
				}
			getContentPane().add(spectrum4);

			weight5=new JTextArea("0.0");
			weight5.setFont(ctsarea.myFont);
			weight5.setBounds((int)(20.0*zoom),(int)(220.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weight5);
			spectrum5=new JComboBox<String>();
			spectrum5.setBounds((int)(130.0*zoom),(int)(220.0*zoom),(int)(450.0*zoom),(int)(25.0*zoom));
			spectrum5.setFont(ctsarea.myFont);
			for(i=0;i<ctsarea.numberofspectra;++i)
				{
				spectrum5.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
				}
			getContentPane().add(spectrum5);

			weight6=new JTextArea("0.0");
			weight6.setFont(ctsarea.myFont);
			weight6.setBounds((int)(20.0*zoom),(int)(250.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(weight6);
			spectrum6=new JComboBox<String>();
			spectrum6.setBounds((int)(130.0*zoom),(int)(250.0*zoom),(int)(450.0*zoom),(int)(25.0*zoom));
			spectrum6.setFont(ctsarea.myFont);
			for(i=0;i<ctsarea.numberofspectra;++i)
				{
				spectrum6.addItem(ctsarea.spectrum[i].filename+" ("+ctsarea.spectrum[i].name+")");
				}
			getContentPane().add(spectrum6);

			spectrumnametext=new JLabel("<HTML>Spectrum name:</HTML>");
			spectrumnametext.setFont(ctsarea.myFont);
			spectrumnametext.setBounds((int)(20.0*zoom),(int)(300.0*zoom),(int)(120.0*zoom),(int)(25.0*zoom));
			getContentPane().add(spectrumnametext);
			spectrumname=new JTextArea("My mixed spectrum");
			spectrumname.setFont(ctsarea.myFont);
			spectrumname.setBounds((int)(120.0*zoom),(int)(300.0*zoom),(int)(250.0*zoom),(int)(25.0*zoom));
			getContentPane().add(spectrumname);
			spectrumnametext2=new JLabel("<HTML>Mandatory, will be shown in the application</HTML>");
			spectrumnametext2.setFont(ctsarea.myFont);
			spectrumnametext2.setBounds((int)(380.0*zoom),(int)(300.0*zoom),(int)(290.0*zoom),(int)(25.0*zoom));
			getContentPane().add(spectrumnametext2);

			outputfilenametext=new JLabel("<HTML>Output file name:</HTML>");
			outputfilenametext.setFont(ctsarea.myFont);
			outputfilenametext.setBounds((int)(20.0*zoom),(int)(330.0*zoom),(int)(120.0*zoom),(int)(25.0*zoom));
			getContentPane().add(outputfilenametext);
			// convert appends this name to the program's lights folder; a file already there with
			// that name is overwritten.
			outputfilename=new JTextArea("my_mixed_spectrum.xml");
			outputfilename.setFont(ctsarea.myFont);
			outputfilename.setBounds((int)(120.0*zoom),(int)(330.0*zoom),(int)(250.0*zoom),(int)(25.0*zoom));
			getContentPane().add(outputfilename);
			JButton createbutton=new JButton("Create");
			getContentPane().add(createbutton);
			createbutton.setBounds((int)(380.0*zoom),(int)(330.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			// Each press writes the file again, reading the widget values current at that moment.
			createbutton.addActionListener(new ActionListener()
				{
				@Override
				public void actionPerformed(ActionEvent e)
					{
					convert(ctsarea);
					}
				});
			spectrumdescriptiontext=new JLabel("<HTML>Decription:</HTML>");
			spectrumdescriptiontext.setFont(ctsarea.myFont);
			spectrumdescriptiontext.setBounds((int)(20.0*zoom),(int)(360.0*zoom),(int)(100.0*zoom),(int)(25.0*zoom));
			getContentPane().add(spectrumdescriptiontext);
			spectrumdescription=new JTextArea("");
			spectrumdescription.setFont(ctsarea.myFont);
			spectrumdescription.setBounds((int)(120.0*zoom),(int)(360.0*zoom),(int)(460.0*zoom),(int)(25.0*zoom));
			getContentPane().add(spectrumdescription);
		
			
		JButton closemixdialog=new JButton("Close spectrum mixer");
		closemixdialog.setFont(ctsarea.myFont);
		// Placed 100 scaled pixels above the dialog's height h rather than at a fixed y like the
		// rows above it.
		closemixdialog.setBounds((int)(25.0*zoom),(int)(h-100*zoom),(int)(300.0*zoom),(int)(25.0*zoom));
		getContentPane().add(closemixdialog);
		closemixdialog.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				result=0;
				dispose();
				setVisible(false);
				}
			});
		}
	}//end constructor

/**
 * Writes the mixed spectrum as name, comment, interpolation mode and then one keypoint per output
 * wavelength. Any exception is printed to stderr and shown in an error dialog, and the unfinished
 * file is removed.
 */
void convert(CitiesArea ctsarea)//called from createbutton
	{
	File outputfile=new File(ctsarea.programpath+"/lights/"+outputfilename.getText());
	try(FileWriter FW=new FileWriter(outputfile))
		{
		BufferedWriter BW=new BufferedWriter(FW);
		// An empty name or description is left out of the file rather than rejected.
		if(!spectrumname.getText().equals(""))
			{
			BW.write("<name> "+spectrumname.getText()+" </name>\n\n");
			}
		if(!spectrumdescription.getText().equals(""))
			{
			BW.write("<comment> "+spectrumdescription.getText()+" </comment>\n\n");
			}
		BW.write("<interpolation> linear </interpolation>\n\n");
		// The search stops at the first perception curve named photopic in any letter case;
		// get_lumens reads that curve through pindex.
		pindex=0;
		//get index of photopic curve
		while((pindex<ctsarea.numberofperceptions)&&(ctsarea.perception[pindex].name.equalsIgnoreCase("photopic")==false))++pindex;//ToDo check existance of photopic viewing
		//now set the wavelengths for the output spectrum, in dlambda steps
		set_wavelsout();
		// The wavelength grid must already be filled here, because get_lumens loops over countout
		// and wavelout.
		totallumens=0;
		lumens[0]=get_lumens(spectrum1.getSelectedIndex());
		totallumens+=lumens[0];
		lumens[1]=get_lumens(spectrum2.getSelectedIndex());
		totallumens+=lumens[1];
		lumens[2]=get_lumens(spectrum3.getSelectedIndex());
		totallumens+=lumens[2];
		lumens[3]=get_lumens(spectrum4.getSelectedIndex());
		totallumens+=lumens[3];
		lumens[4]=get_lumens(spectrum5.getSelectedIndex());
		totallumens+=lumens[4];
		lumens[5]=get_lumens(spectrum6.getSelectedIndex());
		totallumens+=lumens[5];
		calculate_new_spectrum();//in valueout
		// One keypoint per grid wavelength, 350.0 through 850.0 with the defaults.
		for(int i=0;i<countout;++i)
			{
			BW.write("<keypoint> <key> "+wavelout[i]+" </key> <value> "+valueout[i]+" </value> </keypoint>\n");
			}
		// Closing BW flushes its buffer into FW before the success dialog appears;
		// try-with-resources then closes FW.
		BW.close();
		JOptionPane.showMessageDialog(this,"Spectrum was created. Restart the SkyGlow application to see the new spectrum.","Result",JOptionPane.INFORMATION_MESSAGE);
		System.out.println("Spectrum '"+spectrumname.getText()+"' was succesfully mixed from source spectra");
		}
	catch(Exception ex)
		{
		// Non-numeric weight text also ends up here. Double.parseDouble throws
		// NumberFormatException inside calculate_new_spectrum, after the header lines have been
		// written, and that file is then removed.
		System.err.println("Error writing file: "+outputfilename.getText()+"\n"+ex.getMessage());
		// A file that could not be opened is left as it was.
		if(outputfile.isFile()&&outputfile.canWrite())outputfile.delete();
		JOptionPane.showMessageDialog(this,"Spectrum was not created: "+ex,"Error",JOptionPane.ERROR_MESSAGE);
		}
	}//end convert

/**
 * Fills wavelout from lambdamin upward in dlambda steps. With 350, 850 and 5 it stores 350, 355,
 * ..., 850 and stops at 855, which exceeds 852.5, so countout is 101. The half-step margin keeps
 * the last point if repeated addition lands just above lambdamax.
 */
void set_wavelsout()
	{
	int i;
	double lambda;
	for(i=0,lambda=lambdamin;lambda<=(lambdamax+0.5*dlambda);lambda+=dlambda,++i)
		{
		wavelout[i]=lambda;
		}
	countout=i;
	}

/**
 * Sums radiance times photopic perception at every grid wavelength; wavelengths outside either
 * table add 0. The sum is divided by dlambda*(countout-1), which is 5*100 = 500 with the defaults.
 * Every spectrum is divided by that same number, so it cancels in calculate_new_spectrum and does
 * not change the output.
 */
double get_lumens(int fileindex)
	{
	double lumens,perceptionval,radval;
	int i;
	double lambda;
	lumens=0;
	for(i=0;i<countout;++i)
		{
		lambda=wavelout[i];
		radval=Get_spectrum(fileindex,lambda);
		perceptionval=Get_perception(pindex,lambda);
		lumens += radval*perceptionval;
		}
	lumens/=(dlambda*(countout-1));
	return(lumens);
	}//end get_lumens

/**
 * At each grid wavelength, factor_k = weight_k/lumens_k and the output is
 * sum(factor_k*radiance_k)/sum(factor_k). Source k then supplies lumens in proportion to weight_k,
 * and scaling all weights by one constant cancels, so percentages and fractions give the same
 * file. Example: weights 1 and 1 with lumens 2 and 4 give factors 0.5 and 0.25; radiances 10 and
 * 20 mix to (5+5)/0.75 = 13.33.
 */
void calculate_new_spectrum()
	{
	int i;
	double factor;
	double factorsum,weightedsum,newvalue;
	for(i=0;i<countout;++i)
		{
		factorsum=0;
		weightedsum=0;
		newvalue=0;
		//each weight is divided by the lumens of its spectrum
		factor=Double.parseDouble(weight1.getText())/lumens[0];
		factorsum+=factor;
		weightedsum+=factor*Get_spectrum(spectrum1.getSelectedIndex(),wavelout[i]);
		factor=Double.parseDouble(weight2.getText())/lumens[1];
		factorsum+=factor;
		weightedsum+=factor*Get_spectrum(spectrum2.getSelectedIndex(),wavelout[i]);
		factor=Double.parseDouble(weight3.getText())/lumens[2];
		factorsum+=factor;
		weightedsum+=factor*Get_spectrum(spectrum3.getSelectedIndex(),wavelout[i]);
		factor=Double.parseDouble(weight4.getText())/lumens[3];
		factorsum+=factor;
		weightedsum+=factor*Get_spectrum(spectrum4.getSelectedIndex(),wavelout[i]);
		factor=Double.parseDouble(weight5.getText())/lumens[4];
		factorsum+=factor;
		weightedsum+=factor*Get_spectrum(spectrum5.getSelectedIndex(),wavelout[i]);
		factor=Double.parseDouble(weight6.getText())/lumens[5];
		factorsum+=factor;
		weightedsum+=factor*Get_spectrum(spectrum6.getSelectedIndex(),wavelout[i]);
		// Dividing by factorsum makes the result a weighted average of the source radiances rather than
		// a sum.
		newvalue=weightedsum/factorsum;
		//newvalue is the new radiance output
		valueout[i]=newvalue;
		}
	}

/**
 * Linear interpolation in a tabulated spectrum whose lambda array must be ascending; below the
 * first or above the last tabulated wavelength it returns 0.
 */
double Get_spectrum(int fileindex,double lambda)
	{
	if(lambda<ctsarea.spectrum[fileindex].lambda[0])return(0.0);
	if(lambda>ctsarea.spectrum[fileindex].lambda[ctsarea.spectrum[fileindex].numberofpoints-1])return(0.0);
	int j;
	// The scan stops at the first tabulated wavelength above lambda; the range checks guarantee j
	// is at least 1, so j-1 is a valid index.
	for(j=0;(j<ctsarea.spectrum[fileindex].numberofpoints)&&(ctsarea.spectrum[fileindex].lambda[j]<=lambda);++j);
	// When no tabulated point lies above lambda (lambda is the last wavelength), the last value is
	// returned.
	if(j>=ctsarea.spectrum[fileindex].numberofpoints)
		{
		return(ctsarea.spectrum[fileindex].value[ctsarea.spectrum[fileindex].numberofpoints-1]);
		}
	else
		{
		// Example: points (400, 1) and (410, 3) with lambda 405 stop j at 410, giving (3-1)/10*5+1
		// = 2.
		return(((ctsarea.spectrum[fileindex].value[j]-ctsarea.spectrum[fileindex].value[j-1])/(ctsarea.spectrum[fileindex].lambda[j]-ctsarea.spectrum[fileindex].lambda[j-1])*(lambda-ctsarea.spectrum[fileindex].lambda[j-1]))+ctsarea.spectrum[fileindex].value[j-1]);
		}
	}

/**
 * Same interpolation and zero-outside rule as Get_spectrum, applied to the perception table that
 * get_lumens selects with pindex.
 */
double Get_perception(int fileindex,double lambda)
	{
	if(lambda<ctsarea.perception[fileindex].lambda[0])return(0.0);
	if(lambda>ctsarea.perception[fileindex].lambda[ctsarea.perception[fileindex].numberofpoints-1])return(0.0);
	int j;
	for(j=0;(j<ctsarea.perception[fileindex].numberofpoints)&&(ctsarea.perception[fileindex].lambda[j]<=lambda);++j);
	if(j>=ctsarea.perception[fileindex].numberofpoints)
		{
		return(ctsarea.perception[fileindex].value[ctsarea.perception[fileindex].numberofpoints-1]);
		}
	else
		{
		return(((ctsarea.perception[fileindex].value[j]-ctsarea.perception[fileindex].value[j-1])/(ctsarea.perception[fileindex].lambda[j]-ctsarea.perception[fileindex].lambda[j-1])*(lambda-ctsarea.perception[fileindex].lambda[j-1]))+ctsarea.perception[fileindex].value[j-1]);
		}
	}
}//end class
