// Dialog editing one city's light settings (right click on a city in the map).
import java.awt.Dialog;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A modal or modeless dialog that edits one city of ctsarea in place; nothing changes until apply
 * accepts every field.
 */
public class CityDialog extends JDialog {
  public int result=-1;     //-1=not closed with OK yet, 0=closed with OK
  CitiesArea ctsarea;
  City c;
  /**
   * Label texts, also used in apply's messages and log; entry 1 depends on the city's
   * radiativecharacteristics.
   */
  String name[];
  JTextField field[]=new JTextField[4];   //population, totalpower, reflection, uplight
  JComboBox<String> spectrum, cef;
  JCheckBox lights=new JCheckBox("Included in the calculation");

  public CityDialog(CitiesArea ctsarea, int cityindex, boolean modal) {
    this.ctsarea=ctsarea;
    // The dialog holds the same City object as ctsarea.mesto, so apply's changes show on the map
    // immediately.
    c=ctsarea.mesto[cityindex];
    double zoom=ctsarea.zoom;
    Font f=ctsarea.myFont;
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    setTitle("City settings");
    getContentPane().setLayout(null);
    ValuesDialog.put(getContentPane(), new JLabel(c.fullcityname+(c.shortcountryname.isEmpty() ? "" : " ("+c.shortcountryname+")")), f, zoom, 20, 15, 520, 25);
    name=new String[] {"Population", c.radiativecharacteristics==0 ? "Total power (W)" : "Total lumens", "Reflection (0 ... 1)", "Uplight (0 ... 1)"};
    double v[]={c.population, c.totalpower, c.reflection, c.uplight};
    for (int i=0; i<4; i++) {
      ValuesDialog.put(getContentPane(), new JLabel(name[i]), f, zoom, 20, 50+35*i, 190, 25);
      field[i]=new JTextField(City.number(v[i]));
      ValuesDialog.put(getContentPane(), field[i], f, zoom, 220, 50+35*i, 150, 25);
    }
    // -1 is the fallback index when the city's file is not among the loaded ones.
    spectrum=ValuesDialog.list(ctsarea.spectrum, ctsarea.numberofspectra, ctsarea.findindex(ctsarea.spectrum, c.spectrumfile, -1));
    cef=ValuesDialog.list(ctsarea.cef, ctsarea.numberofcefs, ctsarea.findindex(ctsarea.cef, c.ceffile, -1));
    ValuesDialog.put(getContentPane(), new JLabel("Spectrum"), f, zoom, 20, 190, 190, 25);
    ValuesDialog.put(getContentPane(), spectrum, f, zoom, 220, 190, 320, 25);
    ValuesDialog.put(getContentPane(), new JLabel("City emission function"), f, zoom, 20, 225, 190, 25);
    ValuesDialog.put(getContentPane(), cef, f, zoom, 220, 225, 320, 25);
    lights.setSelected(c.lights);
    ValuesDialog.put(getContentPane(), lights, f, zoom, 20, 260, 300, 25);
    Tools.scaleCheckBoxIcon(lights);
    ValuesDialog.okcancel(this, f, zoom, 340, 300, 560, this::apply);
  }

  // The OK handler: reads all numbers first; a bad one gives a message and changes nothing.
  boolean apply() {
    double v[]=new double[4];
    for (int i=0; i<4; i++) {
      // Population and total power may be any value from 0 up; reflection and uplight must be in
      // 0..1. NaN marks a rejected entry, and then nothing has been written to the city.
      v[i]=ValuesDialog.number(this, field[i].getText(), name[i], 0, i<2 ? Double.MAX_VALUE : 1, false);
      if (Double.isNaN(v[i])) return false;
    }
    c.population=v[0]; c.totalpower=v[1]; c.reflection=v[2]; c.uplight=v[3];
    // Uses the combo index directly as an index into ctsarea.spectrum, so the entries must follow
    // the array's order. With no selection the city keeps its file.
    if (spectrum.getSelectedIndex()>=0) c.spectrumfile=ctsarea.spectrum[spectrum.getSelectedIndex()].filename;
    if (cef.getSelectedIndex()>=0) c.ceffile=ctsarea.cef[cef.getSelectedIndex()].filename;
    c.lights=lights.isSelected();
    System.out.println("City "+c.fullcityname+": population "+v[0]+", "+name[1].toLowerCase()+" "+v[1]+", reflection "+v[2]+", uplight "+v[3]
      +", spectrum "+c.spectrumfile+", cef "+c.ceffile+(c.lights ? ", included" : ", excluded"));
    // Callers can tell an OK from a cancel or a closed window by result becoming 0.
    result=0;
    return true;
  }
}
