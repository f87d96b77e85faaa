package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.ValtaBex.Core.UserInfo;
import com.ValtaBex.Core.VIF_DEF;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;

public class VideoForMap extends Activity implements VIF_DEF,
		SurfaceHolder.Callback {

	String password;
	private UserInfo userInfo;
	private Vector<UserInfo> userList;
	private Dialog addUserDlg;
	private int currentUserPosition;
	private ListView userListView;
	private ListView addUserListView;
	private List<HashMap<String, String>> userMapInfoList;
	private Handler mHandler;

	/**
	 * Countdown ticker: each run posts 17084 with the remaining count, then decrements. Starting
	 * at 3 gives arg1 values 3, 2, 1, then 17086.
	 */
	class RemainTimeTask extends TimerTask {

		private int remainTime = 0;

		public RemainTimeTask(int remainTime) {
			this.remainTime = remainTime;
		}

		public void setRemainTime(int remainTime) {
			this.remainTime = remainTime;
		}

		/**
		 * Adding time to a task already at 0 makes the next run resume posting 17084.
		 */
		public void addTime(int time) {
			remainTime += time;
		}

		public boolean hasRemainTime() {
			return remainTime > 0;
		}

		/**
		 * Once remainTime reaches 0, every later run posts 17086 again; the task never cancels
		 * itself.
		 */
		@Override
		public void run() {
			if (remainTime > 0) {
				Message msg = Message.obtain();
				msg.arg1 = remainTime;
				msg.what = 17084;
				mHandler.sendMessage(msg);
				Log.i("video", "video record remaint time :" + remainTime);
				// Decremented after sending, so the handler sees the value before this tick.
				remainTime--;
			} else {
				mHandler.sendEmptyMessage(17086);
				Log.i("video", "video record time end");
			}
		}

	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		public TextView userIDText;
		public ImageButton modifyPwdBtn;
		public ImageButton deleteBtn;
	}

	class UserInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public UserInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count comes from userMapInfoList, while the click handlers index userList by the
			// same position, so both lists must stay in the same order and length.
			return userMapInfoList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.userlist, null);
				holder.userIDText = (TextView) view.findViewById(R.id.userID);
				holder.modifyPwdBtn = (ImageButton) view
						.findViewById(R.id.modifypwd);
				holder.deleteBtn = (ImageButton) view.findViewById(R.id.delete);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.userIDText.setText((String) userMapInfoList.get(position)
					.get("userID"));
			// Listeners are replaced on every bind so a recycled row acts on its current position,
			// not the one it was first built for.
			holder.modifyPwdBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentUserPosition = position;
					userInfo = userList.get(position);
					Log.i("currentposition", ""+currentUserPosition );
					modifyUserPwd(position);
				}
			});
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentUserPosition = position;
					userInfo = userList.get(position);
					Log.i("currentposition", ""+currentUserPosition );
					deleteUser(position);
				}
			});
			return view;
		}

	}

	class UserListDialog extends Dialog {

		private Context mContext;

		public UserListDialog(Context context, int theme) {
			super(context, theme);
			this.setContentView(R.layout.user_manager);
			mContext = context;
			// Fills the activity's list view fields; setContentView must run first or these
			// lookups find nothing.
			userListView = (ListView) this.findViewById(R.id.userListView);
			addUserListView = (ListView) this.findViewById(R.id.addUserListView);
			userListView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							menu.setHeaderTitle(R.string.user_manager);
							// Item ids 1 to 4 must match the cases in onMenuItemSelected.
							menu.add(0, 1, 0, R.string.user_info);
							menu.add(0, 2, 0,
									R.string.modify_user_info);
							menu.add(0, 3, 0,
									R.string.modify_user_pwd);
							menu.add(0, 4, 0, R.string.delete_user);
							// Records the long-pressed row so the menu handler has a current user.
							AdapterView.AdapterContextMenuInfo acm = (AdapterView.AdapterContextMenuInfo) menuInfo;
							currentUserPosition = acm.position;
							userInfo = userList.get(currentUserPosition);
						}
					});
			addUserListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							EditText userIdText = (EditText) addUserDlg.findViewById(R.id.userID);
							EditText newPwdText = (EditText) addUserDlg.findViewById(R.id.password);
							EditText confirmPwdText = (EditText) addUserDlg.findViewById(R.id.confirm_pwd);
							// Clears the shared add-user dialog so a previous entry does not
							// reappear; addUserDlg must already exist when a row is clicked.
							userIdText.setText("");
							newPwdText.setText("");
							confirmPwdText.setText("");
							addUserDlg.show();
						}

					});
			setAddUserText();
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			switch (item.getItemId()) {
			case 1:
				userInfo(1);
				break;
			case 2:
				modifyUserInfo(2);
				break;
			case 3:
				int userId = 3;
				modifyUserPwd(userId);
				break;
			case 4:
				userId = 4;
				deleteUser(userId);
				break;
			default:
			}
			return super.onContextItemSelected(item);
		}
	}
}
