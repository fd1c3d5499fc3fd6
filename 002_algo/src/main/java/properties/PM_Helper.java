/*
 * Provides the static helpers behind property panels: picking an editor for a field descriptor,
 * parsing field configuration strings, building labels and bordered panels, and deleting selected
 * elements. createSimpleEditor asks the plugged creator first and falls back to a switch on the
 * field type; the plugged creator is static state shared by every caller. Deletion runs from
 * deleteLockedElements, which asks the user when locked elements are selected, through
 * createOrphanLists, which drops elements whose ancestor is also selected, to deleteElements.
 * deleteElements splits the items and groups into permanent deletions and moves to the trash.
 */
package properties;

import unnamed.PropertyMap;
import unnamed.Messages;
import app.appstate.RvAppState;
import app.appstate.RvSelectionManager;
import app.de.RvDEElement;
import app.de.RvDENode;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;

import java.awt.Font;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import object.misc.RvDEMultiElements;

import rv3D.NotNull;

import tag.object.RvClippingItem;

import util.RvSystemDef;
import util.components.TextFeatures;
import util.components.properties.RvPropertyComponent;
import util.geom.RvCartesianSystem;
import util.logging.Rvlog;

/**
 * Helpers for property panels: editor creation, field configuration parsing,
 * panel layout and element deletion.
 */
public class PM_Helper {

    /**
     * Null means only the built-in switch in createSimpleEditor is used; otherwise it is tried
     * first, and a null result from it falls through to the switch.
     */
    private static Function<PM_FieldDescriptor, RvPropertyEditor<?>> s_pluggedEditorCreator = null;

    /**
     * Replaces any creator plugged earlier; passing null turns plugging off again.
     */
    public static void plugEditorCreator(Function<PM_FieldDescriptor, RvPropertyEditor<?>> editorCreator) {
        s_pluggedEditorCreator = editorCreator;
    }

    /**
     * MigLayout constraints for one column that fills the width and wraps after every component,
     * so each added component gets its own row, with no insets and an 8-pixel vertical gap.
     */
    public final static RvConstraints.Mig MIG_PM = new RvConstraints.Mig("fillx, wrap 1, ins 0, gapy 8", "[grow,fill]", "top");

    /**
     * List that also carries a selected position, where -1 means nothing is selected.
     */
    public static class PropertyList<T> extends ArrayList<T> {
        private int m_iSelectedIndex = -1;

        public int getSelectedIndex() {
            return m_iSelectedIndex;
        }

        /**
         * Clamps the index into range, so with size 3 a value of 7 becomes 2 and -5 becomes -1; on
         * an empty list size()-1 is -1, so any value ends as -1. Removing elements later does not
         * re-clamp the stored index.
         */
        public void setSelectedIndex(int iSel) {
            if (iSel < 0) {
                iSel = -1;
            } else if (iSel >= size()) {
                iSel = size() - 1;
            }

            m_iSelectedIndex = iSel;
        }

        public PropertyList() {
        }

        /**
         * The index is stored as given, without the clamping that setSelectedIndex applies.
         */
        public PropertyList(List<T> list, int index) {
            super(list);
            m_iSelectedIndex = index;
        }

        @Override
        public String toString() {
            // Prints the selection before the contents, for example "1: [a, b]".
            return m_iSelectedIndex + ": " + super.toString();
        }
    }

    /**
     * Immutable description of one change to a list: what kind of change, the value involved and,
     * where relevant, a position.
     */
    public static class ListAction {

        public static enum TYPE {
            SELECT_INDEX, DELETE_ENTRY, ADD_ENTRY, FULL_LIST, INSERT_ENTRY
        }

        final TYPE m_type;
        final Object m_value;
        final int m_iIndex;

        public ListAction(TYPE type, Object value, int index) {
            m_type = type;
            m_value = value;
            m_iIndex = index;
        }

        /**
         * Used for actions that carry no position; the index is then -1.
         */
        public ListAction(TYPE type, Object value) {
            this(type, value, -1);
        }

        public TYPE type() {
            return m_type;
        }

        public Object value() {
            return m_value;
        }

        public int getIndex() {
            return m_iIndex;
        }

    }

    /**
     * Returns null when no parent component is given; otherwise it returns the globally selected
     * item, and the parent is not used further.
     */
    private static RvDEItem getSafeSelectedItem(RvPropertyComponent parent) {
        if (parent == null) {
            return null;
        }

        return RvSelectionManager.getSelectedItem();
    }

    /**
     * For each public method of interfazz (inherited ones included) whose name is in
     * methodsToCheck, every overload is looked up with the same parameter types on classProvider.
     * The result is false as soon as one is not overridden, and also when a lookup fails. Names
     * that match no method are ignored, so an empty or unmatched list yields true.
     */
    public static <T> boolean ensureSubClassOverrides(Class<T> interfazz,
            Class<? extends T> classProvider,
            String... methodsToCheck) {
        try {
            //test if sub classes override some core methods
            Method[] interfaceMethods = interfazz.getMethods();
            for (Method m : interfaceMethods) {
                String name = m.getName();
                Class[] params = m.getParameterTypes();
                for (String nameToCheck : methodsToCheck) {
                    if (name.equals(nameToCheck)) {
                        Method childM = classProvider.getMethod(name, params);
                        // If the resolved method is still declared by the same class as the
                        // interface's method, classProvider only inherits it and does not override
                        // it.
                        if (childM.getDeclaringClass() == m.getDeclaringClass()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (NoSuchMethodException | SecurityException e) {
            return false;
        }
    }

    /**
     * The returned editor depends only on the descriptor's field type, unless the plugged creator
     * returns one first. It is null for types with no case, so callers must handle null.
     */
    static RvPropertyEditor<?> createSimpleEditor(PM_FieldDescriptor desc) {
        final TypeField type = desc.getType();
        if (s_pluggedEditorCreator != null) {
            RvPropertyEditor<?> editor = s_pluggedEditorCreator.apply(desc);
            if (editor != null) {
                return editor;
            }
        }

        switch (type) {
            case LENGTH:
            case SURFACE:
            case VOLUME:
            case ANGLE:
            case TIME:
            case INTEGER:
            case SCALE:
            case PERCENTAGE:
            case PIPE_DIAM: {
                PM_MeasurementDescriptor descMeasure;
                // A measurement descriptor is reused as is; any other descriptor is wrapped in a
                // new one built from its caption, property, provider and constraints.
                if (desc instanceof PM_MeasurementDescriptor descriptor) {
                    descMeasure = descriptor;
                } else {
                    descMeasure = new PM_MeasurementDescriptor(desc.m_caption,
                            desc.getProperty(), desc.getProvider(),
                            desc.m_constraints);
                }
                return new RvMeasurementPropertyEditor(descMeasure);

            }
            case POSITION3:
            case DISPLACEMENT3:
            case ANGLE3:
            case POSITION3_INVARIANT:
            case DISPLACEMENT3_INVARIANT:
            case ANGLE3_INVARIANT:
            case DISPLACEMENT3_LITERAL:
            case DISPLACEMENT2_LITERAL:
            case TUPLE2_LITERAL:
            case TUPLE2_INT:
                return new RvPointPropertyEditor(desc);
            case DIRECTION3:
            case DIRECTION3_INVARIANT:
                return new RvVectorPropertyEditor(desc, new ToolAxes(RvCartesianSystem.AxisIndex.W), null);
            case VERTEX_LIST:
                // The three list cases cast the descriptor to a table descriptor, so any other
                // descriptor class throws ClassCastException here.
                return new RvVertexTablePropertyEditor((PM_TableFieldDescriptor) desc);
            case PROVIDER_LIST:
                return new RvAssemblyTablePropertyEditor((PM_TableFieldDescriptor) desc);
            case CAMPAIGN_LIST:
                return new RvCampaignTablePropertyEditor((PM_TableFieldDescriptor) desc);
            case GENERIC_LIST:
                return new RvMultipleEditor<>(desc);
            case MATRIX3:
            case MATRIX4:
                return new RvAxesPropertyEditor(desc);
            case STRING:
            case STRING_MULTILINE:
            case STRING_LOG:
            case HYPERPATH:
            case PATH:
            case FOLDER_PATH:
                return new RvLabelAndStringPropertyEditor(desc);
            case BOOLEAN:
                return new RvBooleanPropertyEditor(desc);
            case EMPTY:
                return new RvEmptyPropertyEditor(desc);
            // Unknown types are logged as errors with the property, the type and the provider's
            // class name, and no editor is created.
            default: {
                Rvlog.logger.error("Missing Generic editor for " + desc.getProperty()
                        + " " + type + " for " + desc.getProvider().getClass().getSimpleName());
                return null;
            }
        }
    }

    /**
     * Each entry is a comma-separated list of tag:value pairs, such as "field: width, suffix: mm,
     * header: Width, editable: true". Entries lacking any of field, suffix or header are skipped,
     * unknown tags are ignored, and editable defaults to false. All three outputs are cleared
     * first. Values cannot contain commas, because commas split the pairs.
     */
    public static void populateFieldManagers(String[] theFields, PropertyMap fieldKeyManager, PropertyMap fieldNameManager, List<String> fieldOrderList) {
        fieldKeyManager.clear();
        fieldNameManager.clear();
        fieldOrderList.clear();

        for (int i = 0; i < theFields.length; i++) {
            String field = null;
            String compSuffix = null;
            String name = null;
            boolean bIsEditable = false;

            // Tabs are removed before splitting, so configuration text indented with tabs parses
            // the same way.
            String[] tmpSplit = theFields[i].replace("\t", "").trim().split(",");
            for (int j = 0; j < tmpSplit.length; j++) {
                String[] tmpSplit2 = tmpSplit[j].trim().split(":");
                if (tmpSplit2.length >= 2) {
                    String tag = tmpSplit2[0].trim();
                    // Everything after the first colon is joined back, so values may contain
                    // colons: "header: a:b" splits into "header", " a" and "b" and rebuilds as
                    // "a:b" after trimming.
                    StringBuilder val = new StringBuilder(tmpSplit2[1]);
                    if (tmpSplit2.length > 2) {
                        for (int k = 2; k < tmpSplit2.length; k++) {
                            val.append(":" + tmpSplit2[k]);
                        }
                    }
                    String res = val.toString().trim();

                    switch (tag) {
                        case "field" ->
                            field = res;
                        case "suffix" ->
                            compSuffix = res;
                        case "header" ->
                            name = res;
                        case "editable" ->
                            bIsEditable = "true".equalsIgnoreCase(res);
                    }//switch
                }

            }
            // A field seen twice is added to the order list twice.
            if (field != null && compSuffix != null && name != null) {
                fieldKeyManager.put(field, compSuffix, bIsEditable);
                fieldNameManager.put(field, name);
                fieldOrderList.add(field);
            }

        }
    }

    /**
     * Uses Tahoma at one point below the label's default size, left-aligned.
     */
    public static JLabel createDefaultLabel(String sCaption) {
        JLabel label = new JLabel(sCaption);
        Font font = label.getFont();
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setFont(new Font("Tahoma", Font.PLAIN, font.getSize() - 1));
        return label;
    }

    public static TextFeatures getDefaultMeasureFeatures() {
        // Names RvMeasureSpinner as the component class and leaves the other arguments null.
        TextFeatures ftText = new TextFeatures(null, null, null, RvMeasureSpinner.class, 4, null);
        return ftText;
    }

    /**
     * Never returns null: a descriptor without a renderer becomes a label naming its property, and
     * a debug message is logged.
     */
    public static JComponent render(IFieldDescriptor desc) {
        JComponent rd = desc.render();
        if (rd != null) {
            return rd;
        }
        final String message = "missing renderer : " + desc.getProperty();
        Rvlog.logger.debug(message);
        return new JLabel(message);
    }

    /**
     * The border is an etched line around 5 pixels of empty padding. Null descriptors are skipped,
     * and each rendered field gets its own row through MIG_PM.
     */
    public static JComponent createPropertyPanel(IFieldDescriptor[] fields) {
        JPanel panel = new JPanel();
        int margin = 5;
        EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);
        EtchedBorder etchedBorder = new EtchedBorder();
        CompoundBorder outer = new CompoundBorder(etchedBorder, emptyBorder);
        panel.setLayout(PM_Helper.MIG_PM.construct());
        panel.setBorder(outer);
        panel.setOpaque(true);
        panel.setVisible(true);
        for (IFieldDescriptor desc : fields) {
            if (desc != null) {
                panel.add(render(desc));
            }
        }

        return panel;
    }

    /**
     * This method is in charge of the security wrapper around delete element
     * dialogs
     */
    public static void deleteLockedElements(@NotNull RvDEMultiElements multiElements) {

        List<RvDEItemGroup> deletableGroups = new ArrayList<>();
        List<RvDEItem> deletableItems = new ArrayList<>();

        // Both lists start empty and are filled by the call; the lists it fills are then treated
        // as the only deletable elements when locked ones are present.
        final boolean includeLockedElements = multiElements.includeLockedElements(deletableGroups, deletableItems);
        // When locked elements are present and nothing is deletable, only a warning is shown and
        // nothing is deleted; the message is the plural one when more than one element is
        // selected.
        if (includeLockedElements && deletableGroups.isEmpty() && deletableItems.isEmpty()) {
            JOptionPane.showMessageDialog(RvAppState.getCurrent().getApplicationFrame(), multiElements.getElements().size() > 1 ? Messages
                    .getString("MySurveyAppState.ttc.deleteElementsUnauthorized") : Messages
                    .getString("MySurveyAppState.ttc.deleteElementUnauthorized"),
                    Messages.getString("MySurveyAppState.ttc.deleteInfoMultiSelectTitle"), JOptionPane.WARNING_MESSAGE);
        } else if (includeLockedElements) {
            // Some elements are locked but others can go, so the user confirms before the unlocked
            // ones are removed.
            int result = JOptionPane.showConfirmDialog(RvAppState.getCurrent().getApplicationFrame(), multiElements.getElements().size() > 1 ? Messages
                    .getString("MySurveyAppState.ttc.deleteElementsConfirmation") : Messages
                    .getString("MySurveyAppState.ttc.deleteElementConfirmation"),
                    Messages.getString("MySurveyAppState.ttc.deleteConfirm"),
                    JOptionPane.YES_NO_OPTION
            );
            //on confirmation, delete only the elements that are not protected
            if (result == JOptionPane.YES_OPTION) {

                // Groups and items are merged into one list so that createOrphanLists can drop
                // elements nested under another selected element.
                List<RvDEElement> filtedElements = Stream.concat(deletableGroups.stream().map(group -> (RvDEElement) group), deletableItems.stream()).toList();
                List<RvDEItemGroup> groupsTobeDeleted = new ArrayList<>();
                List<RvDEItem> itemsTobeDeleted = new ArrayList<>();
                PM_Helper.createOrphanLists(itemsTobeDeleted, groupsTobeDeleted, filtedElements);
                deleteElements(itemsTobeDeleted, groupsTobeDeleted);
            }

        } else {
            // Without locked elements there is no dialog, and the orphan lists held by the
            // selection are deleted directly.
            deleteElements(multiElements.getOrphanItems(), multiElements.getOrphanGroups());
        }
    }

    /**
     * This method's job is to return a list of groups and a list of items that
     * can deleted without damaging the rule of parenty. E.g., if the list of
     * elements contains an item inside a group which is also in the list then
     * the item will not be in the out list. Meant to be used if a list might
     * contain nested groups.
     */
    public static void createOrphanLists(List<RvDEItem> outOrphanItems, List<RvDEItemGroup> outOrphanGroups, List<RvDEElement> inElements) {
        List<RvDEElement> filteredElements = inElements.stream().filter((el) -> (el != null && contains(el.getParent(), inElements))).toList();

        // Results are appended, and the output lists are not cleared first.
        outOrphanGroups
                .addAll(filteredElements.stream().filter(group -> group instanceof RvDEItemGroup)
                        .map(RvDEItemGroup.class::cast)
                        .collect(Collectors.toCollection(ArrayList::new)));

        outOrphanItems
                .addAll(filteredElements.stream().filter(group -> group instanceof RvDEItem).map(RvDEItem.class::cast).collect(Collectors.toCollection(ArrayList::new)));

    }

    /**
     * Despite its name, this returns true when neither the node nor any of its ancestors is in
     * inElements, which means the element being tested is kept; a null node ends the walk with
     * true.
     */
    private static boolean contains(RvDENode node, List<RvDEElement> inElements) {
        if (node == null) {
            return true;//don't need to search further, we've reached the possible maximum grand parent
        }
        if (inElements.contains(node)) {
            return false; //it exists, so this element will have to be rejected
        }
        if (node.getParent() != null) {
            return contains(node.getParent(), inElements);//recurse till maximum grand parent is reached
        }
        return true;
    }

    /**
     * Returns false for null or empty input. It returns true only after every requested permanent
     * deletion has been carried out and the trash and group calls have been issued.
     */
    public static boolean deleteElements(@NotNull List<RvDEItem> orphanItems, @NotNull List<RvDEItemGroup> orphanGroups) {
        if (orphanItems == null || orphanGroups == null) {
            return false;
        }
        if (orphanItems.isEmpty() && orphanGroups.isEmpty()) {
            return false;
        }

        List<RvDEItem> toDeleteItems = new ArrayList<>();
        List<RvDEItem> toTrashItems = new ArrayList<>();

        List<RvDEItemGroup> toDeleteGroups = new ArrayList<>();
        List<RvDEItemGroup> toTrashGroups = new ArrayList<>();

        final RvAppState appState = RvAppState.getCurrent();

        int procesedElements = 0;

        //<editor-fold defaultstate="collapsed" desc="Classify items to delete or trash">
        for (RvDEItem item : orphanItems) {
            // An item is deleted permanently if it is already in the recycle bin, has related
            // transient data, is a clipping item, or has a selected vertex that can be deleted;
            // every other item goes to the trash.
            if (item.isInRecycleBin() || item.getRelatedTransientData() != null || (item.selectedVertexIndex() != -1
                    && item.allowsVertexInsertionOrDeletion() && item.canDeleteVertex())
                    || item instanceof RvClippingItem) {
                toDeleteItems.add(item);
            } else {
                toTrashItems.add(item);
            }
        }

        for (RvDEItemGroup group : orphanGroups) {
            // Default groups and the two system groups checked here are never trashed themselves.
            // Instead, when they have content, each child group forAllChildren visits and every
            // item from safeItemList is sent to the trash.
            if (group.isDefaultGroup()
                    || group.getSystemGroupId() == RvSystemDef.SystemGroup.DacElements.id() || group.getSystemGroupId() == RvSystemDef.SystemGroup.TagElements.id()) {
                if (group.hasChildren() || group.hasRelatedItems()) {
                    group.forAllChildren(child -> toTrashGroups.add(child));
                    toTrashItems.addAll(group.safeItemList());
                }
            } else {
                // Other groups are deleted permanently if they have transient data, are already in
                // the recycle bin or are system groups; the rest are trashed.
                if (group.relatedTransientData() != null || group.isInRecycleBin() || group.isSystemGroup()) {
                    toDeleteGroups.add(group);
                } else {
                    toTrashGroups.add(group);
                }
            }
        }

        //</editor-fold>
        if (toDeleteItems.size() + toDeleteGroups.size() > 0) {
            procesedElements = appState.deleteElements(toDeleteItems, toDeleteGroups);
        }

        // Trashing goes ahead only if the number of elements the app state reports as processed
        // equals the number requested. With nothing to delete, 0 equals 0 and trashing proceeds;
        // on a partial result, elements already deleted stay deleted, nothing is trashed, and
        // false is returned.
        if (procesedElements == toDeleteGroups.size() + toDeleteItems.size()) {

            if (toTrashItems.size() > 0) {
                for (RvDEItem item : toTrashItems) {
                    appState.moveItemToTrash(item);
                }
            }

            if (toTrashGroups.size() > 0) {
                for (RvDEItemGroup group : toTrashGroups) {
                    appState.moveGroupToTrash(group);
                }
            }

            //here we search for Dac elements and Tag elements because we can't
            //delete elements that are in these two classes, we can only delete the group
            for (RvDEItemGroup group : orphanGroups) {
                // Matching groups from the caller's original list are handed to
                // callItemGroupDeletion, after their contents were trashed above.
                if (group.getSystemGroupId() == RvSystemDef.SystemGroup.DacElements.id() || group.getSystemGroupId() == RvSystemDef.SystemGroup.TagElements.id()) {
                    appState.callItemGroupDeletion(group, false, true);
                }
            }
            return true;
        }
        return false;

    }
}
