package beltatra;

import unnamed.Messages;
import app.de.RvDEElement;
import app.deitem.RvDEItemGroup;

import event.RvContextMenuEvent;

import java.util.ArrayList;
import java.util.List;

import main.MySurveyAppState;

import object.misc.RvDEMultiElements;

import properties.PM_Helper;

import rv3D.NotNull;

import util.RvSystemDef;
import util.components.popup.IRvMenuItem;
import util.components.popup.RvMenuItem;

import view.pov.IRvMenuProvider;

public class ContextualMenuMultiDEElements {

    public static List<IRvMenuItem> getContextualMenuItems(@NotNull RvContextMenuEvent e, @NotNull MySurveyAppState appState) {
        List<IRvMenuItem> contextualMenuItems = new ArrayList<>();

        IRvMenuProvider provider;
        // Any other provider type gets an empty menu.
        if( (provider = e.prov()) instanceof RvDEMultiElements) {
            RvDEMultiElements prov = (RvDEMultiElements) provider;
            List<RvDEElement> elements = prov.getElements();

            //The views are only offered when no element is in, or is, the recycle bin
            boolean hasNoRecycleBinElement = elements.stream().allMatch(element -> !element.isInRecycleBin() && !(element instanceof RvDEItemGroup group && (RvSystemDef.SystemGroup.RecycleBin.is(group))));
            if(hasNoRecycleBinElement) {
                RvElemViewEvent.addEntriesViews(contextualMenuItems, elements, e, null);
            }

            //We remove the locked elements
            if(showDeleteMenu(elements)) {
                // The action receives the whole provider, not only the elements that passed
                // showDeleteMenu.
                IRvMenuItem deleteMenu = new RvMenuItem(new Messages("ContextualMenuManager.ttc.delete"), false, "icons/contextmenu/pouby.png", () -> PM_Helper.deleteLockedElements(prov));
                contextualMenuItems.add(deleteMenu);
            }
        }

        return contextualMenuItems;
    }

    /**
     * Determines whether to show the delete menu based on the provided list of elements
     */
    private static boolean showDeleteMenu(List<RvDEElement> elements) {
        // The menu appears if at least one element qualifies. Null elements never qualify, and an
        // empty list gives false.
        return elements.stream().anyMatch(e -> {
            if(e == null) { return false; }

            boolean isSystemGroup = false;
            boolean isRecycleBin = false;
            boolean isImportGroup = false;

            if (e instanceof RvDEItemGroup group) {
                isSystemGroup = group.isSystemGroup();
                isImportGroup = RvSystemDef.SystemGroup.ImportedFiles.is(group);
                isRecycleBin = RvSystemDef.SystemGroup.RecycleBin.is(group);
            }

            //Elements directly in the ImportedFiles group, and the ImportedFiles group itself, always show the menu
            if (e.systemGroupDepth(RvSystemDef.SystemGroup.ImportedFiles) != 1 && !isImportGroup) {
                // A locked element already in the recycle bin, and the recycle bin group itself,
                // still offer delete. Locked elements elsewhere and other system groups do not.
                if ((e.isLocked() || isSystemGroup) && (!e.isLocked() || !e.isInRecycleBin()) && !isRecycleBin) {
                    return false; //We don't show the the delete menu
                }
            }
            return true;
        });
    }

}
