/*
 * Checks that resolveFormats puts the given formats first, followed by
 * AppContext.getFormats(true), and that passing null gives those alone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ImportDialog2Test {

	@Test
	void theFormatChoiceOffersTheGivenFormatsBeforeTheCoordinateSystems() {
		FileFormat own = new FileFormat("own", null);
		FileFormat[] formats = ImportDialog2.resolveFormats(new FileFormat[] { own });
		assertSame(own, formats[0]);
		assertArrayEquals(AppContext.getFormats(true), Arrays.copyOfRange(formats, 1, formats.length));
		assertArrayEquals(AppContext.getFormats(true), ImportDialog2.resolveFormats(null));
	}
}
