package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records a sound input into a wave file: {@link #start(Path)} opens the input and writes what it hears on a
 * thread of its own until {@link #stop()}. The listener is told while it records (no fraction) and when the file
 * is complete (1).
 */
public class Recorder {

	/** 44.1 kHz, 16 bit, mono, signed, little endian. */
	static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 1, true, false);

	private AudioSource source;
	private final ProgressListener listener;
	private TargetDataLine line;
	private Thread writer;
	private File outputFile;
	private IOException failure;

	public Recorder(AudioSource source, ProgressListener listener) {
		this.source = source;
		this.listener = listener;
	}

	public AudioSource getSource() {
		return source;
	}

	/** Sets the input of the next recording. */
	public void setSource(AudioSource source) {
		this.source = source;
	}

	/** Starts recording into the file. @return whether the input could be opened */
	public boolean start(Path file) {
		if (line != null || source == null)
			return false;
		try {
			line = source.open(FORMAT);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
		outputFile = file.toFile();
		failure = null;
		line.start();
		writer = new Thread(() -> {
			try {
				AudioSystem.write(new AudioInputStream(line), AudioFileFormat.Type.WAVE, outputFile);
			} catch (IOException e) {
				failure = e;
			}
		}, "recorder");
		writer.start();
		listener.accept(null, null);
		return true;
	}

	/** Ends the recording and completes the file. @return whether a recording was written */
	public boolean stop() {
		if (line == null)
			return false;
		line.stop();
		line.close();
		try {
			writer.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		line = null;
		if (failure != null) {
			AppLog.logger.error(AppLog.describe(failure));
			return false;
		}
		listener.accept(1f, null);
		return true;
	}

	public File getOutputFile() {
		return outputFile;
	}
}
