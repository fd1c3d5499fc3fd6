/*
 * Specializes SectionPanel so that the owning dialog fills the sections: the form panel goes in
 * the top section, the button panel in the middle and the table panel in the bottom.
 */
package unnamed;

class DelegatingSectionPanel extends SectionPanel {
    final CameraSequenceDialog owner;

    DelegatingSectionPanel(CameraSequenceDialog owner, byte flags) {
        super(flags);
        // the sections are built once the owner is known
        this.owner = owner;
        super.buildSections();
    }

    @Override
    public void buildSections() {
        // The superclass constructor calls buildSections before owner is assigned, so this guard
        // skips that early call and the hooks never see a null owner; the constructor then builds
        // the sections itself.
        if (owner != null)
            super.buildSections();
    }

    @Override
    protected void onTopSectionBuilt() {
        owner.buildFormPanel(topPanel);
    }

    @Override
    protected void buildMiddleSection() {
        // This skips the base step that sets a layout on middlePanel and adds it; the owner gets
        // both panels and places them itself.
        owner.buildButtonPanel(this, middlePanel);
        onMiddleSectionBuilt();
    }

    @Override
    protected void onMiddleSectionBuilt() {
    }

    @Override
    protected void buildBottomSection() {
        owner.buildTablePanel(this, bottomPanel);
        onBottomSectionBuilt();
    }
    @Override
    protected void onBottomSectionBuilt() {
    }
}
