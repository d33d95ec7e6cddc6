import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * The combo box of PromosCombobox. A choice the user makes after the click that activated the box
 * is sent to the server as the index of the choice; changes made while it is not active send
 * nothing.
 */
public class ProComboBox extends JComboBox implements ActionListener
{
    public PromosThread proThrdCB;
    public int idCB;
    public boolean bActive = false;

    public ProComboBox()
    {
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (bActive && getSelectedIndex() >= 0)
            proThrdCB.sendCombobox(String.valueOf(getSelectedIndex()), 0, idCB);
    }
}
