package talbevan.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;

import java.util.List;

import libs.ipcam.cameraapp.R;

/**
 * Rows of the group screen: each camera's name and a check box of whether the group holds it.
 * Ticking the box or choosing the row adds the camera to the group or takes it out.
 */
public class Adapter_Item_Camera_Group extends ArrayAdapter<Item_Camera> {
	private final int layout;
	private final Group group;

	public Adapter_Item_Camera_Group(Context context, int layout, List<Item_Camera> list, Group group) {
		super(context, layout, list);
		this.layout = layout;
		this.group = group;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		final Item_Camera item = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_name_camera)).setText(item.Cameraname);
		final CheckBox check = convertView.findViewById(R.id.check_camera);
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.in_group);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				item.in_group = checked;
				group.cameras.remove(Integer.valueOf(item.IdCamera));
				if (checked)
					group.cameras.add(item.IdCamera);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check.toggle();
			}
		});
		return convertView;
	}
}
