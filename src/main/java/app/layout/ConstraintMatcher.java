/*
 * Gathers, from a container's direct children, the widgets whose horizontal or vertical size
 * behaviour is MATCH_CONSTRAINT into a list kept between calls, then invalidates that container's
 * hierarchy. The constructor stores a container, but collection works on whichever container is
 * passed in.
 */
package app.layout;

import app.solver.LayoutWidget;
import app.solver.WidgetContainer;

import java.util.ArrayList;

public class ConstraintMatcher {
	private WidgetContainer layout;
	private ConstraintMatcher.Placeholder helper = new ConstraintMatcher.Placeholder();
	private final ArrayList<LayoutWidget> widgets = new ArrayList();

	public ConstraintMatcher(WidgetContainer container) {
		this.layout = container;
	}

	// Collects the children whose horizontal or vertical size is MATCH_CONSTRAINT.
	public void collectMatchConstraintWidgets(WidgetContainer container) {
		// Cleared first so widgets found for an earlier container never mix with this scan.
		this.widgets.clear();
		int count = container.children.size();

		for(int i = 0; i < count; ++i) {
			LayoutWidget widget = container.children.get(i);
			LayoutWidget.SizeBehaviour horizontal = widget.getHorizontalBehaviour();
			LayoutWidget.SizeBehaviour matchConstraint = LayoutWidget.SizeBehaviour.MATCH_CONSTRAINT;
			if (horizontal == matchConstraint || widget.getVerticalBehaviour() == matchConstraint) {
				this.widgets.add(widget);
			}
		}

		// Runs once after the whole scan, even when no child matched.
		container.invalidateHierarchy();
	}

	public static class Placeholder {
	}
}
