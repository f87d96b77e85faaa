/*
 * Lists saved favorite login entries from a local SQLite database and lets the user add, edit,
 * delete or pick one. onCreate opens the database, sets up a one-row header list whose click opens
 * an add dialog, and fills the main list from SQLHelper.getAllCollectInfo through
 * ConnectionListAdapter. Every add, update or delete writes through SQLHelper and then posts
 * MSG_NOTIFY_CHANGE, whose handler requeries and sets a fresh adapter. Picking an entry hands its
 * group name, user name and password back to the caller through setResult and finishes, while Back
 * returns RESULT_CANCELED. onDestroy drops pending refreshes, then closes the cursor and the
 * database, in that order.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CollectionConnect extends Activity {
	/**
	 * Writable database opened in onCreate and shared by every query and write in this activity;
	 * it is closed in onDestroy.
	 */
	SQLiteDatabase db;
	dbHelper SQLHelper;
	Context mContext = this;
	ConnectionListAdapter mConnectionListAdapter;
	ConnectionListTitleAdapter mConnectionListTitleAdapter;
	ListView CollectionListView,TitleListView;
    Dialog   UpdateCollectDialog;
    Dialog   AddCollectDialog;
	/**
	 * Message code that asks mHandler to reload the favorites list from the database.
	 */
	private static final int MSG_NOTIFY_CHANGE = 10000;
	/**
	 * Created on the UI thread, so a refresh posted from a dialog listener runs there after that
	 * listener returns.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "collection1 handleMessage isFinishing" + isFinishing());
			// Skips the reload once the activity is finishing, since onDestroy may already have
			// closed db.
			if (!isFinishing()) {
				switch (msg.what) {

				case MSG_NOTIFY_CHANGE:
					// changeCursor(null) closes the old cursor before the new query result takes
					// its place.
					mConnectionListAdapter.changeCursor(null);
					Cursor mCursor = SQLHelper.getAllCollectInfo(db);
					// A new adapter is built rather than swapping the cursor, so every row is
					// rebound from scratch.
					mConnectionListAdapter = new ConnectionListAdapter(
							mContext, mCursor, CollectionListView);
					CollectionListView.setAdapter(mConnectionListAdapter);
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.collection_layout);
		SQLHelper = new dbHelper(mContext, "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		TitleListView = (ListView) findViewById(R.id.titleListView);
        mConnectionListTitleAdapter = new ConnectionListTitleAdapter(mContext);
        TitleListView.setAdapter(mConnectionListTitleAdapter);
		// The header list has a single row, so any click on it opens the add dialog.
		TitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A new dialog is created on each click and kept in AddCollectDialog so
						// the submit and cancel listeners can dismiss it.
						AddCollectDialog = new Dialog(mContext);
						AddCollectDialog.setTitle(R.string.Add_To_Favorites);
						AddCollectDialog.setContentView(R.layout.add_collect_layout);
						AddCollectDialog.show();
						final TextView NickName = (TextView) AddCollectDialog
								.findViewById(R.id.NickName);
						final TextView GroupName = (TextView) AddCollectDialog
								.findViewById(R.id.GroupName);
						final TextView UserName = (TextView) AddCollectDialog
								.findViewById(R.id.UserName);
						final TextView UserPassword = (TextView) AddCollectDialog
								.findViewById(R.id.UserPassword);
						ImageButton submit = (ImageButton) AddCollectDialog
								.findViewById(R.id.submit);
						ImageButton cancel = (ImageButton) AddCollectDialog
								.findViewById(R.id.cancel);

						submit.setOnClickListener(new Button.OnClickListener() {

									public void onClick(View v) {
										// An existing group name only shows a toast and leaves the
										// dialog open, so the user can change the name and submit
										// again.
										if (SQLHelper.hasCollectGroupName(db,
												GroupName.getText().toString())) {
											Toast.makeText(mContext,getText(R.string.Favorites_Exists),
															Toast.LENGTH_SHORT).show();
										} else {
											SQLHelper.insertCollectInfo(
													db,
													GroupName.getText().toString(),
													UserName.getText().toString(),
													UserPassword.getText().toString(),
													NickName.getText().toString());
											// The refresh is queued rather than run inline, so it
											// happens after this click handler returns.
											mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
											AddCollectDialog.dismiss();
										}
									}
								});
						cancel.setOnClickListener(new Button.OnClickListener() {
									public void onClick(View v) {
										AddCollectDialog.dismiss();
									}
								});
					}
				});

		// Initial fill; the adapter owns this cursor from here on and closes it through
		// changeCursor.
		Cursor mCursor = SQLHelper.getAllCollectInfo(db);
		Log.i("", "Neo:getCount " + mCursor.getCount());
		CollectionListView = (ListView) findViewById(R.id.collectionListView);
		mConnectionListAdapter = new ConnectionListAdapter(mContext, mCursor,
				CollectionListView);
		CollectionListView.setAdapter(mConnectionListAdapter);
		
	}
	/**
	 * Header list with exactly one row showing the All Favorites label; getItem and getItemId
	 * return null and 0 because the row carries no data item.
	 */
	private class ConnectionListTitleAdapter extends BaseAdapter {

		public ConnectionListTitleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call and ignores convertView, which costs little with
			// a single row.
			View view = mInflater.inflate(R.layout.connection_title_layout,
					null);
			TextView txt = (TextView) view.findViewById(R.id.AllContact);
			txt.setText(R.string.All_Favorites);
			return view;
		}

		private LayoutInflater mInflater;
	}
	/**
	 * Cursor columns are read by position: 0 is the row id passed to update and delete, 1 the
	 * group name, 2 the user name, 3 the password and 4 the nickname, matching the fields each
	 * value fills in the edit dialog.
	 */
	public class ConnectionListAdapter extends CursorAdapter {
		ListView CListView;

		public ConnectionListAdapter(Context context, Cursor c,ListView mListView) {
			super(context, c);
			CListView = mListView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView NickName = (TextView) view.findViewById(R.id.GroupName_);
			ImageButton GroupConnect = (ImageButton) view.findViewById(R.id.CollectConnect);
			ImageButton Delete = (ImageButton) view.findViewById(R.id.CollectDelete);
			// The label joins nickname, group name and user name with two spaces, so nickname
			// Home, group G1 and user bob show as "Home  G1  bob".
			String nick = cursor.getString(4)+"  "+cursor.getString(1)+"  "+cursor.getString(2);
			NickName.requestFocus();
			NickName.setText(nick);
			// Values are copied into finals because the cursor moves on to other rows after
			// bindView returns, while the click listeners need this row's values.
			final String name = cursor.getString(1);
			final String user = cursor.getString(2);
			final String pwd = cursor.getString(3);
			final String nickname = cursor.getString(4);
			final String id = cursor.getString(0);
			Log.i("00000000","0000000000"+cursor.getString(0));
			Log.i("00000001","0000000000"+cursor.getString(1));
			Log.i("00000002","0000000000"+cursor.getString(2));
			Log.i("00000004","0000000000"+cursor.getString(4));

			// Tapping the label opens an edit dialog pre-filled with this row's values.
			NickName.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick(View v) {
					Log.i("8888","8888"+id);
					UpdateCollectDialog = new Dialog(mContext);
					UpdateCollectDialog.setTitle(R.string.Update_Favorites);
					UpdateCollectDialog.setContentView(R.layout.update_collect_layout);
					UpdateCollectDialog.show();
					final TextView NickName = (TextView) UpdateCollectDialog.findViewById(R.id.NickName);
					final TextView GroupName = (TextView) UpdateCollectDialog.findViewById(R.id.GroupName);
					final TextView UserName = (TextView) UpdateCollectDialog.findViewById(R.id.UserName);
					final TextView UserPassword = (TextView) UpdateCollectDialog.findViewById(R.id.UserPassword);
					NickName.setText(nickname);
					GroupName.setText(name);
					UserName.setText(user);
					UserPassword.setText(pwd);
					ImageButton submit = (ImageButton) UpdateCollectDialog.findViewById(R.id.submit);
					ImageButton cancel = (ImageButton) UpdateCollectDialog.findViewById(R.id.cancel);
					submit.setOnClickListener(new Button.OnClickListener() {
						
						public void onClick(View v) {
							// The row is matched by its id from column 0, so all four fields,
							// group name included, can be changed in place.
							SQLHelper.updateCollectInfo(db,GroupName.getText().toString(),UserName.getText().toString(),
									                    UserPassword.getText().toString(),NickName.getText().toString(),id);
							// Dismisses first, then queues the refresh that replaces this adapter
							// and its rows.
							UpdateCollectDialog.dismiss();
							mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
						}
					});
					cancel.setOnClickListener(new Button.OnClickListener() {
						
						public void onClick(View v) {
							UpdateCollectDialog.dismiss();
						}
					});
				}
			});
			// Connect hands this entry back to the caller rather than starting an activity; the
			// intent only carries the extras to setResult.
			GroupConnect.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick(View v) {
					Intent mIntent = new Intent(CollectionConnect.this,AccountLoginActivity.class);
		            // Both comparisons are between unequal string literals, so they are false and
		            // the AccountLoginActivity intent is kept.
		            if ("Wiseye".equals("AlarmSecur")||"Wiseye".equals("CloudAlarmCam")) {
		                mIntent = new Intent(CollectionConnect.this, Login.class);
		            }
					Bundle mBundle = new Bundle();
					mBundle.putString("GroupName", name);
					mBundle.putString("UserName", user);
					mBundle.putString("UserPassword", pwd);
					mIntent.putExtras(mBundle);
					// The caller receives GroupName, UserName and UserPassword as extras with
					// RESULT_OK.
					setResult(RESULT_OK, mIntent);
					finish();
				}
			});
			Delete.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick(View v) {
					// Deletion asks for confirmation and names the entry by its nickname; the
					// negative button does nothing beyond closing the dialog.
					new AlertDialog.Builder(mContext).setIcon(R.drawable.icon_hint)
					.setTitle(R.string.hint)
		            .setMessage(getText(R.string.Whether_delete_Favorite)+" "+nickname+"?")
		            .setPositiveButton(R.string.confirm,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                        	// Deletes by row id, then queues a reload so the row
		                        	// disappears from the list.
		                        	SQLHelper.DeleteCollectInfo(db,id);
		                        	mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
		                        }
		                    }).setNegativeButton(R.string.cancel,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                        }
		                    }).show();
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates through the activity's inflater, so the context passed in must be an
			// Activity; bindView then fills the returned view.
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.collection_item_layout, null);
			return view;
		}
	}
   
	@Override
	protected void onDestroy() {
		// Removes queued refreshes first so none can run against the database closed below.
		mHandler.removeMessages(MSG_NOTIFY_CHANGE);
		if (mConnectionListAdapter != null) {
			// changeCursor(null) closes the adapter's cursor before db itself is closed.
			mConnectionListAdapter.changeCursor(null);
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled here; repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		    Intent mIntent = new Intent(CollectionConnect.this,AccountLoginActivity.class);
            if ("Wiseye".equals("AlarmSecur")||"Wiseye".equals("CloudAlarmCam")) {
                mIntent = new Intent(CollectionConnect.this, Login.class);
            }
            // Returns RESULT_CANCELED with an intent that carries no extras.
            setResult(RESULT_CANCELED, mIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
