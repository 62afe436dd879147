/*
 * Reacts to the report period selector by setting and locking the two date pickers. Choosing an
 * explicit range unlocks them and keeps their dates. Choosing today or yesterday writes that day
 * into both pickers and locks them.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DateModeListener implements ItemListener
{

    final ReportView owner;

    DateModeListener(ReportView owner)
    {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // A selection change also fires a DESELECTED event for the old item, so only SELECTED is
        // handled to avoid acting twice.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            try
            {
                switch (owner.dateModeSelector.getSelectedMode())
                {
                    case BY_DATE:
                        // The explicit range only unlocks the pickers; the dates they already hold
                        // are kept.
                        owner.fromDatePicker.setEnabled(true);
                        owner.toDatePicker.setEnabled(true);
                        break;
                    case TODAY:
                        // From and to get the same day; the run listener later widens this to
                        // midnight through 23:59:59.
                        ChangeSet dt = ChangeSetFactory.now();
                        owner.fromDatePicker.setDate(dt);
                        owner.toDatePicker.setDate(dt);

                        owner.fromDatePicker.setEnabled(false);
                        owner.toDatePicker.setEnabled(false);
                        break;
                    case YESTERDAY:
                        // The current date moved back one day gives yesterday, and locking the
                        // pickers stops it from being edited.
                        dt = ChangeSetFactory.now();
                        dt.subtractDays(1);
                        owner.fromDatePicker.setDate(dt);
                        owner.toDatePicker.setDate(dt);

                        owner.fromDatePicker.setEnabled(false);
                        owner.toDatePicker.setEnabled(false);
                        break;
                }
            }
            catch (Exception ex)
            {
                // A failure is only printed, so the pickers keep whatever state they had reached.
                ex.printStackTrace();
            }
        }
    }
}
