/*
 * Builds a readable status line for a detection operation of type 2 from its phase, status, scale,
 * progress and optional note. The text is assembled from localized messages and from fragments in
 * a string table, which the static initializer fills once when the class loads. Callers set the
 * scale through setScale and the other state through DetectionBase before calling describe.
 */
package unnamed;

import algo.detection.RvDetectionFactory.RvDetectionJob;

public class PropagationOperation extends DetectionBase
{
  private double scale;
  
  private static final String[] strings;
  
  public PropagationOperation(RvDetectionJob session)
  {
    super(session);
  }
  
  public void setScale(double scale)
  {
    this.scale = scale;
  }
  
  @Override
  public String describe(boolean addNote)
  {
    // The text begins with a fixed message and a separator, then one phase label and a space; a
    // phase other than the three handled adds no label.
    String res = new Messages(strings[6]).toString() + strings[9];
    switch (phase)
    {
      case DETECT:
      {
        res += new Messages(strings[1]).toString() + " ";
        break;
      }
      case PROPAG:
      {
        res += new Messages(strings[16]).toString() + " ";
        break;
      }
      case TEXTURING:
      {
        res += new Messages(strings[7]).toString() + " ";
        break;
      }
    }
    
    // stays null for statuses without a description
    String description = null;
    // Both switches throw NullPointerException if phase or status is null, so both must be set
    // before describe is called.
    switch (status)
    {
      case ONGOING:
      {
        description = res + " " + new Messages(strings[3]).toString();
        
        if (phase != Phase.TEXTURING)
        {
          // The scale is formatted with a pattern from the table and wrapped in fixed fragments;
          // the texturing phase shows no scale.
          String scaleText = String.format(strings[0], scale);
          description += strings[10] + scaleText + strings[4];
        }
        if (progress > 0)
        {
          // Progress is truncated, not rounded, so 42.9 is shown as 42; a value of 0 or the
          // initial -1 prints nothing.
          int p = (int)progress;
          description += strings[12] + p + strings[13];
        }
        
        break;
      }
      case DONE_SUCCESS:
      {
        description = res + " " + new Messages(strings[5]).toString();
        
        if (phase != Phase.TEXTURING)
        {
          String scaleText = String.format(strings[15], scale);
          description += strings[2] + scaleText + strings[11];
        }
        
        break;
      }
      case DONE_FAIL:
      {
        description = res + " " + new Messages(strings[14]).toString() + "";
        break;
      }
    }
    
    // The note is appended only when the caller asks for it and a note has been set.
    if (addNote && note != null)
    {
      description += strings[8] + note;
    }
    
    return description;
  }
  
  @Override
  public int getType()
  {
    // Identifies this subclass as type 2.
    return 2;
  }
  
  static
  {
    // decodes the string table: chunks prefixed by their length, in two parts with their own key
    String[] decoded = new String[17];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 4;
    int index = -1;
    int key = 36;
    boolean lastPart = false;
    while (true)
    {
      index++;
      if (data.isEmpty()) break;
      // Each chunk's characters are XORed with the part's key combined with a value picked by the
      // character's position modulo 7, and the result is interned into the next slot of the
      // 17-entry table.
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      for (int w = 0; w < chars.length; w++)
      {
        chars[w] = (char)(chars[w] ^ (key ^ switch (w % 7)
        {
          case 0 -> 34;
          case 1 -> 107;
          case 2 -> 110;
          case 3 -> 66;
          case 4 -> 1;
          case 5 -> 32;
          default -> 49;
        }));
      }
      decoded[count++] = new String(chars).intern();
      index += chunkLength;
      if (index < dataLength)
      {
        // The character right after a chunk gives the next chunk's length; when a part runs out,
        // the second part starts with its own key, and the loop stops after that part.
        chunkLength = data.charAt(index);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 4;
      index = -1;
      key = 122;
      lastPart = true;
    }
    strings = decoded;
  }
}
