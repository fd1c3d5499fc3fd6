package unnamed;

/** A view that follows the changes of the model's items. */
public interface KeyHandler3
{
	void onEvent(ModelEvent2 event);
}
