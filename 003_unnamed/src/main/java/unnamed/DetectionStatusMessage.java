package unnamed;

/**
 * A status message about the detection process.
 */
public class DetectionStatusMessage extends AbstractDetectionMessage {

    /** How close to finishing we are in percent */
    private double percent;
    
    private static final String[] texts;

    // Decodes the message texts
    static {
        String[] decoded = new String[17];
        int filled = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 38;
        boolean lastData = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0: mask = 60; break;
                case 1: mask = 91; break;
                case 2: mask = 115; break;
                case 3: mask = 67; break;
                case 4: mask = 116; break;
                case 5: mask = 76; break;
                default: mask = 67; break;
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
            partLength = '\t';
            pos = -1;
            key = 5;
            lastData = true;
        }
        texts = decoded;
    }
    
    /**
     * Create a new detection status message.
     * 
     * @param context The context.
     */
    public DetectionStatusMessage(MessageContext context) {
        super(context);
    }
    
    
    /**
     * Set the percentage of progress. Ignored for some states.
     * 
     * @param percent the percentage.
     */
    public void setPercent(double percent) {this.percent = percent;}

    
    //
    // INHERITED METHODS
    //
    
    
    @Override
    public int getLevel() {return 3;}
    
    
    @Override
    public String describe(boolean showStackTrace) {
        String name;
        String out = Locale2.getName();
        
        String msg = new Messages(texts[10]).toString()+"";
        
        switch(phase) {
        case DETECT : msg += new Messages(texts[1]).toString();
            if (out != null) break;
        case TEXTURING : msg += new Messages(texts[7]).toString(); break;
        default: break;
        }
        
        switch(state) {
        case ONGOING:
            msg += new Messages(texts[9]).toString();
            
            if (percent != 0.0)  {
                name = String.format(texts[11], percent);
                msg += texts[13]+texts[15]+name+texts[14];
            }
            
            if (duration > 0) {msg += texts[4]+(int)duration+texts[16];}
            
            break;
        case DONE_SUCCESS:
            msg += new Messages(texts[5]).toString()+texts[2];
            name = String.format(texts[0], percent);
            msg += texts[8]+name+texts[3];
            
            break;
        case DONE_FAIL:
            msg += new Messages(texts[12]).toString()+"";
            
            break;
        default:
            msg = null;
        }
        
        if (showStackTrace && stackTrace != null) {
            msg += texts[6] + stackTrace;
        }
        
        return msg;
    }
    
    
    /**
     * Create and broadcast a finished task report representing failure.
     * 
     * @param context The context
     */
    public static void reportFailure(MessageContext context) {
        DetectionStatusMessage m = new DetectionStatusMessage(context);
        m.setPhase(DetectionPhase.DETECT);
        m.setState(TaskState.DONE_FAIL);
        
        MessageQueue.post(new MessageTask(m));
    }
    
    
    /**
     * Create and broadcast a finished task report representing success.
     * 
     * @param context The context
     * @param percent The progress in percent
     */
    public static void reportSuccess(MessageContext context, double percent) {
        DetectionStatusMessage m = new DetectionStatusMessage(context);
        m.setPhase(DetectionPhase.DETECT);
        m.setState(TaskState.DONE_SUCCESS);
        m.setPercent(percent);
        
        MessageQueue.post(new MessageTask(m));
    }


}
