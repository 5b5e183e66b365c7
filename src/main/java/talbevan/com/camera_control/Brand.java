package talbevan.com.camera_control;

import java.io.Serializable;

/** The maker of a camera; some views change their URLs by its id. */
public class Brand implements Serializable {
	public int id;
}
