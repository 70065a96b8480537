// Dialog setting the azimuth of the observer's direction of view (Results > Set observer's direction of view...).
public class ObserverDirectionDialog extends ValuesDialog {
  public ObserverDirectionDialog(CitiesArea ctsarea, boolean modal) {
    // One field, limited to 0..360 and preset with the current direction.
    super(ctsarea, modal, "Observer's direction of view", new String[] {"Direction of view, azimuth (degrees, 0 ... 360)"},
      new double[] {ctsarea.observer.direction}, new double[] {0}, new double[] {360}, new boolean[1]);
  }
  double getDirection() { return getvalue(0); }
}
