/*
 * Collects the source pixels, turned into default RGB, in one array as the producer delivers them.
 * Only in imageComplete does it build the turned picture and hand it to the consumer in a single
 * setPixels call. It relies on the ImageConsumer order: setDimensions, then setPixels, then
 * imageComplete.
 */
import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * Turns an image by an angle in radians, counter-clockwise on the screen. The output has the size
 * of the turned picture; the corners it does not cover stay transparent.
 */
public class PromosRotate extends ImageFilter
{
    protected double angle;
    protected int srcW, srcH;
    protected int[] srcPix;

    public PromosRotate(double angle)
    {
        this.angle = angle;
    }

    public void setDimensions(int width, int height)
    {
        srcW = width;
        srcH = height;
        // The setPixels methods fill this buffer; the consumer is not told this size, only the
        // turned size in imageComplete.
        srcPix = new int[width * height];
    }

    public void setColorModel(ColorModel model)
    {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints)
    {
        // The turned picture goes out whole, top to bottom, in one call, so these hints hold
        // whatever the source gave; only SINGLEFRAME is kept from it.
        consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | (hints & SINGLEFRAME));
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        for (int row = 0; row < h; row++)
            for (int col = 0; col < w; col++)
                srcPix[(y + row) * srcW + x + col] = model.getRGB(pixels[off + row * scansize + col] & 0xff);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        for (int row = 0; row < h; row++)
            for (int col = 0; col < w; col++)
                srcPix[(y + row) * srcW + x + col] = model.getRGB(pixels[off + row * scansize + col]);
    }

    public void imageComplete(int status)
    {
        // Without setDimensions there is no buffer, and after an error there is nothing whole to
        // turn, so only the status is passed on.
        if (status == IMAGEERROR || status == IMAGEABORTED || srcPix == null)
        {
            consumer.imageComplete(status);
            return;
        }
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Bounding box of the turned picture: 100 x 50 at a quarter turn gives 50 x 100, and at
        // angle 0 it stays 100 x 50.
        int dstW = (int) Math.round(Math.abs(srcW * cos) + Math.abs(srcH * sin));
        int dstH = (int) Math.round(Math.abs(srcW * sin) + Math.abs(srcH * cos));
        int[] dstPix = new int[dstW * dstH];
        for (int dy = 0; dy < dstH; dy++)
        {
            for (int dx = 0; dx < dstW; dx++)
            {
                // back from the turned picture into the source, both around their centres
                double u = dx + 0.5 - dstW / 2.0;
                double v = dy + 0.5 - dstH / 2.0;
                // Nearest source pixel by floor: at angle 0, u = dx + 0.5 - W/2 gives sx = dx.
                // Pixels that land outside the source stay 0, which is transparent in the default
                // RGB model.
                int sx = (int) Math.floor(u * cos - v * sin + srcW / 2.0);
                int sy = (int) Math.floor(u * sin + v * cos + srcH / 2.0);
                if (sx >= 0 && sx < srcW && sy >= 0 && sy < srcH)
                    dstPix[dy * dstW + dx] = srcPix[sy * srcW + sx];
            }
        }
        consumer.setDimensions(dstW, dstH);
        consumer.setPixels(0, 0, dstW, dstH, ColorModel.getRGBdefault(), dstPix, 0, dstW);
        consumer.imageComplete(status);
    }
}
