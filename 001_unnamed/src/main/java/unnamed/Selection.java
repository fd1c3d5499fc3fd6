package unnamed;

import geometry.Point32;

/** The item selected in a view, with the box it takes on the view's plan. */
public class Selection {

	private final Node node;

	public Selection(Node node) {
		this.node = node;
	}

	/** @return the selected item's box, or null when nothing is selected */
	public Node getNode() {
		return node;
	}

	/** A selected item and its box on the plan: its corner and its size. */
	public static class Node {
		private final Object item;
		private final Point32 anchor;
		private final Point32 extent;

		public Node(Object item, Point32 anchor, Point32 extent) {
			this.item = item;
			this.anchor = anchor;
			this.extent = extent;
		}

		public Object getItem() {
			return item;
		}

		public Point32 getAnchor() {
			return anchor;
		}

		public Point32 getExtent() {
			return extent;
		}
	}
}
