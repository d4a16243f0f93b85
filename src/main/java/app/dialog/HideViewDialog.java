/*
 * Shows a bottom-anchored, undimmed prompt that closes itself three seconds after show unless it
 * is tapped first. A tap closes it and then opens the hide guide if the privacy policy has been
 * accepted, or sends the user to the policy otherwise. The dismiss listener removes the pending
 * timer, so the timer cannot fire after any other dismissal.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseDialog;

import app.gallery.imageops.AppConfig;
import photo.view.hd.gallery.R;

public class HideViewDialog extends BaseDialog {
    /**
     * Exceptions from dismiss are printed rather than thrown, so the timed close never throws out
     * of the message loop.
     */
    private final Runnable dismissRunnable = new Runnable() {
        public void run() {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public HideViewDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hide_view, null);
        view.findViewById(R.id.view_hide).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppConfig.privacyAccepted) {
                    new HideGuideDialog(context).show();
                } else {
                    // context must be a BaseActivity here, or the cast throws.
                    PrivacyPolicyLauncher.openPrivacyPolicy((BaseActivity) context);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // contentView is checked because show posts the timer only when contentView was
                // non-null.
                if (contentView != null) {
                    contentView.removeCallbacks(dismissRunnable);
                }
            }
        });
        return view;
    }

    @Override
    protected float getDimAmount() {
        return 0.0f;
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Dismiss automatically after three seconds
        if (contentView != null) {
            contentView.postDelayed(dismissRunnable, 3000L);
        }
    }
}
