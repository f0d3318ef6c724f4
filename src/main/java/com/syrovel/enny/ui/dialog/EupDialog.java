/*
 * Builds a small white card in code: a bold title, a centred grey message and two stacked buttons,
 * all padded by 16dp. Upgrade starts PurchaseActivity and then closes the dialog, while Later or a
 * tap outside only closes it. Each display is recorded in show(), so a dialog that is built but
 * never shown records nothing.
 */
package com.syrovel.enny.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.enny.common.Config;
import com.syrovel.enny.ui.activity.PurchaseActivity;

/**
 * Start-up promotion of the premium plans for users who are not premium. Each show is counted
 * through Config, which stops it after the third. "Upgrade" opens the purchase screen.
 */
public class EupDialog extends Dialog {

    public EupDialog(Context context) {
        super(context);
        // No-title must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The 16dp is converted to pixels by hand and truncated, so at density 2.0 it is 32 pixels
        // and at 1.5 it is 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("Enny Premium");
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        TextView message = new TextView(context);
        message.setText("Upgrade to Premium to open every lesson, practice level and flash card set.");
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        // Padding is set only above and below the message, which spaces it 16dp from the title and
        // from the buttons.
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        Button upgrade = new Button(context);
        upgrade.setText("Upgrade");
        upgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view's context is the one passed to the constructor. The dialog is dismissed
                // after the start so it closes behind the purchase screen.
                v.getContext().startActivity(new Intent(v.getContext(), PurchaseActivity.class));
                dismiss();
            }
        });
        root.addView(upgrade);

        Button later = new Button(context);
        later.setText("Later");
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(later);

        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The count is written only after super.show() returns, so it follows a window that was
        // actually put on screen.
        super.show();
        Config.getInstance().setShowDialogEup399(getContext());
    }
}
