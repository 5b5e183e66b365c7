package talbevan.com.Object;

import java.util.ArrayList;

/** A named group of cameras; id is 0 until the group is stored. */
public class Group {
	public int id = 0;
	private String group_name = "";
	public ArrayList<Integer> cameras = new ArrayList<Integer>();

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
