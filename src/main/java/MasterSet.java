/*
 * Holds a table of String arrays, one per row, and keeps it in step with a program on a host
 * reached through HostIO. Each operation waits for the main prompt, sends a command, answers field
 * prompts and reads back lines. Add, update and delete change the local rows only when the host's
 * result line shows no "FAILED" and no read error, then notify table listeners. After a success
 * check, pushBack leaves the checked line to be read again by the next prompt search.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MasterSet extends AbstractTableModel {
    public int getRowCount() { return myTable.size(); }
    public int getColumnCount() { return listColumnNames.length; }
    public String getColumnName(int columnIndex) {
        return listColumnNames[columnIndex];
    }
    public Object getValueAt(int row, int column) {
        // Each element is a String array; a column index past that array's length throws.
        return ( ((String[]) myTable.elementAt(row))[column] );
    }
    
    MasterSet(String[] columnNames, int[] columnWidths,
                         String[] fieldNames, int[] fieldWidths,
              String[] columnPrompts, int[] columnsInList,
              HostIO host, String prompt,
              String fetchList, String fetchData,  String addEntry,
              String updateEntry, String deleteEntry) {
        listColumnNames = columnNames;
        listColumnWidths = columnWidths;
        entryFieldNames = fieldNames;
        entryFieldWidths = fieldWidths;
        entryColumnPrompts = columnPrompts;
        entryColumnsInList = columnsInList;
        this.host = host;
        this.prompt = prompt;
        
        fetchListCmd = fetchList;
        fetchDataCmd = fetchData;
        addEntryCmd = addEntry;
        updateEntryCmd = updateEntry;
        deleteEntryCmd = deleteEntry;
    }
    
    /**
     * Rows as String arrays, in host listing order; ListPanel row indices address this vector
     * directly.
     */
    Vector myTable = new Vector();
    
    String[] listColumnNames;
    int[] listColumnWidths;
    
    HostIO host;
    
    String prompt;
    
    String fetchListCmd=null;
    String fetchDataCmd=null;
    String addEntryCmd=null;
    String updateEntryCmd=null;
    String deleteEntryCmd=null;
    
    String[] entryFieldNames;
    int[] entryFieldWidths;
    String[] entryColumnPrompts;
    /**
     * Maps list column k to an index in an entry tuple.
     */
    int[] entryColumnsInList;
    
    String[] getFieldNames() { return entryFieldNames; }
    int[] getFieldWidths() { return entryFieldWidths; }
    
    public void fetchList() {
        myTable.removeAllElements();
        host.answerTo(prompt, fetchListCmd);
        host.skipLines(1);
        // The header line is skipped first, and the listing ends at the first line of length 0 or
        // 1, or at a read error.
        while (host.readln().length() > 1 && !host.getTerm().equals("???")) {
            // Row width follows listColumnWidths, not the column-name count.
            String[] myRow = new String[listColumnWidths.length];
            String hostLine = host.getLine();
            // Columns are fixed width with one separator character between them. With widths {5,3}
            // and the line "ab    xyz", column 0 is "ab", the separator at index 5 is skipped, and
            // column 1 is "xyz". Columns starting past the line's end become "".
            int pos=0;
            for (int col = 0; col < myRow.length; col++) {
                if (pos>=hostLine.length()) {
                    myRow[col]="";
                }
                else {
                    int pos2=pos+listColumnWidths[col];
                    if (pos2>hostLine.length()) {
                        myRow[col]=hostLine.substring(pos).trim();
                    }
                    else {
                        myRow[col]=hostLine.substring(pos,pos2).trim();
                    }
                }
                pos=pos+listColumnWidths[col]+1;
            }
            myTable.addElement(myRow);
        }
        fireTableDataChanged();  // fireTableStructureChanged to update header too!
    }
    
    public String[] fetchData(String keyValue) {
        host.answerTo(prompt, fetchDataCmd);
        host.answerTo(entryColumnPrompts[0], keyValue);
        host.skipLines(1);
        // Holds one value per entry prompt; element 0 is the key as given, and each later line
        // read is trimmed.
        String[] tuple = new String[entryColumnPrompts.length];
        tuple[0] = keyValue;
        for (int k = 1; k < tuple.length; k++) {
            tuple[k] = host.readln().trim();
        }
        return tuple;
    }
   
    String addEntry(String[] tuple) {
        host.answerTo(prompt, addEntryCmd);
        // Every prompt is answered in order from tuple, so tuple must have at least as many
        // entries as entryColumnPrompts.
        for (int k = 0; k < entryColumnPrompts.length; k++) {
            host.answerTo(entryColumnPrompts[k], tuple[k]);
        }
        host.skipLines(1);  // blank line
        // A line containing "FAILED", or the "???" of a read error, is returned as the error.
        // Otherwise the line is pushed back so the next prompt search still sees it.
        if (host.readln().indexOf("FAILED") >= 0 || host.getTerm().equals("???"))
            return host.getLine();
        host.pushBack();
        String[] myRow = new String[entryColumnsInList.length];
        // With entryColumnsInList {0,2}, the new row is {tuple[0], tuple[2]}. It is appended at
        // the end, and the insert event names that last index.
        for (int k=0; k < entryColumnsInList.length; k++) {
            myRow[k] = tuple[entryColumnsInList[k]];
        }
        myTable.addElement(myRow);
        fireTableRowsInserted(myTable.size()-1, myTable.size()-1);
        return null;
    }
    
    public String updateEntry(int row, String[] tuple) {
        host.answerTo(prompt, updateEntryCmd);
        // The key is sent and checked on its own, so the other fields go out only if the host
        // accepts it.
        host.answerTo(entryColumnPrompts[0], tuple[0]);
        host.skipLines(1);  // blank line
        if (host.readln().indexOf("FAILED") >= 0 || host.getTerm().equals("???"))
            return host.getLine();
        host.pushBack();
        for (int k = 1; k < entryColumnPrompts.length; k++) {
            host.answerTo(entryColumnPrompts[k], tuple[k]);
        }
        host.skipLines(1);  // blank line
        if (host.readln().indexOf("FAILED") >= 0 || host.getTerm().equals("???"))
            return host.getLine();
        host.pushBack();
        // The stored row array is changed in place, so no new element is set into myTable.
        String[] myRow = (String[]) myTable.elementAt(row);
        for (int k=0; k < entryColumnsInList.length; k++) {
            myRow[k] = tuple[entryColumnsInList[k]];
        }
        fireTableRowsUpdated(row,row);
        return null;
    }
    
    public String deleteEntry(int row, String keyValue) {
        host.answerTo(prompt, deleteEntryCmd);
        host.answerTo(entryColumnPrompts[0], keyValue);
        host.skipLines(1);
        // The row at index row, which must be the entry with keyValue, is removed only after the
        // host reports no failure.
        if (host.readln().indexOf("FAILED") >= 0 || host.getTerm().equals("???"))
            return host.getLine();
        host.pushBack();
        myTable.removeElementAt(row);
        fireTableRowsDeleted(row,row);
        return null;
    }
}
