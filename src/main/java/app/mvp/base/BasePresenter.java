/*
 * Presenter that paints branding colors onto a BaseView: each attach of a new view pushes the
 * background color and then the three text colors.
 */
package app.mvp.base;

public class BasePresenter<V extends BaseView> extends ViewPresenter<V> {

    private void applyTextColors(BaseView view) {
        String textColorHex = getBranding().getForegroundColorHex();
        String primaryColor = getBranding().getMainColorHex();
        String bvColorHex = getBranding().getSecondaryTextColorHex();

        view.setTextColors(textColorHex, primaryColor, bvColorHex);
    }

    public void refreshBackground() {
        String backgroundColorHex = getBranding().getBackgroundColorHex();
        setBackground(backgroundColorHex);
    }

    public void setBackground(final String backgroundColorHex) {
        withView(view -> view.setBackgroundColor(backgroundColorHex));
    }

    public void refreshTextColors() {
        withView(this::applyTextColors);
    }

    /**
     * super runs first, so the posture listener is registered on the first attach before colors
     * are applied.
     */
    @Override
    public void onViewAttached() {
        super.onViewAttached();

        refreshBackground();
        refreshTextColors();
    }
}
