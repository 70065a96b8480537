// Dialog choosing the observer's data sets: clouds, aerosols, horizon and ground albedo, output type.
import java.awt.Dialog;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Builds four tabs of combo boxes from the area's loaded data sets and preselects the observer's
 * current indices. On OK it writes the chosen positions back into the observer.
 */
public class SkyDialog extends JDialog {
  public int result=-1;     //-1=not closed with OK yet, 0=closed with OK
  CitiesArea ctsarea;
  JComboBox<String> clouds, asymmetry, horizon, albedo, perception;
  JTabbedPane tabs=new JTabbedPane();

  /**
   * tab picks the tab shown first, in the order of the addtab calls below: 0 clouds, 1 aerosols, 2
   * horizon with albedo, 3 output type.
   */
  public SkyDialog(CitiesArea ctsarea, int tab, boolean modal) {
    this.ctsarea=ctsarea;
    Observer o=ctsarea.observer;
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    setTitle("Sky conditions and output type");
    // With no layout manager, every component gets its bounds from ValuesDialog.put, so design
    // coordinates are scaled by zoom.
    getContentPane().setLayout(null);
    // Each box lists only the first numberof... entries. An observer index outside that range
    // leaves the box with no selection, index -1.
    clouds=ValuesDialog.list(ctsarea.cloud, ctsarea.numberofclouds, o.clouddataindex);
    asymmetry=ValuesDialog.list(ctsarea.asymmetry, ctsarea.numberofasymmetries, o.asymmetrydataindex);
    horizon=ValuesDialog.list(ctsarea.horizont, ctsarea.numberofhorizonts, o.horizondataindex);
    albedo=ValuesDialog.list(ctsarea.albedo, ctsarea.numberofalbedos, o.albedodataindex);
    perception=ValuesDialog.list(ctsarea.perception, ctsarea.numberofperceptions, o.perceptiondataindex);
    addtab("Clouds", "Cloud cover", clouds, null, null);
    addtab("Aerosols", "Aerosol asymmetry", asymmetry, null, null);
    addtab("Horizon", "Horizon", horizon, "Ground albedo", albedo);
    addtab("Output type", "Spectral sensitivity", perception, null, null);
    // Must follow the four addtab calls, since JTabbedPane.setSelectedIndex throws for an index
    // that has no tab yet.
    tabs.setSelectedIndex(tab);
    ValuesDialog.put(getContentPane(), tabs, ctsarea.myFont, ctsarea.zoom, 10, 10, 500, 130);
    // OK sits at design x 310 on a dialog 520 wide. apply always returns true, so OK always hides
    // the dialog.
    ValuesDialog.okcancel(this, ctsarea.myFont, ctsarea.zoom, 310, 150, 520, this::apply);
  }

  // A tab with one or two labelled combo boxes.
  void addtab(String title, String label1, JComboBox<String> c1, String label2, JComboBox<String> c2) {
    JPanel p=new JPanel(null);
    // One row when c2 is null, otherwise two. Rows are 35 design units apart, so the second row
    // sits at y 50.
    for (int i=0; i<(c2==null ? 1 : 2); i++) {
      ValuesDialog.put(p, new JLabel(i==0 ? label1 : label2), ctsarea.myFont, ctsarea.zoom, 10, 15+35*i, 150, 25);
      ValuesDialog.put(p, i==0 ? c1 : c2, ctsarea.myFont, ctsarea.zoom, 160, 15+35*i, 320, 25);
    }
    tabs.addTab(title, p);
  }

  // The OK handler: stores every choice into the observer (an empty list leaves its index as is).
  boolean apply() {
    Observer o=ctsarea.observer;
    o.clouddataindex=pick(clouds, o.clouddataindex);
    o.asymmetrydataindex=pick(asymmetry, o.asymmetrydataindex);
    o.horizondataindex=pick(horizon, o.horizondataindex);
    o.albedodataindex=pick(albedo, o.albedodataindex);
    o.perceptiondataindex=pick(perception, o.perceptiondataindex);
    // Runs after all five indices are stored, so it sees the new choices.
    ctsarea.findLambdaInterval();
    System.out.println("Clouds: "+item(clouds)+", aerosols: "+item(asymmetry)+", horizon: "+item(horizon)
      +", ground albedo: "+item(albedo)+", output type: "+item(perception));
    result=0;
    return true;
  }

  /**
   * A box with no selection prints as "none" instead of a null item.
   */
  static String item(JComboBox<String> c) { return c.getSelectedIndex()<0 ? "none" : (String)c.getSelectedItem(); }
  /**
   * The combo position equals the data-set index because list() adds sets 0..n-1 in array order. A
   * selection of -1 returns old unchanged.
   */
  static int pick(JComboBox<String> c, int old) { return c.getSelectedIndex()<0 ? old : c.getSelectedIndex(); }
}
