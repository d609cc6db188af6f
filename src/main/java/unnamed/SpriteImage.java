/*
 * Holds an image that may be null, reporting zero width and height and skipping drawing in that
 * case, so callers need not check for a missing image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage
  {
    public Image image;

    public SpriteImage(String path)
      {
        this(ResourceLoader.loadImage(path));
      }

    public SpriteImage(Image image)
      {
        this.image = image;
      }

    public final int getWidth()
      {
        return this.image != null?this.image.getWidth():0;
      }

    public final int getHeight()
      {
        return this.image != null?this.image.getHeight():0;
      }

    public final void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int transform, int x, int y)
      {
        if(this.image != null)
          {
            // Anchor 20 is TOP|LEFT, so x and y are the top-left corner of the drawn region.
            g.drawRegion(this.image, srcX, srcY, width, height, transform, x, y, 20);
          }
      }
  }
