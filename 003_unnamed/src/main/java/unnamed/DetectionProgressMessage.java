package unnamed;

/**
 * A progress message about the detection process.
 */
public class DetectionProgressMessage extends AbstractDetectionMessage {
     
    /** Detection progression ratio */
    private double ratio;
    
    /** Count reported together with the ratio */
    private int count;
    
    private static final String[] texts;

    // Decodes the message texts
    static {
        String[] decoded = new String[20];
        int filled = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0007';
        int pos = -1;
        int key = 21;
        boolean lastData = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0: mask = 5; break;
                case 1: mask = 53; break;
                case 2: mask = 20; break;
                case 3: mask = 108; break;
                case 4: mask = 56; break;
                case 5: mask = 77; break;
                default: mask = 118; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[filled++] = new String(chars).intern();
            if ((pos += partLength) < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastData) {
                break;
            }
            data = "";
            length = data.length();
            partLength = '\u001a';
            pos = -1;
            key = 31;
            lastData = true;
        }
        texts = decoded;
    }
    
    /**
     * Create a new detection progress message.
     * 
     * @param context The context.
     */
    public DetectionProgressMessage(MessageContext context) {
        super(context);
    }
    
    
    /**
     * Set the count.
     * 
     * @param count the count.
     */
    public void setCount(int count) {this.count = count;}
    
    
    /**
     * Set the ratio of progress. Ignored for some states.
     * 
     * @param ratio The ratio.
     */
    public void setRatio(double ratio) {this.ratio = ratio;}
    
    
    //
    // INHERITED METHODS
    //
    
    
    @Override
    public int getLevel() {return 1;}
    
    
    @Override
    public String describe(boolean showStackTrace) {
        String name;
        String out = Locale2.getName();
        
        String msg = new Messages(texts[8]).toString()+"";
        
        switch(phase) {
        case DETECT : msg += new Messages(texts[18]).toString();
            if (out != null) break;
        case PROPAG : msg += new Messages(texts[12]).toString();
            if (out != null) break;
        case TEXTURING :
            msg += new Messages(texts[3]).toString(); break;
        default: break;
        }
        
        switch(state) {
        case ONGOING:
            msg += new Messages(texts[9]).toString();
            
            if (ratio != 0.0 && count != 0)  {
                name = String.format(texts[1], ratio);
                msg += texts[10]+texts[11]+name+texts[17]+count+texts[2];
            }
            
            if (duration > 0) {msg += texts[4]+(int)duration+texts[15];}
            
            break;
        case DONE_SUCCESS:
            msg += new Messages(texts[16]).toString()+texts[19];
            name = String.format(texts[6], ratio);
            msg += texts[7]+name+texts[0]+count+texts[14];
            
            break;
        case DONE_FAIL:
            msg += new Messages(texts[13]).toString()+"";
            
            break;
        default:
            msg = null;
        }
        
        if (showStackTrace && stackTrace != null) {
            msg += texts[5] + stackTrace;
        }
        
        return msg;
    }
    
    
    /**
     * Create and broadcast a progress report.
     * 
     * @param context The context
     * @param p The task phase
     * @param s The state of this progress report
     * @param it The item, if any
     * @param f Not used
     */
    public static void reportProgress(MessageContext context, DetectionPhase p,
    TaskState s, GroupItem2 it, String f) {
        DetectionProgressMessage m = new DetectionProgressMessage(context);
        m.setPhase(p);
        m.setState(s);
        m.setItem(it);
        
        if (it != null) {
            double ratio;
            int count;
            
            if (it instanceof Unit2) {
                ratio = ((Unit2)it).getRatio();
                count = ((Unit2)it).getCount()-1;
            }else {
                ratio = ((ItemNode)it).getRatio(false);
                count = 1;
            }
            
            m.setRatio(ratio);
            m.setCount(count);
        }
        
        MessageQueue.post(new MessageTask(m));
    }


}
