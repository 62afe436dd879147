/*
 * Dialog view that asks whether a VAT invoice is printed in normal or gastronomic form. attach
 * fills the host's content panel with a bold prompt and two buttons. Each button's listener writes
 * its InvoicePrintType into the package-visible printType field and then closes the view. The
 * caller reads the choice through getPrintType, which returns null until a button has been
 * pressed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Icons;

public class PrintTypeDialog implements ContentView
{

    private ViewHost viewHost = null;
    private ButtonFactory buttonFactory = null;
    /**
     * Written directly by NormalPrintListener and GastroPrintListener; null means no choice was
     * made.
     */
    InvoicePrintType printType = null;

    /**
     * Pobierz rodzaj wydruku faktury: zwykła albo gastronomiczna
     */
    public InvoicePrintType getPrintType()
    {
        return printType;
    }

    /**
     * Only stores the factory; all components are created later in attach, which needs the host.
     */
    public PrintTypeDialog(ButtonFactory buttonFactory)
    {
        this.buttonFactory = buttonFactory;
    }

    @Override
    public Component getFocusComponent()
    {
        return null;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return null;
    }

    @Override
    public Point getLocation()
    {
        return null;
    }

    @Override
    public Component getButtonPanel()
    {
        return null;
    }

    @Override
    public void close(boolean ok)
    {
        // Closing twice is harmless, because the host is cleared after the first close; the ok
        // flag is not used.
        if (viewHost != null)
        {
            viewHost.close();
            viewHost = null;
        }
    }

    @Override
    public void activate()
    {

    }

    @Override
    public void deactivate()
    {

    }

    @Override
    public boolean isResizable()
    {
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean ok)
    {

    }

    @Override
    public boolean isMovable()
    {
        return false;
    }

    @Override
    public boolean isUndecorated()
    {
        return false;
    }

    @Override
    public void attach(ViewHost viewHost)
    {
        // The host must be kept before the buttons are wired, since their listeners close the view
        // through this field.
        this.viewHost = viewHost;
        this.viewHost.setTitle("Wybór wydruku");
        this.viewHost.getContentPanel().setLayout(new BorderLayout());

        JPanel jplt = new JPanel(new FlowLayout());
        Label jlblChoose = new Label("Wybierz rodzaj wydruku faktury VAT");
        jlblChoose.setFont(new Font("Tahoma", Font.BOLD, 12));
        jplt.add(jlblChoose);
        jplt.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));

        this.viewHost.getContentPanel().add(jplt, BorderLayout.CENTER);

        ActionButton jbtnNormal = buttonFactory.createButton(Icons.INVOICE,
                IconPosition.ICON_ON_LEFT);
        jbtnNormal.setText("Zwykła");
        // Each listener sets printType before calling close, so the value is in place once the
        // dialog is gone.
        jbtnNormal.addActionListener(new NormalPrintListener(this));
        
        ActionButton jbtnGastro = buttonFactory.createButton(Icons.GASTRO_INVOICE,
                IconPosition.ICON_ON_LEFT);
        jbtnGastro.setText("Gastronomiczna");
        jbtnGastro.addActionListener(new GastroPrintListener(this));

        JPanel jpbt = new JPanel(new FlowLayout());
        jpbt.add(jbtnNormal);
        jpbt.add(jbtnGastro);

        this.viewHost.getContentPanel().add(jpbt, BorderLayout.SOUTH);
    }
}
