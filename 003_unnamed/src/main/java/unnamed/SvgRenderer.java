package unnamed;

import resource.FileRef;
import resource.ResourceBase;
import resource.ResourceContent;
import resource.ResourceLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SvgRenderer {
    private SvgRenderer() {
    }

    public static BufferedImage renderSvg(URL svgUrl, int width, int height, Color backgroundColor, String customStyle) {
        if (svgUrl == null) return null;
        
        try {
            Log.LOGGER.info(strings[2], () -> System.getProperty(strings[26]));
            System.setProperty(strings[20], strings[28]);
            
            SAXSVGDocumentFactory factory = createFactory();
            if (factory == null) return null;
            Document document = factory.createDocument(svgUrl.toString());
            
            // Adjust the text of the document's style element to the current theme
            String existingStyle = "";
            Node styleNode = document.getElementsByTagName(strings[5]).item(0);
            if (styleNode != null) {
                existingStyle = document.getElementsByTagName(strings[11]).item(0).getTextContent();
            }
            
            String newStyle;
            String theme = AppPaths2.getTheme();
            if (theme == null) {
                theme = strings[6];
            }
            boolean darkTheme = theme.contains(strings[1]) || theme.contains(strings[22]);
            if (darkTheme) {
                newStyle = existingStyle.replace(strings[9], strings[7]).replace(strings[13], strings[4]);
            } else {
                newStyle = existingStyle.replace(strings[24], strings[15]).replace(strings[30], strings[18]);
            }
            
            if (styleNode != null) {
                document.getElementsByTagName(strings[11]).item(0).setTextContent(newStyle);
            }
            
            return rasterize(width, height, backgroundColor, document);
            
        } catch (IOException e) {
            Log.LOGGER.error(strings[21] + svgUrl);
            Log.LOGGER.error(e);
            return null;
        }
    }
    
    /**
     * Creates a SAXSVGDocumentFactory with the appropriate XML parser.
     * 
     * @return A factory instance
     */
    private static SAXSVGDocumentFactory createFactory() {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        return new SAXSVGDocumentFactory(parser);
    }

    /**
     * Rasterizes an SVG document into a BufferedImage.
     * 
     * @param width  Target width of the output image
     * @param height Target height of the output image
     * @param backgroundColor Background color (can be null for transparent)
     * @param document The SVG document to render
     * @return The rendered image
     */
    private static BufferedImage rasterize(int width, int height, Color backgroundColor, Document document) {
        UserAgentAdapter userAgentAdapter = new UserAgentAdapter();
        BridgeContext bridgeContext = new BridgeContext(userAgentAdapter);
        GVTBuilder builder = new GVTBuilder();
        GraphicsNode rootNode = builder.build(bridgeContext, document);
        
        // Get SVG original size
        double svgHeight = bridgeContext.getDocumentSize().getHeight();
        double svgWidth = bridgeContext.getDocumentSize().getWidth();
        
        // Create an image for rendering the SVG
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        
        // Set background color if specified
        if (backgroundColor != null) {
            g2.setColor(backgroundColor);
            g2.fillRect(0, 0, width, height);
        }
        
        // Enable anti-aliasing for better quality
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        
        // Scale the SVG to fit the requested dimensions
        double scaleX = width / svgWidth;
        double scaleY = height / svgHeight;
        double scale = Math.min(scaleX, scaleY);
        
        g2.scale(scale, scale);
        g2.translate(0, 0);
        
        // Paint the SVG
        rootNode.paint(g2);
        g2.dispose();
        
        return image;
    }
    
    /**
     * Renders an SVG with common default parameters
     */
    public static BufferedImage renderSvg(URL svgUrl, int width, int height) {
        return renderSvg(svgUrl, width, height, null, null);
    }
    
    /**
     * Renders an SVG into a square image of the given size
     */
    public static BufferedImage renderSvg(URL svgUrl, int size) {
        return renderSvg(svgUrl, size, size, null, null);
    }
    
    /**
     * Renders an SVG from a URL string
     */
    public static BufferedImage renderFromUrl(String urlString, int size) {
        try {
            URL url = new URL(urlString);
            return renderSvg(url, size, size, null, null);
        } catch (java.net.MalformedURLException e) {
            Log.LOGGER.error(strings[12]);
            return null;
        }
    }
    
    /**
     * Renders a specific element at 200x200
     * 
     * @param elementId   Key of the element to render
     * @param color       Color to apply to the element
     * @param customStyle Custom CSS style to apply
     * @return The rendered image
     */
    public static BufferedImage renderWithStyle(String elementId, Color color, String customStyle) {
            return renderElement(elementId, color, customStyle, 200, 200);
    }
    
    /**
     * Renders a specific element from an SVG document
     * 
     * @param elementId Key of the element to render
     * @param color Color to apply to the element
     * @param customStyle Custom CSS style to apply to the element
     * @param width Width of the output image
     * @param height Height of the output image
     * @return The rendered image
     */
    public static BufferedImage renderElement(String elementId, Color color, String customStyle, int width, int height) {
        try {
            // Resolve the SVG file and load its contents
            java.nio.file.Path svgPath = java.nio.file.Paths.get(fileType.resolvePath(strings[10], false));
            FileRef fileRef = FileRef.of(ResourceBase.APP_PACKAGE, svgPath);
            ResourceContent fileContent = ResourceLoader.NativeLoader.load(fileRef);
            
            Document document = parseDocument(fileContent);
            
            if (document == null) {
                Log.LOGGER.error(strings[14], fileContent);
                return null;
            }
            
            // Find the element to render
            org.w3c.dom.Element element = DomUtil.findElement(document.getDocumentElement(), elementId);
            
            if (element == null) {
                Log.LOGGER.error(strings[3], elementId);
            } else {
                // Apply custom style
                element.setAttribute(strings[23], strings[29]);
                if (color != null) {
                    element.setAttribute(strings[17], CollectionUtils.toColorString(color));
                } else {
                    element.setAttribute(strings[0], strings[8]);
                }
                
                if (customStyle != null) {
                    element.setAttribute(strings[27], customStyle);
                } else {
                    element.setAttribute(strings[16], "");
                }
            }
            
            return rasterize(width, height, null, document);
            
        } catch (Exception e) {
            Log.LOGGER.error(Log.describe(e));
            return null;
        }
    }
    
    /**
     * Parses an SVG document from file contents
     * 
     * @param fileContents File contents
     * @return SVG document or null if parsing fails
     */
    private static Document parseDocument(ResourceContent fileContents) {
        try {
            SAXSVGDocumentFactory factory = createFactory();
            if (factory != null && fileContents.exists()) {
                Document document = factory.createDocument(null, new StringReader(fileContents.readText()));
                document.normalize();
                return document;
            }
        } catch (Exception e) {
            Log.LOGGER.error(strings[19]);
            Log.LOGGER.error(Log.describe(e));
        }
        
        return null;
    }

    private static final String[] strings;
    private static final ImportFile fileType;

    // Decodes the packed string table
    static {
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 96;
        boolean secondBlock = false;

        while (true) {
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!secondBlock) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                key = 83;
                secondBlock = true;
            } else {
                break;
            }
        }

        strings = decoded;
        fileType = new ImportFile(strings[25]);
    }
}
