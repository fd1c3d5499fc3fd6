/*
 * Holds one project: its descriptive fields and a scene transform read from an XML file, plus a
 * loader that fills the project's index in the background. The constructor reads the XML first,
 * then picks a loader for the project path, then starts loading on a pool thread. The resulting
 * future drives isLoaded, isLoading, release and whenLoaded. While loading runs, an optional
 * progress callback stores a scale and asks the app bus to refresh the 3D view. writeXml writes
 * the fields back, undoing the axis reordering that readXml applies to offsets and angles.
 */
package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Project {

    /**
     * Created empty in the constructor and not replaced anywhere in this class.
     */
    private Scene2 model;
    private String name;
    private String description;
    private App app;
    private Path file;

    private Loader loader;

    /**
     * Replaced by readXml on each successful parse, so values from an earlier parse are not kept.
     */
    private ProjectTransform transform;

    private boolean enabled;
    private ViewState viewState;
    private String version;
    private int level;
    private String mode;
    /**
     * Completes when the background load ends; failures are logged and turned into a normal
     * completion with null, so it completes exceptionally only when cancelled.
     */
    private final CompletableFuture<Void> loading;
    /**
     * Last value handed to the progress callback; it is read only while loading is unfinished (see
     * getScale).
     */
    private float scale;

    /**
     * Shared by all projects; the static initializer sets it to true, so isLive is false until
     * setTestMode(false) is called.
     */
    private static boolean testMode;

    public Scene2 getModel() {
        return model;
    }

    public App getApp() {
        return app;
    }

    /** @return what places the items loaded for the project; none: they go to their groups */
    public DocumentRef.ItemHandler getHandler() {
        return null;
    }

    public Loader getLoader() {
        return loader;
    }

    /**
     * Before the future is done, this returns whatever the progress callback last stored, which is
     * 0 until the first report. Once the future is done, including after a failure or a cancel, it
     * returns 1: a report of 0.4 gives 0.4 mid-load and 1 afterwards.
     */
    public float getScale() {

        if (isLoaded()) {
            return  1;
        }
        else {
            return scale;
        }

    }

    public ViewState getViewState() {
        return viewState;
    }

    public String getName() {
        return name;
    }

    public ProjectTransform getTransform() {
        return transform;
    }

    public boolean isReady() {
        if (getLoader() == null) {
            return false;
        }

        return getLoader().isComplete();
    }

    @Nullable
    public SampleIndex getScene() {
        if (getLoader() == null) {
            return null;
        }

        return getLoader().getIndex();
    }

    public Project(App app, Path source, Path file) {
        this.model = new Scene2();
        this.loader = null;
        this.transform = new ProjectTransform();
        this.enabled = true;
        this.viewState = new ViewState();
        this.version = strings[12];
        this.level = 1;
        this.mode = strings[16];
        this.app = app;
        this.file = file;

        // A null file is only logged, with a stack trace; construction goes on.
        if (file == null) {
            AppLog.logger.warn(strings[27]);
            AppLog.logger.warn(AppLog.stackTraceOf(new Throwable(strings[19])));
        }

        // readXml must run before initLoader, because the loader is built with the name parsed
        // here. With no source, the name stays null and the other fields keep the defaults set
        // above.
        if (source != null) {
            readXml(source);
        }

        Consumer <Float> consumer = null;

        Application bus  = Application.getInstance();

        // Progress reporting needs the app bus. In live mode the callback is dropped, so scale
        // stays 0 until loading ends.
        if (bus != null) {
            consumer = (Consumer<Float>) (scale) -> {
                this.scale = scale;
                bus.post(EventType.UPDATE_3DVIEW, null);
            };

            if (isLive()) {
                StateFlags.update(new int[2]);
                consumer = null;
            }
        }

        // The loader must be set before the async task starts, since loadData reads the field on
        // the pool thread.
        initLoader();


        final Consumer c = consumer;
        // Runs on the common fork-join pool; exceptionally logs any failure and completes
        // normally, so join and whenLoaded see success.
        this.loading = CompletableFuture.runAsync(() -> loadData(c))
                .exceptionally( (e) -> {
                    AppLog.logger.error(strings[13]);
                    AppLog.logger.error(AppLog.stackTraceOf(e));
                    return null;
                });
    }

    public boolean isLoaded() {
        return loading.isDone();
    }

    /** Ends the project's loading: with {@code wait}, waits until it is loaded; with {@code cancel}, marks a loading still running as cancelled (its task runs to its end). */
    public void release(boolean wait, boolean cancel) {
        // wait takes precedence over cancel, and with both false nothing happens. join returns
        // normally after a failed load but throws CancellationException if the future was
        // cancelled earlier.
        if (wait)
            loading.join();
        else if (cancel)
            loading.cancel(true);
    }

    public boolean isLoading() {
        return !loading.isDone();
    }

    public void refresh() {
        if (getLoader() == null) {
            return;
        }

        getLoader().reload();
    }


    private boolean initLoader() {

        // Only a path that SampleIndex accepts as an index gets a DialogOwner. Otherwise the
        // loader stays null, so isReady is false, getScene and getItems return null, refresh does
        // nothing and loadData only logs an error.
        if (SampleIndex.isIndex(this.file)) {
            AppLog.logger.info(strings[24] + this.file + strings[8]);
            loader = new DialogOwner(this.app, this.file, this.name, strings[20], false);
        }
        else {
            AppLog.logger.warn(strings[22] + this.file + strings[6]);
        }

        if (getLoader() != null) {
            return true;
        }

        return false;
    }

    private boolean loadData(Consumer<Float> consumer) {
        if (loader == null) {
           AppLog.logger.error(strings[18]);

           return false;
        }

        // Blocks this pool thread until load returns; the consumer passed in is null in live mode
        // or when there is no bus.
        loader.load(consumer);
        AppLog.logger.info(strings[28] + this.file + strings[17]);

        if (getLoader() != null) {
            return true;
        }
        return false;
    }

    public void readXml(Path file) {

        namespace:
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            Document doc = null;

            File xmlFile = file.toFile();

            try {
                // external entities and DTDs are not resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                builder = factory.newDocumentBuilder();
                doc = builder.parse(xmlFile);
            }
            catch (ParserConfigurationException | SAXException | IOException e) {
                    AppLog.logger.error(AppLog.stackTraceOf(e));
            }

            /**
             * On a parse error every field keeps its constructor value, and the labelled break
             * skips the rest.
             */
            if (doc == null) {
                break namespace;
            }

            doc.getDocumentElement().normalize();

            Element rootNode = doc.getDocumentElement();
            String val;

            /**
             * Text values are trimmed; a missing node sets an empty string here, not the
             * constructor default.
             */
            val = XmlUtil.textOf(rootNode, strings[0]);
            if (val != null) {
                this.name = val.trim();
            }
            else {
                this.name = "";
            }

            val = XmlUtil.textOf(rootNode, strings[11]);
            if (val != null) {
                this.description = val.trim();
            }
            else {
                this.description = "";
            }

            val = XmlUtil.textOf(rootNode, strings[7]);
            if (val != null) {
                this.version = val.trim();
            }
            else {
                this.version = "";
            }

            val = XmlUtil.textOf(rootNode, strings[3]);
            if (val != null) {
                // The text must be a plain integer; other text throws NumberFormatException out of
                // readXml and so out of the constructor. A missing node gives 0, unlike the
                // constructor's 1.
                this.level = Integer.parseInt(val.trim());
            }
            else {
                this.level = 0;
            }

            val = XmlUtil.textOf(rootNode, strings[26]);
            if (val != null) {
                // mode is stored untrimmed, unlike the other text fields.
                this.mode = val;
            }
            else {
                mode = strings[21];
            }

            // a missing node leaves the flag unchanged
            val = XmlUtil.textOf(rootNode, strings[33]);
            if (val != null) {
                // Empty text sets the flag; any non-empty text clears it.
                if (val.equals("")) {
                    this.enabled = true;
                }
                else {
                    this.enabled = false;
                }
            }

            transform = new ProjectTransform();

            val = XmlUtil.textOf(rootNode, strings[4]);
            if (val != null) {
                // Expects at least three floats separated by single spaces, or a parse or index
                // exception escapes. Text "1 2 3" becomes setOffset(-1, 3, 2): the first value is
                // negated and the last two are swapped.
                String valArray[] = val.trim().split(" ");
                this.transform.setOffset(-Float.parseFloat(valArray[0].trim()), Float.parseFloat(valArray[2].trim()), Float.parseFloat(valArray[1].trim()));
            }

            val = XmlUtil.textOf(rootNode, strings[10]);
            if (val != null) {
                String valArray[] = val.trim().split(" ");
                // Same reordering as the offset, applied in place to the angle vector.
                this.transform.getAngles().set(-Float.parseFloat(valArray[0].trim()), Float.parseFloat(valArray[2].trim()), Float.parseFloat(valArray[1].trim()));
            }
        }
    }

    /**
     * Filled once by the static initializer; element names, log messages and output properties in
     * this class are taken from it by index.
     */
    private static final String[] strings;
    static {
        // Decodes the string table
        String[] output = new String[34];
        int o = 0;
        String input = "";
        int len = input.length();
        char c = 3;
        testMode = true;
        int key = 87;
        boolean secondPart = false;
        int i = -1;

        // Each pass reads a chunk whose length comes from the char before it. It XORs every char
        // with the key combined with a mask cycling over seven values, then stores the chunk. When
        // the first input runs out, the second input is processed with its own key and first chunk
        // length.
        while (true) {
            i = i + 1;
            if (input.isEmpty()) break;
            char[] chars = input.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);

            output[o++] = new String(chars).intern();

            if ((i = i + c) < len) {
                c = input.charAt(i);
                continue;
            }

            if (secondPart) {
                break;
            }

            input = "";
            len = input.length();
            c = 5;
            i = -1;
            key = 102;
            secondPart = true;
        }
        strings = output;
    }

    /**
     * Builds a new DOM with one child element per field under a root element, then writes it to
     * fileName.
     */
    public void writeXml(String fileName) {
        Element rootElement;
        Element nodeElement;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document docOut = docBuilder.newDocument();
            rootElement = docOut.createElement(strings[31]);
            docOut.appendChild(rootElement);

            // General info
            nodeElement = docOut.createElement(strings[1]);
            // A null name is written as empty text.
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(name != null ? name : "")));
            rootElement.appendChild(nodeElement);

            nodeElement = docOut.createElement(strings[9]);
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(description)));
            rootElement.appendChild(nodeElement);

            nodeElement = docOut.createElement(strings[23]);
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(version)));
            rootElement.appendChild(nodeElement);

            nodeElement = docOut.createElement(strings[5]);
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(level)));
            rootElement.appendChild(nodeElement);

            nodeElement = docOut.createElement(strings[29]);
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(mode)));
            rootElement.appendChild(nodeElement);

            nodeElement = docOut.createElement(strings[15]);
            // The flag is written as 1 or 0.
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(enabled ? 1 : 0)));
            rootElement.appendChild(nodeElement);

            // Transformation Scene
            nodeElement = docOut.createElement(strings[32]);
            // Reverses readXml's ordering: x is negated back, then z and y follow, so an offset
            // with x -1, y 3, z 2 is written as "1.0 2.0 3.0".
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(-this.transform.getOffset().x + " " + this.transform.getOffset().z + " " + this.transform.getOffset().y)));
            rootElement.appendChild(nodeElement);

            nodeElement = docOut.createElement(strings[30]);
            nodeElement.appendChild(docOut.createTextNode(String.valueOf(-this.transform.getAngles().x + " " + this.transform.getAngles().z + " " + this.transform.getAngles().y)));
            rootElement.appendChild(nodeElement);

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(strings[14], strings[2]);
            transformer.setOutputProperty(strings[25], "");
            DOMSource source = new DOMSource(docOut);
            File file = new File(fileName);
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);

        }
        catch (ParserConfigurationException pce) {
            AppLog.logger.debug(AppLog.stackTraceOf(pce));
        }
        catch (TransformerException tfe) {
            AppLog.logger.debug(AppLog.stackTraceOf(tfe));
        }
    }


    /*
     * Applies the function to this project once loading has finished.
     */
    public <T> CompletableFuture<T> whenLoaded(Function<Project, T> fn) {
        // When already loaded, fn runs on a pool thread, not the caller's. Otherwise fn runs after
        // loading, even after a failed load, since the future then completes normally. If the load
        // was cancelled, the returned future completes exceptionally and fn is not called.
        if (this.isLoaded()) {
            return CompletableFuture.supplyAsync(() -> this)
                    .thenApply(fn);
        }
        // otherwise chain onto the loading future
        return loading.thenApply(ignored -> this)
                .thenApply(fn);
    }

    /** @return the project's folder */
    public Path getRootPath() {
        return file;
    }

    /** @return the folder that holds the project's folder */
    public Path getRootDir() {
        // toAbsolutePath resolves a relative path against the working directory first, so a
        // one-element relative path still has a parent.
        return file.toAbsolutePath().getParent();
    }

    /** @return the name of the project's folder */
    public String getFolderName() {
        return file.getFileName().toString();
    }

    public boolean hasData() {
        // Checks the path again, not only the loader chosen at construction.
        if ((getLoader() instanceof DialogOwner) || SampleIndex.isIndex(file)) {
            return true;
        }
        else {
            return false;
        }
    }

    public IndexLoader<SampleIndex> getItems() {
        Loader loader;
        // Only a DialogOwner exposes an index loader; any other loader, or none, gives null.
        if ((loader = getLoader()) instanceof DialogOwner) {
            return ((DialogOwner)loader).getIndexLoader();
        }

        return null;
    }

    public Renderer createRenderer(boolean composite) {

        Renderer renderer;

        // No loader, or no index yet, gives null.
        if (getScene() == null) {
            return null;
        }

        SampleIndex js = getScene();
        RendererBuilder builder = new RendererBuilder();
        builder.setIndex(js);
        // build(false) runs whatever composite is; only the prepare step depends on it.
        renderer = builder.build(false);

        if (composite) {
            renderer.prepare();
        }
        return renderer;
    }

    /**
     * Sets the test mode flag.
     * @param mode the new value of the flag
     */
    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    /**
     * Returns the test mode flag.
     * @return Returns 'true' if the application is in test mode.
     */
    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Returns true if the application is not in test mode.
     * @return 'true' when the application is in 'live' mode.
     */
    public static boolean isLive() {
        // Inverse of the shared test flag; the constructor uses it to drop the progress callback.
        if(!isTestMode()) {
            return true;
        }

        return false;
    }
}
