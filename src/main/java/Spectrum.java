/**
 * One data file in the keypoint form that SpectrumDialog writes: a spectrum, a perception curve,
 * a city emission function, a horizon, an asymmetry, an albedo or a cloud data set.
 */
public class Spectrum
{
	String filename="", name="", comment="";   //filename is the bare file name in its folder
	double lambda[]=new double[0], value[]=new double[0];   //keys and values
	/**
	 * Starts at 0, matching the empty lambda and value arrays.
	 */
	int numberofpoints=0;
}
