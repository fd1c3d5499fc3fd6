package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/** A sound input of the machine that can be recorded, known by its name. */
public class AudioSource {

	private final Mixer.Info mixer;

	public AudioSource(Mixer.Info mixer) {
		this.mixer = mixer;
	}

	public String getName() {
		return mixer.getName();
	}

	/** @return the input's line, opened in the given format */
	public TargetDataLine open(AudioFormat format) throws LineUnavailableException {
		TargetDataLine line = AudioSystem.getTargetDataLine(format, mixer);
		line.open(format);
		return line;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AudioSource source && source.mixer.equals(mixer);
	}

	@Override
	public int hashCode() {
		return mixer.hashCode();
	}
}
