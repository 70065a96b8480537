/*
 * Holds the cities, the observer and the data sets the program loads from the folders under its
 * working directory, and moves project parameters to and from results/project.txt. Each read
 * method fills one array through readFolder, which lists files with xmlFiles and pulls values out
 * with tag and between. readCities gives each city cef[0]'s file name, so readCefs has to run
 * before it for cities to get a default. pripravVypocet writes the observer, the resolution, the
 * wavelength interval, the data sets chosen by the observer's indices and each included city.
 * readConfiguration parses those keys back, matches data sets and cities by file name and then
 * recomputes the wavelength interval.
 */
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The model of the program: the cities, the observer, the data sets read from the program's
 * folders and the project parameters that the computational core reads from results/project.txt.
 */
public class CitiesArea
{
	/**
	 * Base of every folder path used here: cities, lights, perceptions, cefs, horizons,
	 * asymmetries, albedos, clouds and results.
	 */
	String programpath=System.getProperty("user.dir");
	/**
	 * Layout scale that CityDialog passes to ValuesDialog.put along with myFont.
	 */
	double zoom=1;
	/**
	 * May be null; CityMap only applies it to its graphics when it is set.
	 */
	Font myFont;
	int xSize, ySize;

	/**
	 * Only the first numberofcities entries are valid, and every loop here runs to that count
	 * rather than to mesto.length.
	 */
	City mesto[]=new City[0];
	int numberofcities=0;
	Observer observer=new Observer();
	int supersampling=10;   //each city is sampled on a supersampling x supersampling grid
	int samples=36;         //sky directions in each zenith ring
	/**
	 * Replaced by findLambdaInterval and written to the project file; readConfiguration does not
	 * read the lambda line back.
	 */
	double lambdamin=350, lambdamax=850;

	Spectrum spectrum[]=new Spectrum[0], perception[]=new Spectrum[0], cef[]=new Spectrum[0], horizont[]=new Spectrum[0];
	Spectrum asymmetry[]=new Spectrum[0], albedo[]=new Spectrum[0], cloud[]=new Spectrum[0];
	/**
	 * After each read method runs, its count equals the length of the array it just filled.
	 */
	int numberofspectra, numberofperceptions, numberofcefs, numberofhorizonts, numberofasymmetries, numberofalbedos, numberofclouds;

	/**
	 * Only stores the map size; every array stays empty until the matching read method runs.
	 */
	public CitiesArea(int xSize, int ySize)
	{
		this.xSize=xSize;
		this.ySize=ySize;
	}

	public void readSpectra() {spectrum=readFolder("lights"); numberofspectra=spectrum.length;}
	public void readPerceptions() {perception=readFolder("perceptions"); numberofperceptions=perception.length;}
	public void readCefs() {cef=readFolder("cefs"); numberofcefs=cef.length;}
	public void readHorizonts() {horizont=readFolder("horizons"); numberofhorizonts=horizont.length;}
	public void readAsymmetries() {asymmetry=readFolder("asymmetries"); numberofasymmetries=asymmetry.length;}
	public void readAlbedos() {albedo=readFolder("albedos"); numberofalbedos=albedo.length;}
	public void readClouds() {cloud=readFolder("clouds"); numberofclouds=cloud.length;}

	/**
	 * Reads cities/*.xml. A city gets the first city emission function until the city dialog or
	 * the saved project parameters choose another.
	 */
	public void readCities(CityMap viewer)
	{
		// A file that fails to parse is reported and skipped, so the remaining cities still load.
		Vector <City> list=new Vector <City>();
		for (File f : xmlFiles("cities"))
		{
			try
			{
				City c=City.read(f);
				// With no cef files loaded, ceffile keeps whatever City.read gave it.
				if (numberofcefs>0) {c.ceffile=cef[0].filename;}
				list.add(c);
			}
			catch (Exception ex) {System.out.println("File "+f.getPath()+" cannot be read, skipped: "+ex);}
		}
		// Replaces the whole array, so settings edited on earlier City objects are dropped.
		mesto=list.toArray(new City[0]);
		numberofcities=mesto.length;
		System.out.println(numberofcities+" cities read");
		viewer.repaint();
	}

	public void SwitchAllCities(boolean on)
	{
		for (int i=0;i<numberofcities;i++) {mesto[i].lights=on;}
	}

	/**
	 * The interval of wavelengths that every spectrum and the chosen perception curve cover.
	 */
	public void findLambdaInterval()
	{
		// Starts from the widest interval, and each curve can only narrow it. Example: spectra
		// covering 350–850 and 380–780 plus a perception curve covering 400–700 give 400–700. With
		// no curves at all the interval stays 0–1E99.
		lambdamin=0; lambdamax=1E99;
		Vector <Spectrum> list=new Vector <Spectrum>(Arrays.asList(spectrum));
		// The perception curve counts only when the observer's index points to a loaded file.
		if (observer.perceptiondataindex<numberofperceptions) {list.add(perception[observer.perceptiondataindex]);}
		for (Spectrum s : list)
		{
			// Takes element 0 as a curve's lowest wavelength and the last element as its highest,
			// so the keypoints must be in ascending order.
			lambdamin=Math.max(lambdamin,s.lambda[0]);
			lambdamax=Math.min(lambdamax,s.lambda[s.numberofpoints-1]);
		}
		System.out.println("Wavelength interval: "+lambdamin+" - "+lambdamax+" nm");
	}

	/**
	 * Writes results/project.txt: the observer, the resolution, the chosen data sets and every
	 * included city with its settings and polygon.
	 */
	public boolean pripravVypocet()
	{
		boolean anycity=false;
		// ORs the lights flags, so one included city is enough to go ahead.
		for (int i=0;i<numberofcities;i++) {anycity|=mesto[i].lights;}
		if (!anycity)
		{
			JOptionPane.showMessageDialog(new JFrame(),"No city is included in the calculation.","Result",JOptionPane.ERROR_MESSAGE);
			System.out.println("No city is included in the calculation.");
			return false;
		}
		try
		{
			// Creates the results folder when it is missing; FileWriter then overwrites any
			// existing project.txt.
			new File(programpath+"/results").mkdirs();
			BufferedWriter wr=new BufferedWriter(new FileWriter(programpath+"/results/project.txt"));
			wr.write("# SkyGlow project parameters\n");
			wr.write("observer "+observer.coordx+" "+observer.coordy+" "+observer.direction+"\n");
			wr.write("resolution "+supersampling+" "+samples+"\n");
			wr.write("lambda "+lambdamin+" "+lambdamax+"\n");
			// dataline returns an empty string when the index is out of range, so a data set that
			// is not loaded leaves no line at all.
			wr.write(dataline("clouds","clouds",cloud,observer.clouddataindex));
			wr.write(dataline("asymmetry","asymmetries",asymmetry,observer.asymmetrydataindex));
			wr.write(dataline("horizon","horizons",horizont,observer.horizondataindex));
			wr.write(dataline("albedo","albedos",albedo,observer.albedodataindex));
			wr.write(dataline("perception","perceptions",perception,observer.perceptiondataindex));
			for (int i=0;i<numberofcities;i++)
			{
				City c=mesto[i];
				// Excluded cities are not written; readConfiguration switches every city off
				// first, so they load back as excluded.
				if (!c.lights) continue;
				// Each city block begins with its file name and ends with "end". The spectrum and
				// cef paths are relative to the results folder, and readConfiguration keeps only
				// their file names.
				wr.write("city "+c.filename+"\nname "+c.fullcityname+"\npopulation "+c.population+"\ntotalpower "+c.totalpower+
				         "\nradiativecharacteristics "+c.radiativecharacteristics+"\nreflection "+c.reflection+"\nuplight "+c.uplight+
				         "\nspectrum ../lights/"+c.spectrumfile+"\ncef ../cefs/"+c.ceffile+"\n");
				for (int j=0;j<c.numberofvertices;j++) {wr.write("vertex "+c.x[j]+" "+c.y[j]+"\n");}
				wr.write("end\n");
			}
			wr.close();
			System.out.println("Project parameters saved to results/project.txt");
			return true;
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(new JFrame(),"Project parameters can not be written: "+ex.getMessage(),"Result",JOptionPane.ERROR_MESSAGE);
			System.out.println("Project parameters can not be written: "+ex.getMessage());
			return false;
		}
	}

	/**
	 * Restores the observer, the resolution, the chosen data sets and the included cities with
	 * their settings from results/project.txt.
	 */
	public void readConfiguration()
	{
		File file=new File(programpath+"/results/project.txt");
		try
		{
			List <String> lines=Files.readAllLines(file.toPath());
			// Switches every city off, so only the cities named in the file end up included.
			SwitchAllCities(false);
			// The city whose block is being read; the setting lines that follow apply to it until
			// the next city line.
			City c=null;
			for (String line : lines)
			{
				StringTokenizer st=new StringTokenizer(line);
				// Skips blank lines and lines starting with #.
				if ((!st.hasMoreTokens())||line.startsWith("#")) continue;
				String key=st.nextToken();
				// Everything after the key, trimmed, so a value that contains spaces is kept
				// whole. Example: "spectrum ../lights/a.xml" gives rest "../lights/a.xml".
				String rest=line.trim().substring(key.length()).trim();
				if (key.equals("observer"))
				{
					observer.coordx=Double.parseDouble(st.nextToken());
					observer.coordy=Double.parseDouble(st.nextToken());
					observer.direction=Double.parseDouble(st.nextToken());
				}
				if (key.equals("resolution"))
				{
					supersampling=Integer.parseInt(st.nextToken());
					samples=Integer.parseInt(st.nextToken());
				}
				// findindex keeps the current index when no loaded file has that name.
				if (key.equals("clouds")) {observer.clouddataindex=findindex(cloud,rest,observer.clouddataindex);}
				if (key.equals("asymmetry")) {observer.asymmetrydataindex=findindex(asymmetry,rest,observer.asymmetrydataindex);}
				if (key.equals("horizon")) {observer.horizondataindex=findindex(horizont,rest,observer.horizondataindex);}
				if (key.equals("albedo")) {observer.albedodataindex=findindex(albedo,rest,observer.albedodataindex);}
				if (key.equals("perception")) {observer.perceptiondataindex=findindex(perception,rest,observer.perceptiondataindex);}
				if (key.equals("city"))
				{
					c=null;
					// Matches the file name exactly; when several cities share it, the last one
					// wins.
					for (int i=0;i<numberofcities;i++) {if (mesto[i].filename.equals(rest)) c=mesto[i];}
					if (c==null) {System.out.println("City "+rest+" not found, skipped");}
					else {c.lights=true;}
				}
				// Setting lines that come before any city line, or after an unknown city, are
				// ignored. The vertex, end and name keys match nothing, so polygons and names come
				// from the city files.
				if (c==null) continue;
				if (key.equals("population")) {c.population=Double.parseDouble(rest);}
				if (key.equals("totalpower")) {c.totalpower=Double.parseDouble(rest);}
				if (key.equals("radiativecharacteristics")) {c.radiativecharacteristics=Integer.parseInt(rest);}
				if (key.equals("reflection")) {c.reflection=Double.parseDouble(rest);}
				if (key.equals("uplight")) {c.uplight=Double.parseDouble(rest);}
				if (key.equals("spectrum")) {c.spectrumfile=new File(rest).getName();}
				if (key.equals("cef")) {c.ceffile=new File(rest).getName();}
			}
			// Recomputed because the perception index may have changed.
			findLambdaInterval();
			System.out.println("Project parameters loaded from results/project.txt");
		}
		catch (Exception ex)
		{
			// The catch also covers bad numbers and missing tokens; anything parsed before the
			// failing line stays applied.
			JOptionPane.showMessageDialog(new JFrame(),"Project parameters can not be loaded from results/project.txt.","Result",JOptionPane.ERROR_MESSAGE);
			System.out.println("Project parameters can not be loaded: "+ex);
		}
	}

	String dataline(String key, String folder, Spectrum data[], int index)
	{
		// Example: with no cloud files loaded, index 0 is not below length 0, so no clouds line is
		// written.
		if (index>=data.length) return "";
		return key+" ../"+folder+"/"+data[index].filename+"\n";
	}

	int findindex(Spectrum data[], String path, int oldindex)
	{
		// Compares file names only, so any folder in path is ignored; the first match is returned.
		for (int i=0;i<data.length;i++) {if (data[i].filename.equals(new File(path).getName())) return i;}
		return oldindex;
	}

	File[] xmlFiles(String folder)
	{
		// The filter ignores case, so .XML files count too. listFiles returns null when the folder
		// is missing or cannot be read.
		File files[]=new File(programpath+"/"+folder).listFiles((dir,name)->name.toLowerCase().endsWith(".xml"));
		if (files==null) {System.out.println("Folder "+folder+" not found"); return new File[0];}
		// Sorting makes the order, and so every index such as cef[0], the same on each run.
		Arrays.sort(files);
		return files;
	}

	/**
	 * Reads every file of a folder in the keypoint form that SpectrumDialog writes.
	 */
	Spectrum[] readFolder(String folder)
	{
		Vector <Spectrum> list=new Vector <Spectrum>();
		for (File f : xmlFiles(folder))
		{
			try
			{
				String text=Files.readString(f.toPath());
				Spectrum s=new Spectrum();
				s.filename=f.getName();
				s.name=tag(text,"name",s.filename);
				s.comment=tag(text,"comment","");
				// parts[0] is the text before the first keypoint. Example: two keypoints give
				// three parts and numberofpoints 2.
				String parts[]=text.split("<keypoint>");
				s.numberofpoints=parts.length-1;
				// A file without keypoints is skipped through the catch below.
				if (s.numberofpoints<1) {throw new IOException("no keypoint");}
				s.lambda=new double[s.numberofpoints];
				s.value=new double[s.numberofpoints];
				for (int i=0;i<s.numberofpoints;i++)
				{
					// Each tag is searched only within its own keypoint's part. A missing tag
					// gives "", parseDouble throws, and the whole file is skipped.
					s.lambda[i]=Double.parseDouble(tag(parts[i+1],"key",""));
					s.value[i]=Double.parseDouble(tag(parts[i+1],"value",""));
				}
				list.add(s);
			}
			catch (Exception ex) {System.out.println("File "+f.getPath()+" cannot be read, skipped: "+ex);}
		}
		System.out.println(list.size()+" files read from "+folder);
		return list.toArray(new Spectrum[0]);
	}

	/**
	 * Uses the first occurrence of the tag in text.
	 */
	static String tag(String text, String name, String dflt)
	{
		return between(text,"<"+name+">","</"+name+">",dflt);
	}

	static String between(String text, String open, String close, String dflt)
	{
		int a=text.indexOf(open);
		// The closing string is searched only after the opening one. Example: between("<a> 5
		// </a>","<a>","</a>","") gives "5".
		int b=(a<0) ? -1 : text.indexOf(close,a+open.length());
		return (b<0) ? dflt : text.substring(a+open.length(),b).trim();
	}
}
