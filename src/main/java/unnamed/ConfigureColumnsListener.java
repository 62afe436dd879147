/*
 * Lets the user pick which report columns are visible and then rebuilds both tables of the split
 * panel to match. The column keys go to a dialog. If the dialog is accepted, they become the
 * visible column set of the detail and totals models. The JTable columns are then recreated from
 * the models, and the width listeners, preferred widths and renderers are attached again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

class ConfigureColumnsListener implements ActionListener
{

    final ReportView owner;

    ConfigureColumnsListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Starts with the key of every column the detail model knows; the dialog gets this same
        // list object, and afterwards it is what both models receive as their visible columns.
        ArrayList allFields = new ArrayList();
        for(ColumnSpec i : owner.dataModel.getColumns())
            allFields.add(i.getKey());
        
        // The offered column set is built with the document date column, which the initial table
        // leaves out.
        ColumnsDialog dlg = ColumnsDialogs.create(owner.buttonFactory, owner.createColumns(true), allFields, "Kolumny na raporcie", -1);
        owner.buttonFactory.showDialog(dlg, true);
        
        // A dialog that is not accepted leaves both tables exactly as they were.
        if(!dlg.isAccepted())
            return;
        // Every property change listener is stripped from the current columns first, because each
        // width listener is tied to a column index that the new column set may give to a different
        // column.
        for(int i = 0; i < owner.splitTablePanel.getTable().getColumnCount(); ++i)
        {
            TableColumn aColumn = owner.splitTablePanel.getTable().getColumnModel().getColumn(i);
            for(PropertyChangeListener pcl: aColumn.getPropertyChangeListeners())
                aColumn.removePropertyChangeListener(pcl);
        }
        owner.dataModel.setVisibleColumns(allFields);
        owner.totalsModel.setVisibleColumns(allFields);
        // A HEADER_ROW event makes each JTable rebuild its columns from its model, so the
        // TableColumn objects after this point are new ones.
        owner.splitTablePanel.getTable().tableChanged(new TableModelEvent(owner.dataModel, TableModelEvent.HEADER_ROW));
        owner.splitTablePanel.getSummaryTable().tableChanged(new TableModelEvent(owner.totalsModel, TableModelEvent.HEADER_ROW));
        
        // Recreates the per-index width listener and renderer on the rebuilt columns; the summary
        // table takes the detail model's widths so its columns line up with the table above.
        for(int i = 0; i < owner.splitTablePanel.getTable().getColumnCount(); ++i)
        {
            owner.splitTablePanel.getTable().getColumnModel().getColumn(i).addPropertyChangeListener(new ColumnWidthListener(owner, i));
                TableColumn aColumn = owner.splitTablePanel.getTable().getColumnModel().getColumn(i);
                aColumn.setPreferredWidth(owner.dataModel.getColumnWidth(i));
                aColumn.setCellRenderer(new ColumnCellRenderer(owner));
        
                aColumn = owner.splitTablePanel.getSummaryTable().getColumnModel().getColumn(i);
                aColumn.setPreferredWidth(owner.dataModel.getColumnWidth(i));
                aColumn.setCellRenderer(new ColumnCellRenderer(owner));
        }
        
 
        // Both tables and the panel are repainted and relaid out so the new header and widths
        // appear.
        owner.splitTablePanel.getTable().refresh();
        owner.splitTablePanel.getSummaryTable().repaint();
        owner.splitTablePanel.getSummaryTable().revalidate();
        owner.splitTablePanel.repaint();
        owner.splitTablePanel.revalidate();
    }
}
