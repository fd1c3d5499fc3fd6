/*
 * Tests RvPhotoItem, a point item that holds photo paths. Each test builds one in a new project
 * with a 4 x 2 PNG, then checks its properties panel and its round trips through its inner
 * description and its binary form. The helper makes a new RvAppState current and adds the project
 * to RvProjectManager; close removes the project after each test so the shared manager does not
 * keep it.
 */
package object.obj3d.points;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvAppState;
import app.deitem.WriteBinaryParameters;
import app.project.RvProject;
import app.project.RvProjectManager;
import properties.PM_RvPhotoItem;
import tuples.Points.Point3d;
import tuples.Points.Point3f;

class RvPhotoItemTest
{
	RvProject project;

	/** A photo point of a new project, placed on (1, 2, 3), holding one image of 4 x 2 pixels */
	RvPhotoItem photo(Path dir) throws Exception
	{
		// A fresh app state each time keeps items from seeing state left by an earlier test.
		RvAppState.setCurrent(new RvAppState(null, null));
		project = new RvProject("site", "1", dir);
		RvProjectManager.getCurrent().addProject(project);
		Path image = dir.resolve("a.png");
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", image.toFile());
		RvPhotoItem photo = new RvPhotoItem(RvAppState.getCurrent(), project);
		// Places the point at (1, 2, 3), which getCenter returns below as a Point3f.
		photo.updateStructure(true, null, null, 0, 0, new Point3d(1, 2, 3), true, false);
		photo.introduceToDE(project.getDE().getActiveGroup(true), "PHOTO_1");
		photo.addListPhotoPath(image, false, true);
		return photo;
	}

	@AfterEach
	void close()
	{
		RvProjectManager.getCurrent().removeProject(project);
	}

	@Test
	void attachesAPhotoToAPointAndLeadsItsPropertiesWithTheButtonOfItsViewer(@TempDir Path dir) throws Exception
	{
		RvPhotoItem photo = photo(dir);
		// The first displayable's image is the 4-pixel-wide PNG attached in the helper.
		assertEquals(4, photo.allDisplayables().iterator().next().image().getWidth());
		assertEquals(RvPhotoItem.PhotoProperty.SHOW_PHOTO_VIEWER, new PM_RvPhotoItem().getBodyFields(photo).get(0).getProperty());
	}

	@Test
	void keepsItsPointAndPhotosThroughItsDescriptionAndItsBinaryForm(@TempDir Path dir) throws Exception
	{
		RvPhotoItem photo = photo(dir);
		RvPhotoItem described = new RvPhotoItem(RvAppState.getCurrent(), project);
		// An item rebuilt from the description gets the same photo paths and centre.
		described.instantiateInnerFieldsWithThisDescription(photo.getMyInnerDescription(), project.getRelatedSiteStructure());
		assertEquals(photo.getListPhotoPath(), described.getListPhotoPath());
		assertEquals(new Point3f(1, 2, 3), described.getCenter());

		// written with its attached files: the image is copied beside the file, under the id of the item, and named alone
		Path out = Files.createDirectory(dir.resolve("out"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The full write, with the flag true and an output folder, copies the attached image into
		// out/<id>/.
		photo.writeBinarySpecificData(new WriteBinaryParameters(new DataOutputStream(bytes), "v1.3", "full", true, out));
		assertTrue(Files.exists(out.resolve(photo.id() + "/a.png")));
		RvPhotoItem read = new RvPhotoItem(RvAppState.getCurrent(), project);
		// The version is read as "V1.3 ", in upper case and with a trailing space, unlike the
		// written "v1.3", and reading still succeeds.
		assertTrue(read.readBinarySpecificData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "V1.3 ", "full"));
		// After the binary round trip the photo path is the bare file name a.png.
		assertEquals(List.of(Path.of("a.png")), read.getListPhotoPath());
		assertEquals(new Point3f(1, 2, 3), read.getCenter());
	}

	@Test
	void readsNothingFromAStreamCutShort(@TempDir Path dir) throws Exception
	{
		RvPhotoItem photo = photo(dir);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		photo.writeBinarySpecificData(new WriteBinaryParameters(new DataOutputStream(bytes), "v1.3", "light", false, null));
		// The last 3 bytes are dropped; reading the shortened stream returns false rather than
		// throwing.
		byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 3);
		assertFalse(new RvPhotoItem(RvAppState.getCurrent(), project).readBinarySpecificData(new DataInputStream(new ByteArrayInputStream(cut)), "v1.3",
				"light"));
	}
}
