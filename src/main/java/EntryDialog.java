import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the fields of one MasterSet entry, to add it through the host or to view and update it.
 */
public class EntryDialog extends JDialog {
    
    private MasterSet myMaster;
    private boolean addMode;
    private int myRow;
    
    private JPanel fieldPanel;
    private JPanel bottomPanel;
    private JTextField[] fields;
    
    private JButton okButton;
    private JButton cancelButton;
    /** Creates new form EntryDialog */
    public EntryDialog(JFrame parent, boolean modal, MasterSet master, boolean add) {
        super(parent, modal);
        myMaster = master;
        addMode = add;
        initComponents();
        // The key finds the entry to update, so it is shown but can't be edited there.
        if (!addMode)
            fields[0].setEditable(false);
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        setTitle(addMode ? "Add" : "View / Modify");
        getContentPane().setLayout(new BorderLayout());
        
        String[] names = myMaster.getFieldNames();
        int[] widths = myMaster.getFieldWidths();
        fieldPanel = new JPanel();
        fieldPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        fields = new JTextField[names.length];
        for (int k = 0; k < names.length; k++) {
            gridBagConstraints.gridy = k;
            gridBagConstraints.gridx = 0;
            fieldPanel.add(new JLabel(names[k]), gridBagConstraints);
            fields[k] = new JTextField(widths[k]);
            gridBagConstraints.gridx = 1;
            fieldPanel.add(fields[k], gridBagConstraints);
        }
        
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        
        okButton = new JButton();
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        
        bottomPanel.add(okButton);
        
        cancelButton = new JButton();
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        
        bottomPanel.add(cancelButton);
        
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        
        pack();
        setLocationRelativeTo(getParent());
    }//GEN-END:initComponents
    
    /** Fills the fields from the host's entry with this key, shown in the given row. */
    public void fetchData(int row, String keyValue) {
        myRow = row;
        String[] tuple = myMaster.fetchData(keyValue);
        for (int k = 0; k < fields.length; k++)
            fields[k].setText(tuple[k]);
    }
    
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        String[] tuple = new String[fields.length];
        for (int k = 0; k < fields.length; k++)
            tuple[k] = fields[k].getText();
        String msg = addMode ? myMaster.addEntry(tuple) : myMaster.updateEntry(myRow, tuple);
        // A non-null message is the host's failure line, or "???" after a read error, and the
        // dialog stays open.
        if (msg != null)
            JOptionPane.showMessageDialog(this, msg);
        else
            setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed
}
