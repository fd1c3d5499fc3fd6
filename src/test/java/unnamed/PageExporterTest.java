package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MousePoint;

class PageExporterTest {

    @Test
    void leavesPagesWithoutABackImageUnprocessed(@TempDir Path dir) throws Exception {
        Path pages = Files.createDirectories(dir.resolve("pages"));
        Path backs = Files.createDirectories(dir.resolve("backs"));
        for (String name : new String[] { "a.png", "b.png" })
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", pages.resolve(name).toFile());
        CliOptions options = new CliOptions();
        options.pathFirst = pages;
        options.pathSecond = backs;

        Map<Boolean, List<PageExporter>> result = PageExporter.exportAll(options);

        assertFalse(result.containsKey(true));
        assertEquals(2, result.get(false).size());
        assertTrue(result.get(false).stream().noneMatch(p -> p.shouldProcess(options)));
    }

    @Test
    void rotationIsTheTurnBetweenTheTwoMarkersOnThePanorama() {
        PageExporter page = new PageExporter(null, null);
        assertFalse(page.hasRotation());
        BufferedImage panorama = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
        Marker2 front = new Marker2(panorama);
        front.setPosition(new MousePoint(75, 0));
        Marker2 back = new Marker2(panorama);
        back.setPosition(new MousePoint(25, 0));

        page.setBackOverlay(front);
        assertFalse(page.hasRotation(), "one marker gives no rotation");
        page.setFrontOverlay(back);

        assertEquals(Math.PI, page.getRotation(), 1e-9);
    }
}
