/*
 * Creates a new camera group or renames an existing one, and shows the cameras that relate to that
 * group. onCreate reads the "Edit" flag and "Group_id" from the launching intent. In edit mode it
 * loads the group from Utils.dbHelperCameraList before the camera list is queried. Save_Group
 * checks the name in the text field against check_group_exist, then inserts or updates the group
 * and closes the screen.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;
import talbevan.com.adapter.Adapter_Item_Camera_Group;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class AddEditGroup extends Activity   {




	private EditText edt_group_name;
	private boolean edit_mode=false;
	private int group_id =0;
	private ArrayList<Item_Camera> List_camera;
	private Adapter_Item_Camera_Group Adapter;
	/**
	 * Starts as an empty Group, and in edit mode is replaced by the stored one; the same instance
	 * goes to the adapter, the database queries and the save path.
	 */
	private Group  group;
	private ListView list_viewcamera;
			
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		setContentView(R.layout.addeditgroup);		
		group = new Group();
		// The launching intent must carry extras. When a key is missing, getBoolean gives false
		// and getInt gives 0, which selects add mode.
		Bundle bundle=getIntent().getExtras();
		edit_mode=bundle.getBoolean("Edit");
		group_id=bundle.getInt("Group_id");

		Button btn_right=findViewById(R.id.btn_right);
		btn_right.setText(getString(R.string.save));
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Save_Group();
			}
		});
		edt_group_name=findViewById(R.id.edt_name);

		TextView tille = findViewById(R.id.tille);
		tille.setText(getString(R.string.group));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});		
			// This must run before the camera query below, so the list is built against the stored
			// group and not the empty one.
			if(edit_mode){
			group=Utils.dbHelperCameraList.get_group(group_id);
			edt_group_name.setText(group.getGroup_name());			
		}

		List_camera=Utils.dbHelperCameraList.get_list_camera_for_manage_group(group);
		
		list_viewcamera=findViewById(R.id.list);
		
		Adapter= new Adapter_Item_Camera_Group(this, camviewer.mobi.for_edimax.R.layout.item_list_camera_run_background, List_camera, group);
		list_viewcamera.setAdapter(Adapter);
	}

		
	
	/**
	 * Either shows a toast and stays on the screen, or saves the group and finishes; there is no
	 * partial save.
	 */
	private void Save_Group(){
		if(!edit_mode){
			if(Utils.dbHelperCameraList.check_group_exist(edt_group_name.getText().toString()))
			{
				 Toast.makeText(this, getString(R.string.name_group_exist), Toast.LENGTH_SHORT).show();
			}
			else{
				group.setGroup_name(edt_group_name.getText().toString());
				Utils.dbHelperCameraList.insert_group(group);
				this.finish();
			}
		}else{
			// The uniqueness check runs only when the name changed, so a group can keep its own
			// name. For example, "Garage" saved as "Garage" skips the check, while "Garage"
			// renamed to "Yard" fails if "Yard" already exists.
			if(!group.getGroup_name().equals(edt_group_name.getText().toString())){
				 if(Utils.dbHelperCameraList.check_group_exist(edt_group_name.getText().toString())){

					 Toast.makeText(this, getString(R.string.name_group_exist), Toast.LENGTH_SHORT).show();
				 }else{
					 group.setGroup_name(edt_group_name.getText().toString());
					 Utils.dbHelperCameraList.update_group(group);
					 this.finish();
				 }
			}else{


				// An unchanged name still goes through update_group, so Save always writes the
				// group before closing.
				group.setGroup_name(edt_group_name.getText().toString());
				Utils.dbHelperCameraList.update_group(group);

				this.finish();
			}
		}
		
	}
	
	
	
	/**
	 * Re-queries the cameras for the current group and swaps them into the same adapter, so the
	 * ListView redraws without being given a new adapter.
	 */
	private void refresh_list(boolean query_free_device){
		Adapter.clear();
		List_camera=Utils.dbHelperCameraList.get_list_camera_for_manage_group(group);
		Adapter.addAll(List_camera);
		Adapter.notifyDataSetChanged();	
	
	}
	public  void AddToGroup(int index){
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    //Handle the back and home buttons
	    if(keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME ) {
	    	finish();
	    	return true;
	}else 
		return super.onKeyDown(keyCode, event);
	}

}
