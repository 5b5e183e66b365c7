package talbevan.com.Object;

/** A camera as the lists show it: its id and name. */
public class Camera_for_list {
	public int IdCamera;
	public String Cameraname;

	public Camera_for_list(int IdCamera, String Cameraname) {
		this.IdCamera = IdCamera;
		this.Cameraname = Cameraname;
	}
}
