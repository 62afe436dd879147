/*
 * Paints the main window's backdrop in layers on every repaint: the background, then the
 * cover-scaled picture, then a white veil while inactive, and the logo last. setActive switches
 * the veil on or off and repaints. Images are drawn with the panel as their observer, so an image
 * that is still loading triggers further repaints. The picture is skipped until its size is known.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The background of the main window: the background image stretched over the whole panel, the
 * picture (splash or wallpaper) over it, scaled to cover the panel and centred, and the logo of
 * the program's edition in the lower right corner. Views are laid over it (BorderLayout). A
 * missing image is left out.
 */
public class MainPanel extends JPanel {

    /** How strongly an inactive panel veils its picture. */
    private static final Color VEIL = new Color(255, 255, 255, 140);

    private final Image picture;
    private final Image background;
    private final ImageIcon logo;
    /**
     * Starts as true, so a new panel shows its picture without the veil.
     */
    private boolean active = true;

    public MainPanel(BaseFrame frame, Image picture, Image background) {
        super(new BorderLayout());
        this.picture = picture;
        this.background = background;
        this.logo = frame.getLogoIcon();
    }

    /**
     * An active panel shows its picture as it is; an inactive one, the background behind the
     * work of an operator, shows it veiled.
     */
    public void setActive(boolean active) {
        this.active = active;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight();
        if (background != null) {
            g.drawImage(background, 0, 0, width, height, this);
        }
        if (picture != null && picture.getWidth(this) > 0 && picture.getHeight(this) > 0) {
            // Taking the larger ratio makes the picture cover both dimensions and crop the
            // overflow. Example: an 800x600 panel and a 400x400 picture give a scale of 2.0, so
            // the picture is drawn 800x800 at (0, -100).
            double scale = Math.max(width / (double) picture.getWidth(this), height / (double) picture.getHeight(this));
            int w = (int) Math.round(picture.getWidth(this) * scale);
            int h = (int) Math.round(picture.getHeight(this) * scale);
            g.drawImage(picture, (width - w) / 2, (height - h) / 2, w, h, this);
        }
        if (!active) {
            // The veil is painted after the picture and before the logo, so the logo stays fully
            // visible.
            g.setColor(VEIL);
            g.fillRect(0, 0, width, height);
        }
        if (logo != null && logo.getIconWidth() > 0) {
            // An 8-pixel margin keeps the logo off the right and bottom edges.
            logo.paintIcon(this, g, width - logo.getIconWidth() - 8, height - logo.getIconHeight() - 8);
        }
    }
}
