// Dialog choosing the program's font and application size (Settings > Font & application size...).
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FontChooser extends JDialog {
  public int result=-1;     //-1=not closed with OK yet, 0=closed with OK
  Font font;                //the chosen font, the original until OK
  int zoompercent;
  JComboBox<String> family=new JComboBox<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
  JComboBox<String> style=new JComboBox<String>(new String[] {"Plain", "Bold", "Italic", "Bold italic"});  //index = Font style
  JTextField size, zoomfield;
  JLabel sample=new JLabel("AaBbCc 0123 Sky glow of cities", JLabel.CENTER);

  public FontChooser(JFrame parent, Font font, int zoomPercent) {
    super(parent, "Font & application size", true);
    this.font=font; zoompercent=zoomPercent;
    // Percent to factor, e.g. 150 gives 1.5.
    double zoom=zoomPercent/100.0;
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    getContentPane().setLayout(null);
    family.setSelectedItem(font.getFamily());
    // If the font's family is not among the installed family names, its name is tried instead.
    if (!font.getFamily().equals(family.getSelectedItem())) family.setSelectedItem(font.getName());
    // Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC are 0 to 3, matching the list order.
    style.setSelectedIndex(font.getStyle());
    size=new JTextField(""+font.getSize());
    zoomfield=new JTextField(""+zoomPercent);
    String name[]={"Font family", "Style", "Size (6 ... 72)", "Application size in % (50 ... 300)"};
    JComponent c[]={family, style, size, zoomfield};
    for (int i=0; i<4; i++) {
      ValuesDialog.put(getContentPane(), new JLabel(name[i]), font, zoom, 20, 20+35*i, 230, 25);
      ValuesDialog.put(getContentPane(), c[i], font, zoom, 260, 20+35*i, 220, 25);
    }
    ValuesDialog.put(getContentPane(), sample, font, zoom, 20, 160, 460, 60);
    family.addActionListener(e -> showsample());
    style.addActionListener(e -> showsample());
    // The sample follows every keystroke; a size that does not parse or lies outside 6..72 leaves
    // the previous sample.
    size.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) { showsample(); } });
    ValuesDialog.okcancel(this, font, zoom, 280, 235, 500, this::check);
  }

  // Shows the sample in the chosen font once the size is a whole number in 6..72.
  void showsample() {
    try {
      int s=Integer.parseInt(size.getText().trim());
      if (s>=6 && s<=72) sample.setFont(new Font((String)family.getSelectedItem(), style.getSelectedIndex(), s));
    } catch (NumberFormatException e) {}
  }

  // The OK handler: a bad size or application size gives a message and changes nothing.
  boolean check() {
    double s=ValuesDialog.number(this, size.getText(), "Size", 6, 72, true);
    if (Double.isNaN(s)) return false;
    double z=ValuesDialog.number(this, zoomfield.getText(), "Application size", 50, 300, true);
    if (Double.isNaN(z)) return false;
    // The font is built only after both numbers are accepted, so cancelling or a rejected value
    // keeps the original font.
    font=new Font((String)family.getSelectedItem(), style.getSelectedIndex(), (int)s);
    // result becomes 0 only here, on an accepted OK.
    zoompercent=(int)z; result=0;
    return true;
  }

  Font getSelectedFont() { return font; }
  int getZoom() { return zoompercent; }
}
