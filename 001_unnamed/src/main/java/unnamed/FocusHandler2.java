/*
 * Window focus listener tied to a BaseDialogFrame owner; both focus callbacks do nothing when
 * focus changes.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusHandler2 implements WindowFocusListener
{
    final BaseDialogFrame owner;

    FocusHandler2(BaseDialogFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowLostFocus(WindowEvent evt)
    {

    }

    @Override
    public void windowGainedFocus(WindowEvent evt)
    {
    }
}
