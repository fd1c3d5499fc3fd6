package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import geometry.Rotation;
import geometry.Transform;
import geometry.Vector3;

public class PoseXmlWriter
{
   private static final String[] STRINGS;

   // Decodes the packed string table: two passes over length-prefixed parts, each XOR-ed with a pass key and a 7-entry mask.
   static {
      String[] strings = new String[27];
      int index = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = '\b';
      int offset = -1;
      int key = 105;
      boolean lastPass = false;
      while (true) {
         offset++;
         if (packed.isEmpty()) break;
         String part = packed.substring(offset, offset + partLength);
         char[] cArray = part.toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
               case 0: {
                  mask = 102;
                  break;
               }
               case 1: {
                  mask = 125;
                  break;
               }
               case 2: {
                  mask = 45;
                  break;
               }
               case 3: {
                  mask = 121;
                  break;
               }
               case 4: {
                  mask = 83;
                  break;
               }
               case 5: {
                  mask = 100;
                  break;
               }
               default: {
                  mask = 41;
               }
            }
            cArray[pos] = (char)(cArray[pos] ^ (key ^ mask));
            pos++;
         } while (pos < cArray.length);
         strings[index++] = new String(cArray).intern();
         offset += partLength;
         if (offset < packedLength) {
            partLength = packed.charAt(offset);
            continue;
         }
         if (lastPass) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         partLength = '\u000b';
         offset = -1;
         key = 16;
         lastPass = true;
      }
      STRINGS = strings;
   }

   private Path path;

   public PoseXmlWriter(Path path) {
      this.path = path;
   }

   public boolean savePose(Transform transform) {
      Rotation rotation = new Rotation();
      transform.get(rotation);
      Vector3 translation = new Vector3();
      transform.get(translation);
      return this.writePose(rotation, translation);
   }

   public boolean writePose(Rotation rotation, Vector3 translation) {
      String[] strArray;
      try {
         File file = this.path.toFile();
         XmlFileState xmlFileState = XmlFiles.readState(file);
         Document xmlDoc = XmlFiles.parse(XmlFiles.openStream(file, xmlFileState));
         if (xmlDoc == null) {
            return false;
         }
         Element element = xmlDoc.getDocumentElement();
         element.normalize();
         strArray = STRINGS;
         List<Node> list = XmlUtil.toList(element.getElementsByTagName(strArray[2]));
         if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<>(1);
            Element element2 = (Element)element.getElementsByTagName(strArray[13]).item(0);
            if (element2 == null) {
               throw new IOException(strArray[3]);
            }
            if ((element2 = (Element)element2.getElementsByTagName(STRINGS[26]).item(0)) == null) {
               throw new IOException(STRINGS[4]);
            }
            list.add(XmlUtil.addChild(element2, STRINGS[12], ""));
         }
         Quat4f quat4f = new Quat4f();
         quat4f.set(rotation);
         Iterator<Node> iterator = list.iterator();
         while (iterator.hasNext()) {
            Element element3 = (Element)iterator.next();
            strArray = STRINGS;
            element3.setAttribute(strArray[7], strArray[8]);
            Node node = element3.getElementsByTagName(strArray[0]).item(0);
            if (!(node instanceof Element)) {
               node = XmlUtil.addChild(element3, strArray[14], "");
            }
            Element element4 = (Element)node;
            element4.setTextContent("");
            strArray = STRINGS;
            element4.setAttribute(strArray[18], strArray[5]);
            XmlUtil.addChild(element4, "", String.valueOf(quat4f.x)).setAttribute(strArray[18], strArray[6]);
            XmlUtil.addChild(element4, "", String.valueOf(quat4f.y)).setAttribute(strArray[18], strArray[21]);
            XmlUtil.addChild(element4, "", String.valueOf(quat4f.z)).setAttribute(strArray[18], strArray[21]);
            XmlUtil.addChild(element4, "", String.valueOf(quat4f.w)).setAttribute(strArray[18], strArray[21]);
            node = element3.getElementsByTagName(strArray[10]).item(0);
            if (!(node instanceof Element)) {
               node = XmlUtil.addChild(element3, strArray[25], "");
            }
            element4 = (Element)node;
            element4.setAttribute(STRINGS[18], STRINGS[5]);
            element4.setTextContent("");
            XmlUtil.addChild(element4, "", String.valueOf(translation.x)).setAttribute(STRINGS[18], STRINGS[21]);
            XmlUtil.addChild(element4, "", String.valueOf(translation.y)).setAttribute(STRINGS[18], STRINGS[21]);
            XmlUtil.addChild(element4, "", String.valueOf(translation.z)).setAttribute(STRINGS[18], STRINGS[21]);
         }
         element.normalize();
         try (BackupFileOutput backupFileOutput = new BackupFileOutput(file, xmlFileState.backupDir, xmlFileState.backupName);
              CountingOutputStream countingOutputStream = new CountingOutputStream(backupFileOutput)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            strArray = STRINGS;
            transformer.setOutputProperty(strArray[22], strArray[11]);
            transformer.setOutputProperty(strArray[24], strArray[1]);
            transformer.setOutputProperty(strArray[19], strArray[20]);
            transformer.setOutputProperty(strArray[17], strArray[9]);
            transformer.setOutputProperty(strArray[23], "");
            transformer.transform(new DOMSource(element), new StreamResult(countingOutputStream));
            long previousLength = xmlFileState.contentLength;
            xmlFileState.contentLength = countingOutputStream.getByteCount();
         }
         xmlFileState.fileLength = file.length();
         XmlFiles.writeState(file, xmlFileState);
         return true;
      }
      catch (TransformerException transformerException) {
         AppLog.logger.error(STRINGS[16]);
         AppLog.logger.error(AppLog.stackTraceOf(transformerException));
      }
      catch (IOException iOException) {
         AppLog.logger.error(STRINGS[15]);
         AppLog.logger.error(AppLog.stackTraceOf(iOException));
      }
      return false;
   }
}
