package pov;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PovRepresentationTest
{
	@Test
	void mipmapLimitsStayWithinTheirRangeAndMarkOnlyARealChange() throws Exception
	{
		int before = PovRepresentation.getMipmapLimit(true);
		try
		{
			PovRepresentation.setMipmapLimit(true, 40);
			assertEquals(PovRepresentation.MAX_MIPMAPVALUE, PovRepresentation.getMipmapLimit(true));
			PovRepresentation.setMipmapLimit(false, 0);
			assertEquals(1, PovRepresentation.getMipmapLimit(false));

			long changed = MipmapUpdatingTask.lastChangedMipLimitUHD;
			Thread.sleep(5);
			PovRepresentation.setMipmapLimit(true, 99);
			assertEquals(changed, MipmapUpdatingTask.lastChangedMipLimitUHD, "same limit: no change");
			PovRepresentation.setMipmapLimit(true, 3);
			assertTrue(MipmapUpdatingTask.lastChangedMipLimitUHD > changed);
		}
		finally
		{
			PovRepresentation.setMipmapLimit(true, before);
			PovRepresentation.setMipmapLimit(false, 9);
		}
	}
}
