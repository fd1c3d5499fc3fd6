/*
 * Builds the right-click menu entries for one shape inside a chain, and refreshes the chain when
 * background tasks report on that shape. The constructor fixes a host chain and a node.
 * getMenuItems first lets an evaluator found through the host's context supply the whole list;
 * otherwise it assembles entries for the node, its paired joint, container expansion and, when a
 * feature is enabled, detection, relations, configuration options and activation. The property and
 * attribute accessors read through the node and return null or empty text when it is absent.
 * Labels, hints and map keys come from the static strings table.
 */
package unnamed;

import annotations.Displayed;

import java.util.ArrayList;
import java.util.List;

/**
 * Eine Klasse, die ein Contextmenu für einen Shape innerhalb einer Chain
 * erstellt.
 */
@Displayed
public class ContextMenuProvider implements EventHandler, Lists, Evaluator, ShapeBinding, Buildable
{
    private static final String EMPTY = "";
    /**
     * The chain this menu belongs to; its context drives the evaluator lookup, and it is refreshed
     * when a task reports on node. Assigned only in the constructor.
     */
    private Chain host;
    /**
     * The shape the menu is built for, assigned only in the constructor; may be null, in which
     * case the accessors return null or empty text and the default menu is empty.
     */
    private AbstractShapeObject node;

    /**
     * Get method for host
     * @return Chain of this instance
     */
    public Chain getHost()
    {
        return host;
    }

    /**
     * Get method for node
     * @return AbstractShapeObject of this instance
     */
    public AbstractShapeObject getNode()
    {
        return node;
    }

    /**
     * @return always true
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Evaluates key against the node through the static Evaluator.evaluate; with no node the
     * result is null rather than an evaluation against nothing.
     */
    @Displayed
    public Object getProperty(String key)
    {
        if (this.node == null) {
            return null;
        }
        return Evaluator.evaluate(key, this.node);
    }

    /**
     * Never returns null: a missing property becomes a new empty string, anything else its
     * toString().
     */
    public Object getPropertyText(String key)
    {
        Object value = getProperty(key);
        if (value == null) return new String("");
        return value.toString();
    }

    /**
     * Reads the node's attribute set, treating a missing node or a null attribute set as no value.
     */
    public Object getAttribute(String key)
    {
        if (this.node == null)
        {
            return null;
        }

        if (this.node.getAttributes() == null)
        {
            return null;
        }

        return this.node.getAttributes().getValue(key);
    }

    /**
     * Text form of getAttribute; the same two missing cases yield empty text instead of null, and
     * otherwise the attribute set's own getText decides the format.
     */
    public String getAttributeText(String key)
    {
        if (this.node == null)
        {
            return "";
        }

        if (this.node.getAttributes() == null)
        {
            return "";
        }

        return this.node.getAttributes().getText(key);
    }


    /**
     * Konstruktor
     * @param chain der Host dieses Contextmenus
     * @param node der Node, für den das Contextmenu erstellt wird
     */
    public ContextMenuProvider(Chain chain, AbstractShapeObject node)
    {
        this.host = chain;
        this.node = node;
    }

    
	/**
     * Builds the context menu items for the node, unless an evaluator of
     * the host supplies them.
     * @param committer the committer the menu is built for
     * @return a collection of menu items implementing the {@code MenuEntry}
     * interface
     */
	@Override
	public List<MenuEntry> getMenuItems(ActionContext committer) {
		
		Diagnostics[] diagnostics = ModeToolBar.getSnapshots(); 
        // Looks up a menu supplier through the host context: a first evaluator resolves a target
        // object from that context, then a second evaluator on that object is resolved for the
        // committer. Only when both resolutions and the intermediate result are non-null does the
        // applied result replace the whole default menu below.
        Evaluator kp = new Evaluator(strings[23], this.host.getContext());
        if (kp.resolve(this.host.getContext()) != null)
        {
            Object classpath;
            classpath = kp.getResult();
            if (classpath != null)
            {
                kp = new Evaluator(strings[1], classpath);

                if (kp.resolveFor(classpath, committer) != null)
                {
                    // The context passed to the supplier is created by the committer around this
                    // provider, cast to Buildable.
                    return (List<MenuEntry>)kp.apply(committer.createContext((Buildable)this));
                }
            }
        }
        List<MenuEntry> list = new ArrayList<>();
        // Without a node nothing below can be built, so the default list is returned empty.
        if (!(this.node != null))
        {
            return list;
        }
        // A paired joint, when one exists, gets its own block of entries mirroring the node's edit
        // and view entries.
        AbstractShapeObject ridges = ToolConfig.findPairedJoint(this.node);

        Application application = this.node.getApplication();
        ViewPanel viewpanel = application.getViewPanel();
		
        new PropertyMap().put(strings[10], this.node);
        // In the default list the first entry opens the node in the editor; shape-specific entries
        // from ShapeMenus follow it.
        list.add(new MenuCommand(new Messages(strings[2]), strings[11], new Runnable() {
            @Override
            public void run() {
                application.openEditor(node, null, false, GameOptions.legacyModeEnabled);
            }
        }));
        ShapeMenus.addItems(this.node, false, list);
        
        // View entries require both an editable application and a view panel; the separator is
        // added only together with them.
        if((application.isEditable()) && viewpanel != null)
        {
            list.add(new MenuCommand(new Messages(strings[6]), strings[14], new Runnable() {
                @Override
                public void run() {
                    application.openInView(node, viewpanel, null);
                }
            }));
            list.add(new SeparatorEntry());
        }

        // Block for the paired joint: focus, edit, its ShapeMenus items and, under the same
        // editable-and-panel condition, a view entry, closed by a separator.
        if (ridges != null)
        {
        	list.add(new MenuCommand(new Messages(strings[26], ridges.getDisplayName()), "", new Runnable() {
                @Override
                public void run() {
                    AppContext3.getInstance().focus(ridges);
                }
            }));
            new PropertyMap().put(strings[18], ridges);
            list.add(new MenuCommand(new Messages(strings[29], ridges.getDisplayName()), strings[4], new Runnable() {
                @Override
                public void run() {
                    application.openEditor(ridges, null, false, GameOptions.legacyModeEnabled);
                }
            }));
            ShapeMenus.addItems(ridges, false, list);
            
            if ((application.isEditable()) && viewpanel != null)
            {
                list.add(new MenuCommand(new Messages(strings[5], ridges.getDisplayName()), strings[0], new Runnable() {
                    @Override
                    public void run() {
                        application.openInView(ridges, viewpanel, null);
                    }
                }));
            }
            list.add(new SeparatorEntry());
        }
        if (this.node.isContainer())
        {
            list.add(new MenuCommand(new Messages(strings[27]), strings[17], new Runnable() {
                @Override
                public void run() {
                    node.expand();
                }
            }));
            list.add(new SeparatorEntry());
        }

        // With the feature on, the node gets detection, relation, configuration and activation
        // entries; with it off, only the title item showing its configuration is added.
        if (Feature.PLATINE_DETECTION.isEnabled())
        {
            list.add(new MenuCommand(new Messages(strings[7]), null, new Runnable()
            {
                public void run() {
                    // The detection task is prepared before it is handed to the application
                    // context for execution.
                    DetectionTask kw = new DetectionTask(node);
                	kw.prepare();
                    AppContext3.getInstance().execute(kw, null);
                }
            }));

            {
            // The single-node list is built once here and captured by the lambda, so choosing the
            // entry establishes relations for exactly this node.
            List<AbstractShapeObject> arrayList = new ArrayList<>();
            arrayList.add(this.node);
            MenuCommand DF = new MenuCommand(new Messages(strings[16]), strings[21], () -> host.getRelations().establishAll(arrayList));
            DF.setEnabled(node.isPermitted((byte) 2));
            list.add(DF);

            }
            if (this.node.isContainer())
            {
                // Containers also get an entry that establishes relations for the node itself;
                // both relation entries use the same permission check as the configuration
                // options.
                MenuCommand DF = new MenuCommand(new Messages(strings[20]), strings[22], () -> host.getRelations().establish(this.node));
                DF.setEnabled(node.isPermitted((byte) 2));
                list.add(DF);
                }
    		list.add(new SeparatorEntry());
            addToolItems(list);
            list.add(new SeparatorEntry());
            // The state is captured when the menu is built: for an active node the entry uses
            // strings[30] and runs setActive(false, true), for an inactive one strings[28] and
            // setActive(true, true).
            boolean shape = this.node.isActive();
            Messages label = null;
            if (shape) {
                label = new Messages(strings[30]);
            }
            if (!shape) {
                label = new Messages(strings[28]);
            }
            MenuCommand id3 = new MenuCommand(label, null, () -> node.setActive(!shape, true));
    		list.add(id3);
        } else {
        	this.addTitleItem(list);
        }

        return list;
    }

    /**
     * If the configuration of the node is not empty, adds it as a menu
     * item to the passed list.
     * 
     * @param list the menu items
     */
    private void addTitleItem(List<MenuEntry> list)
    {
        // Nothing is added without a node or with an empty configuration; otherwise one entry
        // marked selected shows the trimmed configuration after the strings[25] prefix, with no
        // action attached.
        if (!(this.node != null) || CollectionUtils.isEmpty(this.node.getConfiguration()))
        {
            return;
        }
        String key;
        key = this.node.getConfiguration();              
        key = key.trim();
        MenuCommand id1 = new MenuCommand(new Messages(strings[25] + key), true, strings[9], null);
        list.add(id1);
    }

    /**
     * Adds an item for each predefined configuration option to the list;
     * choosing one sets it as the configuration of the node.
     * @param list the menu items
     */
    private void addToolItems(List<MenuEntry> list)
    {
    	// The snapshots only decide whether empty options are skipped and whether bounds are
    	// checked before the first option.
    	Diagnostics[] diagnostics = ModeToolBar.getSnapshots();
  	    final String[] arr$;
    	if ((arr$ = AbstractShapeObject.CONFIGURATION_OPTIONS) != null)
    	{
        int len$;
        String element$;
        len$ = arr$.length;
        int i$ = 0;
        // without snapshots the first option is taken before the bounds are checked
        boolean checkBounds = diagnostics != null;

        while (!checkBounds || i$ < len$)
        {
            element$ = arr$[i$];
            // Empty options are skipped only when snapshots exist; without snapshots they get an
            // entry as well.
            if (!element$.equals("") || diagnostics == null)
            {
                String key;
                key = element$.trim();
                Messages message = new Messages(strings[3] + key);
                String hint = strings[15];
                boolean selected = false;
                // The option is compared as its full label, the strings[3] prefix plus the trimmed
                // option, with the node's configuration; a match with a non-empty option marks the
                // entry selected and switches the hint to strings[24].
                if (message.toString().equals(this.node.getConfiguration()))
                {
                    Loggers.MAIN.debug(strings[13], this.node.getConfiguration());
                    if (!key.equals(""))
                    {
                        selected = true;
                        hint = strings[24];
                    }
                }
                MenuCommand id1 = new MenuCommand(message, selected, hint, new Runnable() {
                    @Override
                    public void run() {
                        // Choosing the entry stores the full label text, the same form compared
                        // above, as the node's configuration.
                        node.setConfiguration(message.toString());
                    }
                });
                // Entries stay in the list but are disabled when the node fails the permission
                // check with byte 2.
                id1.setEnabled(this.node.isPermitted((byte) 2));
                list.add(id1);
            }
            i$++;
            checkBounds = true;
        	}
    	}
    }

    /**
     * Refreshes the host for this node when the event source holds a task under strings[19] whose
     * user object names this very node under strings[12]. Identity, not equals, decides, and any
     * missing piece ends the handler silently.
     */
    @Override
    public void onNodeSelected(TaskEvent event) {
        BackgroundTask worker = (BackgroundTask) event.getSource().get((Object) strings[19]);
        if (worker == null) return;
        
        PropertyMap userObject = worker.getUserObject();
        if (userObject == null) return;
        
        AbstractShapeObject affectedNode = (AbstractShapeObject) userObject.get((Object) strings[12]);
        if (affectedNode != node) return;
        
        host.refresh(node);
    }

    /**
     * Same pattern as onNodeSelected but with the keys strings[8] and strings[31]; onNodeUpdated
     * below uses identical keys, so the two react to the same task data.
     */
    @Override
    public void onNodeRemoved(TaskEvent event) {
        BackgroundTask worker = (BackgroundTask) event.getSource().get((Object) strings[8]);
        if (worker == null) return;
        
        PropertyMap userObject = worker.getUserObject();
        if (userObject == null) return;
        
        AbstractShapeObject affectedNode = (AbstractShapeObject) userObject.get((Object) strings[31]);
        if (affectedNode != node) return;
        
        host.refresh(node);
    }

    @Override
    public void onNodeUpdated(TaskEvent event) {
        BackgroundTask worker = (BackgroundTask) event.getSource().get((Object) strings[8]);
        if (worker == null) return;
        
        PropertyMap userObject = worker.getUserObject();
        if (userObject == null) return;
        
        AbstractShapeObject affectedNode = (AbstractShapeObject) userObject.get((Object) strings[31]);
        if (affectedNode != node) return;
        
        host.refresh(node);
    }

    /**
     * The remaining callbacks do nothing; only selection, removal and update events for this node
     * trigger a refresh.
     */
    @Override
    public void onPreEvent(TaskEvent event) {
    }
    @Override
    public void onPostEvent(TaskEvent event) {
    }
    @Override
    public void onFocusEvent(TaskEvent event) {
    }
    @Override
    public void onBlurEvent(TaskEvent event) {
    }
    /**
     * Forwards a named invocation with its arguments to the node; with no node an empty string is
     * returned instead of null.
     */
    @Override
    public Object invokeNode(String method_name, String ... httpSocketImpl)
    {
        if (this.node == null)
        {
            return "";
        }
        return this.node.invoke(method_name, httpSocketImpl);
    }

    /**
     * A provider equals a shape when it wraps that exact instance; any other argument is compared
     * by identity through Object.equals.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof AbstractShapeObject)
        {
                if (this.node == (AbstractShapeObject) other)
                {
                    return true;
                }
            return false;
            
        }
        else
        {
            return super.equals(other);
        }
    }
    /**
     * Table of the 32 texts used as labels, hints, map keys and log formats, indexed directly
     * throughout the class.
     */
    private static final String[] strings;
    static {
        // The table is filled from encoded data in at most two passes, each with its own key and
        // first segment length. Every character of a segment is xored with key ^ mask, the mask
        // cycling through seven values by position, and the decoded segment is interned.
        String[] table = new String[32];
        int index = 0;
        String data = "";
        int length = "".length();
        char size = '\u001f';
        int position = -1;
        int key = 15;
        boolean secondPart = false;
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + size).toCharArray();
            int i = 0;
            // each character is xored with the key and a rotating mask
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[index++] = new String(chars).intern();
            // After a segment, the next character of the data gives the next segment's length;
            // when the data runs out, the second pass starts with key 5, or the loop ends if it
            // already ran.
            if ((position += size) < length) {
                size = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = "".length();
            size = '2';
            position = -1;
            key = 5;
            secondPart = true;
        }
        strings = table;
    }

}
