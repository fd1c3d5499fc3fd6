package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The recorder of the record dialog: an input that can't be opened records nothing and writes no file. */
class RecordDialogTest {

	@TempDir
	Path folder;

	@Test
	void inputThatCannotBeOpenedRecordsNothing() {
		AudioSource missing = new AudioSource(new Mixer.Info("missing", "", "", "") {
		});
		Recorder recorder = new Recorder(missing, (fraction, text) -> {
		});
		assertFalse(recorder.start(folder.resolve("take.wav")));
		assertFalse(recorder.stop());
		assertNull(recorder.getOutputFile());
		assertFalse(new Recorder(null, (fraction, text) -> {
		}).start(folder.resolve("none.wav")));
	}
}
