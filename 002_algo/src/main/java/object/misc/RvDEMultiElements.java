package object.misc;

import app.de.RvDEBase;
import app.de.RvDEElement;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.project.RvProject;
import app.project.RvProjectManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import properties.IProperty;
import properties.IRvPropertyProvider;
import properties.ISettable;
import properties.PM_Helper;
import properties.PropertyRW;
import properties.TypeField;

import rv3D.NotNull;

import tuples.Matrices;

import util.RvMutable;
import util.RvSystemDef;
import util.components.ButtonFeatures;
import util.gen.RvBoundingBox;
import util.logging.Rvlog;

/**
 * Class for multi selection feature
 *
 */

public class RvDEMultiElements implements IRvPropertyProvider {
	
    // All the elements in the selection
  	protected final List<RvDEElement> m_selectedElements;
	
    // All the elements in the selection that will be impacted by an operation 
    private Set<RvDEItem> m_impactedItems = new HashSet<>();
  
    // lists of the orphan groups and items in the selection of elements(those of which no parent is in the selection either)
  	protected List<RvDEItemGroup> m_orphanGroups = new ArrayList<>();
  	protected List<RvDEItem> m_orphanItems = new ArrayList<>();
  	
    // Number of elements impacted by an op
  	private int m_impactedElementsNumber;
  
    private RvProject m_uniqueProject = null;

    public Set<RvDEItem> getImpactedItems (){
    	return m_impactedItems;
    }

    /**
     * Get the project in which all the elements of the selection are located, and null if not.
     *
     * @return
     */
    public RvProject getUniqueProject ()
    {
      return m_uniqueProject;
    }
 
    /**
     * These getters return the internal collections themselves, so callers that modify them alter
     * this selection.
     */
    public List<RvDEElement> getElements() {
    	return m_selectedElements; 
    }

    public List<RvDEItemGroup> getOrphanGroups() {
    	return m_orphanGroups; 
    }

    public List<RvDEItem> getOrphanItems() {
    	return m_orphanItems;
    }
    
    
    /**
     * [CONSTRUCTOR] Create multi selection elements based on a list of elements
     * @param elements
     */
    public RvDEMultiElements(@NotNull List<RvDEElement> elements) {
  	
    	// The caller's list is kept as is, so later changes to it do not update the orphan lists,
    	// the impacted data or the unique project.
    	m_selectedElements = elements;
    	
    	// if there is at least one element in the selection
    	if(!elements.isEmpty()) {
    		// generate orphan lists
    		PM_Helper.createOrphanLists(m_orphanItems,m_orphanGroups, elements);

    		// Data about impacted elements
    		calculImpactedElements();
    		
    		// Check if it is possible to access a unique project from all the selection of the multiple element
    		computUniqueProject();
    	}
    }

    /**
     * Set the unique project to the project shared by all the selected elements, or null if they differ.
     */
    private void computUniqueProject() {
    	m_uniqueProject = null;
    	if (m_selectedElements.size() == 0) {
    		return;
    	}
    	m_uniqueProject = m_selectedElements.get(0).getRelatedProject();
    	for (RvDEElement element : m_selectedElements) {
    		// Projects are compared by reference, so two distinct but equal project objects count
    		// as different and give null.
    		if (m_uniqueProject != element.getRelatedProject()) {
    			m_uniqueProject = null;
    			return;
    		}
    	}
    }

    /**
	   * Compute the bounding box of all the selected elements (Orphan group and Item)
	   * in the unique project.
	   *
	   * @return
	   */
	public RvBoundingBox computeUniqueProjectBoundingBox() {
		
	  RvBoundingBox bb = new RvBoundingBox();
	
	  // Only orphans are added; the descendants of orphan groups are not added separately.
	  for (RvDEItem item : m_orphanItems) {
		  RvBoundingBox itemBB = item.getBoundingBox();
	
		  if (!RvBoundingBox.isValid(itemBB)) {
			  continue;
		  }
	
		  // full transformation
		  RvProject project = item.getRelatedProject();
		  // Each box is mapped into the frame of m_uniqueProject, which is null when the selection
		  // spans several projects.
		  Matrices.Mat4d matDataToDest = RvProjectManager.getTransitionMatrix(project, m_uniqueProject);
		  RvBoundingBox bbInDest = itemBB.getTransformedBoundingBox(matDataToDest);
		  bb.add(bbInDest);
	  }
	
	  for (RvDEItemGroup group : m_orphanGroups) {
		  RvBoundingBox childBB = group.getBoundingBox();
	
		  if (!RvBoundingBox.isValid(childBB)) {
			  continue;
		  }
	
		  RvProject project = group.getRelatedProject();
		  Matrices.Mat4d matDataToDest = RvProjectManager.getTransitionMatrix(project, m_uniqueProject);
		  RvBoundingBox bbInDest = childBB.getTransformedBoundingBox(matDataToDest);
		  bb.add(bbInDest);
	  }
		return bb;
	}
      	
    /**
     * Calcul all Impacted elements, groups and items number based on orphan lists. 
     */
    private void calculImpactedElements (){
    	
      // The count includes each orphan group itself and every element below it. For example, 2
      // orphan items plus one orphan group holding 3 items give 2 + 1 + 3 = 6. Items also go into
      // a set, so an item reached twice is stored once but counted twice.
      m_impactedElementsNumber = m_orphanItems.size();
      m_impactedItems.addAll(m_orphanItems);
      
      for (RvDEItemGroup rvDEItemGroup : m_orphanGroups) {
        rvDEItemGroup.getGroupStructureNode().forAllElementsRecursiveIncludingMe(element -> {
      	  m_impactedElementsNumber++;
      	  if(element instanceof RvDEItem item) {
      		  m_impactedItems.add(item);
      	  }
        });
      }
	}
    
    /**
     * Check if element is impacted or not
     * @param element
     */
    public boolean isImpactedElement(@NotNull RvDEElement element) {
	  	
    	// Mutable boolean for working in lambda
    	RvMutable.Boolean included = new RvMutable.Boolean(false);
    	
    	//If at least one item or group of the selection is the element, then the element is impacted
    	if(element instanceof RvDEItem ) {
    		RvDEItem item = (RvDEItem) element;
    		// Orphan items are matched with contains (equals), while group descendants are matched
    		// by identity.
    		if (m_orphanItems.contains(item)) return true;
    	}
    	
    	for (RvDEItemGroup rvDEItemGroup : m_orphanGroups) {
    		rvDEItemGroup.getGroupStructureNode().forAllElementsRecursiveIncludingMe(elem -> {
    			// The traversal cannot be stopped from the lambda, so later visits just return
    			// once a match is found.
    			if (included.get()) { return; }
    			if (elem == element) {
    				included.set(true);
    			}
    		});
    	}  	
    	return included.get();
    }
    
    @NotNull
    @Override
    public Stream<IProperty> getAllPropertiesStream() {
        return Stream.of();
    }
    
    @Override
    public String contextDependentType() {
      return "Multiple Selection";
    }
    
    @Override
    public Object getValue(IProperty property) {    	
    	ElementsProperty propNode = property.as(ElementsProperty.class);
    	
    	// Any property other than TYPE_MS, and DELETE, give null.
    	if ( propNode == null) {
    		RvDEBase.BaseProperty ePropNode = property.as(RvDEBase.BaseProperty.class);
    		if( ePropNode == RvDEBase.BaseProperty.TYPE_MS) {
                return contextDependentType();
    		}
    	}
    	else {
    		switch (propNode) {
    		case COUNTIMPACTED: return String.valueOf(m_impactedElementsNumber);
    		case COUNTSELECTED: return String.valueOf(m_selectedElements.size());
    		default: Rvlog.logger.error("Unhandled " + this.getClass().getSimpleName()  + ".getValue(" + property + ")"); break;
    		}
    	}
    	return null;	
    }
    
    public IProperty.EditableState getEditable() {
    	return IProperty.EditableState.READ_ONLY;
    }
    
      

    @Override
    public IProperty.EditableState isPropertyEditable(IProperty prop, Object context) {
    	IProperty.EditableState editable = IProperty.EditableState.ENABLED;
    	
    	// Any read/write property is always enabled, whatever the orphans allow.
    	PropertyRW<RvDEMultiElements, ButtonFeatures> propBase = prop.as(PropertyRW.class);

    	if (propBase != null) {
			return IProperty.EditableState.ENABLED;
		}
    	
    	// Every property of this class is disabled for editing.
    	if (prop instanceof ElementsProperty elementsProp) {
    		switch (elementsProp) {
    		default: return IProperty.EditableState.DISABLED;
    		}
    	}
    	
    	// If at least the editability of one property is false, we block the property at the common level.
    	for (RvDEItem item : m_orphanItems) {
    		// Only DISABLED from an orphan blocks the property; any other state leaves it enabled.
    		if (item.isPropertyEditable(prop, context) == IProperty.EditableState.DISABLED) {
    			editable =  IProperty.EditableState.DISABLED;
    			break;
    		}
    	}
    	
    	if (editable == IProperty.EditableState.ENABLED) {
    		for (RvDEItemGroup group : m_orphanGroups) {
    			if (group.isPropertyEditable(prop, context) == IProperty.EditableState.DISABLED) {
    				editable =  IProperty.EditableState.DISABLED;
    				break;
    			}
    		}
    	}
    	return editable;
    }

    @Override
    public final boolean setValue(IProperty prop, Object newValue, boolean bInformWorld) {
      boolean bOk = true;
      PropertyRW<RvDEMultiElements, ButtonFeatures> propBase = prop.as(PropertyRW.class);

      if (propBase != null) {
        try {
          ISettable<IRvPropertyProvider, Object> internalProp = prop.as(ISettable.class);
          if (internalProp != null) {
            // A read/write property that is not settable falls through and is applied to the
            // orphans.
            return internalProp.setValue(this, newValue, bInformWorld);
          }
        }
        catch (Exception e) {
          Rvlog.logger.error(Rvlog.toString(e));
          return false;
        }
      }
      
      if(prop == ElementsProperty.COUNTSELECTED || prop == ElementsProperty.COUNTIMPACTED ) {
    	  return false;
      }

      // Every orphan gets the value even after one fails; the result is false if any of them
      // failed.
      for (RvDEItem item : m_orphanItems) {
        if (!item.setValue(prop, newValue, bInformWorld)) {
          bOk = false;
        }
      }

      for (RvDEItemGroup group : m_orphanGroups) {
        if (!group.setValue(prop, newValue, bInformWorld)) {
          bOk = false;
        }
      }
      return bOk;
    }
    
  
	public boolean isLocked() 
	{
		// Only the selected elements are checked, not their descendants.
		for (RvDEElement element : m_selectedElements) {
			if(element.isLocked()) {
				return true;
			}
		}
		return false;
	}
	
	
	  
	  /**
		 * Function returns whether none of the elements in the selection are locked and all selected objects
		 * can be deleted.
		 *
		 * @return
		 */
		public boolean selectedElementsDeleteable() 
		{
			// all orphan groups must allow deletion and all orphan items must allow the delete operation
			if (m_orphanGroups.stream().allMatch(g -> g.enableDelete())
			    && m_orphanItems.stream().allMatch(t -> (t.allowsOperation((byte) 4)))) {
				return true;
			}
			return false;
		}

		
	  /**
	   * function used to get deletable items/groups and if elements are locked
	   * 
	   * @param deletableGroups
	   * @param deletableItems
	   * @return boolean deletable element (group or item) locked or nested
	   */
	  public Boolean includeLockedElements(List<RvDEItemGroup> deletableGroups, List<RvDEItem> deletableItems) 
	  {	  
	    for (RvDEItem rvDEItem : m_orphanItems) {
	      if (rvDEItem.allowsOperation((byte) 4)) {
	        deletableItems.add(rvDEItem);
	      }
	    }
	    // This comparison assumes deletableItems was empty on entry; items already in the caller's
	    // list would hide non-deletable orphan items.
	    boolean includeLockedElement = deletableItems.size() != m_orphanItems.size();
	    
	    for (RvDEItemGroup grp : m_orphanGroups) {
	      if(this.filter(deletableGroups, deletableItems, includeLockedElement, grp)) {
	        includeLockedElement = true;
	      }
	    }
	    return includeLockedElement;  
	  }
	  
	  /**
	   * function used to get items or groups to be deleteable, add them to lists and mark if elements are locked
	   * 
	   * @param deletableGroups
	   * @param deletableItems
	   * @param group
	   * @return boolean deletable element locked or nested
	   */
	  private boolean getDeleteElements(List<RvDEItemGroup> deletableGroups, List<RvDEItem> deletableItems, RvDEItemGroup group) 
	  {
	    boolean includeLockedElement = false;
	    // Only child groups are walked here; each child's own items are collected by filter.
	    for (int i = 0; i < group.nbChildren(); i++) {
	      RvDEItemGroup grp = group.getChild(i);
	      if(this.filter(deletableGroups, deletableItems, includeLockedElement, grp)) {
	        includeLockedElement = true;
	      }
	    }
	    return includeLockedElement;
	  }
	  
	  /**
	   * The returned flag ORs the incoming value, so once a caller passes true it always gets true
	   * back.
	   */
	  private boolean filter(List<RvDEItemGroup> deletableGroups, List<RvDEItem> deletableItems, boolean includeLockedElement, RvDEItemGroup grp) 
	  {
	    if(!grp.isInRecycleBin() && grp.relatedTransientData() == null && !grp.isSystemGroup()  && !grp.isLocked()) {
	      for (RvDEItem item : grp.items()) 
          {if (item.allowsOperation((byte) 4)) {
	          deletableItems.add(item);
	        } else {
	          includeLockedElement = true;
	        }
	      }
	      // The group is added only when no child group below it reported a locked or
	      // non-deletable element. Otherwise its deletable children are still collected, but not
	      // the group itself.
	      if (!getDeleteElements(deletableGroups, deletableItems, grp)) {
	        deletableGroups.add(grp);
	      }
	      else {
	        includeLockedElement = true;
	      }
	    }else if(grp.systemGroupDepth(RvSystemDef.SystemGroup.RecycleBin) >= 2 && grp.relatedTransientData() == null || !grp.enableDelete()) {
	      if(grp.isLocked()) {
	        includeLockedElement = true;
	      }
	    }else {
	      deletableGroups.add(grp);
	    }
	    return includeLockedElement;	
	  }
	    
    public enum ElementsProperty implements IProperty {
    	DELETE(TypeField.BOOLEAN),
    	COUNTSELECTED(TypeField.STRING),
    	COUNTIMPACTED(TypeField.STRING);

    	private TypeField m_typeField;

        private ElementsProperty (TypeField typeField)
        {
          m_typeField = typeField;
        }

        @Override
        public TypeField getTypeField ()
        {
          return m_typeField;
    	}
    }

}
