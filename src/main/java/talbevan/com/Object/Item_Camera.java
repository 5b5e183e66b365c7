package talbevan.com.Object;

/** A camera row of the group screen: its id, its name and whether the group holds it. */
public class Item_Camera {
	public int IdCamera;
	public String Cameraname;
	public boolean in_group;

	public Item_Camera(int IdCamera, String Cameraname, boolean in_group) {
		this.IdCamera = IdCamera;
		this.Cameraname = Cameraname;
		this.in_group = in_group;
	}
}
