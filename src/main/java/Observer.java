/**
 * The observer of the night sky: position, direction of view and the data sets chosen in the
 * sky dialog (indices into the arrays of CitiesArea).
 */
public class Observer
{
	double coordx=0, coordy=0;   //longitude, latitude in degrees
	double direction=0;          //azimuth of the direction of view in degrees
	/**
	 * An index can lie past the end of its array when the folder is empty; CitiesArea checks for
	 * this before using it.
	 */
	int clouddataindex=0, asymmetrydataindex=0, albedodataindex=0, horizondataindex=0, perceptiondataindex=0;
}
