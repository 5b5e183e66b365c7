/*
 * Shows every stored camera as a tile in a two-column grid and keeps each tile's view going.
 * onCreate builds one frame per camera and fills it through create_tile, and the handler rebuilds
 * a tile when it gets a reconnect message. onResume and onPause flip each view's pause flag and
 * the resumed field, so views made later start in the same state. onDestroy stops every view. The
 * camera list, tiles and frames share one index, the tile's position.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Object.Camera_for_list;
import talbevan.com.Object.Group;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.util.CustomTheme;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

/**
 * Launcher: one tile per camera of the database, each a camera view in list mode (4) with the
 * camera's name. Tiles run while the screen shows; tapping one opens its live view.
 */
public class CameraList extends Activity {

	/**
	 * Index i is the same camera in this list, in tiles and in frames; all three are sized once in
	 * onCreate.
	 */
	private ArrayList<Camera_for_list> ListCameraShort;
	private CameraImageView[] tiles;
	private FrameLayout[] frames;
	/**
	 * True between onResume and onPause; create_tile reads it to set a new view's pause state.
	 */
	private boolean resumed=false;

	// Message 4 (reconnect) carries the tile's position in arg1; that tile is made again.
	private final Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Positions out of range are dropped, and so are messages that arrive before the
			// arrays exist.
			if(msg.what==4 && tiles!=null && msg.arg1>=0 && msg.arg1<tiles.length){
				// The count grows by one per rebuild: a view with count_reconnect 2 is replaced by
				// one with 3, and an empty slot starts again at 1.
				int count=tiles[msg.arg1]==null ? 1 : tiles[msg.arg1].count_reconnect+1;
				create_tile(msg.arg1, count);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(CustomTheme.THEME[Utils.Theme_index]);
		setContentView(R.layout.camera_list);
		((TextView) findViewById(R.id.tille)).setText(getString(R.string.app_name));
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		// the title bar's right button adds a group, or edits a stored one chosen from a list
		Button btn_group=findViewById(R.id.btn_right);
		btn_group.setText(getString(R.string.group));
		btn_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<Group> groups=Utils.dbHelperCameraList.get_list_group();
				// With no stored group the chooser is skipped and the add screen opens directly.
				if(groups.isEmpty()){
					open_group(0);
					return;
				}
				// Slot 0 is the new-group entry, so choice 0 gives id 0 and choice 2 maps to
				// groups.get(1).
				String[] names=new String[groups.size()+1];
				names[0]=getString(R.string.new_group);
				for(int i=0;i<groups.size();i++)
					names[i+1]=groups.get(i).getGroup_name();
				new AlertDialog.Builder(CameraList.this).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						open_group(which==0 ? 0 : groups.get(which-1).id);
					}
				}).show();
			}
		});

		GridLayout list_tiles=findViewById(R.id.list_tiles);
		ListCameraShort=Utils.dbHelperCameraList.get_short_list_camera();
		tiles=new CameraImageView[ListCameraShort.size()];
		frames=new FrameLayout[ListCameraShort.size()];
		for(int i=0;i<ListCameraShort.size();i++){
			final Camera_for_list camera=ListCameraShort.get(i);
			View tile=getLayoutInflater().inflate(R.layout.item_camera_tile, list_tiles, false);
			((TextView) tile.findViewById(R.id.txt_camera_name)).setText(camera.Cameraname);
			frames[i]=tile.findViewById(R.id.frame_tile);
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(CameraList.this, LiveView.class);
					intent.putExtra("camera_id", camera.IdCamera);
					startActivity(intent);
				}
			});
			// two equal columns
			GridLayout.LayoutParams params=new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
			// Width 0 lets the column weight of 1 set the size, so the columns share the width
			// equally.
			params.width=0;
			list_tiles.addView(tile, params);
			// The first creation counts as attempt 1.
			create_tile(i, 1);
		}
	}

	// group id 0 opens AddEditGroup in add mode
	private void open_group(int group_id){
		// Edit is true for any nonzero id, and the id is passed along with it.
		startActivity(new Intent(this, AddEditGroup.class).putExtra("Edit", group_id!=0).putExtra("Group_id", group_id));
	}

	private void create_tile(int position, int count_reconnect){
		// The old view is stopped and taken out of its frame first, so a frame never holds two
		// views.
		if(tiles[position]!=null){
			tiles[position].stop();
			frames[position].removeView(tiles[position]);
		}
		try {
			tiles[position]=CameraFactory.creat(this, new CameraInfo(ListCameraShort.get(position).IdCamera), handler, position, count_reconnect, CameraImageView.TYPE_MODE_IN_LIST);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed creation leaves the slot null. The loops and the handler check for null, so
			// the screen goes on without that tile, and a later reconnect message can fill the
			// slot again.
			tiles[position]=null;
			return;
		} catch (SocketException e) {
			e.printStackTrace();
			tiles[position]=null;
			return;
		}
		// Views of some kinds start paused in the list; they run only while the screen shows.
		tiles[position].pause=!resumed;
		frames[position].addView(tiles[position], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set before unpausing, so a tile rebuilt afterwards also runs.
		resumed=true;
		for(CameraImageView tile : tiles)
			if(tile!=null)
				tile.pause=false;
	}

	@Override
	protected void onPause() {
		// The flag is cleared first, so a tile rebuilt while the screen is hidden starts paused.
		resumed=false;
		for(CameraImageView tile : tiles)
			if(tile!=null)
				tile.pause=true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Every live view is stopped so none keeps running after the screen is gone.
		for(CameraImageView tile : tiles)
			if(tile!=null)
				tile.stop();
		super.onDestroy();
	}
}
