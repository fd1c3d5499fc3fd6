package unnamed;

import imaging.AppConstants;
import imaging.AppFiles;
import imaging.FileLoaders;
import imaging.TextFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvgRenderer {
    private static final PathResolver strings;
    private static final String[] strings2;

    public static BufferedImage renderSvg(final URL url, final int width, final int height, final Color bgColor, final String sub) {
        if (url == null) {
            return null;
        }
        try {
            AppLog.logger.info(strings2[6], () -> {
                return System.getProperty(strings2[16]);
            });
            System.setProperty(strings2[11], strings2[21]);
            final SAXSVGDocumentFactory factory = createFactory();
            if (factory == null) {
                return null;
            }
            final Document document = factory.createDocument(url.toString());
            String text = "";
            final Node item = document.getElementsByTagName(strings2[15]).item(0);
            if (item != null) {
                text = document.getElementsByTagName(strings2[28]).item(0).getTextContent();
            }
            final String path = AppPaths2.getPath();
            final String value = (path != null) ? path : strings2[7];
            if (value.contains(strings2[23]) || value.contains(strings2[29])) {
                text = text.replace(strings2[24], strings2[5]);
                text = text.replace(strings2[30], strings2[3]);
            } else {
                text = text.replace(strings2[13], strings2[14]);
                text = text.replace(strings2[8], strings2[25]);
            }
            if (item != null) {
                document.getElementsByTagName(strings2[28]).item(0).setTextContent(text);
            }
            return renderDocument(width, height, bgColor, document);
        }
        catch (IOException ex) {
            AppLog.logger.error(strings2[12] + url);
            AppLog.logger.error(ex);
            return null;
        }
    }
    
    private static SAXSVGDocumentFactory createFactory() {
        final String xmlParserClassName = XMLResourceDescriptor.getXMLParserClassName();
        return new SAXSVGDocumentFactory(xmlParserClassName);
    }
    
    private static BufferedImage renderDocument(final int width, final int height, final Color color, final Document document) {
        final UserAgentAdapter userAgentAdapter = new UserAgentAdapter();
        final BridgeContext bridgeContext = new BridgeContext(userAgentAdapter);
        final GVTBuilder gvtBuilder = new GVTBuilder();
        final GraphicsNode graphicsNode = gvtBuilder.build(bridgeContext, document);
        final double documentHeight = bridgeContext.getDocumentSize().getHeight();
        final double documentWidth = bridgeContext.getDocumentSize().getWidth();
        final BufferedImage bufferedImage = new BufferedImage(width, height, 2);
        final Graphics2D graphics = (Graphics2D)bufferedImage.getGraphics();
        if (color != null) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, width, height);
        }
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        final double min = Math.min(width / documentWidth, height / documentHeight);
        graphics.scale(min, min);
        graphics.translate(0, 0);
        graphicsNode.paint(graphics);
        graphics.dispose();
        return bufferedImage;
    }
    
    public static BufferedImage renderSvg(final URL url, final int width, final int height) {
        return renderSvg(url, width, height, null, null);
    }
    
    public static BufferedImage renderSvg(final URL url, final int size) {
        return renderSvg(url, size, size, null, null);
    }
    
    public static BufferedImage renderUrl(final String spec, final int size) {
        BufferedImage renderSvg = null;
        try {
            final URL url = new URL(spec);
            renderSvg = renderSvg(url, size, size, null, null);
        }
        catch (MalformedURLException ex) {
            AppLog.logger.error(strings2[4]);
            renderSvg = null;
        }
        return renderSvg;
    }
    
    public static BufferedImage renderSvgElement(final String elementName, final Color color, final String attributeValue) {
        return renderSvgElementSized(elementName, color, attributeValue, 200, 200);
    }
    
    public static BufferedImage renderSvgElementSized(final String elementName, final Color color, final String attributeValue, final int width, final int height) {
        final int mode = Painter.mode();
        try {
            final Path path = Paths.get(SvgRenderer.strings.resolve(SvgRenderer.strings2[22], false));
            final AppFiles files = AppFiles.of(AppConstants.APP_PACKAGE, path);
            final TextFile textFile = FileLoaders.ImageKeys.load(files);
            final Document document = parseDocument(textFile);
            if (document == null) {
                AppLog.logger.error(SvgRenderer.strings2[1], textFile);
                return null;
            }
            final Element element = XmlUtil.findElement(document.getDocumentElement(), elementName);
            if (element != null) {
                element.setAttribute(SvgRenderer.strings2[26], SvgRenderer.strings2[20]);
                // in mode 0 the fallback attributes are set as well and the element is reported
                if (color != null) {
                    element.setAttribute(SvgRenderer.strings2[2], CollectionUtils.colorToString(color));
                }
                if (color == null || mode == 0) {
                    element.setAttribute(SvgRenderer.strings2[17], SvgRenderer.strings2[9]);
                }
                if (attributeValue != null) {
                    element.setAttribute(SvgRenderer.strings2[27], attributeValue);
                }
                if (attributeValue == null || mode == 0) {
                    element.setAttribute(SvgRenderer.strings2[19], "");
                    if (mode == 0) {
                        AppLog.logger.error(SvgRenderer.strings2[18], elementName);
                    }
                }
            }
            else {
                AppLog.logger.error(SvgRenderer.strings2[18], elementName);
            }
            return renderDocument(width, height, null, document);
        }
        catch (Exception ex) {
            AppLog.logger.error(AppLog.formatException(ex));
            return null;
        }
    }
    
    private static Document parseDocument(final TextFile textFile) {
        try {
            final SAXSVGDocumentFactory factory = createFactory();
            if (factory == null || !textFile.exists()) {
                return null;
            }
            final Document document = factory.createDocument(null, new StringReader(textFile.getText()));
            document.normalize();
            return document;
        }
        catch (Exception ex) {
            AppLog.logger.error(SvgRenderer.strings2[10]);
            AppLog.logger.error(AppLog.formatException(ex));
            return null;
        }
    }
    
    private SvgRenderer() {
    }
    
    static {
        final String[] decoded = new String[31];
        int count = 0;
        // each chunk holds XOR-encoded entries, each one prefixed by its length except the first
        final String[] chunks = { "", "" };
        final char[] firstLengths = { '\u0003', '\u0004' };
        final int[] keys = { 108, 34 };
        final int[] table = { 74, 10, 84, 48, 2, 55, 17 };
        for (int chunk = 0; chunk < chunks.length; chunk++) {
            final String data = chunks[chunk];
            int length = firstLengths[chunk];
            int pos = 0;
            while (true) {
                if (data.isEmpty()) break;
                final char[] chars = data.substring(pos, pos + length).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] ^= keys[chunk] ^ table[k % 7];
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                length = data.charAt(pos++);
            }
        }
        strings2 = decoded;
        strings = new PathResolver(strings2[0]);
    }
}
