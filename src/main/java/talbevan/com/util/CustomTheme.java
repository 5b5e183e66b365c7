package talbevan.com.util;

import libs.ipcam.cameraapp.R;

/** The app's themes, chosen by Utils.Theme_index; none has an action bar. */
public class CustomTheme {
	public static final int[] THEME = { R.style.AppTheme };
}
