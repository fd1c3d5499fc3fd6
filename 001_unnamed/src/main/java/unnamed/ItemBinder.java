/*
 * Turns a ChangeEvent2 into a new Schedule placed on the controller's project. attachItem gets the
 * root from the MainFrame and skips any event already marked under the first property key. It then
 * stamps the event with the current placement count under the second key. Last, it builds a
 * Schedule tied to the root's default Bond and registers it with the placement list, the bond and
 * the root.
 */
package unnamed;

import java.util.List;

public class ItemBinder {
    
    private static final String[]       strings;

    public static void attachItem(MainFrame controller, ChangeEvent2 in) {
        if (controller == null) return;
        
        Project3    root = controller.getController();
        // Without a root there is nowhere to place the item, so the event is left untouched.
        if (root == null) return;

        AppContext3 project = controller.getProject();
        List<Schedule> tasks = root.getPlacements();
        Bond root_bond = root.getDefaultBond();
        
        String tid = (String) in.getProperty(strings[0]);
        
        // An event that already carries the first property counts as attached and is ignored,
        // which stops a repeated call from adding it again.
        if(tid != null)  return;
        
        String    buffer = "";
        String    mack = "";
        if (buffer.equals(mack)) {
            mack = "";
        }
        buffer += mack + tasks.size() + "";
        // The stored text is the placement count taken before this item is added, so with three
        // existing placements it reads 3.
        in.setProperty(strings[1], buffer, false);
        
        Schedule item = new Schedule(new Bond(root.getStart().getTime()));
        
        item.setResource(in);
        item.setMilestone(in.isMilestone());
        // Here the bond built from the root's start time is replaced by the root's default bond,
        // the same bond the item is registered with below.
        item.setBond(root_bond);
        
        if (in == null)
            return;

        // The placement list and the bond get the item only if no equal Schedule is listed yet,
        // but root.addTask below runs either way.
        if (tasks.contains(item) == false) {
            tasks.add(item);
            root_bond.addTask(item);
        }
        root.addTask(item);
    }



    
   static {
        // Decode the property keys: length-prefixed chunks, each XORed with the key and a 7-step mask
        String[] decoded = new String[2];
        int stringIndex = 0;
        String raw = "";
        int length = raw.length();
        int chunkLength = 0x19;
        int position = -1;

        while (true) {
            position++;
            if (raw.isEmpty()) break;
            char[] chunk = raw.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 84; break;
                    case 1: mask = 126; break;
                    case 2: mask = 17; break;
                    case 3: mask = 65; break;
                    case 4: mask = 21; break;
                    case 5: mask = 54; break;
                    default: mask = 23; break;
                }
                chunk[index] = (char) (chunk[index] ^ (57 ^ mask));
            } while (++index < chunk.length);

            decoded[stringIndex++] = new String(chunk).intern();

            if ((position += chunkLength) < length) {
                // The character just after each chunk gives the next chunk's length, and
                // position++ at the top of the loop steps past it.
                chunkLength = raw.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
    }
}
