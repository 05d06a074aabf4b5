/*
 * Defines the data and actions behind a list editor: subclasses supply the title, the item count,
 * items by position, and the click and add handlers that ListEditFragment calls. When the view
 * attaches, this presenter sends the branding title color and the add-button tint to it.
 */
package app.block.listedit;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.mvp.base.BasePresenter;

import org.slf4j.Logger;

public abstract class ListEditPresenter<B extends ListEditView.RuleEntry<?>, V extends ListEditView>
        extends BasePresenter<V> {
    public static final Logger LOG =
            MoboLogger.INSTANCE.getLogger(ListEditPresenter.class.getSimpleName());

    public abstract String getTitle();

    public abstract int getItemCount();

    public abstract B getItemAt(int position);

    public abstract void onItemClicked(int position, B value);

    public abstract void onAddRequested();

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        final BrandingConfig brandingConfig = MoboConfigInstance.get()
                .getGlobal()
                .getBrandingConfig();
        final String titleColorHex = brandingConfig.getFeatureHighlightNameTextColHex();
        // Both colors are read once per attach and passed to the view through withView.
        withView(v -> v.setTitleColor(titleColorHex));
        final String imageTintColor = brandingConfig.getStatusActiveColorHex();
        withView(v -> v.setAddImageTint(imageTintColor));
    }
}
