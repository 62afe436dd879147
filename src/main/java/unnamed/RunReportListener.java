/*
 * Runs the report: it reads the picker dates and widens them to whole days. It stores them in the
 * filter and loads the matching promotion usages from the database. It then sums value and
 * quantity into the totals model and gives the rows to the detail model. Finally, both tables are
 * refreshed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class RunReportListener implements ActionListener
{

    final ReportView owner;

    RunReportListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Dates come from the pickers for every mode; the mode listener has already written
            // today or yesterday into them.
            ChangeSet fdt = owner.fromDatePicker.getDate();
            ChangeSet tdt = owner.toDatePicker.getDate();
            // All three modes do the same thing: the start goes to 00:00:00 and the end to
            // 23:59:59, so picking the same day twice covers that whole day.
            switch (owner.dateModeSelector.getSelectedMode())
            {
                case BY_DATE:
                    fdt.setTime(0, 0, 0);
                    tdt.setTime(23, 59, 59);
                    break;
                case TODAY:
                    fdt.setTime(0, 
                                        0, 0);
                    tdt.setTime(23, 59, 59);
                    break;
                case YESTERDAY:
                    fdt.setTime(0, 0, 0);
                    tdt.setTime(23, 59, 59);
                    break;
            }

            // The filter already holds the product, rule type and document choices made earlier;
            // only the dates are set here.
            owner.filter.setDateFrom(fdt);
            owner.filter.setDateTo(tdt);
            List<PromotionUsage> readList = MainApplication.getDatabase().loadPromotionUsage(owner.filter);
            // Both sums start at zero, so an empty result shows zero totals; each row adds its
            // value and its quantity.
            CashbackAmount valAmount = Amount.ZERO;
            CashbackAmount quantity = Amount.ZERO;
            for(PromotionUsage ds: readList)
            {
                valAmount = valAmount.add(ds.getValue());
                quantity = quantity.add(ds.getQuantity());
            }
            // Totals are set before the rows, and then both tables and the panel are repainted and
            // relaid out.
            owner.totalsModel.setValueTotal(valAmount);
            owner.totalsModel.setQuantityTotal(quantity);
            owner.dataModel.setRows(readList);
            owner.splitTablePanel.getTable().refresh();
            owner.splitTablePanel.getSummaryTable().repaint();
            owner.splitTablePanel.getSummaryTable().revalidate();
            owner.splitTablePanel.repaint();
            owner.splitTablePanel.revalidate();
        }
        catch (Exception ex)
        {
            // Any failure is only printed; parts already updated before it stay updated.
            ex.printStackTrace();
        }
    }
}
