package org.jalnezo.saside.util.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Scales images to a given size.
 */
public final class ImageScaler {

    /**
     * @param type the {@code BufferedImage} type of the result
     * @return a new image of width by height holding the whole source image
     */
    public static BufferedImage scaleImage(BufferedImage source, int type, int width, int height) {
        // The source is stretched to exactly width by height, so its aspect ratio is not kept;
        // both sizes must be positive or the constructor throws.
        BufferedImage scaled = new BufferedImage(width, height, type);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        // The graphics context is released once drawing is done.
        g.dispose();
        return scaled;
    }

    private ImageScaler() {
    }
}
