/*
 * Checks that PoseXmlWriter.writePose returns false, and does not throw, when the pose file it was
 * given does not exist; the pose passed is an identity rotation with a default vector.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Rotation;
import geometry.Vector3;

class PoseXmlWriterTest {

    @Test
    void refusesAPoseFileThatIsMissing(@TempDir Path dir) {
        Rotation rotation = new Rotation();
        rotation.setIdentity();
        assertFalse(new PoseXmlWriter(dir.resolve("missing.xml")).writePose(rotation, new Vector3()));
    }
}
