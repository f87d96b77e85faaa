/*
 * Wraps a title-less waiting dialog, which holds a frame animation and a message, together with
 * one-button alert dialogs, all built on the Context given at construction. Showing the waiting
 * dialog and starting its animation are separate calls. Any dismissal of the waiting dialog
 * removes pending messages with code 54321 from the supplied handler.
 */
package my.fun.cam.account_wiseye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogUtil {
	private Context mContext;
	private Dialog WaittingDialog;
	private TextView WaittingText;
	private AnimationDrawable waitting_anim;
	private Handler handler = null;

	public DialogUtil(Context context, Handler handler){
		this.handler = handler;
		mContext = context;
		WaittingDialog = new Dialog(mContext);
		WaittingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WaittingDialog.setContentView(R.layout.waitting);
		ImageView waitting_image = (ImageView)WaittingDialog.findViewById(R.id.waitting_image);
		// The drawable of waitting_image in R.layout.waitting must be an AnimationDrawable, or
		// this cast throws.
		waitting_anim = (AnimationDrawable) (waitting_image.getDrawable());
		WaittingText = (TextView) WaittingDialog.findViewById(R.id.waitting_text);
		WaittingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The handler may be null, in which case dismissing does nothing more.
				if (DialogUtil.this.handler != null ) {
					DialogUtil.this.handler.removeMessages(54321);
				}
			}
		});
	}

	public void setWaittingText(String msg) {
		WaittingText.setText(msg);
	}

	public void setWaittingText(int msg) {
		WaittingText.setText(msg);
	}

	public void showWaittingDlg(){
		// Showing leaves the animation stopped; call startWaiteAnim afterwards to run it.
		waitting_anim.stop();
		WaittingDialog.show();
	}

	public void startWaiteAnim() {
		waitting_anim.start();
	}

	public void hideWaittingDlg() {
		// Dismissing fires the listener set in the constructor, so pending 54321 messages are
		// dropped on every hide.
		WaittingDialog.dismiss();
		waitting_anim.stop();
	}

	public boolean isShowing() {
		return WaittingDialog.isShowing();
	}

	public void showAlertDialog(String msg) {
		// The confirm button's handler is empty; the dialog still closes when the button is
		// clicked.
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.hint)
		.setMessage(msg)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {}
		}).show();
	}

	public void showAlertDialog(int msg) {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.hint)
		.setMessage(msg)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {}
		}).show();
	}

}
