// Base of the small dialogs made of labelled number fields with OK / Cancel (observer position,
// direction of view, resolution), and the number and layout helpers the other dialogs share.
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ValuesDialog extends JDialog {
  public int result=-1;     //-1=not closed with OK yet, 0=closed with OK
  protected double zoom;
  JTextField field[];
  String name[];
  double value[], min[], max[];
  boolean integer[];

  ValuesDialog(CitiesArea ctsarea, boolean modal, String title, String name[], double value[], double min[], double max[], boolean integer[]) {
    // The arrays are kept as given, and each must hold one entry per name.
    zoom=ctsarea.zoom; this.name=name; this.value=value; this.min=min; this.max=max; this.integer=integer;
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    setTitle(title);
    getContentPane().setLayout(null);
    int n=name.length;
    field=new JTextField[n];
    for (int i=0; i<n; i++) {
      put(getContentPane(), new JLabel(name[i]), ctsarea.myFont, zoom, 20, 20+35*i, 330, 25);
      field[i]=new JTextField(City.number(value[i]));
      put(getContentPane(), field[i], ctsarea.myFont, zoom, 360, 20+35*i, 100, 25);
    }
    // The buttons sit one row below the last field, at 25+35*n.
    okcancel(this, ctsarea.myFont, zoom, 260, 25+35*n, 480, this::check);
  }

  // Adds OK and Cancel at x, y (design values) and sizes the dialog; OK closes it when check passes.
  static void okcancel(JDialog d, Font font, double zoom, int x, int y, int width, BooleanSupplier check) {
    JButton ok=new JButton("OK"), cancel=new JButton("Cancel");
    put(d.getContentPane(), ok, font, zoom, x, y, 95, 25);
    put(d.getContentPane(), cancel, font, zoom, x+105, y, 95, 25);
    // Cancel and the window's close button only hide the dialog, so result stays -1.
    ok.addActionListener(e -> { if (check.getAsBoolean()) d.setVisible(false); });
    cancel.addActionListener(e -> d.setVisible(false));
    d.getRootPane().setDefaultButton(ok);
    // The height leaves 40 design units under the buttons; for example, y=95 at zoom 1.5 gives 202
    // pixels.
    d.getContentPane().setPreferredSize(new Dimension((int)(width*zoom), (int)((y+40)*zoom)));
    d.pack();
  }

  // Reads all fields; a bad one gives a message and changes nothing.
  boolean check() {
    // Values are collected in a new array, so one bad field leaves value unchanged.
    double v[]=new double[field.length];
    for (int i=0; i<field.length; i++) {
      v[i]=number(this, field[i].getText(), name[i], min[i], max[i], integer[i]);
      if (Double.isNaN(v[i])) return false;
    }
    value=v; result=0;
    return true;
  }

  double getvalue(int i) { return value[i]; }

  // The number in text, or NaN after an error message when it is no number, not whole where it must be, or outside min..max.
  static double number(Component parent, String text, String what, double min, double max, boolean integer) {
    double v;
    // trim lets surrounding spaces pass. Text "NaN" parses, but it fails the tests below because
    // every comparison with NaN is false.
    try { v=Double.parseDouble(text.trim()); }
    catch (NumberFormatException e) { return error(parent, "'"+text+"' is not a number: "+what); }
    // rint tells whole numbers apart, so 5.0 passes and 5.5 does not.
    if (integer && v!=Math.rint(v)) return error(parent, what+" must be a whole number.");
    // The test is negated so that NaN and the infinities fall outside the range. A max of
    // Double.MAX_VALUE means the message gives no upper limit.
    if (!(v>=min && v<=max)) return error(parent, what+" must be "+(max>=Double.MAX_VALUE ? "at least "+City.number(min) : "between "+City.number(min)+" and "+City.number(max))+".");
    return v;
  }

  static double error(Component parent, String message) {
    System.out.println(message);
    JOptionPane.showMessageDialog(parent, message, "Wrong value", JOptionPane.ERROR_MESSAGE);
    // NaN signals failure; callers test it with Double.isNaN.
    return Double.NaN;
  }


  // A combo box of the first n data sets, shown as "name (filename)", with entry selected (none when out of range).
  static JComboBox<String> list(Spectrum s[], int n, int selected) {
    JComboBox<String> c=new JComboBox<String>();
    for (int i=0; i<n; i++) c.addItem(s[i].name+" ("+s[i].filename+")");
    // This is needed even for a valid index, because the first addItem selects item 0 by itself.
    // -1 means no selection.
    c.setSelectedIndex(selected>=0 && selected<n ? selected : -1);
    return c;
  }

  // Sets the font and the bounds (design values times zoom) of c and adds it to p.
  static void put(Container p, JComponent c, Font font, double zoom, int x, int y, int w, int h) {
    c.setFont(font);
    // Each value is truncated after scaling; for example, 25 at zoom 1.5 gives 37.
    c.setBounds((int)(x*zoom), (int)(y*zoom), (int)(w*zoom), (int)(h*zoom));
    p.add(c);
  }
}
