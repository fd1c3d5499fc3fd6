package unnamed;

/** The configuration a project hands to its settings and sources. */
public interface GlobalConfig {
}
