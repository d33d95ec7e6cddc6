import java.awt.Container;

import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Radio button shape: the same record and display as PromosChkbox, with a JRadioButton.
 */
public class PromosRadio extends PromosChkbox
{
    protected JRadioButton radiobut;

    public PromosRadio(int ident, PromosApplet app, Container window) {
        super(ident, app, window);
        idType = PromosThread.TYPE_RBUTTON;
    }

    protected JToggleButton newBox(String text)
    {
        radiobut = new JRadioButton(text);
        return radiobut;
    }
}
