/*
 * Shows the signed-in user's menu as a seven-row list and opens the matching screen when a row is
 * tapped. onCreate reads account and password from the starting intent, builds the row labels and
 * hands them to the inner adapter. The adapter's getView styles each row by its position and
 * attaches a click listener that starts the target activity, passing account and password on to
 * the info and password screens. The last row shows a logout button instead of a label; the button
 * clears auto-login and finishes with a result code. A spinner helper is tied to onPause and
 * onResume through the static isProgress flag.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.androidalarmtarget_account.NotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountUserCenterActivity extends Activity {
    String account = "";
    String password = "";

    /**
     * Static, so it is shared by every instance of this activity. onResume reopens the spinner
     * only while it is true.
     */
    private static boolean isProgress = false;
    /**
     * Static counter that is incremented each time the spinner is cancelled with the back key.
     */
    static int requestSeq = 0;
    private ProgressDialog progressDialog = null;
    /**
     * With true, any open dialog is dismissed first so two spinners never stack, and a new dialog
     * holding only a ProgressBar is shown. With false, the current dialog, if any, is dismissed.
     */
    private void setUIToWait(boolean isWait) {

        Log.e("myu", "setUIToWait: " + isWait + " " + progressDialog);
        if (isWait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            // show() gets a null title and a null message, and its content view is then replaced,
            // so only the bar is visible.
            progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    boolean flag = false;
                    // Key code 4 is the back key. Requiring a repeat count of 0 reacts to the
                    // first press only, not to auto-repeat while the key is held. Returning true
                    // consumes the key.
                    if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
                        Log.e("myu", "Cancel Request " + AccountUserCenterActivity.requestSeq);
                        AccountUserCenterActivity.requestSeq++;
                        progressDialog.dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });
        } else {
            if (progressDialog !=null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the spinner while the screen is not in front; onResume rebuilds it from
        // isProgress.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isProgress == true) {
            setUIToWait(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.account_user_center);
        // getExtras() returns null when the intent carries no extras, so the caller must supply
        // them. A missing key leaves account or password null, and that null is then forwarded to
        // the sub-screens.
        Bundle b = getIntent().getExtras();
        account = b.getString("account");
        password = b.getString("password");

        //按鈕
        ArrayList<String> tmpList = new ArrayList<String>();
        // The order of these seven labels fixes positions 0 to 6, and both the click branches and
        // the icon branches in getView switch on those positions. Inserting a row means
        // renumbering both.
        tmpList.add(getString(R.string.my_account_info));
        tmpList.add(getString(R.string.my_change_password));
        tmpList.add(getString(R.string.myalarm));
        tmpList.add(getString(R.string.snapshot_view));
        tmpList.add(getString(R.string.my_system_setting));
        tmpList.add(getString(R.string.my_usage_help));
        tmpList.add(getString(R.string.my_logout));
        AccountUserCenterListItemAdapter adapter = new AccountUserCenterListItemAdapter(this,
                R.layout.account_user_center_item,
                tmpList);
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);

    }

    public void OnClickBack(View reView) {
        this.finish();
    }

    /**
     * Binds each label to a row from account_user_center_item and gives the row its icon and its
     * tap action, both chosen by position.
     */
    class AccountUserCenterListItemAdapter extends ArrayAdapter<String> {
        List<String> tmpList = null;
        public AccountUserCenterListItemAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the list so getView can read labels by position.
            tmpList = objects;
        }
        /**
         * Rows may be recycled, so every call resets all visibilities and replaces the click
         * listener rather than assuming a fresh view.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.account_user_center_item, null);
            }
            ImageView imageIconNext = (ImageView) (convertView.findViewById(R.id.imageView1));
            ImageView imageView1 = (ImageView) (convertView.findViewById(R.id.imageView2));
            ImageView imageView2 = (ImageView) (convertView.findViewById(R.id.imageView3));
            // The position is captured as a final variable when the row is bound. Position 6
            // matches no branch, so a tap on the logout row outside its button starts nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.e("myu", "setOnClickListener YYY : " + position);
                    if (position == 0) {
                        Intent i = new Intent(AccountUserCenterActivity.this,
                                AccountUserInfoActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("account", account);
                        bundle.putString("password", password);
                        i.putExtras(bundle);
                        startActivity(i);
                    } else
                    if (position == 1) {
                        Intent i = new Intent(AccountUserCenterActivity.this,
                                AccountChangePasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account);
                        bundle.putString("password", password);
                        i.putExtras(bundle);
                        startActivity(i);
                    } else
                    if (position == 2) {
                        // The alarm, setting and help screens are started without extras.
                        Intent i = new Intent(AccountUserCenterActivity.this,
                                NotificationActivity.class);
                        startActivity(i);
                    } else
                    if (position == 4) {
                        Intent i = new Intent(AccountUserCenterActivity.this,
                                AccountSettingActivity.class);
                        startActivity(i);
                    } else
                    if (position == 5) {
                        Intent i = new Intent(AccountUserCenterActivity.this,
                                AccountHelpActivity.class);
                        startActivity(i);
                    } else
                    if (position == 3) {
                        Intent i = new Intent(AccountUserCenterActivity.this,
                                SnapGridViewActivity.class);
                        Bundle bundle = new Bundle();
                        // The path is the SD card path plus "/account_wiseye_/snap". For example,
                        // an SD card path of "/sdcard" gives "/sdcard/account_wiseye_/snap".
                        bundle.putString("dir", (ValtaBexApplication.getSDcardPath() + "/" + "account_wiseye_" + "/snap") );
                        i.putExtras(bundle);
                        startActivity(i);
                    }

                }
            });
            String s = tmpList.get(position);
            TextView text = (TextView) (convertView.findViewById(R.id.textView1));//更改position中對應的id裡面的text
            TextView text2 = (TextView) (convertView.findViewById(R.id.textView2));
            TextView textView3 = (TextView) (convertView.findViewById(R.id.textView3));
            text.setText(tmpList.get(position));

            Button buttonLogout = (Button) convertView.findViewById(R.id.button2);
            // These defaults undo what a recycled row may still carry from position 6 or from
            // another icon.
            buttonLogout.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            imageIconNext.setVisibility(View.VISIBLE);

            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            if (position == 0) {
                imageView1.setVisibility(View.VISIBLE);
                // Row 0 shows the account name in place of its label, next to imageView2 from the
                // layout, which keeps its own image.
                text.setText(account);
            } else if (position == 1) {
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.account_user_center_2);
            } else if (position == 2) {
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.account_user_center_3);
            } else if (position == 4) {
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.account_menu_setting);
            } else if (position == 5) {
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.account_menu_help);
            } else if (position == 3) {
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.account_menu_snap);
            }
            // The logout row hides the label and the next arrow and shows only the button.
            if (position == 6) {
                text.setVisibility(View.GONE);
                imageIconNext.setVisibility(View.GONE);
                buttonLogout.setVisibility(View.VISIBLE);
                buttonLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The auto-login flag is cleared before this screen closes, and result
                        // code 9999 is set for whoever started it for a result.
                        SystemParameterUtil.setAutoLogin(getApplicationContext(), false);
                        Log.e("myu", "RequestLogout");
                        AccountUserCenterActivity.this.setResult(9999);
                        AccountUserCenterActivity.this.finish();
                    }
                });
            }
            return convertView;
        }
    }


}
