package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/** Lists the sound inputs of the machine. */
public final class SourceRegistry {

	private static final SourceRegistry instance = new SourceRegistry();

	private SourceRegistry() {
	}

	public static SourceRegistry getInstance() {
		return instance;
	}

	/** @return the inputs whose mixers can give a recording line */
	public List<AudioSource> getSources() {
		List<AudioSource> sources = new ArrayList<>();
		Line.Info recording = new Line.Info(TargetDataLine.class);
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			if (AudioSystem.getMixer(info).isLineSupported(recording))
				sources.add(new AudioSource(info));
		return sources;
	}
}
