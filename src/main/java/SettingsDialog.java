// Dialog setting the resolution of the calculation (Calculate > Set resolution...).
public class SettingsDialog extends ValuesDialog {
  public SettingsDialog(CitiesArea ctsarea, boolean modal) {
    // Both fields are whole-number only. The area's current supersampling and samples fill them
    // in, bounded by 1..100 and 4..360.
    super(ctsarea, modal, "Resolution", new String[] {"City sampling grid: N x N points a city (1 ... 100)", "Sky directions per zenith ring (4 ... 360)"},
      new double[] {ctsarea.supersampling, ctsarea.samples}, new double[] {1, 4}, new double[] {100, 360}, new boolean[] {true, true});
  }
  /**
   * The cast loses nothing once OK has passed check(), which accepts only whole numbers.
   */
  int getSupersampling() { return (int)getvalue(0); }
  int getSamples() { return (int)getvalue(1); }
}
