/*
 * Shows a titled, branded card holding an editable list whose rows and actions all come from a
 * ListEditPresenter. ItemAdapter reads the count and items from the presenter rather than its own
 * array, draws each row's label in branding colors, and forwards row clicks to the presenter's
 * onItemClicked. The add button calls onAddRequested. The presenter pushes changes back through
 * notifyDataChanged, setTitleColor and setAddImageTint. findViews must run before onViewCreated,
 * which uses the views it stores. When a HeaderViewProvider is set, its header is enabled or
 * disabled as the list scrolls.
 */
package app.block.listedit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.mvp.base.BaseFragment;
import app.color.ColorUtils;
import com.vendor.res.R;

public abstract class ListEditFragment<B extends ListEditView.RuleEntry<?>, V extends ListEditView, P extends ListEditPresenter<B, V>>
        extends BaseFragment<V, P>
        implements ListEditView {

    /**
     * This one layout serves both as the adapter superclass's resource and as the template for
     * every inflated row.
     */
    public static final int ITEM_LAYOUT = R.layout.list_item_fragment_edit_list;

    public CardView cardView;
    public View cardInnerView;
    public TextView titleView;
    public View dividerView;
    public ListView listView;
    public View addButton;
    public ImageView addImageView;
    public HeaderViewProvider headerViewProvider;

    /**
     * The ArrayAdapter superclass is built without a backing list, and getItem and getCount are
     * overridden, so the presenter is the only source of rows. Changes appear only after
     * notifyDataSetChanged.
     */
    public class ItemAdapter extends ArrayAdapter<B> {

        public ItemAdapter(Context context) {
            super(context, ITEM_LAYOUT);
        }

        @Override
        public B getItem(int position) {
            return getPresenter().getItemAt(position);
        }

        @Override
        public int getCount() {
            return getPresenter().getItemCount();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids shift when rows are added or removed.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Each call inflates a new row from ITEM_LAYOUT and reads the branding colors again,
            // so changed branding applies on the next redraw. Color.parseColor throws
            // IllegalArgumentException for an unparseable hex string.
            final View convertRoot = getLayoutInflater().inflate(ITEM_LAYOUT, parent, false);
            final TextView txtText = convertRoot.findViewById(R.id.txtText);
            final View divider = convertRoot.findViewById(R.id.vDivider);
            final B item = getItem(position);
            txtText.setText(item.getLabel());
            // The listener captures this row's position and item, so a click reports the values
            // the row was drawn with.
            convertRoot.setOnClickListener(v -> onItemClicked(position, item, v));
            final BrandingConfig brandingConfig = MoboConfigInstance.get()
                    .getGlobal()
                    .getBrandingConfig();
            txtText.setTextColor(Color.parseColor(brandingConfig.getForegroundColorHex()));
            divider.setBackgroundColor(
                    Color.parseColor(brandingConfig.getForegroundLineDividerColorHex()));
            return convertRoot;
        }

        private void onItemClicked(int position, ListEditView.RuleEntry item, View clickedView) {
            ((ListEditPresenter) getPresenter()).onItemClicked(position, item);
        }
    }

    public ItemAdapter adapter;

    private void onAddClicked(View button) {
        getPresenter().onAddRequested();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_edit;
    }

    @Override
    public void findViews(View rootView) {
        super.findViews(rootView);

        cardView = rootView.findViewById(R.id.v_background);
        cardInnerView = rootView.findViewById(R.id.cardInnerView);
        titleView = rootView.findViewById(R.id.txtTitle);
        dividerView = rootView.findViewById(R.id.vDividerTitle);
        listView = rootView.findViewById(R.id.listView);
        addButton = rootView.findViewById(R.id.imgBtnAdd);
        addImageView = rootView.findViewById(R.id.imgBtnAddImage);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is stored on the fragment, so a recreated view reuses the existing adapter
        // instead of building a second one.
        if (null == adapter) {
            adapter = new ItemAdapter(requireContext());
        }
        listView.setAdapter(adapter);

        // The background, title and divider colors come from the branding config. Subclasses can
        // override getBackgroundColorHex to change the card color.
        final int bgColor = Color.parseColor(getBackgroundColorHex());
        cardView.setCardBackgroundColor(bgColor);
        cardInnerView.setBackgroundColor(bgColor);
        titleView.setText(getPresenter().getTitle());
        titleView.setTextColor(Color.parseColor(getBrandingConfig().getMainColorHex()));
        dividerView.setBackgroundColor(
                Color.parseColor(getBrandingConfig().getForegroundLineDividerColorHex()));
        addButton.setOnClickListener(this::onAddClicked);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(
                    AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount
            ) {
                // With no provider, or a provider that returns no header, scrolling changes
                // nothing.
                View header =
                        null != headerViewProvider
                                ? headerViewProvider.getHeaderView()
                                : null;
                if (null == header) {
                    return;
                }
                // topY stays 0 when the list has no children, so an empty list counts as being at
                // the top. Example: first visible item 0 with its top at -12 pixels means the list
                // is partly scrolled, so the header is disabled.
                int topY = 0;
                if (listView != null && listView.getChildCount() != 0) {
                    topY = listView.getChildAt(0).getTop();
                }

                // The header is only enabled while the list is scrolled to its very top.
                header.setEnabled(firstVisibleItem == 0 && topY >= 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //no-op
            }
        });
    }

    @Override
    public void setTitleColor(String hex) {
        titleView.setTextColor(Color.parseColor(hex));
    }

    @Override
    public void setAddImageTint(String hex) {
        ColorUtils.tintImageView(addImageView, Color.parseColor(hex));
    }

    @Override
    public void notifyDataChanged() {
        // The adapter is null until onViewCreated builds it, so calls made before then are
        // ignored.
        ArrayAdapter adapter = this.adapter;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public String getBackgroundColorHex() {
        return getBrandingConfig().getBackgroundColorHex();
    }

    public BrandingConfig getBrandingConfig() {
        return MoboConfigInstance.get()
                .getGlobal()
                .getBrandingConfig();
    }

    /**
     * Can be set before or after the view exists, because the scroll listener reads this field on
     * every scroll event.
     */
    public void setHeaderViewProvider(HeaderViewProvider headerViewProvider) {
        this.headerViewProvider = headerViewProvider;
    }

    public interface HeaderViewProvider {
        View getHeaderView();
    }
}
