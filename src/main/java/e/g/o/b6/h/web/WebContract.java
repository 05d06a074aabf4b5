/*
 * Toolbar view that can also report whether back history exists.
 */
package e.g.o.b6.h.web;

import app.mvp.base.ToolbarView;

public interface WebContract extends ToolbarView {
    boolean canGoBack();
}
