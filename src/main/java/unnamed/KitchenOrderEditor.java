/*
 * Dialog view that lists the receipt lines already holding a kitchen order, each with a row of
 * radio buttons 1 to priorityCount for its place on the kitchen printout. The constructor builds
 * both panels and attach puts them into the host. Each button's QuantityRadioListener writes its
 * position into the line's kitchenListData entry. saveOrder copies the choices onto the items,
 * saves them and closes, while cancelOrder only closes. activate pushes actionHandler onto the
 * button factory's action stack, and close pops it through deactivate.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;

public class KitchenOrderEditor implements ContentView
{

    /**
     * Target of the Save and Cancel shortcut bindings; activate pushes it onto the action stack
     * and deactivate pops it.
     */
    private ActionHandler actionHandler = new ActionHandler();
    private ActionButton btnSave = null;
    private ActionButton btnCancel = null;
    private ViewHost viewHost = null;
    private ButtonFactory buttonFactory = null;
    private JPanel jpButtons = null;
    private JPanel jpPositions = null;
    /**
     * Left and top inner inset, in pixels, of each item name label.
     */
    private int padding = 5;
    /**
     * Number of priority columns, header labels and radio buttons per row; a line whose kitchen
     * order exceeds it starts with no button selected.
     */
    int priorityCount = 5;
    /**
     * One entry per listed receipt line, keyed by its UUID; QuantityRadioListener writes the
     * chosen position into it and saveOrder reads it back.
     */
    HashMap<UUID, KitchenOrderItem> kitchenListData = new HashMap<>();
    private Receipt receipt = null;

    public KitchenOrderEditor(ButtonFactory buttonFactory, Receipt receipt)
    {
        this.buttonFactory = buttonFactory;
        this.receipt = receipt;
        // Must run before the button panel is built, because Save is enabled only when this step
        // has put at least one line into kitchenListData.
        jpPositions = buildOrderPanel();
        jpButtons = buildButtonPanel();
    }

    @Override
    public void attach(ViewHost viewHost)
    {
        this.viewHost = viewHost;
        this.viewHost.getContentPanel().setLayout(new BorderLayout());
        this.viewHost
                .setTitle("Edytor kolejności wydruku potraw na kuchni");
        this.viewHost.getContentPanel().add(jpPositions, BorderLayout.CENTER);
        this.viewHost.getContentPanel().add(jpButtons, BorderLayout.SOUTH);
    }

    /**
     * Lays out a two-column grid of a header row, then one row per qualifying line: its
     * description on the left and its radio group on the right, all inside a scroll pane.
     */
    private JPanel buildOrderPanel()
    {
        JPanel jpInside = new JPanel(new BorderLayout());
        JPanel panelPrinting = new JPanel(new GridBagLayout());
        jpInside.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 7));
        panelPrinting.setBackground(Color.WHITE);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty =  0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setBorder(BorderFactory.createEtchedBorder());
        JLabel jlPrinterName = new JLabel("Nazwa", SwingConstants.CENTER);
        panel1.add(jlPrinterName, BorderLayout.CENTER);
        panelPrinting.add(panel1, gbc);

        gbc.gridx = 1;
        gbc.weightx = 0;
        JPanel panel2 = new JPanel(new GridLayout(0, 1));
        panel2
                .setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        JLabel jl = new JLabel("Kolejność na wydruku");
        panel2.add(jl);

        JPanel prioritiesPanel = new JPanel(new GridLayout(1, 0));
        for (int i = 0; i < priorityCount; i++)
        {
            JLabel priorityLabel = new JLabel(String.valueOf(i + 1),
                    SwingConstants.CENTER);
            prioritiesPanel.add(priorityLabel);
        }
        panel2.add(prioritiesPanel);
        panelPrinting.add(panel2, gbc);

        Font f = Session.getBodyFont();
        int scrollWidth = Session.getScrollBarExtraWidth();

        try
        {
            // gastro is false inside a run of consecutive GASTROSET lines, and gastroplanarcount
            // is 1 only on the line that opens such a run. That line is left out, the later lines
            // of the run are shown in red, and any other line ends the run. Example: A plain, B
            // set, C set, D plain gives A listed, B skipped, C red, D listed plainly.
            int gastroplanarcount = 0;
            boolean gastro = true;
            for (int i = 0; i < receipt.getLines().count(); i++)
            {
                ReceiptItem item;
                try
                {
                    item = receipt.getLines().getLine(i, false);
                }
                catch (SafeDocumentException ex)
                {
                    // linia niedostepna - pomijamy ja
                    continue;
                }

                boolean isgastroset = receipt.getLines().getLine(i, true).getProduct()
                        .getProductType() == ItemKind.GASTROSET
                        ? true : false;

                if (!gastro && !isgastroset)
                {
                    gastro = true;
                }
                if (isgastroset && gastro)
                {
                    gastro = false;
                    gastroplanarcount += 1;
                }

                // Only lines with a kitchen order above zero are listed, and removed lines are
                // left out; removed lines still update the run state above.
                boolean alreadyWaited = receipt.getLines().getItem(i).getKitchenOrder() > 0 ? true
                        : false;
                if (!receipt.getLines().isRemoved(i) && alreadyWaited && gastroplanarcount == 0)
                {
                    gbc.weightx = 1;
                    gbc.weighty = 0;
                    gbc.gridx = 0;
                    // The grid row is the receipt index plus one for the header, so skipped lines
                    // leave empty rows that GridBagLayout gives no height.
                    gbc.gridy = i + 1;

                    JLabel jlPrinterItem = new JLabel(
                            receipt.getLines().getDescription(i));
                    jlPrinterItem.setFont(f);
                    // Wraps the text in HTML so the label renders red, marking lines after the
                    // first of a GASTROSET run.
                    if (!gastro)
                    {
                        jlPrinterItem
                                .setText("<html><font color='red'>"
                                        + jlPrinterItem.getText()
                                        + "</font></html>");
                    }
                    jlPrinterItem.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createMatteBorder(0, 0, 1, 1,
                                    Color.GRAY.brighter()),
                            BorderFactory.createEmptyBorder(padding, padding, 0, 0)));
                    jlPrinterItem.setBackground(new Color(242, 251, 215));
                    jlPrinterItem.setOpaque(true);

                    panelPrinting.add(jlPrinterItem, gbc);

                    JPanel prioritiesGroup = new JPanel(
                            new GridLayout(1, 0));
                    prioritiesGroup.setBackground(Color.WHITE);
                    prioritiesGroup.setBorder(
                            BorderFactory.createMatteBorder(0, 0, 1, 0,
                                    Color.GRAY.brighter()));
                    ButtonGroup gr = new ButtonGroup();
                    JRadioButton[] radioPriorities = new JRadioButton[priorityCount];

                    // Orders above priorityCount become 0, which selects no button: with five
                    // columns an order of 3 selects the third button, and an order of 7 selects
                    // none.
                    int currentPriority = item.getKitchenOrder() > priorityCount ? 0
                            : item.getKitchenOrder();
                    for (int j = 0; j < priorityCount; j++)
                    {
                        radioPriorities[j] = new JRadioButton();
                        radioPriorities[j].setBackground(Color.WHITE);
                        radioPriorities[j]
                                .setHorizontalTextPosition(SwingConstants.CENTER);
                        radioPriorities[j]
                                .setVerticalTextPosition(SwingConstants.TOP);

                        // Each button carries the line UUID and its 1-based position, which it
                        // writes into this line's entry when chosen.
                        radioPriorities[j].addActionListener(
                                new QuantityRadioListener(this,
                                        receipt.getLines()
                                                .getUuid(i),
                                        j + 1));
                        if (j + 1 == currentPriority)
                            radioPriorities[j].setSelected(true);

                        gr.add(radioPriorities[j]);
                        prioritiesGroup.add(radioPriorities[j]);
                    }

                    gbc.gridx = 1;
                    gbc.weightx = 0;

                    panelPrinting.add(prioritiesGroup, gbc);
                    // The entry starts with the displayed priority, so an untouched row saves its
                    // current value; a repeated UUID would replace the earlier entry.
                    kitchenListData.put(
                            receipt.getLines()
                                    .getUuid(i),
                            new KitchenOrderItem(this, item, currentPriority));
                }

                // Reset on every line, so the skip applies only to the line that opened the run.
                gastroplanarcount = 0;

            }

            // Wypelnij luke
            gbc.weighty = 1;
            // gridy is one past the last listed row, or past the header when none was listed;
            // weighty 1 lets this glue take the leftover height so rows stay at the top.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridx = 0;
            gbc.gridy += 1;
            panelPrinting.add(Box.createVerticalGlue(), gbc);

        }
        catch (SafeDocumentException e)
        {
            // Any SafeDocumentException not handled per line ends the loop here, keeping the rows
            // already added but skipping the glue.
            buttonFactory.getLogger().log(Level.SEVERE, e.getMessage(), e);
        }
        
        // Logs the starting priorities at FINE level; kitchenListData is a HashMap, so entries
        // come out in no set order, not in receipt order.
        buttonFactory.getLogger().log(Level.FINE,
                    String.format("Kolejność serwowania przed edycją (TransactionUUID: %s):",
                            receipt.getTransactionUuid()));
            for (KitchenOrderItem itm : kitchenListData.values()) {
                
                String name = "...";
                try
                {
                    // A failing product lookup leaves the placeholder, so one bad product does not
                    // stop the log.
                    name = itm.item.getProduct().getName();
                } catch (RuntimeException e)
                {
                    // zostaje nazwa zastepcza
                }
                
                buttonFactory.getLogger().log(Level.FINE,
                        String.format("\t(%d) %s x %s", itm.quantity, name,
                                itm.item.getQuantityUnit().format("0.000").trim()));
            }


        JScrollPane jspItems = new JScrollPane(panelPrinting);
        jspItems.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        Dimension d = jspItems.getVerticalScrollBar().getPreferredSize();
        d.setSize(d.width + scrollWidth, d.height);

        // The vertical bar, always shown, is widened by the session's extra width while keeping
        // its preferred height.
        jspItems.getVerticalScrollBar().setPreferredSize(d);

        jpInside.add(jspItems, BorderLayout.CENTER);
        return jpInside;
    }

    private JPanel buildButtonPanel()
    {
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        btnSave = buttonFactory.createButton(Icons.CONFIRM,
                IconPosition.ICON_ON_LEFT);
        btnSave.setText("Zapisz");
        btnSave.bindShortcut(KeyBinding.SAVE.getKeyStroke(), actionHandler,
                KeyBinding.SAVE.getActionKey());
        btnSave.addActionListener(new SaveOrderListener(this));
        // Save is disabled when no line was listed; this relies on buildOrderPanel having filled
        // kitchenListData first.
        btnSave.setEnabled(!kitchenListData.isEmpty());

        btnCancel = buttonFactory.createButton(Icons.CANCEL,
                IconPosition.ICON_ON_LEFT);
        btnCancel.setText("Anuluj");
        btnCancel.bindShortcut(KeyBinding.CANCEL.getKeyStroke(), actionHandler,
                KeyBinding.CANCEL.getActionKey());
        btnCancel.addActionListener(new CancelOrderListener(this));

        btnPanel.add(btnSave);
        btnPanel.add(btnCancel);

        return btnPanel;
    }

    /**
     * Logs the edited priorities, writes each nonzero choice onto its receipt item, saves every
     * entry and then closes the view.
     */
    final void saveOrder()
    {
        buttonFactory.getLogger().log(Level.FINE,
                String.format("Kolejność serwowania po edycji (TransactionUUID: %s):",
                        receipt.getTransactionUuid()));
        for (KitchenOrderItem itm : kitchenListData.values()) {
            
            String name = "...";
            try
            {
                name = itm.item.getProduct().getName();
            } catch (RuntimeException e)
            {
                // zostaje nazwa zastepcza
            }
            
            buttonFactory.getLogger().log(Level.FINE,
                    String.format("\t(%d) %s x %s", itm.quantity, name,
                            itm.item.getQuantityUnit().format("0.000").trim()));
        }
        for (KitchenOrderItem e : kitchenListData.values())
        {
            // A quantity of 0 means no button was chosen for an order above priorityCount, so the
            // item keeps its existing kitchen order but is still saved.
            if (e.quantity != 0)
                e.item.setKitchenOrder(e.quantity);
            try
            {
                e.item.save();
            }
            catch (Throwable th)
            {
                buttonFactory.getLogger().log(Level.SEVERE, th.getMessage(), th);
            }
        }
        close(false);
    }

    final void cancelOrder()
    {
        // Closes without touching the items, so choices held in kitchenListData are not written
        // back.
        close(true);
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(600, 600);
    }

    @Override
    public Point getLocation()
    {
        return null;
    }

    @Override
    public Component getFocusComponent()
    {
        return null;
    }

    @Override
    public Component getButtonPanel()
    {
        return jpButtons;
    }

    /**
     * Closes the host at most once and clears it, then pops the action handler pushed by activate;
     * the ok flag changes nothing here.
     */
    @Override
    public void close(boolean ok)
    {
        if (viewHost != null)
            viewHost.close();
        viewHost = null;
        deactivate();
    }

    @Override
    public void activate()
    {
        buttonFactory.getActionStack().push(actionHandler);
    }

    @Override
    public void deactivate()
    {
        buttonFactory.getActionStack().pop();
    }

    @Override
    public boolean isResizable()
    {
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean ok)
    {
    }

    @Override
    public boolean isMovable()
    {
        return true;
    }

    @Override
    public boolean isUndecorated()
    {
        return false;
    }
}
