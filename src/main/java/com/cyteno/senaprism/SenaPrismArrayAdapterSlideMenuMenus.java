/*
 * Fills the rows of the slide menu list. Each item is an Integer key into data.menus, and getView
 * draws that menu's icon and its short name in white, then greys the name when the menu is
 * unusable. Camera mode menus grey out in playback mode. While data.operating is set, every camera
 * mode menu, setting included, greys out except the video or timelapse menu whose mode is running.
 * Without a network connection, the quick start guide and the manual grey out unless their file
 * already exists in external storage. setData must be called before any row is drawn.
 */
package com.cyteno.senaprism;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SenaPrismArrayAdapterSlideMenuMenus extends ArrayAdapter<Integer> {
	
	/**
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView ivImage = null;
		public TextView tvName = null;
	}
	
	/**
	 * Holds only the holder of the row drawn last; each getView reloads it from the row's tag.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	private ArrayList<Integer> arrayList = null;
	private SenaPrismData data = null;
	private MainActivity context = null;
	
	public SenaPrismArrayAdapterSlideMenuMenus(Context context, int resource, ArrayList<Integer> list) {
		super(context, resource, list);
		
		arrayList = list;
		inflater = LayoutInflater.from(context);
		
		// The cast throws ClassCastException if the adapter is built from any Context other than
		// MainActivity.
		this.context = (MainActivity)context;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public Integer getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_slide_menu_menus, null);
			
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_slide_menu_menus_image);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_slide_menu_menus_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.ivImage.setImageResource(data.menus.get(getItem(position)).iconID);
		viewHolder.tvName.setText(data.menus.get(getItem(position)).shortName);
		// White is set on every call so that a recycled row which was greyed before starts enabled
		// again.
		viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.text_white));
		
		int menuType = data.menus.get(getItem(position)).type;
		
		// in case of camera modes
		if (menuType >= SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO && menuType <= SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_SETTING ) {
			
			if (data.cameraMode == SenaPrismData.CAMERA_MODE_PLAY_BACK) {
				// camera mode 4 disables all camera mode menus
				viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.text_disabled));
			} else if (data.operating) {
				// Example: with cameraMode video and operating set, the video menu stays white
				// while single shot, burst, timelapse and setting grey out.
				if (menuType != SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_VIDEO || data.cameraMode != SenaPrismData.CAMERA_MODE_VIDEO) {
					if (menuType != SenaPrismMenu.SBDA_MENU_TYPE_CAMERA_MODE_TIMELAPSE || data.cameraMode != SenaPrismData.CAMERA_MODE_TIMELAPSE) {
						viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.text_disabled));
					}
				}
			}
		}
		
		// Internet connection check
		if (context.networkConnected() == false) {
			// Check the file's validation in case of not connecting the internet
			String qsgFileName = context.getResources().getString(R.string.qsg_file_name);
			if (menuType == SenaPrismMenu.SBDA_MENU_TYPE_QUICK_START_GUIDE && context.existFileWithName(qsgFileName, MainActivity.STORAGE_EXTERNAL) == false) {
				viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.text_disabled));
			}
			
			String manualFileName = context.getResources().getString(R.string.manual_file_name);
			if (menuType == SenaPrismMenu.SBDA_MENU_TYPE_MANUAL && context.existFileWithName(manualFileName, MainActivity.STORAGE_EXTERNAL) == false) {
				viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.text_disabled));
			}
		}
		
		
		return convertView;
	}
	
	public void setData(SenaPrismData data)
	{
		this.data = data;
	}
	
	public SenaPrismData getData()
	{
		return this.data;
	}
	
	public void setArrayList(ArrayList<Integer> arrayList)
	{
		this.arrayList = arrayList;
	}
	
	public ArrayList<Integer> getArrayList()
	{
		return this.arrayList;
	}
	
	@Override
	protected void finalize() throws Throwable {
		free();
		
		super.finalize();
	}
	
	private void free()
	{
		viewHolder = null;
		inflater = null;
		arrayList = null;
		data = null;
		context = null;
	}
}
