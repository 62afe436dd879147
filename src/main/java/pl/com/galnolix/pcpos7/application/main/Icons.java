/*
 * Maps each icon constant to a PNG classpath resource and builds a new Swing icon at the asked
 * size on every call, with no caching. MainApplication's reloadData passes DEFAULT at 100 pixels
 * to the card panel image cache.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * Icons of the buttons and views. The picture of an icon is the resource
 * /icons/&lt;name in lower case&gt;.png; where it is missing a blank (transparent) icon stands in.
 */
public enum Icons {
    ABORT, ACTION, CANCEL, CLIENT, CLOSE, CONFIRM, DEFAULT, DESELECT, DETAILS, EXIT, EXPORT,
    GASTRO_INVOICE, INVOICE, PAYMENT, PRINT, RECEIPT, SAVE, SELECT, SETTINGS, VALUE,
    BILLBIRD_PREPAID, BILLBIRD_BILL, PEP, CHECK_CONNECTION, REFRESH;

    /**
     * The picture scaled to size x size pixels, greyed when disabled.
     */
    public ImageIcon getIcon(int size, boolean disabled) {
        // The resource name comes from the constant name in lower case; for example,
        // GASTRO_INVOICE looks for /icons/gastro_invoice.png.
        URL url = Icons.class.getResource("/icons/" + name().toLowerCase() + ".png");
        Image image;
        if (url != null) {
            image = new ImageIcon(url).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
        } else {
            // A new ARGB image starts fully transparent, so a missing picture shows as an empty
            // square of size by size pixels, which can still be greyed below.
            image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        }
        if (disabled) {
            image = GrayFilter.createDisabledImage(image);
        }
        return new ImageIcon(image);
    }
}
