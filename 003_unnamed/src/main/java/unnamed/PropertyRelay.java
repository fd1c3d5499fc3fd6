/*
 * Relays property change events to a ValueEditor's listener. When the event's property name equals
 * the stored propertyName, the new value is unboxed as an Integer and passed, with the editor's
 * key, to valueChanged; events for any other property are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyRelay implements PropertyChangeListener {

    final ValueEditor owner;

    private static final String propertyName;

    PropertyRelay(final ValueEditor owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // getPropertyName() is dereferenced, so an event with a null name throws
        // NullPointerException; a matching event must carry a non-null Integer, or the cast or
        // unboxing throws.
        if (evt.getPropertyName().equals(propertyName)) {
            owner.listener.valueChanged(owner.key, ((Integer) evt.getNewValue()).intValue());
        }
    }

    // decodes the name of the watched property
    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            if (chars.length == 0) break;
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (9 ^ mask));
            i++;
        } while (i < chars.length);
        propertyName = new String(chars).intern();
    }
}
