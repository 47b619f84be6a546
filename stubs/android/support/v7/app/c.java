package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's alert dialog under its shrunk name (c, with its builder a_2),
 * over the platform's AlertDialog. Only the members that the app calls.
 */
public class c {

    private final AlertDialog dialog;

    c(AlertDialog dialog){
        this.dialog = dialog;
    }

    public void show(){
        dialog.show();
    }

    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context){
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the message */
        public a_2 b(CharSequence message){
            builder.setMessage(message);
            return this;
        }

        /** Sets the positive button */
        public a_2 a(DialogInterface.OnClickListener listener){
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** Sets the negative button */
        public a_2 b(DialogInterface.OnClickListener listener){
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** Creates the dialog */
        public c a(){
            return new c(builder.create());
        }
    }
}
