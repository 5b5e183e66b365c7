/*
 * When the first widget is placed, opens the first stored camera through CameraFactory and starts
 * a background thread. Once a second that thread takes the camera's current bitmap, scales it to
 * 120 by 80 and pushes it to every instance of this widget. onDisabled interrupts the thread,
 * which then stops the camera view; onUpdate does no work per widget.
 */
package talbevan.com.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.RemoteViews;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Object.Camera_for_list;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class SimpleWidgetProvider extends AppWidgetProvider {
	private CameraInfo camera_view_in_widget;
	private Handler handler_widget;
	private ArrayList<Camera_for_list> ListCameraShort=null;
	private CameraImageView ImageView_Camera_Widget;
	private int count_reconnect=0;
	// the refresh thread of the enabled widget; a new provider instance serves each broadcast
	private static Thread refresh_thread;
	@SuppressWarnings("unused")
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		
		for(int i=0;i<appWidgetIds.length;i++)
		{
		
		}
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.simple_widget);
		if(ListCameraShort!=null)
			ListCameraShort.clear();
		// The list is replaced by a fresh read from the database helper, and its first entry
		// decides which camera the widget shows.
		ListCameraShort=Utils.dbHelperCameraList.get_short_list_camera();
		// With no camera stored there is nothing to show.
		if(ListCameraShort.isEmpty())
			return;
		camera_view_in_widget=new CameraInfo(ListCameraShort.get(0).IdCamera);
		try {
			// count_reconnect is never changed in this class, so this argument is always 1.
			ImageView_Camera_Widget=CameraFactory.creat(context, camera_view_in_widget, handler_widget,0,count_reconnect+1,1);
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	   
		// Refresh the widget image from the camera once per second, until onDisabled interrupts it
		refresh_thread=new Thread(new Runnable(){
			public void run() {
				while(true)
				{
					try {
						// Sleeping first means the first frame lands about a second after
						// enabling. An interrupt that arrives outside the sleep stays pending and
						// makes the next sleep throw at once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						ImageView_Camera_Widget.stop();
						return;
					}
					Bitmap bmp=ImageView_Camera_Widget.get_bitmap();
					Utils.Log(bmp.getWidth()+" "+bmp.getHeight());
					Bitmap scale=Bitmap.createScaledBitmap(bmp, 120, 80, false);
					remoteViews.setImageViewBitmap(R.id.cameraview, scale);
					AppWidgetManager instance=AppWidgetManager.getInstance(context);
					// The ids are looked up on every pass, so widgets added later also receive
					// frames.
					instance.updateAppWidget(instance.getAppWidgetIds(new android.content.ComponentName(context, SimpleWidgetProvider.class)), remoteViews);
				}
			}
		});
		refresh_thread.start();
		Utils.Log(ListCameraShort.get(0).Cameraname);
	}
	@Override
	public void onDisabled(Context context) {
		// Still null if no thread was ever started, for example when onEnabled found no stored
		// camera.
		if(refresh_thread!=null)
			refresh_thread.interrupt();
		super.onDisabled(context);
	}
}
