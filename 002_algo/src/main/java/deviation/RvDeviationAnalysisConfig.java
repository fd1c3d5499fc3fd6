/*
 * Holds global, static settings for deviation analysis: the numeric thresholds, a 3D-view switch,
 * and the layout of the browser and export tables. set() reads a parameter manager and copies the
 * keys that are present into these fields. The browser-table keys are copied, under new key names,
 * into a second manager that is created only when first needed. The browserTable* accessors read
 * that second manager and fall back to null or to defaults when it does not exist. So they reflect
 * configuration only after set() has run with table keys. All state is static and shared by every
 * caller.
 */
package deviation;

import java.util.ArrayList;

import util.components.treeTable.RvTreeTableHelper;
import util.orga.RvConfigurationManager;

public class RvDeviationAnalysisConfig
{
    /**
     * Result codes for an analysis outcome, numbered from 0 (unknown) to 4 (acceptable).
     */
    public final static int ANALYSIS_UNKNOWN                    = 0;
    public final static int ANALYSIS_OUTSIDE_POINT_CLOUD        = 1;
    public final static int ANALYSIS_TOO_MANY_DEVIANTS          = 2;
    public final static int ANALYSIS_TOO_MANY_OUTER_LIMITS      = 3;
    public final static int ANALYSIS_ACCEPTABLE                 = 4;

    public final static int browserTableRowHeightDefault        = 18;
    /**
     * Defaults used until set() supplies the matching key; each is replaced only when its key is
     * present.
     */
    public static float  precision                              = 5E-3F;
    public static double deviationTolerance                     = 0.01;
    public static double deviationLimit                         = 0.5;
    public static double ratioDeviant                           = 0.2;
    public static double ratioOuterLimit                        = 0.5;
    public static boolean with3DView                            = true;

    public static String[] exportTableStructure;

    /**
     * Stays null until set() meets at least one browser-table key; the accessors below test for
     * that null.
     */
    public static RvConfigurationManager browserTableManager;
    public static RvConfigurationManager paramManager = new RvConfigurationManager();

    /**
     * Replaces paramManager, then applies each recognised key independently. A key that is absent
     * leaves the field as it was, whether that is the default or a value from an earlier call. The
     * one exception is with3DView, which falls back to true on every call. The numeric keys must
     * hold Double values: unboxing anything else throws ClassCastException.
     */
    public static void set(RvConfigurationManager paramMgr) {
        paramManager = paramMgr;
        if(paramManager.containsConfigurationItem("browserTableStructure")) {
            if(browserTableManager == null) {
                browserTableManager = new RvConfigurationManager();
            }
            // The structure string is split on semicolons, so "a;b;c" becomes {"a", "b", "c"}.
            browserTableManager.setConfigurationItem("STRUCTURE", ((String) paramManager.getConfigurationItem("browserTableStructure")).split(";"));
        }
        if(paramManager.containsConfigurationItem("browserTableParam")) {
            if(browserTableManager == null) {
                browserTableManager = new RvConfigurationManager();
            }
            // Parses a whole string of items into browserTableManager. set() writes rowHeight,
            // sortable and typeFieldName, which the accessors read, only through this call.
            browserTableManager.setConfigurationItems((String) paramManager.getConfigurationItem("browserTableParam"));
        }
        if(paramManager.containsConfigurationItem("browserTableTitleRenderer")) {
            if(browserTableManager == null) {
                browserTableManager = new RvConfigurationManager();
            }
            String titleRendererName = (String) paramManager.getConfigurationItem("browserTableTitleRenderer");
            // A present key with a null value leaves "TITLE RENDERER" unchanged.
            if (titleRendererName != null) {
                ArrayList<RvConfigurationManager> iconFieldMgrs =  RvTreeTableHelper.getTableTitleRenderer(titleRendererName);
                browserTableManager.setConfigurationItem("TITLE RENDERER", iconFieldMgrs);
            }
        }
        if(paramManager.containsConfigurationItem("browserTableRenderers")) {
            if(browserTableManager == null) {
                browserTableManager = new RvConfigurationManager();
            }
            RvConfigurationManager rendererManager = RvTreeTableHelper.getTableRendererManager((String) paramManager.getConfigurationItem("browserTableRenderers"));
            browserTableManager.setConfigurationItem("RENDERER MANAGER", rendererManager);
        }
        if(paramManager.containsConfigurationItem("browserTableFilterConditions")) {
            if(browserTableManager == null) {
                browserTableManager = new RvConfigurationManager();
            }
            browserTableManager.setConfigurationItem("FILTER CONDITIONS", (String) paramManager.getConfigurationItem("browserTableFilterConditions"));
        }

        if(paramManager.containsConfigurationItem("exportTableStructure")) {
            exportTableStructure = ((String) paramManager.getConfigurationItem("exportTableStructure")).split(";");
        }

        if(paramManager.containsConfigurationItem("precision")) {
            // The value is stored as a Double, so it is unboxed first and then narrowed to float.
            precision = (float)(double)paramManager.getConfigurationItem("precision");
        }
        if(paramManager.containsConfigurationItem("deviationTolerance")) {
            deviationTolerance = (double)paramManager.getConfigurationItem("deviationTolerance");
        }
        if(paramManager.containsConfigurationItem("deviationLimit")) {
            deviationLimit = (double)paramManager.getConfigurationItem("deviationLimit");
        }
        if(paramManager.containsConfigurationItem("ratioDeviant")) {
            ratioDeviant = (double)paramManager.getConfigurationItem("ratioDeviant");
        }
        if(paramManager.containsConfigurationItem("ratioOuterLimit")) {
            ratioOuterLimit = (double)paramManager.getConfigurationItem("ratioOuterLimit");
        }
        // Read on every call, so leaving the key out resets the switch to true.
        with3DView = paramManager.getBoolean("WITH 3D VIEW", true);
    }

    public static String[] browserTableStructure() {
        if(browserTableManager == null) {
            return null;
        } else {
            return (String[]) browserTableManager.getConfigurationItem("STRUCTURE");
        }
    }

    /**
     * Returns 18 unless a "rowHeight" item exists. That item is a String and must parse as an int,
     * or parseInt throws NumberFormatException.
     */
    public static int browserTableRowHeight() {
        if(browserTableManager == null) {
            return browserTableRowHeightDefault;
        } else {
            if(browserTableManager.containsConfigurationItem("rowHeight")) {
                return Integer.parseInt((String) browserTableManager.getConfigurationItem("rowHeight"));
            } else {
                return browserTableRowHeightDefault;
            }
        }
    }

    /**
     * Sorting stays enabled unless "sortable" is present and equals "false", ignoring case; any
     * other text counts as true.
     */
    public static boolean browserTableIsSortable() {
        if(browserTableManager == null) {
            return true;
        } else {
            if(browserTableManager.containsConfigurationItem("sortable")) {
                String val = (String) browserTableManager.getConfigurationItem("sortable");
                if(val.equalsIgnoreCase("false")) {
                    return false;
                }
            }
            return true;
        }
    }

    public static String browserTableTypeFieldName() {
        if(browserTableManager == null) {
            return null;
        } else {
            return (String) browserTableManager.getConfigurationItem("typeFieldName");
        }
    }

    public static String browserTableFilterConditions() {
        if(browserTableManager == null) {
            return null;
        } else {
            return (String) browserTableManager.getConfigurationItem("FILTER CONDITIONS");
        }
    }

    public static ArrayList<RvConfigurationManager> browserTableTitleRenderer() {
        if(browserTableManager == null) {
            return null;
        } else {
            return (ArrayList<RvConfigurationManager>) browserTableManager.getConfigurationItem("TITLE RENDERER");
        }
    }

    public static RvConfigurationManager browserTableRendererManager() {
        if(browserTableManager == null) {
            return null;
        } else {
            return (RvConfigurationManager) browserTableManager.getConfigurationItem("RENDERER MANAGER");
        }
    }

}
