import java.util.ListResourceBundle;

/** Test data: the messages bundle that MessagesTest looks its keys up in. */
public class messages extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[][] {{"greeting", "Hello {0}"}, {"plain", "It''s done"}};
    }
}
