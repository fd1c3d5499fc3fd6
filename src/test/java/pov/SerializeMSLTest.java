/*
 * Tests SerializeMSL, which packs a station's .loc file and IMG images into a .msl container and
 * unpacks them again. station writes an 8 x 4 red colour panorama and a 16-bit depth image with
 * depth on the left half only, then writes and rereads ST1.loc. The tests check that the images
 * survive the round trip byte for byte and that the unpacked mask follows the depth. They also
 * check the results for an invalid source and for a cut container.
 */
package pov;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tuples.Points;
import util.indexation.RvLocatorSerializer;

class SerializeMSLTest
{
	/** A legacy station ST1: a red panorama 8 x 4 and its depths, measured on the left half only */
	static RvLocator station(Path dir) throws Exception
	{
		Path img = Files.createDirectories(dir.resolve("IMG"));
		BufferedImage colour = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), depth = new BufferedImage(8, 4, BufferedImage.TYPE_USHORT_GRAY);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 8; x++)
			{
				colour.setRGB(x, y, 0xFF0000);
				// Columns 0 to 3 get depth 2500 and columns 4 to 7 get 0, so the mask test can
				// compare a measured pixel at x = 1 with an unmeasured one at x = 6.
				depth.getRaster().setSample(x, y, 0, x < 4 ? 2500 : 0);
			}
		ImageIO.write(colour, "png", img.resolve("ST1_HIGH_RES_COLOR.png").toFile());
		ImageIO.write(depth, "png", img.resolve("ST1_HIGH_RES_DEPTH.png").toFile());
		assertTrue(RvLocatorSerializer.writeLocFile(new RvLocator(1, "ST1", null, new Points.Point3d(1, 2, 3)), dir, true));
		return RvLocatorSerializer.readLocFile(dir.resolve("ST1.loc"));
	}

	@Test
	void packsAStationIntoAContainerAndUnpacksItWithItsMask(@TempDir Path dir) throws Exception
	{
		RvLocator legacy = station(dir.resolve("src"));
		assertEquals(SerializeMSL.Result.SUCCESS, new SerializeMSL().pack(legacy, dir.resolve("packed/ST1.loc").toFile()));
		// Packing writes ST1.msl beside the given ST1.loc.
		assertTrue(Files.exists(dir.resolve("packed/ST1.msl")));

		RvLocator packed = RvLocatorSerializer.readLocFile(dir.resolve("packed/ST1.loc"));
		assertTrue(packed.isPacked());
		// The position's y of 2 from (1, 2, 3) survives packing.
		assertEquals(2.0, packed.position().y);
		assertEquals(SerializeMSL.Result.SUCCESS, new SerializeMSL().unpack(packed, dir.resolve("out/ST1.loc").toFile()));

		Path img = dir.resolve("out/IMG");
		for (String name : new String[] { "ST1_HIGH_RES_COLOR.png", "ST1_HIGH_RES_DEPTH.png" })
			assertArrayEquals(Files.readAllBytes(dir.resolve("src/IMG").resolve(name)), Files.readAllBytes(img.resolve(name)), name);
		BufferedImage mask = ImageIO.read(img.resolve("ST1_HIGH_RES_COLOR_MASK.jpg").toFile());
		// (rgb >> 16) & 0xFF is the red channel; the bound is 200 rather than 255 because the mask
		// is a lossy JPEG.
		assertTrue((mask.getRGB(1, 1) >> 16 & 0xFF) > 200, "measured: the colour");
		// Below 0x202020 in the low 24 bits leaves room for JPEG noise around black.
		assertTrue((mask.getRGB(6, 1) & 0xFFFFFF) < 0x202020, "not measured: black");
		assertFalse(RvLocatorSerializer.readLocFile(dir.resolve("out/ST1.loc")).isPacked());
	}

	@Test
	void refusesWhatIsNotAPackedStationOrAReadableContainer(@TempDir Path dir) throws Exception
	{
		RvLocator legacy = station(dir.resolve("src"));
		// Unpacking a station that was never packed, or packing a locator whose loc path is a PNG,
		// gives ERROR_INVALID_SOURCE.
		assertEquals(SerializeMSL.Result.ERROR_INVALID_SOURCE, new SerializeMSL().unpack(legacy, dir.resolve("out/ST1.loc").toFile()));
		RvLocator noLoc = new RvLocator(2, "ST2", null, new Points.Point3d());
		noLoc.setPathLocFile(dir.resolve("src/IMG/ST1_HIGH_RES_COLOR.png"));
		assertEquals(SerializeMSL.Result.ERROR_INVALID_SOURCE, new SerializeMSL().pack(noLoc, dir.resolve("out/ST2.loc").toFile()));

		assertEquals(SerializeMSL.Result.SUCCESS, new SerializeMSL().pack(legacy, dir.resolve("packed/ST1.loc").toFile()));
		File msl = dir.resolve("packed/ST1.msl").toFile();
		byte[] bytes = Files.readAllBytes(msl.toPath());
		// Keeping only the first 20 bytes of the container makes the unpack below fail with
		// ERROR_DATA_CREATION_FAILED.
		Files.write(msl.toPath(), Arrays.copyOf(bytes, 20));
		RvLocator packed = RvLocatorSerializer.readLocFile(dir.resolve("packed/ST1.loc"));
		assertEquals(SerializeMSL.Result.ERROR_DATA_CREATION_FAILED, new SerializeMSL().unpack(packed, dir.resolve("out/ST1.loc").toFile()));
	}
}
