/*
 * Reveals the password while a mouse button is held down and masks it with a bullet again on
 * release.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PasswordEchoListener extends MouseAdapter
{
    
	final PasswordDialog owner;
	
	PasswordEchoListener(PasswordDialog c)
	{
		this.owner = c;
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		// An echo char of zero makes the password field show typed characters as plain text.
		owner.passwordField.setEchoChar((char)0);
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
		owner.passwordField.setEchoChar('\u2022');
	}
	
}
