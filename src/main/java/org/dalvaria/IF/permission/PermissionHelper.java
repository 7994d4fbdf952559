/*
 * Builds and shows the full-screen confirm dialogs used while asking for runtime permissions.
 * showPermissionDialog posts to the UI thread, creates an AlertDialog and picks a confirm action.
 * That action either opens the app's system settings page or reports the confirm back to
 * PermissionSupervisor. It hands the action to setDialogView, which shows the dialog, swaps in a
 * custom layout, scales text and wires one or two buttons. Both buttons close the dialog after
 * running their action, and dialogs built here cannot be closed with the back key.
 */
package org.dalvaria.IF.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.ScaleUtil;

import org.apache.commons.lang.StringUtils;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.R;

public class PermissionHelper {
	
    /**
     * content is the message text. permissionKey goes back to onInfoDialogConfirm when
     * promtPermission is true. A null onCancelClickListener gives a single-button dialog;
     * otherwise couldCancel decides whether the second button is visible. jump makes confirm open
     * the system settings page instead.
     */
    public static void showPermissionDialog(final Activity activity, final String content, final String permissionKey, final boolean promtPermission, final View.OnClickListener onCancelClickListener, final boolean couldCancel, final boolean jump) {
        // All dialog work runs on the UI thread, so this may be called from any thread; exceptions
        // while building the dialog are logged, not thrown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlertDialog dlg = createAlertDialog(activity);
                    // createAlertDialog returns null when the builder throws, and then nothing is
                    // shown.
                    if (dlg == null) {
                    	return;
                    }
                    View.OnClickListener confirmListener = null;
                    if(jump) { //用户永久不允许权限，跳转手机设置手动开启
                        confirmListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	// Because of this cast, the jump variant works only when the given
                            	// activity is of type IF.
                            	IF androidMain = (IF)activity;
                            	Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            					intent.setData(Uri.fromParts("package", androidMain.getPackageName(), null));
            					// 95279527 is the request code the activity gets back in
            					// onActivityResult when the user returns from the settings page.
            					androidMain.startActivityForResult(intent, 95279527);
            					dlg.cancel();
                            }
                        };
                    } else {
                        confirmListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only info and explain dialogs pass promtPermission true; the
                                // supervisor then starts the system request if the key matches its
                                // pending request. Manual dialogs just close.
                                if(promtPermission) {
                                    PermissionSupervisor.getInstance().onInfoDialogConfirm(permissionKey);
                                }
                                dlg.cancel();
                            }
                        };
                    }
                    // With no cancel listener there is one button. Its label is the text for lang
                    // key 2100010 when jumping, else empty, which setDialogView replaces with the
                    // "confirm" text.
                    if(onCancelClickListener == null) {
                    	String confirmBtnTxt=jump?LanguageManager.getLangByKey("2100010"):"";
                    	setDialogView(dlg,content,0,confirmListener,confirmBtnTxt,false,null,"",true,true,true);
                    } else {
                    	if(couldCancel){
                    		String confirmBtnTxt=LanguageManager.getLangByKey("2100010");
                    		String cancelBtnTxt=LanguageManager.getLangByKey("2100011");
                    		setDialogView(dlg, content, 0, confirmListener, confirmBtnTxt, true, onCancelClickListener, cancelBtnTxt, true,true,true);
                    	}else{
                    		String confirmBtnTxt=LanguageManager.getLangByKey("2100010");
                    		setDialogView(dlg, content, 0, confirmListener, confirmBtnTxt, false, onCancelClickListener, "", true,true,true);
                    	}
                    }
                } catch (Exception e) {
                	LogUtil.printException(e);
                }
            }
        });
    }
    private static AlertDialog createAlertDialog(Context context) {
        AlertDialog dialog = null;
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            dialog = builder.create();
        } catch(Exception e){
        	LogUtil.printException(e);
        }
        return dialog;
    }
    
    /**
     * Returns the confirm button, or null if any step threw. setdismisslistener true skips the
     * touch-on-frame handler. dismissWithConfirm picks whether that handler also runs
     * acceptListener. notcancelable disables back-key cancelling.
     */
    private static Button setDialogView(final AlertDialog dlg, final String alertmsg, final int image, final View.OnClickListener acceptListener, final String acceptLabel,
			final boolean showDeclineButton, final View.OnClickListener canceListener, final String declineLabel, boolean dismissWithConfirm,boolean notcancelable,boolean setdismisslistener) {
		try {
			Window window = initAlertDialog(dlg, R.layout.cs__confirm_dialog);
			if(!setdismisslistener){
				if (!dismissWithConfirm) {
					setDismissListener((FrameLayout) window.findViewById(R.id.confirmFrameLayout), dlg);
				} else {
					setDismissListener((FrameLayout) window.findViewById(R.id.confirmFrameLayout), dlg, acceptListener);
				}
			}
			if( notcancelable){
				dlg.setCancelable(false);
			}
			TextView alertTxt = (TextView) window.findViewById(R.id.alertTextView);
			Button btn0 = (Button) window.findViewById(R.id.exitBtn0);
			Button btn1 = (Button) window.findViewById(R.id.exitBtn1);
			btn1.setVisibility(showDeclineButton ? View.VISIBLE : View.GONE);
			adjustConfirmDialog(alertTxt, btn0, btn1);
			alertTxt.setText(alertmsg);
			// An empty label falls back to the localized "confirm" text; the decline button
			// likewise falls back to the "cancel_btn_label" text.
			btn0.setText(StringUtils.isEmpty(acceptLabel) ? LanguageManager.getLangByKey("confirm") : acceptLabel);
			btn0.setOnClickListener(acceptListener);
			btn1.setText(StringUtils.isEmpty(declineLabel) ? LanguageManager.getLangByKey("cancel_btn_label") : declineLabel);
			// The decline button always closes the dialog, after running the caller's listener if
			// one was given.
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canceListener != null) {
						canceListener.onClick(v);
					}
					dlg.cancel();
				}
			});
			return btn0;
		} catch (Exception e) {
			LogUtil.printException(e);
			return null;
		}
	}

	/**
	 * Any touch on the frame, starting with the first down event, dismisses the dialog; returning
	 * true consumes the event.
	 */
	private static void setDismissListener(final View dismissFrameLayout, final Dialog dlg) {
		dismissFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dlg.dismiss();
				return true;
			}
		});
	}
	/**
	 * Same, but runs onOKClickListener first, so touching the frame counts as a confirm; the
	 * listener must not be null here.
	 */
	private static void setDismissListener(final View dismissFrameLayout, final Dialog dlg, final View.OnClickListener onOKClickListener) {
		dismissFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onOKClickListener.onClick(v);
				dlg.dismiss();
				return true;
			}
		});
	}
	
	private static void adjustConfirmDialog(TextView alertTxt, Button btn0, Button btn1) {
		// Scaling is skipped unless it is enabled and the ratio is positive, so a zero or negative
		// ratio never reaches the views.
		if (!ConfigManager.getInstance().scaleFontandUI || !(ConfigManager.scaleRatio > 0)) {
			return;
		}
		ScaleUtil.adjustTextSize(alertTxt, ConfigManager.scaleRatio);
		ScaleUtil.adjustTextSize(btn0, ConfigManager.scaleRatio);
		ScaleUtil.adjustTextSize(btn1, ConfigManager.scaleRatio);
	}
	
	private static Window initAlertDialog(AlertDialog dlg, int resId) {
		// show() comes first because the AlertDialog sets up its own content when it is created;
		// setting the layout afterwards replaces that content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(resId);
		// A ColorDrawable with no color is transparent and -1 is MATCH_PARENT, so the layout fills
		// the screen and draws its own background.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setLayout(-1, -1);
		return window;
	}
}
