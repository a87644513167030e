/*
 * Shows short toasts at the bottom of the screen using the custom toast layout, whose text view
 * carries the message. Both the layout and the Toast are created from the application context.
 */
package music.wish.player.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import music.wish.player.R;

public class ToastUtils
{

    public static void showToast(Context context, String message)
    {
        View toastView = View.inflate(context.getApplicationContext(), R.layout.layout_toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.text);
        textView.setText(message);

        Toast theToast = new Toast(context.getApplicationContext());
        theToast.setView(toastView);
        theToast.setDuration(Toast.LENGTH_SHORT);
        theToast.setGravity(Gravity.BOTTOM, 0, 0);
        theToast.show();
    }

    public static void showToast(Context context, int stringId)
    {
        // Resolves the string resource and shows it the same way.
        showToast(context, context.getString(stringId));
    }
}
