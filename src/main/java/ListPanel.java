/*
 * Shows the rows of a MasterSet in a scrolling table, with Add, View / Modify and Delete buttons
 * beneath it. Each button acts on the current table selection. Delete calls the model row by row,
 * while add and modify open modal EntryDialog windows that are created on first use and then
 * reused. JTable sets no sorter by default, so view row indices equal model row indices and are
 * passed to the model unchanged.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ListPanel extends JPanel {
    
    /**
     * Owner of every message box and dialog this panel opens.
     */
    JFrame parentFrame;
    
    private MasterSet myMaster;
    private JTable listTable;
    private EntryDialog myUpdateDialog;
    private EntryDialog myAddDialog;
    
    private JPanel bottomPanel;
    private JScrollPane scrollPane;
    
    private JButton addButton;
    private JButton modifyButton;
    private JButton deleteButton;
    /** Creates new form ListPanel */
    public ListPanel(JFrame f) {
        // Builds only the layout and buttons; no model or table is set, so the scroll pane stays
        // empty.
        parentFrame = f;
        initComponents();
    }
    
    public ListPanel(JFrame parent, MasterSet master) {
        // initComponents must run first because it creates scrollPane, which the new table is then
        // placed into; the table reads rows and column names from the MasterSet, so its fire
        // events repaint the view.
        initComponents();
        parentFrame = parent;
        myMaster = master;
        listTable = new JTable();
        listTable.setModel(myMaster);
        scrollPane.setViewportView(listTable);
    }
    
    /**
     * Buttons sit in a flow row at the bottom, and the scroll pane fills the centre.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        setLayout(new BorderLayout());
        
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        
        addButton = new JButton();
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        
        
        bottomPanel.add(addButton);
        
        modifyButton = new JButton();
        modifyButton.setText("View / Modify");
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modifyButtonActionPerformed(evt);
            }
        });
        
        bottomPanel.add(modifyButton);
        
        deleteButton = new JButton();
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        
        bottomPanel.add(deleteButton);
        
        
        add(bottomPanel, BorderLayout.SOUTH);
        
        scrollPane = new JScrollPane();
        
        add(scrollPane, BorderLayout.CENTER);
        
    }//GEN-END:initComponents
    
    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        if (listTable.getSelectedRowCount()>0) {
            int[] rows =  listTable.getSelectedRows();
            // Rows go from the highest index down, so removing one from the model does not shift
            // the selected rows still to be handled; with rows 2 and 5 selected, 5 goes first and
            // 2 still names the same entry.
            for (int k=rows.length-1; k>=0; k--) {
                // The key is read from column 0 of the row being deleted.
                String msg
                =  myMaster.deleteEntry(rows[k],
                    (String) listTable.getValueAt(rows[k], 0));
                // A non-null message is the host's failure line, or "???" after a read error. That
                // row stays, and the remaining rows are still tried.
                if (msg != null)
                  JOptionPane.showMessageDialog(parentFrame,msg);
            }
        } else {
            JOptionPane.showMessageDialog(parentFrame, "No row(s) selected.");
        }
    }//GEN-LAST:event_deleteButtonActionPerformed
    
    private void modifyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_modifyButtonActionPerformed
        // Exactly one selected row is required; none or several shows a message instead.
        if (listTable.getSelectedRowCount()==1) {
            int row =  listTable.getSelectedRow();
            String keyValue = (String) listTable.getValueAt(row, 0);
            // One dialog, built with false as its last argument, is kept and reused; each time it
            // opens, it is first given the selected row index and its key.
            if (myUpdateDialog == null)
                myUpdateDialog = new EntryDialog(parentFrame,true,myMaster,false);
            myUpdateDialog.fetchData(row, keyValue);
            myUpdateDialog.show();
        } else {
            JOptionPane.showMessageDialog(parentFrame, "Need unique selection.");
        }
        
    }//GEN-LAST:event_modifyButtonActionPerformed
    
    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        listTable.clearSelection();
        // Built once, with true as its last argument, and reused for later adds.
        if (myAddDialog == null)
            myAddDialog = new EntryDialog(parentFrame,true,myMaster,true);
        myAddDialog.show();
    }//GEN-LAST:event_addButtonActionPerformed
}
