/*
 * Consumes each mouse press, so later handlers that check consumption treat the press as already
 * handled.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ConsumePressListener extends MouseAdapter
{

	final ParentPanel owner;
	
	ConsumePressListener(ParentPanel c)
	{
		this.owner = c;
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		e.consume();
	}
	
}
