package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Collects the points sampled on shapes: about one per spacing squared, each moved by up to half the jitter. */
public class Sampler {

	private final double spacing;
	private final double jitter;
	private final Random random;
	private final List<HitInfo> hits = new ArrayList<>();

	public Sampler(double spacing, double jitter, Random random) {
		this.spacing = spacing;
		this.jitter = jitter;
		this.random = random;
	}

	public double getSpacing() {
		return spacing;
	}

	public double getJitter() {
		return jitter;
	}

	public Random getRandom() {
		return random;
	}

	public void add(HitInfo hit) {
		hits.add(hit);
	}
}
