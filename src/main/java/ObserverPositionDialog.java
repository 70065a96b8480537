// Dialog setting the observer's position (Model > Set observer's position...).
public class ObserverPositionDialog extends ValuesDialog {
  public ObserverPositionDialog(CitiesArea ctsarea, boolean modal) {
    // Latitude comes first, so values and ranges go in latitude, longitude order, even though
    // coordy is stored after coordx.
    super(ctsarea, modal, "Observer's position", new String[] {"Latitude (degrees, -90 ... 90)", "Longitude (degrees, -180 ... 180)"},
      new double[] {ctsarea.observer.coordy, ctsarea.observer.coordx}, new double[] {-90, -180}, new double[] {90, 180}, new boolean[2]);
  }
  /**
   * Index 0 is latitude because the super call lists latitude first.
   */
  double getLatitude() { return getvalue(0); }
  double getLongitude() { return getvalue(1); }
}
