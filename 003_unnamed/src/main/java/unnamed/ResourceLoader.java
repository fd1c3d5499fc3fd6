package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.Matrix4;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceLoader extends BaseLoader {

    public static final String FORMAT_NAME;
    public static final String FORMAT_EXTENSION;
    public static final String FORMAT_DESCRIPTION;
    public static final String FORMAT_TYPE;
    public static final String FORMAT_ID;

    private static final String[] STRINGS;

    static {
        // The string table is stored XOR-encoded in two length-prefixed segments
        String[] decoded = new String[51];
        int count = 0;
        String[] segments = {"", ""};
        char[] firstLengths = {'\u0004', '\f'};
        int[] segmentKeys = {126, 107};
        int[] mask = {92, 98, 57, 85, 8, 91, 55};
        for (int segment = 0; segment < segments.length; segment++) {
            String data = segments[segment];
            int length = data.length();
            int chunkLength = firstLengths[segment];
            int pos = -1;
            while (true) {
                pos++;
                if (data.isEmpty()) break;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (segmentKeys[segment] ^ mask[j % 7]));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        STRINGS = decoded;
        FORMAT_EXTENSION = STRINGS[25];
        FORMAT_DESCRIPTION = STRINGS[39];
        FORMAT_ID = STRINGS[3];
        FORMAT_TYPE = STRINGS[9];
        FORMAT_NAME = STRINGS[33];
    }

    public int state;
    private AtomicInteger processedCount = new AtomicInteger(0);
    private AtomicInteger failedCount = new AtomicInteger(0);
    public int[] timings = new int[12];

    protected TreeNode rootNode;
    private Application config;
    private String baseName;
    private Project options;
    private List<PropertyMap> results;
    private boolean noHandler;

    @Override
    public TreeNode getRootNode() { return this.rootNode; }
    public List<PropertyMap> getResults() { return this.results; }
    public TreeNode getRoot() { return rootNode; }
    public int getProcessedCount() { return this.processedCount.get(); }
    public int getFailedCount() { return this.failedCount.get(); }

    public ResourceLoader(Application config, Project options) {
        this.state = 0;
        this.rootNode = new TreeNode();
        this.baseName = "";
        this.results = new ArrayList();
        int i = 0;
        while (i < this.timings.length) {
            this.timings[i] = 0;
            i++;
        }
        this.config = config;
        this.options = options;
    }

    public ResourceLoader(Application config, Project options, String baseName, Task reporter) {
        super(reporter);
        this.state = 0;
        this.rootNode = new TreeNode();
        this.baseName = "";
        this.results = new ArrayList();
        this.baseName = baseName;
        progress.set(0);
        Arrays.fill(this.timings, 0);
        this.config = config;
        this.options = options;
        this.noHandler = ((this.options == null) || (this.options.getHandler() == null));
    }

    @Override
    public Group load(Input stream) throws Exception {
        Group root;
        DocumentRef scene = settings.scene;
        if (scene == null) {
            getReporter().error(STRINGS[30]);
            return null;
        }
        if (!AppContext4.isCompatible(scene, this.options)) {
            getReporter().error(STRINGS[38]);
            return null;
        }
        stream.available();
        this.results = new ArrayList();
        this.processedCount.set(0);
        this.failedCount.set(0);
        PropertyMap props = new PropertyMap();
        long[] node = new long[10];
        PropertyMap header = Exporter2.readHeader(stream, getReporter());
        if (header == null) {
            return null;
        }
        formatVersion = header.getString(STRINGS[42], (String) null);

        String versionString = (String) header.get(STRINGS[34]); // option flags

        boolean useMergedName = false;
        boolean forceRootName = false;
        boolean legacyOrder = false;
        if (versionString != null) {
            String[] vparts = versionString.split("");
            for (String raw : vparts) {
                String flag = raw.trim();
                String[] tok = flag.split("");
                String key = tok[0].trim().toLowerCase();
                if (key.equals(STRINGS[6])) {
                    useMergedName = true;
                } else if (key.equals(STRINGS[7])) {
                    if (tok.length == 2) formatMetadata = tok[1].trim();
                } else if (key.equals(STRINGS[40])) {
                    forceRootName = true;
                } else if (key.equals(STRINGS[48])) {
                    legacyOrder = true;
                    getReporter().info(STRINGS[20]);
                }
            }
        }
        boolean nameMatches = useMergedName || ((String) header.get(STRINGS[0])).toLowerCase().trim().equals(this.baseName.toLowerCase().trim());

        Group parent = settings.parent;
        boolean PSKCryptoSupport = settings.pskCryptoSupport;
        Color color = settings.color;
        SkinDetector skinDetector = settings.skinDetector;
        Path sourcePath = settings.sourcePath;
        File materialsDir = sourcePath != null ? sourcePath.toFile() : null;
        int absMode = settings.entryLimit;
        boolean errorHandling = settings.errorHandling;
        File logDir = settings.logDir;
        Path outputTarget = logDir != null ? logDir.toPath() : null;
        ProgressCallback config = new ProgressCallback();

        if (!legacyOrder) {
            this.rootNode.setProperties(new PropertyMap());
            this.rootNode.setName(this.baseName);
            this.rootNode.getProperties().put(STRINGS[35], header);
            PropertyMap metadata = new PropertyMap();
            metadata.put(STRINGS[27], header.get(STRINGS[11]));

            this.rootNode.getProperties().put(STRINGS[21], metadata);
            this.rootNode.getProperties().put(STRINGS[18], Boolean.valueOf(nameMatches));

            List<TreeNode> roots = new ArrayList();
            List<TreeNode> parents = new ArrayList();
            Map<Integer, TreeNode> keys = new HashMap();
            int count = stream.readInt();
            for (int i = 0; i < count; i++) {
                PropertyMap clusterProps = Group.readClusterProps(stream, formatVersion, formatMetadata);
                if (clusterProps != null) {
                    int id = (Integer) clusterProps.get(STRINGS[12]);
                    String label = (String) clusterProps.get(STRINGS[15]);
                    int ref = clusterProps.containsKey(STRINGS[43]) ? (Integer) clusterProps.get(STRINGS[44]) : Integer.MIN_VALUE;

                    TreeNode node2 = new TreeNode();
                    roots.add(node2);
                    node2.setProperties(new PropertyMap());
                    node2.getProperties().put(STRINGS[19], clusterProps);
                    node2.setName(forceRootName ? this.baseName : label);
                    keys.put(id, node2);
                    if (ref == Integer.MIN_VALUE) {
                        getReporter().info(STRINGS[36] + node2.getName() + STRINGS[49] + id);
                        parents.add(node2);
                    }
                }
            }

            for (TreeNode futureRoot : roots) {
                PropertyMap varStore = futureRoot.getProperties();
                PropertyMap dataStore = (PropertyMap) varStore.get(STRINGS[19]);
                int id = (Integer) dataStore.get(STRINGS[37]);
                int ref = dataStore.containsKey(STRINGS[44]) ? (Integer) dataStore.get(STRINGS[44]) : Integer.MIN_VALUE;

                TreeNode parentOne = ref != Integer.MIN_VALUE ? keys.get(ref) : null;
                if (parentOne != null) {
                    parentOne.addChild(futureRoot);
                } else {
                    this.rootNode.addChild(futureRoot);
                }
            }

            PropertyMap futureRoot = new PropertyMap();
            root = buildTree(parent, this.rootNode, this.config, scene, color, errorHandling, PSKCryptoSupport, getReporter(), futureRoot);
            if (root != null) {
                root.setLoader(this);
            }
            attributes.put(STRINGS[23], root);
            this.rootNode.setComplete(true);

            getReporter().info(STRINGS[4]);
            boolean streamedMode = stream.readBoolean();
            int remaining = streamedMode ? stream.readInt() : 0;
            if (streamedMode) {
                getReporter().log(Accessory.DEFAULT, new Messages(STRINGS[13], Integer.valueOf(remaining)));
            }

            // With a known entry count read that many, otherwise read until the stream is exhausted
            while (streamedMode ? remaining-- > 0 : stream.available() > 0) {
                if (this.processedCount.get() > absMode) {
                    break;
                }

                prepareEntry(stream, config, this.context, getReporter());

                AudioSettings entry = processEntry(stream, formatVersion, formatMetadata, outputTarget, transform, skinDetector, materialsDir, settings.resources,
                                                errorHandling, PSKCryptoSupport, null, this.options,
                                                keys, this.rootNode, futureRoot, getReporter(), node, props, this.processedCount, this.failedCount);
                if (entry == null) {
                    break;
                }
            }
            getReporter().log(Accessory.DEFAULT, new Messages(STRINGS[31], this.processedCount));

            for (Object item : props.entries()) {
                Map.Entry entry = (Map.Entry) item;
                int id = (Integer) entry.getKey();
                int modelCount = (Integer) entry.getValue();
                getReporter().log(Accessory.DEFAULT, new Messages(STRINGS[14], AudioSettings.typeName(id), Integer.valueOf(modelCount)));
            }

            getReporter().log(Accessory.DEFAULT, new Messages(STRINGS[32], Integer.valueOf(getFailedCount())));
        } else {
            String signature = stream.readUTF();
            if (!STRINGS[41].equalsIgnoreCase(signature)) {
                return null;
            }
            signature = stream.readUTF();
            if (!STRINGS[10].equalsIgnoreCase(signature)) {
                return null;
            }
            if (parent != null) {
                parent.setLoader(this);
            }

            root = Group.readLegacy(stream, formatVersion, formatMetadata, parent, (forceRootName ? this.baseName : null), this.rootNode.getData(), color, scene, errorHandling, PSKCryptoSupport, useMergedName, outputTarget, transform, skinDetector, materialsDir,
                    settings.resources, getReporter(), this.context, node, props, this.processedCount, this.failedCount, config);

            attributes.put(STRINGS[16], root);
        }

        DocumentKind mode = DocumentKind.of(scene.getBalance());
        App mc = root.getProject();
        if (logDir != null) {
            manifest = MetadataWriter.create(logDir.toPath(), mode, mc);
            manifest.format = FileType.MSZ.toString();
            manifest.version = formatVersion;
            manifest.metadata = formatMetadata;
            manifest.legacy = legacyOrder;
        }
        return root;
    }

    @Override
    public void accept(InputStreamReader reader) throws Exception {

    }

    @Nullable
    public static AudioSettings processEntry(Input stream, String configVersion, String configMetadata, @Nullable Path metadataPath,
                                Matrix4 baseMatrix, SkinDetector skinDetector, File materialsDir, @Nullable Map<String, List<ZipResource>> resources,
                                boolean skipUVOutput, boolean enableSMD, DocumentRef scene, Project options,
                                Map<Integer, TreeNode> keys, TreeNode root, PropertyMap clusters,
                                @NotNull Task reporter, long[] node, PropertyMap props, @NotNull AtomicInteger processed, @NotNull AtomicInteger failed) {
        long t0 = System.nanoTime();
        int LOG_INTERVAL = 1000;

        AudioSettings entry;
        try {
            entry = EntryReader.read(stream, options, configVersion, configMetadata, metadataPath);
        } catch (Exception e) {
            reporter.report(e);
            return null;
        }

        if (entry == null) {
            reporter.report(ErrorLevel.ERROR, STRINGS[28]);
            failed.incrementAndGet();
            return null;
        }
        if (!entry.isValid()) {
            reporter.report(new Messages(STRINGS[17], entry.toString()));
            failed.incrementAndGet();
            return entry;
        }
        if ((Application.allowedTypeIds != null) && (!Application.allowedTypeIds.contains(entry.getTypeId()))) {
            reporter.report(new Messages(STRINGS[50], Integer.valueOf(entry.getTypeId()), entry));
            return entry;
        }
        if (node != null) {
            node[0] += (System.nanoTime() - t0);
        }
        t0 = System.nanoTime();

        if (baseMatrix != null) {
            entry.transform(baseMatrix);
        }
        if (node != null) {
            node[1] += (System.nanoTime() - t0);
        }
        t0 = System.nanoTime();

        Group parent;
        DocumentRef documentRef;
        if (scene != null) {
            documentRef = scene;
            parent = documentRef.getBalance();
        } else {
            TreeNode parentNode = keys.get((int) entry.getClusterId());
            if (parentNode == null) {
                parentNode = root;
                PropertyMap m = root.getProperties();
                if ((m != null) && (m.containsKey(STRINGS[46])) && (root.hasChildren())) {
                    parentNode = root.getChild(0);
                }
            }
            if (node != null) {
                node[2] += (System.nanoTime() - t0);
            }
            t0 = System.nanoTime();

            parent = (Group) clusters.get(parentNode);
            documentRef = (DocumentRef) clusters.getSecond(parentNode);

            if (node != null) {
                node[3] += (System.nanoTime() - t0);
            }
            t0 = System.nanoTime();

            PropertyMap nodeProps = parentNode.getProperties();
            String prefix = nodeProps.getString(STRINGS[24], "");
            String suffix = parentNode.getProperties().getString(STRINGS[1], "");
            if (!CollectionUtils.isEmpty(prefix)) {
                String name = prefix + "" + entry.getName();
                entry.setProperty(STRINGS[2], name, false);
            }
            if (!CollectionUtils.isEmpty(suffix)) {
                entry.setProperty(STRINGS[26], suffix, false);
            }
        }
        if (node != null) {
            node[4] += (System.nanoTime() - t0);
        }
        t0 = System.nanoTime();

        int i = entry.getCount();
        processed.incrementAndGet();
        if ((skipUVOutput) && (options != null) && (options.getHandler() != null)) {
            options.getHandler().handle(entry, documentRef, skinDetector, enableSMD, i, materialsDir, resources);
        } else {
            parent.add(entry);
        }
        entry.finish();

        if (node != null) {
            node[5] += (System.nanoTime() - t0);
        }
        if (props != null) {
            props.put(Integer.valueOf(entry.getTypeId()), Integer.valueOf(props.getInt(Integer.valueOf(entry.getTypeId()), 0) + 1));
        }

        if (processed.get() % (10 * LOG_INTERVAL) == 0) {
            AppLog.LOGGER.debug(STRINGS[29] + processed.get());
        }
        return entry;
    }

    public static Group buildTree(Group parent, TreeNode node, Application config, DocumentRef scene, Color color, boolean locked, boolean notify, @NotNull Task reporter, PropertyMap clusters) {
        if ( (node == null) || (scene == null) ) {
            return null;
        }
        boolean forceFlatten = node.getProperties().getBoolean(STRINGS[46], false);
        boolean hasChildren = node.isBranch();
        if ((forceFlatten) && (hasChildren)) {
            return buildTree(parent, node.getChildren().get(0), config, scene, color, locked, notify, reporter, clusters);
        }
        if (hasChildren) {
            if (node.getReference() == null) {
                PropertyMap varsStore = node.getChildren().get(0).getProperties();
                PropertyMap v = (PropertyMap) varsStore.get(STRINGS[19]);
                String extraText = (v != null) ? (String) v.get(STRINGS[5]) : null;
                TextBuilder resources = new TextBuilder();
                if (extraText != null) {
                    resources.setText(extraText);
                }
                resources.append(STRINGS[8]);
                if (v != null) {
                    v.put(STRINGS[45], resources.getText());
                }
            }
        }

        DocumentRef documentRef = DocumentRef.create(
                parent,
                (PropertyMap) node.getProperties().get(STRINGS[19]),
                config,
                node.getName(),
                node.getData(),
                color,
                scene,
                locked,
                notify
        );
        Group group = documentRef.getBalance();

        clusters.putPair(node, group, documentRef);
        if (node.getChildren() != null) {
            for (Object child : node.getChildren()) {
                parent = null;
                buildTree(parent, (TreeNode) child, config, documentRef, color, locked, notify, reporter, clusters);
            }
        }
        return group;
    }

    public static Map<String, List<ZipResource>> indexZip(@NotNull File zip) {
        if (zip == null) {
            return null;
        }

        Map<String, List<ZipResource>> result = null;
        ZipFile zipFile = AppPaths.openZip(zip);
        if (zipFile == null) {
            return null;
        }

        Enumeration zipEnum = zipFile.entries();
        while (zipEnum.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipEnum.nextElement();
            Path path = Paths.get(entry.getName(), new String[0]);
            int index = -1;
            String base_key = null;
            for (int i = 0; i < path.getNameCount(); i++) {
                if (path.getName(i).toString().equals(STRINGS[47])) {
                    if (i < path.getNameCount() - 1)
                        base_key = path.getName(i + 1).toString();
                    index = i + 2;
                    break;
                }
            }

            if (!((index == -1) || (base_key == null))) {
                Path path2 = path.subpath(index, path.getNameCount());
                List entries = result != null ? (List) result.get(base_key) : null;
                if (entries == null) {
                    if (result == null) result = new HashMap();
                    entries = new ArrayList();
                    result.put(base_key, entries);
                }
                entries.add(new ZipResource(entry, path2));
            }
        }

        try {
            zipFile.close();
        } catch (IOException ex) {
            AppLog.LOGGER.error(STRINGS[22]);
            AppLog.LOGGER.error(AppLog.stackTrace(ex));
        }

        return result;
    }

}
