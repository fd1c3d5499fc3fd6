/*
 * Turns command-line arguments into a configuration, then runs a checked, optionally interactive
 * start-up from it. parse reads option words that set verbosity, the threshold, an angle or merge
 * mode, non-interactive mode and four path slots (through setPath); bare arguments then fill the
 * path slots no option named, in a fixed order. execute works on the parsed instance: it makes
 * sure the first two paths exist, re-prompting on the input stream while interactive, reports the
 * other two, defaults the angle, splits benchmarks with Benchmark.partition(this) and asks for
 * confirmation. execute changes the paths, angle and results fields as it goes.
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

/**
 * The command line configuration, as defined by the arguments.
 */
public class CommandLineConfig {

    /**
     * The four slot keys come from the STRINGS table in the static block; parse and setPath read
     * the same table entries by index rather than through these fields.
     */
    private static final String FIRST_OPTION;
    private static final String SECOND_OPTION;
    private static final String THIRD_OPTION;
    private static final String FOURTH_OPTION;
    /**
     * execute uses this as the angle when none was given and merge is off.
     */
    static final double negHalfPi = -Math.PI / 2;
    /** The specified angle, or NaN if none was given. */
    double angle = Double.NaN;
    /**
     * setPath throws when a slot already held a path; the new path is stored before that check
     * runs.
     */
    Path firstPath = null, secondPath = null, thirdPath = null, fourthPath = null;
    /**
     * When false, execute neither prompts for missing paths nor asks for confirmation, so it runs
     * straight through.
     */
    boolean interactive = true;
    public boolean verbose = false;
    /**
     * Set by the merge keyword given in place of an angle; execute then keeps the angle unset and
     * folds the false group into results.
     */
    boolean merge = false;
    /** The entries grouped under {@code true}, plus the others when merging. */
    List<Benchmark> results;
    /**
     * Passed to NumberParser.parseOrDefault as the fallback when the threshold option is read.
     */
    public double threshold = 0.5;
    /**
     * Built once by the static block; every message, option word and slot key in this class is
     * read from it by fixed index.
     */
    private static final String[] STRINGS;

    static {
        // Has room for 69 entries; count advances once per decoded block.
        String[] decoded = new String[69];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the current block; after each block, the char that follows it gives the next
        // block's length, and the position++ at the loop top steps past that char.
        char partLength = 12;
        int position = -1;
        int key = 25;
        boolean lastBlock = false;
        // Walks the encoded text block by block; when it is used up, the loop switches once to a
        // second text with block length 2 and key 107, and stops when that one is used up too.
        while (true) {
            position++;
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            // Each character is XORed with the block key and a seven-entry mask
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                // The mask is picked by the char's index within the block modulo 7, so it restarts
                // at every block.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
            } else if (!lastBlock) {
                encoded = "";
                encodedLength = encoded.length();
                partLength = 2;
                position = -1;
                key = 107;
                lastBlock = true;
            } else {
                break;
            }
        }
        // The four slot keys are read from fixed indexes, so the table's order must stay as built.
        STRINGS = decoded;
        THIRD_OPTION = STRINGS[20];
        FIRST_OPTION = STRINGS[8];
        SECOND_OPTION = STRINGS[21];
        FOURTH_OPTION = STRINGS[60];
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean hasAngle() {
        // NaN marks "no angle"; isNaN is required because NaN never compares equal, even to
        // itself.
        if (Double.isNaN(angle)) return false;
        return true;
    }

    /**
     * Signals a parameter has been passed to the program.
     *
     * @param arg  the CLI parameter being set
     * @param path the path to assign to {@code arg}
     * @param out  the {@code PrintStream} to display messages through
     */
    public void setPath(String arg, Path path, PrintStream out) throws IllegalArgumentException {
        // Existence is tested for every path, but only the first two slots reject a missing file;
        // the other two accept any path.
        final boolean b = path.toFile().exists();
        // Printed before any check, so rejected arguments are still echoed.
        out.println(MessageFormat.format(STRINGS[6], arg, path));
        Path target;
        if (arg.equals(STRINGS[30])) {
            if (!b) throw new IllegalArgumentException(STRINGS[13] + path);
            target = firstPath;
            firstPath = path;
        } else if (arg.equals(STRINGS[12])) {
            if (!b) throw new IllegalArgumentException(STRINGS[41] + path);
            target = secondPath;
            secondPath = path;
        } else if (arg.equals(STRINGS[19])) {
            target = thirdPath;
            thirdPath = path;
        } else if (arg.equals(STRINGS[62])) {
            target = fourthPath;
            fourthPath = path;
        } else {
            throw new IllegalArgumentException(STRINGS[45] + arg);
        }
        // target is the slot's previous value; non-null means the slot was given twice, e.g. once
        // by option and once by a bare argument.
        if (!CollectionUtils.isNull(target))
            throw new IllegalArgumentException(STRINGS[17] + path + STRINGS[24] + arg + STRINGS[63] + target);
    }

    /**
     * Runs the program.
     *
     * @return the outcome of the run
     */
    public Outcome execute(PrintStream out, InputStream in) {
        out.println(STRINGS[48]);
        boolean firstValid;
        boolean secondValid;
        try {
            // Repeats until the first path exists; when not interactive it runs once and the
            // result decides.
            do {
                firstValid = checkPath(out, firstPath, STRINGS[22]);
                if (!firstValid && interactive) {
                    out.println(STRINGS[2]);
                    firstPath = Paths.get(Streams.readLine(in).replaceAll("", ""));
                }
            } while (!firstValid && interactive);
            do {
                secondValid = checkPath(out, secondPath, STRINGS[5]);
                if (!secondValid && interactive) {
                    out.println(STRINGS[9]);
                    secondPath = Paths.get(Streams.readLine(in).replaceAll("", ""));
                }
            } while (!secondValid && interactive);
        } catch (IOException e) { // Reading from the input failed
            return Outcome.INVALID;
        }
        // A missing first or second path ends the run before the optional paths are reported.
        if (!secondValid || !firstValid) return Outcome.INVALID;
        {
            // The third and fourth paths are only reported; their check never changes the outcome.
            checkPath(out, thirdPath, STRINGS[23]);
            checkPath(out, fourthPath, STRINGS[16]);
        }
        // In merge mode the angle stays NaN, so hasAngle remains false after this block.
        if (!hasAngle()) {
            out.println();
            out.print(STRINGS[14]);
            if (!merge) {
                out.println(STRINGS[32]);
                angle = negHalfPi;
            } else out.println(STRINGS[31]);
            out.println();
        }
        out.println(STRINGS[26]);
        // partition receives this config, so it sees the paths and angle settled by the steps
        // above.
        final Map<Boolean, List<Benchmark>> l = Benchmark.partition(this);
        // computeIfAbsent guarantees both groups are non-null lists, even when partition returned
        // no entry for a key.
        results = l.computeIfAbsent(true, b -> new ArrayList<>());
        final List<Benchmark> g = l.computeIfAbsent(false, b -> new ArrayList<>());
        // The total is taken before merging; e.g. 3 true and 2 false entries print 5.
        out.printf(STRINGS[29], results.size() + g.size());
        if (CollectionUtils.isEmpty(g)) out.println(STRINGS[42]);
        else if (merge) {
            out.println(g.size() + STRINGS[34]);
            // After this, results holds both groups, so its size equals the total printed above.
            results.addAll(g);
        } else {
            out.println(g.size() + STRINGS[58]);
            // Collectors.joining keeps encounter order even on a parallel stream, so names print
            // in the group's order.
            out.println(g.parallelStream()
                         .map(Benchmark::getScan)
                         .map(BaseScan::getName)
                         .collect(Collectors.joining(STRINGS[53], STRINGS[68], "")));
        }
        out.println();
        try {
            // Declining gives ABORTED; without interactive mode the run always ends OK here.
            if (interactive && !Streams.confirm(STRINGS[65], true, out, in))
                return Outcome.ABORTED;
        } catch (IOException e) { // Reading from the input failed
            return Outcome.INVALID;
        }
        return Outcome.OK;
    }

    /**
     * Checks a path against its specified constraints.
     *
     * @return whether the path is set and exists
     */
    private boolean checkPath(PrintStream out, Path p, String path) {
        // Prints one of three messages, for unset, missing or existing; path is only the label
        // used in them.
        if (CollectionUtils.isNull(p)) {
            out.println(STRINGS[66] + path + "");
            return false;
        }
        if (!p.toFile().exists()) {
            out.println(STRINGS[35] + path + STRINGS[4] + p);
            return false;
        }
        out.println(STRINGS[18] + path + STRINGS[25] + p);
        return true;
    }

    /**
     * Parses the provided command line arguments.
     *
     * @param args the arguments
     * @param out  the {@code PrintStream} to write messages to
     * @return the created config, or {@code null} if the args could not be parsed
     */
    public static CommandLineConfig parse(final String[] args, final PrintStream out) {
        // Options are matched after lowercasing, while bare entries keep their original case for
        // use as paths.
        List<String> as = CollectionUtils.toList(args);
        final CommandLineConfig config = new CommandLineConfig();
        // Holds the slot keys in fill order; naming a slot by option removes it, so bare arguments
        // skip it. E.g. if only the second slot's option is given, bare a and b go to the first
        // and third slots.
        final List<String> expected = new LinkedList<>(CollectionUtils.toList(
                new String[] {STRINGS[8], STRINGS[21], STRINGS[20], STRINGS[60]}));
        final List<String> entries = new LinkedList<>();
        String current = "";
        try {
            Iterator<String> iter = as.iterator();
            while (iter.hasNext()) {
                current = iter.next();
                final String option = current.toLowerCase();
                if (option.equals(STRINGS[54]) || option.equals(STRINGS[10])) {
                    config.verbose = true;
                } else if (option.equals(STRINGS[33])) {
                    // iter.next() consumes the option's value; if the option is last,
                    // NoSuchElementException is caught below and parse returns null.
                    config.threshold = NumberParser.parseOrDefault(iter.next(), config.threshold);
                } else if (option.equals(STRINGS[36]) || option.equals(STRINGS[43]) || option.equals(STRINGS[64])) {
                    final String next = iter.next();
                    // A second angle after one was already parsed is rejected.
                    if (config.hasAngle()) {
                        throw new IllegalArgumentException(STRINGS[1] + next + STRINGS[51] + config.angle);
                    }
                    out.println(STRINGS[59] + next);
                    if (next.equalsIgnoreCase(STRINGS[44])) {
                        config.merge = true;
                    } else {
                        config.angle = NumberParser.parseDouble(next);
                    }
                } else if (option.equals(STRINGS[11]) || option.equals(STRINGS[67]) || option.equals(STRINGS[56])) {
                    // Any IllegalArgumentException from setPath, such as a missing first file,
                    // ends parsing through the catch below.
                    config.setPath(STRINGS[8], Paths.get(iter.next()), out);
                    expected.remove(STRINGS[8]);
                } else if (option.equals(STRINGS[37]) || option.equals(STRINGS[38]) || option.equals(STRINGS[40])) {
                    config.setPath(STRINGS[21], Paths.get(iter.next()), out);
                    expected.remove(STRINGS[21]);
                } else if (option.equals(STRINGS[28]) || option.equals(STRINGS[47]) || option.equals(STRINGS[52])) {
                    config.setPath(STRINGS[20], Paths.get(iter.next()), out);
                    expected.remove(STRINGS[20]);
                } else if (option.equals(STRINGS[57]) || option.equals(STRINGS[55]) || option.equals(STRINGS[39])
                        || option.equals(STRINGS[0])) {
                    config.setPath(STRINGS[60], Paths.get(iter.next()), out);
                    expected.remove(STRINGS[60]);
                } else if (option.equals(STRINGS[3]) || option.equals(STRINGS[50]) || option.equals(STRINGS[46])
                        || option.equals(STRINGS[27])) {
                    config.interactive = false;
                } else {
                    entries.add(current);
                }
            }
            // Arguments without an option fill the paths not yet given, in order
            iter = entries.iterator();
            while (iter.hasNext()) {
                final String str = iter.next();
                // More bare arguments than free slots is an error.
                if (CollectionUtils.isEmpty(expected))
                    throw new IllegalArgumentException(STRINGS[15] + str + STRINGS[61]);
                // remove(0) takes the earliest slot still free.
                config.setPath(expected.remove(0), Paths.get(str), out);
            }
            return config;
        } catch (NoSuchElementException e) {
            // current still holds the option that lacked its value.
            out.println(STRINGS[49] + current + STRINGS[7]);
        } catch (IllegalArgumentException e) { // Other errors when setting the paths, for instance
            out.println(e.getMessage());
        }
        // Reached only after an error message has been printed.
        return null;
    }
}
