/*
 * Holds one step of a sequential selection: the classes of items accepted at that step, the
 * instruction message shown, and an optional cursor name.
 */
package util.sequential;

import unnamed.Messages;
import app.appstate.ISelectable;

import java.util.ArrayList;
import java.util.List;


class RvSelectionStage {

    protected List<Class<? extends ISelectable>> m_vClasses;
    protected Messages m_tInstructions;
    protected String m_sCursor;

    RvSelectionStage(List<Class<? extends ISelectable>> vClasses, Messages tInstructions, String sCursor) {
        init(vClasses, tInstructions, sCursor);
    }
    /**
     * Wraps the single class in a new list, so callers need not build one.
     */
    RvSelectionStage(Class<? extends ISelectable> cClass, Messages tInstructions,String sCursor) {
        List<Class<? extends ISelectable>> vClasses = new ArrayList<>();
        vClasses.add(cClass);
        init(vClasses, tInstructions,sCursor);
    }
    /**
     * Leaves the cursor name null.
     */
    RvSelectionStage(List<Class<? extends ISelectable>> vClasses, Messages tInstructions) {
        init(vClasses, tInstructions, null);
    }
    /**
     * Stores the references as given; the class list is not copied, so later changes to the
     * caller's list show through getClasses.
     */
    public void init(List<Class<? extends ISelectable>> vClasses, Messages tInstructions, String sCursor) {
        m_vClasses = vClasses;
        m_tInstructions = tInstructions;
        m_sCursor = sCursor;
    }
    public List<Class<? extends ISelectable>> getClasses() { return m_vClasses; }
    public void setClasses(List<Class<? extends ISelectable>> vClasses) { m_vClasses = vClasses; }
    public Messages getInstructions() { return m_tInstructions; }
    public void setsInstructions(Messages tInstructions) { m_tInstructions = tInstructions; }
};
