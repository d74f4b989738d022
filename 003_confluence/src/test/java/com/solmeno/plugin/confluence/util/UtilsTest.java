/*
 * Checks two helpers: toRawString joins macro parameters as name=value pairs separated by bars,
 * and ImageUtils.scale with "PREVIEW" shrinks a 4000×3000 PNG without changing its shape.
 */
package com.solmeno.plugin.confluence.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void theMacroParametersAreWrittenAsWikiMarkup() {
        // A LinkedHashMap keeps insertion order, so name always comes before size.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "Flow");
        params.put("size", "L");
        assertEquals("name=Flow|size=L", Utils.toRawString(params));
    }

    @Test
    public void aWidePreviewKeepsItsProportions() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "PNG", png);
        BufferedImage preview = ImageIO.read(new ByteArrayInputStream(ImageUtils.scale(new ByteArrayInputStream(png.toByteArray()), "PREVIEW")));
        // Both sides shrink by the same factor, 0.72: 4000 × 0.72 = 2880 and 3000 × 0.72 = 2160,
        // still 4:3.
        assertEquals(2880, preview.getWidth());
        assertEquals(2160, preview.getHeight());
    }
}
