package unnamed;

/** What a load hands on to the item handler ({@link DocumentRef.ItemHandler#handle}) to tell the items' skins. */
public class SkinDetector {
}
