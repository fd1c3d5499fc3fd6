/*
 * Parses command-line arguments into an options object and then drives one export run from it.
 * parse walks the arguments: flags set the threshold, the numeric value, append mode or
 * non-interactive mode, and named paths, while unrecognised arguments fill whichever path slots
 * are still free. run reads the state that parse and assignPath left behind. It checks the first
 * two paths, asking for replacements on the input stream while prompting is on, fills in a default
 * value, passes itself to PageExporter.exportAll and reports how many items succeeded and failed.
 * All user-visible text and option spellings come from the string table built in the static
 * initializer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

public class CliOptions {
    
    /**
     * The four slot labels are set from fixed indexes of the table once it is built; parse uses
     * them, in this order, as the default order for positional arguments.
     */
    private static final String labelFirst;
    
    private static final String labelSecond;
    
	private static final String labelThird;
	
	private static final String labelFourth;
	
    
    /**
     * Default cut-off, replaced only by the threshold flag, which passes this current value to
     * NumberParser.parseOrDefault as its fallback.
     */
    public double  threshold = 0.5;
    /**
     * NaN marks "no value given"; hasValue tests for it, and run later replaces it with
     * NEG_HALF_PI unless append mode is on.
     */
    double  value     = Double.NaN;
    Path    pathFirst   = null;
    Path    pathSecond   = null;
    Path    pathThird   = null;
    Path    pathFourth   = null;
    /**
     * Cleared by the non-interactive flags; while true, run re-asks for invalid required paths and
     * asks for a final confirmation.
     */
    boolean prompting = true;
    
    public boolean verbose    = false;
    /**
     * Set when the value flag is followed by one particular keyword instead of a number. It keeps
     * value unset and makes run merge failed exports into results.
     */
    boolean appendMode = false;
    
    final static double NEG_HALF_PI = -Math.PI / 2;
    /**
     * Filled by run with the successful exports, plus the failed ones in append mode; stays null
     * until run reaches the export step.
     */
    List<PageExporter> results;

    private static final String[] texts;

    // Decodes the string table from two encoded blocks of length-prefixed chunks.
    static {
        final String[] table = new String[69];
        int count = 0;
        // Each block starts with its own key (84 or 106) and its own first chunk length (4 or 14).
        // Every later chunk length is read from the character that follows the previous chunk.
        for (int block = 0; block < 2; block++) {
            final String data = block == 0 ? "" : "";
            final int length = data.length();
            final int blockKey = block == 0 ? 84 : 106;
            int chunkLength = block == 0 ? 4 : 14;
            int pos = -1;
            do {
                // Skips past the length character. On the first pass this moves pos from -1 to 0,
                // so the first chunk starts at the beginning of the block.
                pos++;
                if (data.isEmpty()) break;
                final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    final int shift;
                    switch (index % 7) {
                        case 0:
                            shift = 3;
                            break;
                        case 1:
                            shift = 55;
                            break;
                        case 2:
                            shift = 34;
                            break;
                        case 3:
                            shift = 122;
                            break;
                        case 4:
                            shift = 27;
                            break;
                        case 5:
                            shift = 24;
                            break;
                        default:
                            shift = 110;
                            break;
                    }
                    // The mask is blockKey XOR a shift that repeats every 7 characters. In block
                    // 0, character 0 is XORed with 84^3 = 87; in block 1 it is XORed with 106^3 =
                    // 105; character 7 reuses the shift of character 0.
                    chars[index] = (char) (chars[index] ^ (blockKey ^ shift));
                    index++;
                } while (index < chars.length);
                // Entries are numbered across both blocks in reading order. Interning makes equal
                // decoded strings share one instance.
                table[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos < length) {
                    chunkLength = data.charAt(pos);
                }
            } while (pos < length);
        }
        texts = table;
        // These assignments must come after texts is set, because the labels are read out of the
        // finished table.
        labelThird = texts[37];
        labelSecond = texts[64];
        labelFourth = texts[14];
        labelFirst = texts[21];
    }
    
    public boolean hasValue() {	return !Double.isNaN(value); }

    /**
     * Matches label against four table entries, prints a message for every call and throws for any
     * other label. The first two slots also require the file to exist. In every slot the new path
     * is stored before the old one is checked, so a duplicate assignment keeps the new path and
     * still throws.
     */
    public void assignPath(final String label, final Path file, final PrintStream out) throws IllegalArgumentException {
        final boolean exists = file.toFile().exists();
        out.println(MessageFormat.format(texts[28], label, file));
        if (label.equals(texts[40])) {
                if (exists) {
                    Path previous = pathFirst;
                    pathFirst = file;
                    if (!CollectionUtils.isEmpty(previous)) {
                        String raw = String.valueOf(file);
                        String previousRaw = String.valueOf(previous);
                        throw new IllegalArgumentException(texts[66] + raw + texts[44] + label + texts[8] + previousRaw);
                    }
                } else {
                    throw new IllegalArgumentException(texts[48] + String.valueOf(file));
                }
        } else if (label.equals(texts[59])) {
                if (exists) {
                    Path previous = pathSecond;
                    pathSecond = file;
                    if (!CollectionUtils.isEmpty(previous)) {
                        String raw = String.valueOf(file);
                        String previousRaw = String.valueOf(previous);
                        throw new IllegalArgumentException(texts[66] + raw + texts[44] + label + texts[8] + previousRaw);
                    }
                } else {
                    throw new IllegalArgumentException(texts[26] + String.valueOf(file));
                }
        } else if (label.equals(texts[20])) {
                Path previous = pathThird;
                pathThird = file;
                if (!CollectionUtils.isEmpty(previous)) {
                    String raw = String.valueOf(file);
                    String previousRaw = String.valueOf(previous);
                    throw new IllegalArgumentException(texts[66] + raw + texts[44] + label + texts[8] + previousRaw);
                }
        } else if (label.equals(texts[49])) {
                    Path previous = pathFourth;
                    pathFourth = file;
                    if (!CollectionUtils.isEmpty(previous)) {
                        String raw = String.valueOf(file);
                        String previousRaw = String.valueOf(previous);
                        throw new IllegalArgumentException(texts[66] + raw + texts[44] + label + texts[8] + previousRaw);
                    }
        } else {
            throw new IllegalArgumentException(texts[34]+label);
        }
    }

    /**
     * Returns null, after printing the reason, when a flag lacks its argument (paramIt.next()
     * throws NoSuchElementException) or any check throws IllegalArgumentException. Flags are
     * matched in lower case; each may have several spellings.
     */
    public static CliOptions parse(final String[] args, final PrintStream out) {
        final List<String> params = CollectionUtils.asList(args);
        String param = "";
        final CliOptions options = new CliOptions();
        // Path slots still waiting for a positional argument, in order first, second, third,
        // fourth. Each named path flag removes its slot, so positional arguments skip it.
        final List<String> names = new LinkedList<>(CollectionUtils.asList(new String[] {labelFirst, labelSecond, labelThird, labelFourth}));
        final List<String> unknown = new LinkedList<>();
        try {
            final Iterator<String> paramIt = params.iterator();
            while (paramIt.hasNext()) {
                param = paramIt.next();

                final String lower = param.toLowerCase();
                if (lower.equals(texts[38]) || lower.equals(texts[27])) {
                    options.verbose = true;
                } else if (lower.equals(texts[17])) {
                    options.threshold = NumberParser.parseOrDefault(paramIt.next(), options.threshold);
                } else if (lower.equals(texts[6]) || lower.equals(texts[39]) || lower.equals(texts[5])) {
                    final String job = paramIt.next();
                    // Only one numeric value is allowed. The append-mode keyword does not set
                    // value, so a numeric value may still follow it.
                    if (options.hasValue()) {
                        throw new IllegalArgumentException(texts[42] + job + texts[56] + options.value);
                    }
                    out.println(texts[50] + job);
                    if (job.equalsIgnoreCase(texts[22])) {
                        options.appendMode = true;
                        continue;
                    }
                    options.value = NumberParser.parseDouble(job);
                } else if (lower.equals(texts[53]) || lower.equals(texts[4]) || lower.equals(texts[18])) {
                    options.assignPath(texts[21], Paths.get(paramIt.next()), out);
                    names.remove(texts[21]);
                } else if (lower.equals(texts[15]) || lower.equals(texts[0]) || lower.equals(texts[35])) {
                    options.assignPath(texts[64], Paths.get(paramIt.next()), out);
                    names.remove(texts[64]);
                } else if (lower.equals(texts[9]) || lower.equals(texts[47]) || lower.equals(texts[23])) {
                    options.assignPath(texts[37], Paths.get(paramIt.next()), out);
                    names.remove(texts[37]);
                } else if (lower.equals(texts[24]) || lower.equals(texts[33]) || lower.equals(texts[1])
                        || lower.equals(texts[7])) {
                    options.assignPath(texts[14], Paths.get(paramIt.next()), out);
                    names.remove(texts[14]);
                } else if (lower.equals(texts[45]) || lower.equals(texts[54]) || lower.equals(texts[62])
                        || lower.equals(texts[65])) {
                    options.prompting = false;
                } else {
                    unknown.add(param);
                }
            }
            // Positional arguments are assigned only after every flag has been read, so flag order
            // does not matter. Example: with the first path given by flag, the positional
            // arguments "a b" go to the second and third slots; a fifth path overall throws.
            for (final String pa : unknown) {
                if (CollectionUtils.isEmpty(names)) {
                    throw new IllegalArgumentException(texts[29] + pa + texts[57]);
                }
                options.assignPath(names.remove(0), Paths.get(pa), out);
            }
            return options;
        } catch (final NoSuchElementException e) {
        	out.println(texts[2] + param + texts[61]);
        } catch (final IllegalArgumentException e) {

            out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Returns INVALID if either required path ends up invalid or any console read fails, ABORTED
     * if the user declines the final confirmation, and OK otherwise.
     */
    public Outcome run(final PrintStream out, final InputStream in) {
        String descr;
        out.println(texts[11]);

        try {
            boolean firstValid = checkPath(out, pathFirst, texts[60]);
            // Without prompting, each required path is checked only once, and a missing path leads
            // straight to INVALID.
            while (!firstValid && prompting) {
                out.println(texts[55]);
                descr = ConsoleReader.readLine(in).replaceAll("", "");
                pathFirst = Paths.get(descr);
                firstValid = checkPath(out, pathFirst, texts[60]);
            }
            boolean secondValid = checkPath(out, pathSecond, texts[19]);
            while (!secondValid && prompting) {
                out.println(texts[46]);
                descr = ConsoleReader.readLine(in).replaceAll("", "");
                pathSecond = Paths.get(descr);
                secondValid = checkPath(out, pathSecond, texts[19]);
            }

            if (secondValid && firstValid) {
                // The results for the third and fourth paths are ignored, so those paths are
                // reported but never block the run.
                checkPath(out, pathThird, texts[31]);
                checkPath(out, pathFourth, texts[16]);
                if (!hasValue()) {
                    out.println();
                    out.print(texts[13]);
                    if (!appendMode) {
                        out.println(texts[68]);
                        // The default value is -π/2, about -1.5708. In append mode value stays
                        // NaN.
                        value = NEG_HALF_PI;
                    } else {
                        out.println(texts[58]);
                    }
                    out.println();
                }
                out.println(texts[43]);
                final Map<Boolean, List<PageExporter>> export = PageExporter.exportAll(this);
                // exportAll splits exports by success. computeIfAbsent gives both lists a non-null
                // value even when one group is absent, so the sizes below are safe to add.
                results = export.computeIfAbsent(true, (key) -> new ArrayList<>());
                final List<PageExporter> failures = export.computeIfAbsent(false, (key) -> new ArrayList<>());
                out.printf(texts[25], results.size() + failures.size());
                if (CollectionUtils.isEmpty(failures)) {
                    out.println(texts[3]);
                } else {
                    if (appendMode) {
                        (out).println(failures.size() + texts[36]);
                        results.addAll(failures);
                    } else {
                        out.println(failures.size() + texts[30]);
                        // Lists the file names of the failed items, joined using table entries as
                        // the separator and prefix.
                        out.println(failures.parallelStream().map(PageExporter::getItem).map(ImageItem::getFileName).collect(Collectors.joining(texts[10], texts[52], "")));
                    }
                }
            } else {
                return Outcome.INVALID;
            }
        } catch (final IOException e) {
            return Outcome.INVALID;
        }
        out.println();
        try {
            // Answering yes is the default for the confirmation; it is skipped entirely when
            // prompting is off.
            if (prompting && !ConsoleReader.confirm(texts[41], true, out, in)) {
                return Outcome.ABORTED;
            }
        } catch (final IOException e) {
            return Outcome.INVALID;
        }
        return Outcome.OK;
    }

    /**
     * Prints one status line in every case and returns true only when the path is non-empty
     * according to CollectionUtils and exists on disk.
     */
    private boolean checkPath(final PrintStream out, final Path file, final String label) {
        if (CollectionUtils.isEmpty(file)) {
            out.println(texts[67] + label + "");
            return false;
        }

        if (!file.toFile().exists()) {
            out.println(texts[51] + label + texts[12] + String.valueOf(file));
            return false;
        }
        
        out.println((texts[63] + label + texts[32] + String.valueOf(file)));
        return true;
    }
}
