/*
 * Pins four rules on small hand-made inputs: the pixel results of Builder's channelSwap and
 * blackAdjust, the stepping of SpinnerExponentialNumberModel, and which file names
 * SupportedFormats accepts.
 */
package us.lorbetec.brawl.stageimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import us.lorbetec.brawl.stageimages.selmapmark.Builder;

public class BuilderRulesTest {

    @Test
    public void channelSwapMakesRedTheAlphaAndAlphaTheGray() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xB7_F0_12_34);
        image.setRGB(1, 0, 0x00_FF_FF_FF);
        BufferedImage swapped = Builder.channelSwap(image);
        assertEquals(0xFF_BB_BB_BB, swapped.getRGB(0, 0));
        // A fully transparent source pixel stays fully transparent even though its red is 0xFF.
        assertEquals(0, swapped.getRGB(1, 0) >>> 24);
    }

    @Test
    public void blackAdjustLiftsOnlyNearlyTransparentPixels() {
        BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0x0F_00_00_00);
        image.setRGB(1, 0, 0x10_00_00_00);
        image.setRGB(2, 0, 0x80_00_00_00);
        // Alpha 0x0F is under the threshold and becomes 0x10 with white color; 0x10 itself and
        // anything higher are left unchanged.
        Builder.blackAdjust(image);
        assertEquals(0x10_FF_FF_FF, image.getRGB(0, 0));
        assertEquals(0x10_00_00_00, image.getRGB(1, 0));
        assertEquals(0x80_00_00_00, image.getRGB(2, 0));
    }

    @Test
    public void exponentialSpinnerStepsByTheFactorWithinItsBounds() {
        SpinnerExponentialNumberModel model = new SpinnerExponentialNumberModel(64d, 1d, 100d, 2d);
        // From 64 with factor 2 the next step would be 128, so the maximum 100 is returned
        // instead; the previous step is 64 / 2 = 32.
        assertEquals(100d, model.getNextValue());
        assertEquals(32d, model.getPreviousValue());
        model.setValue(1.5d);
        // 1.5 / 2 = 0.75 falls below the minimum 1, so there is no previous value, while 1.5 * 2 =
        // 3 is allowed.
        assertNull(model.getPreviousValue());
        assertEquals(3d, model.getNextValue());
    }

    @Test
    public void supportedFormatsFollowImageMagicksReadableList() {
        // The extension match ignores case, as "PNG" shows.
        assertTrue(SupportedFormats.isSupported("logo.PNG"));
        assertTrue(SupportedFormats.isSupported("photo.jpg"));
        assertFalse(SupportedFormats.isSupported("notes.txt"));
        assertFalse(SupportedFormats.isSupported("doc.pdf"));
    }
}
