/*
 * Looks up the enable button and the learn-more text in an activity and connects them to a
 * VpnActivity presenter. bind installs a click handler that passes the clicked view to the
 * presenter. unbind leaves by starting VpnSimpleWelviZaActivity with task-clearing flags and
 * finishing this activity.
 */
package app.cache.vpn;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dish.secure.R;
import com.velledex.cacheengine.vpn.VpnActivity;
import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;

public class VpnActivityViewHolder implements VpnActivity.PresenterBinder{
    public final Activity activity;
    public final Button enableButton;
    public final TextView learnMoreView;

    public VpnActivityViewHolder(Activity activity) {
        this.activity = activity;
        enableButton = activity.findViewById(R.id.enable_vpn_button);
        learnMoreView = activity.findViewById(R.id.vpn_activity_learn_more);
        // Needed so that links inside the learn-more text respond to taps.
        learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void unbind() {
        Intent intent = new Intent(activity, VpnSimpleWelviZaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void bind(VpnActivity.Presenter presenter) {
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click attaches the clicked button again, so repeated clicks call
                // attachView repeatedly.
                presenter.attachView(view);
            }
        });
    }
}
