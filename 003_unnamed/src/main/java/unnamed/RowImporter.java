/*
 * Imports rows from a table file into the project. runImport reads the table at the task's path,
 * checks its header against one of two layouts, turns each data row into a Row and then files the
 * rows under document groups. Rows may have 8 columns (short layout) or 21 columns (full layout);
 * rows of any other width are skipped and described in the log buffer, which is reported after the
 * import. copyFiles is the entry point: it clears the reporter, runs the import and then shows a
 * status built from the reporter's entries. refreshIssues checks the chosen path and writes its
 * messages through setStatus.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.net.URI;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RowImporter extends AbstractTask {
    @Nullable
    private App project;
    @NotNull
    private EntrySource logOption;
    @NotNull
    private Accessory reporter;
    /**
     * Collects a description of every row skipped by parseRow; runImport reports it only when it
     * is not blank.
     */
    private StringBuilder log;

    public static String[] shortHeader;
    public static String[] fullHeader;

    public static final NumberFormat numberFormat;

    /**
     * Two editable entries, the input path and the status log; the constructor fills the array,
     * and streamItems exposes it in that order.
     */
    private EntrySource[] options;

    private static String sectionTitle;
    private static String importTitle;
    private static String rowPrefix;
    private static String validationFailed;
    private static String validationDetail;
    private static String columnMismatch;
    private static String parseFailed;
    private static String emptyTable;
    private static String importedCount;
    private static String errorHeader;



    private static final String[] strings;
    static {
        // decodes the string table: two blocks of length-prefixed chunks, each block with its own key
        String[] parts = new String[49];
        int part = 0;
        String raw = "";
        int rawLen = raw.length();

        int key = 28;
        int pos = -1;
        char length = 6;
        // Each chunk is decoded by XORing every character with the block key and a mask chosen by
        // the character's index modulo 7; the character that follows a chunk gives the next
        // chunk's length.
        while (true) {
            ++pos;
            if (raw.isEmpty()) break;
            char[] chars = raw.substring(pos, pos + length).toCharArray();
            int i = 0;
            // a chunk of at most one character is decoded before the bounds check
            boolean checked = chars.length > 1;
            while (!checked || i < chars.length) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                chars[i] ^= key ^ mask;
                i++;
                checked = true;
            }
            parts[part++] = new String(chars).intern();
            // The length character at pos is read here and skipped by the increment at the top of
            // the loop, so the next substring starts just after it.
            if ((pos += length) < rawLen) {
                length = raw.charAt(pos);
                continue;
            }
            // Once the first block ends, the loop restarts on the second block with key 48; after
            // that block ends, decoding stops.
            if (key == 48) {
                break;
            }
            raw = "";
            rawLen = raw.length();
            length = 6;
            pos = -1;
            key = 48;
        }
        strings = parts;
        // shortHeader has 8 names and fullHeader has 21, matching the two row widths that parseRow
        // accepts.
        shortHeader = new String[] {strings[35],strings[5],"","","",strings[7],strings[2],strings[8]};
        fullHeader = new String[] {strings[1],strings[9],strings[0],strings[26],strings[38],strings[40],strings[27],strings[44],strings[4],strings[18],strings[39],strings[13],strings[33],strings[47],strings[11],strings[46],strings[19],strings[28],strings[34],strings[16],strings[36]};
        numberFormat = NumberFormat.getInstance(Locale.US);
        sectionTitle = strings[3];
        importTitle = strings[29];
        rowPrefix = strings[30];
        validationFailed = strings[12];
        validationDetail = strings[31];
        columnMismatch = strings[23];
        parseFailed = strings[6];
        emptyTable = strings[15];
        importedCount = strings[21];
        errorHeader = strings[17];
    }

    public RowImporter(@Nullable App project, @Nullable Accessory reporter) {
        options = new EntrySource[]{
                RowContext.create(FieldKind.PATH, strings[43], AbstractTask::getPath, AbstractTask::setPath, f -> AccessState.ENABLED),
                RowContext.create(FieldKind.STRING_LOG, strings[10], AbstractTask::getLogText, RowImporter::setStatus, f -> AccessState.ENABLED),
        };
        
        this.project = project;
        this.log = new StringBuilder();
        // options[1] is the log entry, so setStatus can refresh its displayed text after the
        // status changes.
        this.logOption = options[1];
        // A missing reporter is replaced with a fresh Accessory, so later report calls have a
        // non-null reporter.
        this.reporter = reporter == null ? new Accessory() : reporter;
    }

    public RowImporter() { this(null, null); }

    /**
     * Rows are appended one at a time, so if a ParseException escapes partway, the rows parsed
     * before it stay in result.
     */
    private void parseRows(App project, String[][] table, List<Row> result) throws ParseException {
        for (String[] raw : table) {
            Row row = parseRow(project, raw);
            if (row != null) { result.add(row); }
        }
    }

    /**
     * Each row's tags are resolved to a document under the session's default group, and the row's
     * target is set from that match; one STRUCTURE_MODIFIED event is fired after the loop rather
     * than one per row.
     */
    private void applyRows(App project, List<Row> rows) {
        Group balance = project.getSession().getDefaultGroup();
        DocumentRef documents = balance != null ? balance.getDocumentRef() : null;

        for (Row row : rows) {
            String raw = (String) row.getProperty(strings[42]);
            // Splitting on the empty string yields one-element-per-character tags, for example
            // "ab" gives {"a","b"}; a null or empty value gives no tags.
            String[] tags = CollectionUtils.isNullOrEmpty(raw) ? new String[0] : raw.split("");
            DocumentRef documentRef = documents != null ? documents.resolve(tags, true, true, true, true) : null;
            // Removes the property that parseRow stored the document name under, once the row has
            // been placed.
            row.clearProperty(strings[37], false);
            row.setTarget(pickTarget(documents, documentRef), (String) null);
        }

        if (documents != null) {
            documents.getChangeSupport().fire(ModelEvent.STRUCTURE_MODIFIED, documents, false, null);
        }
    }

    @Nullable
    private Group pickTarget(@Nullable DocumentRef documents, @Nullable DocumentRef documentRef) {
        // Without a default document group there is no target; otherwise the resolved document's
        // owner is preferred, falling back to the group's own owner.
        if (documents == null) return null;

        return documentRef != null ? documentRef.getOwnerBalance() : documents.getOwnerBalance();
    }

    private Row parseRow(App target, String[] raw) throws ParseException {
        double x = 0, y = 0, z = 0;

        String document, docName, userKey;
        String importPackSetTag;
        StringBuilder groups = new StringBuilder();
        // Short layout: column 0 supplies only its last character as the document, because
        // split("") breaks it into single characters, so " 12" trims to "12" and gives "2";
        // columns 2 to 4 are the x, y and z coordinates.
        if (raw.length == 8) {
            String[] txNum = raw[0].trim().split("");
            document = txNum[txNum.length - 1];
            docName = raw[1].trim();
            x = parseDouble(raw[2].trim());
            y = parseDouble(raw[3].trim());
            z = parseDouble(raw[4].trim());
            userKey = raw[5].trim();
            importPackSetTag = raw[6].trim();
            groups.append(raw[7].trim());

        } else if (raw.length == 21) {
            document = raw[0].trim();
            docName = raw[2].trim();

            groups.append(raw[16].trim());
            importPackSetTag = raw[17].trim();
            x = parseDouble(raw[3].trim());
            y = parseDouble(raw[4].trim());
            z = parseDouble(raw[5].trim());
            userKey = raw[19].trim();

        } else {
            // Rows of any other width are recorded in the log and yield null, which parseRows
            // skips.
            logRowError(raw);
            return null;
        }

        Elements.Coordinate coord;

        Row row;
        // With a project, the coordinates are converted through toCoordinate and the row is bound
        // to it; without one, the raw values are used as they are.
        if (target != null) {
            coord = target.toCoordinate(x, y, z, true);
            row = new Row(Application.getInstance(), target);

        } else {
            coord = new Elements.Coordinate(x, y, z);
            row = new Row();
        }

        // Creation and modification times share one timestamp, so a fresh row reports no later
        // edit.
        Date now = new Date();
        row.setCreated(now);
        row.setModified(now);
        row.setDocument(document, false);
        row.setPosition(coord, null, false);
        row.setGroups(groups.toString(), false, false);

        row.setAttribute(new Clipboard2(importPackSetTag, URI.class), false);
        row.setUserKey(userKey, false, true);
        row.setProperty(strings[37], docName, false);
        return row;
    }

    /**
     * Parses a row with no project, so the coordinates stay unconverted and the row uses the
     * default Row constructor.
     */
    public Row parseRow(String[] raw) throws ParseException {
        return parseRow((App) null, raw);
    }

    /**
     * The message holds the row prefix with the first cell, then the error header, then every cell
     * joined without a separator.
     */
    private void logRowError(String[] raw) {
        String row = String.join("", raw);
        StringBuilder message = new StringBuilder("\n");
        message.append(Messages.format(rowPrefix))
                .append(raw[0].trim())
                .append("\n");
        message.append(Messages.format(errorHeader))
                .append("\n")
                .append(row)
                .append("\n");
        log.append(message);
    }

    private double parseDouble(@Nullable String raw) {
        return NumberParser.parse(raw, 0.0);
    }

    @Override
    public boolean setStatus(String path) {
        // The status is read before super.setStatus replaces it, so the log entry can be refreshed
        // knowing its old text.
        String previous = status;
        super.setStatus(path);
        updateItemText(logOption, previous);
        return true;
    }

    /**
     * Returns false when the table is empty or its header fails validation; a ParseException is
     * only reported, and whatever rows were parsed before it are still applied and counted.
     */
    private boolean runImport() {
        Path input = getPath();
        Table table = Table.read(input);
        reporter.report(Messages.format(importTitle), input.toString());
        List<Row> rows = new ArrayList<>();
        // The import title is reported before this check, so an empty file still appears in the
        // report.
        if (isEmptyTable(table)) { return false; }
        String[][] table2d = table.getRows();
        List<String> header = table.getHeader();
        if (!validateHeader(header, shortHeader, fullHeader, reporter)) { return false; }

        try {
            parseRows(project, table2d, rows);
        } catch (ParseException e) {
            reporter.report(Messages.format(parseFailed), e.toString());
            e.printStackTrace();
        }
        // applyRows is skipped when no rows were parsed, so no change event fires for an import
        // that added nothing.
        if (!rows.isEmpty()) {
            applyRows(project, rows);
        }
        reporter.report(Messages.format(importedCount), Integer.toString(rows.size()));
        if (!CollectionUtils.isBlank(log)) {
            reporter.report(Messages.format(sectionTitle), log.toString());
            reporter.report(Messages.format(validationFailed), Messages.format(validationDetail));
        }

        return true;
    }

    /**
     * Picks the layout by header width alone: 8 names are compared with previous, 21 with latest,
     * and any other width reports a failure and returns false.
     */
    public boolean validateHeader(List<String> header, String[] previous, String[] latest, Accessory reporter) {
        if (header.size() == shortHeader.length) {
            return checkColumns(header, previous, reporter);

        } else if (header.size() == fullHeader.length) {
            // keep a column only where its name is among the expected ones
            String[] padded = new String[latest.length];

            for (int i = 0; i < latest.length; ++i) {
                // The kept value is the header's entry at the same index i, not the position where
                // the name was found.
                padded[i] = header.contains(latest[i]) ?
                        header.get(i) : null;
            }

            return checkColumns(Arrays.asList(padded), latest, reporter);

        } else {
            reporter.report(Messages.format(validationFailed), Messages.format(validationDetail));
        }

        return false;
    }

    /**
     * Every mismatching column is reported, not just the first, and then one summary failure
     * follows; header must have at least criteria.length entries.
     */
    private boolean checkColumns(List<String> header, String[] criteria, Accessory reporter) {
        boolean passing = true;

        for (int i = 0; i < criteria.length; ++i) {
            if (!CollectionUtils.matches(header.get(i), criteria[i], true)) {
                reporter.report(Messages.format(columnMismatch), criteria[i]);
                passing = false;
            }
        }

        if (!passing) {
            reporter.report(Messages.format(validationFailed), Messages.format(validationDetail));
        }

        return passing;
    }

    private boolean isEmptyTable(Table table) {
        // Only the data rows are checked, so a table with a header but no rows counts as empty.
        boolean empty = CollectionUtils.isEmpty(table.getRows());
        if (empty) { reporter.report(Messages.format(parseFailed), Messages.format(emptyTable)); }

        return empty;
    }

    @Override
    protected boolean copyFiles() {
        // The reporter is cleared first, so the status shown afterwards lists only this run's
        // entries.
        reporter.clear();
        boolean success = runImport();
        // The finished status is shown whether or not the import succeeded.
        reportFinished();
        return success;
    }

    private void reportFinished() {
        Messages statusText = new Messages(strings[24]);
        Messages statusSub = new Messages(strings[25]);
        Application.getInstance().showStatus(statusText, statusSub, reporter.getEntries());
    }

    @Override
    protected void refreshIssues() {
        Path path = getPath();
        List<Messages> errors = new ArrayList<>();
        // An unset path yields a single message; otherwise up to one path problem is added, with
        // existence checked before the file-type filter, followed by one further message in every
        // case.
        if (isPathUnset()) {
            errors.add(new Messages(strings[22]));
        } else {
            if (!targetExists()) {
                errors.add(new Messages(strings[41], path));
            } else if (!ExportUtil.TYPE_COLUMN.accept(path.toFile())) {
                errors.add(new Messages(strings[32], path));
            }
            errors.add(new Messages(strings[14]));
        }
        // The messages are joined with newlines and written through setStatus, which also
        // refreshes the log entry.
        setStatus(errors.stream()
                .map(Messages::toString)
                .collect(Collectors.joining("\n")));
    }

    @Override
    public Stream<EntrySource> streamItems() { return Stream.of(options); }

    @Override
    public String getTitle() { return strings[20]; }

    @Override
    protected String getHelpText() {
        return strings[45];
    }

    @Override
    protected String getDescription() {
        return strings[48];
    }

}
