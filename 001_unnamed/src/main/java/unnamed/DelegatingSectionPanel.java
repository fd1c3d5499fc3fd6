package unnamed;

class DelegatingSectionPanel extends SectionPanel {
    final CameraSequenceDialog owner;

    DelegatingSectionPanel(CameraSequenceDialog owner, byte flags) {
        // the owner is needed while the superclass builds the sections
        this.owner = owner;
        super(flags);
    }

    @Override
    protected void onTopSectionBuilt() {
        owner.buildFormPanel(topPanel);
    }

    @Override
    protected void buildMiddleSection() {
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
