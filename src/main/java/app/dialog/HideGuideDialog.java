/*
 * Informational dialog with a single OK button. It changes nothing and reports nothing back; the
 * button only closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.base.BaseDialog;

import photo.view.hd.gallery.R;

/**
 * Tells the user where hidden pictures went: into the privacy tab, where they can be viewed or
 * restored.
 */
public class HideGuideDialog extends BaseDialog {

    public HideGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hide_guide, null);
        view.findViewById(R.id.hide_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
