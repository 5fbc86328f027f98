/*
 * Holds layout bookkeeping for a widget container: the constructor records the same container as
 * both current and root layout, and the dirty flag starts true and is set true again by markDirty.
 */
package app.layout;

import app.solver.WidgetContainer;

import java.util.ArrayList;

public class LayoutState {
	ArrayList<Object> tokens = new ArrayList();
	private WidgetContainer layout;
	private WidgetContainer rootLayout;
	private boolean valid = true;
	private boolean dirty = true;
	private ArrayList<ThemeMode> pendingHelpers = new ArrayList();
	private ArrayList<Object> pendingObjects = new ArrayList();
	private ConstraintMatcher.Placeholder placeholderHelper = new ConstraintMatcher.Placeholder();

	public LayoutState(WidgetContainer container) {
		this.layout = container;
		this.rootLayout = container;
	}

	public void markDirty() {
		this.dirty = true;
	}
}
