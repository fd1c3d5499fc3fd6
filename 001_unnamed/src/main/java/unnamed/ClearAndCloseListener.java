/*
 * Clears the password dialog's field and then closes the dialog when the user asks to close its
 * window; opening does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearAndCloseListener extends WindowAdapter
{

	final PasswordDialog owner;
	
	ClearAndCloseListener(PasswordDialog c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowOpened(WindowEvent ev)
	{
		// No action
	}
	
	@Override
    public void windowClosing(WindowEvent ev)
    {
        // The field is emptied before closing so the typed password does not stay in it.
        owner.passwordField.setText("");
        owner.closeDialog();
    }
    
}
