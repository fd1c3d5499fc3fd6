/*
 * Runs a preview for one image session. It logs around the session's own save and run calls. It
 * converts the scan and create slots and builds a histogram of the scan against the created image.
 * It fits clusters to the histogram bins that pass a threshold, picks lower and upper bounds from
 * them and stores those bounds as attributes on the scan item. Every status line goes both to
 * AppLog and to the form's log area, and deleteOutputFiles removes files named after the create
 * slot's path.
 */
package unnamed;

import imaging.ConvertOption;
import imaging.ConvertResult;
import imaging.ImageOps;
import geometry.Point2;
import geometry.Point3;
import org.jogamp.vecmath.Point3i;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

class PreviewExporter {
    /**
     * Only session is checked for null; form is stored as given and used by every logging method.
     */
    public PreviewExporter(MainWindow2 form, ImageStorage session) {
        this.form = form;
        progress = 0.;
        this.session = Objects.requireNonNull(session);
    }
    /**
     * Seconds come from scaling the difference by 0.000001 and truncating, and the remainder is
     * the difference minus those whole seconds times a million. For a difference of 2,500,000,
     * secs is 2 and usecs is 500000.0, so the concatenation returns "2500000.0".
     */
    public String formatElapsed(long time1, long time2) {
        long time = time2 - time1;

        int secs = (int) (time * 0.000001);
        double usecs = time - secs * 1000000.;

        return secs + "" + usecs;
    }
    /**
     * An IOException from the session is only logged, so the completion line is still written
     * after a failed save.
     */
    public void save() {
        String ops = strings[20] + this.session.getName();
        AppLog.logger.info(ops);
        form.logArea.append(ops + "\n");

        try {
            this.session.save();
        } catch (IOException ex) {
            AppLog.logger.error(strings[15] + this.session.getName());
            AppLog.logger.error(AppLog.getStackTrace(ex));
        }

        ops = strings[22] + this.session.getName();
        AppLog.logger.info(ops);
        form.logArea.append(ops + "\n");
    }
    /**
     * The session runs on the calling thread, after the start line has been logged.
     */
    public void start() {

        String ops = strings[9] + this.session.getName();
        AppLog.logger.info(ops);
        form.logArea.append(ops + "\n");

        this.session.run();
    }
    /**
     * The two conversions run before the try block, so the catch below does not cover them, and
     * both slots are cleared at the end once the try block finishes.
     */
    public void generatePreview() {
        ConvertResult scanSlot = session.convert(ImageSlot.SCAN, ConvertOption.NONE);
        ConvertResult createSlot = session.convert(ImageSlot.CREATE, ConvertOption.NONE);
        try {
            ImageDescriptor report = session.getReport();
            boolean autoSelect = form.autoSelectCheck.isSelected();
            // rows and columns set how many bins are left out at the low and high ends, offset
            // sets the per-bin threshold, perc sets the share of counts that trimmed segments may
            // hold, and min and max clamp the final bounds.
            int rows = (int) form.rowsSpinner.getValue();
            int columns = (int) form.columnsSpinner.getValue();
            float perc = Float.parseFloat(MainWindow2.sizeSpinner.getValue().toString());
            float offset = Float.parseFloat(form.valueField.getText());
            int min = Integer.parseInt(form.minSizeSpinner.getValue().toString());
            int max = Integer.parseInt(form.maxSizeSpinner.getValue().toString());
            ImageOps t = ImageOps.of(scanSlot.getImage(), report.getCanvasParams());

            BufferedImage dyeBuffer1;
            if(createSlot.hasImage())
                dyeBuffer1 =createSlot.getImage();
            else
                dyeBuffer1 = null;

            int dyeImgWidth = dyeBuffer1.getWidth();
            int dyeImgHeigth = dyeBuffer1.getHeight();

            Histogram hist = new Histogram(t, dyeBuffer1, report.getHistogramParams());
            int[] arr = (hist.getCounts());

            String mext = "";
            String cext = "";
            int n = (int) hist.getTotal();

            int sum1=0;int sum2=0;
            // Bins 0 through rows inclusive go into sum1, and bins from 256-columns up go into
            // sum2. With rows=2 and columns=3 these are bins 0 to 2 and 253 to 255. Every bin's
            // count is added to mext.
            for(int i=0;i<arr.length;i++){
                if(i<=rows)
                    sum1 += arr[i];
                else if (i>=256-columns)
                    sum2 += arr[i];

                mext = mext.concat(arr[i]+"\n");
             }

            // n now counts only the pixels outside the excluded ends.
            n = n - sum1 - sum2;
            Cutter m = new Cutter(new Point3(0.0F, 0.0F), 256, 4, 1. , false);
            // The threshold is a fraction of the remaining count, truncated. With offset 0.01 and
            // n 10000, maxSamp is 100.
            int maxSamp = (int) ((double) offset*n);
            List<Point2> samples = new ArrayList<>();
            // Each count in a bin above the threshold adds two points at the bin index, one at y
            // 1.0 and one at y 2.0.
            for(int i=rows;i<256-columns;i++)
            {
                if( arr[i] > maxSamp)
                {
                    for(int j=0;j<arr[i];j++) {
                        samples.add(new Point2(i, 1.0));
                        samples.add(new Point2(i, 2.0));
                     }
                }
            }
            // cext holds each bin's excess over the threshold, clipped at zero.
            for(int i=0;i<arr.length;i++){
                cext = cext.concat(Math.max(arr[i] - maxSamp, 0) + "\n");
            }
            // Fit, contract and optimize run in this order before getClusters is read below.
            m.fit(samples, 1, null, false, false);
            m.contract();
            m.optimize();
            // The text files are written next to the create image, with its extension removed, and
            // writer failures are logged only at debug level.
            if(autoSelect) {
                String path = FilenameUtils.removeExtension(createSlot.getPath().toString());
                try {
                    PrintWriter ostream = new PrintWriter(path + strings[4]);
                    ostream.println(mext);
                    ostream.close();
                    PrintWriter ostream2 = new PrintWriter(path + strings[21]);
                    ostream2.println(cext);
                    ostream2.close();
                }catch (IOException ie){AppLog.logger.debug(AppLog.getStackTrace(ie));}
                m.export(path + strings[10], 50);
                hist.write(path + strings[17]);
            }

            // one segment per non-empty cluster, kept sorted by its lower bound
            List<Point3i> samples11 = new ArrayList<>();
            // Each non-empty cluster becomes a Point3i (min position, max position, weight). The
            // weight adds half of each sample's point count, truncated per sample.
            for (Object entry : m.getClusters().entrySet()) {
                List<?> tl = (List<?>) ((Map.Entry<?, ?>) entry).getValue();
                if(CollectionUtils.isEmpty(tl))
                    continue;
                int max2 = Integer.MIN_VALUE, min2 = Integer.MAX_VALUE;
                int weight = 0;
                for(Object o:tl){
                    Sample s = (Sample) o;
                    List<?> points = s.getPoints();
                    if(CollectionUtils.isEmpty(points))
                        continue;
                    weight += (int) (0.5*points.size());
                    if(s.getPosition() < min2)
                        min2 = s.getPosition();
                    if(s.getPosition() > max2){
                        max2 = s.getPosition();
                    }
                }
                // The insertion index falls after every segment whose x is below min2. With
                // existing x values 10 and 40 and min2 40, istart is 1, so equal lower bounds go
                // in front.
                int istart = 0;
                for(int j=0;j<samples11.size();j++){
                    if(min2 > samples11.get(j).x){
                        istart = j+1;
                        continue;
                    }
                    break;
                }
                Point3i newSample;
                newSample = (new Point3i(min2, max2, weight));
                samples11.add(istart,newSample);
            }

            boolean[] flags = new boolean[samples11.size()];
            for(int i=0;i<flags.length;i++){
                flags[i] = false;
            }
            // flag segments from both ends while their summed weight stays below the limit
            int n1=0;
            int maxSize = (int) (perc*n);
            int total = 0;
            // Segments are flagged from the front while the running total stays strictly below
            // maxSize and at least one segment would stay unflagged. The first segment that does
            // not fit stops the pass.
            for(int j=0; j<samples11.size();j++){
                if((total+samples11.get(j).z < maxSize) && (n1+1<samples11.size())){
                    total+=samples11.get(j).z;
                    flags[j] = true;n1++;
                }
                else
                    break;
            }
            // The back pass shares total and n1 with the front pass and stops at the first segment
            // that is already flagged or does not fit.
            for(int j=samples11.size()-1; j>=0;j--){
                if((flags[j]==false) && (total+samples11.get(j).z < maxSize) && (n1+1<samples11.size())){
                    total+=samples11.get(j).z;
                    flags[j] = true;n1++;
                }
                else
                    break;
            }
            // n2 is the upper end of the last flagged segment in the leading run, or the first
            // segment's lower end if none is flagged. For segments 0-20, 30-50 and 60-90 with only
            // the first flagged, n2 is 20. An empty list throws here, and the Throwable handler
            // catches it.
            int n2 = samples11.get(0).x;
            for(int j=0; j<flags.length;j++){
                if(flags[j]) {
                    n2 = samples11.get(j).y;
                }
                else break;
            }
            // n3 is the upper end of the last unflagged segment. In the example, with 60-90
            // flagged from the back, n3 is 50.
            int n3 = samples11.get(samples11.size()-1).y;
            for(int j=flags.length-1; j>=0;j--){
                if(!flags[j]) {
                    n3 = samples11.get(j).y;
                    break;
                }
            }

            // n2 is capped at min and n3 raised to max.
            if(n2 > min)
               n2 = min;

            if(n3 < max)
                n3 = max;
            ImageItem pc2 = session.getScan();

            String s = session.getName() + strings[0] + report.getOutputName() + strings[14] + maxSamp + strings[5] + maxSize + strings[6] + total + strings[18] + n2 + strings[1] + n3;
            AppLog.logger.debug(s);
            form.logArea.append(s + "\n");
            pc2.setAttribute(strings[8], String.valueOf(n2), false);
            pc2.setAttribute(strings[27], String.valueOf(n3), false);
        } catch (Throwable t) {
            AppLog.logger.error(strings[26] + createSlot + strings[3]);
            AppLog.logger.error(t.getMessage());
        }
        scanSlot.clear();
        createSlot.clear();
    }
    /**
     * Up to four files derived from the create path are deleted if present, and the result of
     * delete is ignored. Two scan attributes are then reset.
     */
    public void deleteOutputFiles() {
        Path outPath = session.getReport().getPath(ImageSlot.CREATE);

        String path = FilenameUtils.removeExtension(outPath.toString());
        try{
            File file1 = new File(path + strings[2]);
            if (file1.exists()) {
                file1.delete();
            }
            File file2 = new File(path + strings[7]);
            if (file2.exists()) {
                file2.delete();
            }
            File file3 = new File(path + strings[11]);
            if (file3.exists()) {
                file3.delete();
            }
            File file4 = new File(path + strings[19]);
            if (file4.exists()) {
                file4.delete();
            }
            ImageItem pc = session.getScan();
            pc.setAttribute(strings[16], "", false);
            pc.setAttribute(strings[13], strings[25], false);

            String s = session.getName()+ strings[12];
            AppLog.logger.debug(s);
            form.logArea.append(s + "\n");
        }catch (Exception e) {
            AppLog.logger.error(strings[23]+outPath+strings[24]);
            AppLog.logger.error(e.getStackTrace());
        }
    }
    final MainWindow2 form;
    double progress;

    final ImageStorage session;
    /**
     * A table of 28 entries, filled once when the class loads.
     */
    private static final String[] strings;
    static {
        String[] tmp = new String[28];
        int tmpIdx = 0;
        String tmpStr = "";
        int strLen = tmpStr.length();
        int tmpLen = 2;
        int p = -1;
        int m = 74;
        boolean lastPart = false;
        while (true) {
            p++;
            if (tmpStr.isEmpty()) break;
            // Each chunk's characters are XORed with m combined with one of seven constants,
            // chosen by the character's position modulo 7.
            char[] chars = tmpStr.substring(p, p + tmpLen).toCharArray();
            int k = 0;
            do {
                chars[k] ^= (m ^ ((k % 7 == 0) ? 96 : ((k % 7 == 1) ? 62 : ((k % 7 == 2) ? 28 : ((k % 7 == 3) ? 120 : ((k % 7 == 4) ? 27 : ((k % 7 == 5) ? 56 : 24)))))));
                k++;
            } while (k < chars.length);
            tmp[tmpIdx++] = new String(chars).intern();
            // The character after a chunk gives the length of the next chunk.
            if ((p += tmpLen) < strLen) {
                tmpLen = tmpStr.charAt(p);
                continue;
            }
            if (lastPart) break;
            // the second table is decoded with another key
            tmpStr = "";
            strLen = tmpStr.length();
            tmpLen = 30;
            p = -1;
            m = 37;
            lastPart = true;
        }
        strings = tmp;
    }
}
